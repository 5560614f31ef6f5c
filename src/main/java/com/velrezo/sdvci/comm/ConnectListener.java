/*
 * Scan and connection callbacks; ICANVciCommWrapper sends connectFail(-1) and onDisConnected(0).
 */
package com.velrezo.sdvci.comm;

public interface ConnectListener {

    void onStartConnect();

    void onConnected();

    void connectSuccess();

    void connectFail(int code);

    void onDisConnected(int code);

    void onScanTimeOut();

    void onScanStarted(boolean success);

}
