/*
 * Chainable contract: title and setOnDialogClickListener return this interface, so both are set
 * before showDialog.
 */
package com.bralalor.diag.v.dialog;

import androidx.fragment.app.FragmentManager;

public interface ITextInputDialogFragment {

    void showDialog(FragmentManager fragmentManager);

    ITextInputDialogFragment title(String title);

    ITextInputDialogFragment setOnDialogClickListener(OnDialogClickListener onDialogClickListener);

}
