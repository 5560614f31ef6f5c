/*
 * Chainable contract: title, userName and setOnDialogClickListener each return this interface, and
 * showDialog ends the chain.
 */
package com.bralalor.diag.v.dialog;

import androidx.fragment.app.FragmentManager;

public interface IModifyPwdDialogFragment {

    void showDialog(FragmentManager fragmentManager);

    IModifyPwdDialogFragment title(String title);

    IModifyPwdDialogFragment setOnDialogClickListener(OnDialogClickListener onDialogClickListener);

    IModifyPwdDialogFragment userName(String userName);

}
