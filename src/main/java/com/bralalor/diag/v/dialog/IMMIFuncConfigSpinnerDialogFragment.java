/*
 * Chainable contract: data takes a String, and data, title and setOnDialogClickListener all return
 * this interface before the void showDialog.
 */
package com.bralalor.diag.v.dialog;

import androidx.fragment.app.FragmentManager;

public interface IMMIFuncConfigSpinnerDialogFragment {

    void showDialog(FragmentManager fragmentManager);

    IMMIFuncConfigSpinnerDialogFragment data(String data);

    IMMIFuncConfigSpinnerDialogFragment title(String title);

    IMMIFuncConfigSpinnerDialogFragment setOnDialogClickListener(OnDialogClickListener onDialogClickListener);

}
