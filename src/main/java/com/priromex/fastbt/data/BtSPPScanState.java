/*
 * Two scan states, idle and scanning, each with an integer code; the scanner starts a new scan
 * only while idle.
 */
package com.priromex.fastbt.data;

public enum BtSPPScanState {
    STATE_IDLE(-1),STATE_SCANNING(1);
    private int code;
    BtSPPScanState(int code){
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
