/*
 * Protocol-level VCI contract: connect and disconnect, choose functional or physical addressing,
 * and push a VCI configuration either through a listener or by returned boolean. It also exchanges
 * raw byte frames with a timeout.
 */
package com.velrezo.sdvci.comm;

import android.app.Application;

public interface IVciProtocol {

    void init(Application application);

    void connect();

    void disConnect();

    void setFuncAddr(boolean isFuncAddr);

    void updateVciConfig(String ecuName, String exVersion, String ecuVersion, UpdateVciConfigListener listener);

    boolean updateVciConfig(String ecuName, String exVersion, String ecuVersion);

    byte[] sendData(byte[] data, int timeOut);

    void addConnectListener(ConnectListener listener);

    void removeConnectListener(ConnectListener listener);

    String getFirmwareVersion();

}
