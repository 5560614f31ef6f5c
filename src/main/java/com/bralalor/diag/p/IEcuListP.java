/*
 * Declares loading an ECU list, starting and stopping its data read, and getting and setting a
 * title and origin page number.
 */
package com.bralalor.diag.p;

public interface IEcuListP extends IP{

    void loadData();

    void startReadData();

    void stopReadData();

    String getTitle();

    void setTitle(String title);

    int getComeFromPageNo();

    void setComeFromPageNo(int comeFromPageNo);
}
