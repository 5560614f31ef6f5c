/*
 * Chainable contract: title and setOnDialogClickListener return this interface, so both are set
 * before showDialog.
 */
package com.bralalor.diag.v.dialog;

import androidx.fragment.app.FragmentManager;

public interface IPwdInputDialogFragment {

    void showDialog(FragmentManager fragmentManager);

    IPwdInputDialogFragment title(String title);

    IPwdInputDialogFragment setOnDialogClickListener(OnDialogClickListener onDialogClickListener);

}
