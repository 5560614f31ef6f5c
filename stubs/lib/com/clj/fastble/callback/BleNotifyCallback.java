// Stand-in for the FastBle library (com.clj.fastble): only the members this app calls.
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

/**
 * Result of BleManager.notify and the notified values, delivered on the main thread.
 */
public abstract class BleNotifyCallback {

    public abstract void onNotifySuccess();

    public abstract void onNotifyFailure(BleException exception);

    /** One notification: the characteristic's value as the device sent it. */
    public abstract void onCharacteristicChanged(byte[] data);
}
