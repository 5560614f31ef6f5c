/*
 * Extends IEcuP with a support check, starting and stopping DTC clearing, and receiver hooks.
 */
package com.bralalor.diag.p;

public interface IDtcClearP extends IEcuP {

    boolean isSupportDtcClear();

    void startClearDtc();

    void stopClearDtc();

    void registerReceiver();
    void unregisterReceiver();
}
