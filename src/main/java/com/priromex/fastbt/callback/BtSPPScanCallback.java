package com.priromex.fastbt.callback;

import com.priromex.fastbt.data.BtSPPDevice;

import java.util.List;

/**
 * Callback of a scan that only lists devices (no connect).
 */
public abstract class BtSPPScanCallback implements BtSPPScanPresenterImp {

    /**
     * Every device that matched the scan rule before the scan stopped.
     */
    public abstract void onScanFinished(List<BtSPPDevice> scanResultList);

    /**
     * Every device found, before the scan rule is applied.
     */
    public void onLeScan(BtSPPDevice btSPPDevice) {
    }
}
