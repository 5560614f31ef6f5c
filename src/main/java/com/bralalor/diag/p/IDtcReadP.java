/*
 * Extends IEcuP with a support check, starting and stopping DTC reading, and receiver hooks.
 */
package com.bralalor.diag.p;

public interface IDtcReadP extends IEcuP{

    boolean isSupportDtcRead();

    void startReadDtc();

    void stopReadDtc();

    void registerReceiver();
    void unregisterReceiver();
}
