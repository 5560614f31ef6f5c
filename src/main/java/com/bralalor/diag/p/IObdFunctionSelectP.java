/*
 * Declares receiver hooks, loading data, and loading details of the selected ECU.
 */
package com.bralalor.diag.p;

public interface IObdFunctionSelectP extends IP {

    void registerReceiver();

    void unregisterReceiver();

    void loadData();

    void loadSelectedEcuInfo();

}
