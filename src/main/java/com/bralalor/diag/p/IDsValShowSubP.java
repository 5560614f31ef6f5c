/*
 * Declares loading, starting and finishing a data stream, plus getting and setting a loop flag.
 */
package com.bralalor.diag.p;

public interface IDsValShowSubP extends IP {

    void loadData();

    void startDataStream();

    void finishDataStream();

    boolean isLoop();

    void setLoopStatus(boolean status);

}
