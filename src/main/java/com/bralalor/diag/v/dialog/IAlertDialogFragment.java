/*
 * Chainable dialog contract: every setter returns this interface, so content, size mode, button
 * texts, cancel hiding and the listener fit one expression ended by showDialog.
 */
package com.bralalor.diag.v.dialog;

import androidx.fragment.app.FragmentManager;

public interface IAlertDialogFragment {

    IAlertDialogFragment setContent(String content);

    IAlertDialogFragment setSizeMode(int mode);

    IAlertDialogFragment setOnDialogClickListener(OnDialogClickListener onDialogClickListener);

    void showDialog(FragmentManager fragmentManager);

    IAlertDialogFragment hideCancelBtn(boolean isHideCancelBtn);

    IAlertDialogFragment setCancelText(String cancelText);

    IAlertDialogFragment setConfirmText(String confirmText);

}
