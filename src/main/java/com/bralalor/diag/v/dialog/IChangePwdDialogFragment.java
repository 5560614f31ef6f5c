/*
 * Chainable contract: title, userName and setOnDialogClickListener each return this interface, and
 * showDialog ends the chain.
 */
package com.bralalor.diag.v.dialog;

import androidx.fragment.app.FragmentManager;

public interface IChangePwdDialogFragment {

    void showDialog(FragmentManager fragmentManager);

    IChangePwdDialogFragment title(String title);

    IChangePwdDialogFragment setOnDialogClickListener(OnDialogClickListener onDialogClickListener);

    IChangePwdDialogFragment userName(String userName);

}
