/*
 * Same chainable contract as IAlertDialogFragment plus translate(boolean); every setter returns
 * this interface so calls chain, and showDialog, which returns void, comes last.
 */
package com.bralalor.diag.v.dialog;

import androidx.fragment.app.FragmentManager;

public interface IAlertDialogWithForkFragment {

    IAlertDialogWithForkFragment setContent(String content);

    IAlertDialogWithForkFragment setSizeMode(int mode);

    IAlertDialogWithForkFragment setOnDialogClickListener(OnDialogClickListener onDialogClickListener);

    void showDialog(FragmentManager fragmentManager);

    IAlertDialogWithForkFragment hideCancelBtn(boolean isHideCancelBtn);

    IAlertDialogWithForkFragment setCancelText(String cancelText);

    IAlertDialogWithForkFragment setConfirmText(String confirmText);

    IAlertDialogWithForkFragment translate(boolean isTranslate);

}
