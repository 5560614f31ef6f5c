/*
 * Both scan callbacks implement these steps, so BtSPPScanner can report the scan start and each
 * match without knowing which kind of callback it holds.
 */
package com.priromex.fastbt.callback;

import com.priromex.fastbt.data.BtSPPDevice;

/**
 * Scan steps that every scan callback receives through BtSPPScanner.
 */
public interface BtSPPScanPresenterImp {

    void onScanStarted(boolean success);

    /**
     * A device that matches the scan rule, once per device and scan.
     */
    void onScanning(BtSPPDevice btSPPDevice);
}
