// Stand-in for the FastBle library (com.clj.fastble): only the members this app calls.
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

/**
 * Result of BleManager.write, delivered on the main thread. Data longer than one packet is sent
 * in packets, and each acknowledged packet is reported with its number (from 1) and the count.
 */
public abstract class BleWriteCallback {

    public abstract void onWriteSuccess(int current, int total, byte[] justWrite);

    public abstract void onWriteFailure(BleException exception);
}
