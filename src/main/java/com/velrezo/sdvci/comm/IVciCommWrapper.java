/*
 * Link-level VCI contract: connect reports through ConnectListener, and writeData replies arrive
 * on the given VciCommListener.
 */
package com.velrezo.sdvci.comm;

import android.app.Application;

public interface IVciCommWrapper {

    void init(Application application);

    void connect(ConnectListener connectListener);

    void disConnectAll();

    void disConnect();

    void writeData(String data, VciCommListener vciCommListener);

    boolean isWriteSuccess();
}
