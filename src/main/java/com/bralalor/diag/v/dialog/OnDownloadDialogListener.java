/*
 * Callback pair: finish carries a String result, and cancel carries nothing.
 */
package com.bralalor.diag.v.dialog;

public interface OnDownloadDialogListener {
    void finish(String result);

    void cancel();
}
