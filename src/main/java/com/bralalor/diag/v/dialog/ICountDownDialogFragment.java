/*
 * Chainable contract taking content, size mode, button texts and an OnDialogClickListener; each
 * setter returns this interface, and the void showDialog closes the chain.
 */
package com.bralalor.diag.v.dialog;

import androidx.fragment.app.FragmentManager;

public interface ICountDownDialogFragment {

    ICountDownDialogFragment setContent(String content);

    ICountDownDialogFragment setSizeMode(int mode);

    ICountDownDialogFragment setOnDialogClickListener(OnDialogClickListener onDialogClickListener);

    void showDialog(FragmentManager fragmentManager);

    ICountDownDialogFragment setCancelText(String cancelText);

    ICountDownDialogFragment setConfirmText(String confirmText);

}
