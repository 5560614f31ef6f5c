/*
 * View contract with two callbacks, each taking a single title string.
 */
package com.bralalor.diag.v;

public interface IDtcClearV extends IV {

    void showAlertDialog(String title);

    /**
     * showDtcClearRet
     *
     * @param title
     */
    void showDtcClearRet(String title);

}
