/*
 * Callbacks a caller subclasses to follow one scan-and-connect run. They inherit the scan steps of
 * BtSPPScanPresenterImp. Only onLeScan has a default empty body, so every subclass must implement
 * the connect, failure, disconnect and data steps, even ones it ignores.
 */
package com.priromex.fastbt.callback;

import com.priromex.fastbt.data.BtSPPDevice;
import com.priromex.fastbt.exception.BtException;

/**
 * Callback of BtSPPManager.scanAndConnect: the scan, then the RFCOMM link to the first device
 * that matches the scan rule, then the bytes that device sends.
 */
public abstract class BtSPPScanAndConnectCallback implements BtSPPScanPresenterImp {

    /**
     * The device that will be connected, or null when the scan ended without a match.
     */
    public abstract void onScanFinished(BtSPPDevice scanResult);

    public abstract void onStartConnect();

    /**
     * Receives the device that could not be linked and the cause; the exception's toString shows
     * both its code and its description.
     */
    public abstract void onConnectFail(BtSPPDevice btSPPDevice, BtException exception);

    /**
     * uuid is the service record the socket is connected to, macAddress the device's address.
     */
    public abstract void onConnectSuccess(String uuid, String macAddress, BtSPPDevice btSPPDevice);

    /**
     * The link was closed, by the device or by BtSPPManager.dicConnect.
     */
    public abstract void onDisConnected(BtSPPDevice btSPPDevice);

    /**
     * Bytes as read from the socket, on the reading thread; one call may hold part of a frame or
     * several frames.
     */
    public abstract void onDataReceive(byte[] bytes);

    /**
     * Every device found, before the scan rule is applied.
     */
    public void onLeScan(BtSPPDevice btSPPDevice) {
    }
}
