// Stand-in for the FastBle library (com.clj.fastble): only the members this app calls.
package com.clj.fastble.data;

import android.bluetooth.BluetoothDevice;

/**
 * A BLE device found by the scan.
 */
public class BleDevice {

    private final BluetoothDevice device;

    public BleDevice(BluetoothDevice device) {
        this.device = device;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    /**
     * A null device throws here, while FastBle's BleDevice returns null from getName and getMac.
     */
    public String getName() {
        return device.getName();
    }

    public String getMac() {
        return device.getAddress();
    }
}
