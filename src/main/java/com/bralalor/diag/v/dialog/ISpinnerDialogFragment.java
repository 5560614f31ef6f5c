/*
 * Chainable contract: data(String), title and setOnDialogClickListener each return this interface,
 * and the void showDialog ends the chain.
 */
package com.bralalor.diag.v.dialog;

import androidx.fragment.app.FragmentManager;

public interface ISpinnerDialogFragment {

    void showDialog(FragmentManager fragmentManager);

    ISpinnerDialogFragment data(String data);

    ISpinnerDialogFragment title(String title);

    ISpinnerDialogFragment setOnDialogClickListener(OnDialogClickListener onDialogClickListener);

}
