/*
 * Extends IEcuP with starting and stopping a read of ECU information.
 */
package com.bralalor.diag.p;

public interface IEcuInfoP extends IEcuP {

    void startReadEcuInfo();

    void stopReadEcuInfo();
}
