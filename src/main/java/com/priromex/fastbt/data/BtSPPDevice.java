/*
 * Wraps an Android BluetoothDevice so the scan and connect callbacks can pass it around. The name
 * and the MAC address are read from the wrapped device on every call.
 */
package com.priromex.fastbt.data;

import android.bluetooth.BluetoothDevice;

/**
 * A classic Bluetooth device found by discovery.
 */
public class BtSPPDevice {

    private BluetoothDevice mDevice;

    public BtSPPDevice(BluetoothDevice device, int rssi, byte[] scanRecord, long timestamp) {
        this.mDevice = device;
    }

    public BluetoothDevice getDevice() {
        return mDevice;
    }

    public String getName() {
        return mDevice.getName();
    }

    public String getMac() {
        return mDevice.getAddress();
    }
}
