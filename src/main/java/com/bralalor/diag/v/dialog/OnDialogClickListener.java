/*
 * Two-callback contract: confirm carries a String, and cancel carries no data.
 */
package com.bralalor.diag.v.dialog;

public interface OnDialogClickListener {

    void confirm(String text);

    void cancel();

}
