/*
 * Callback pair with no arguments: finish and cancel.
 */
package com.bralalor.diag.v.dialog;

public interface OnProgressDialogListener {
    void finish();

    void cancel();
}
