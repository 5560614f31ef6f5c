/*
 * Same shape as IProgressDialog but with int max and progress: chainable setters, then showDialog,
 * and a void publishProgress outside the chain.
 */
package com.bralalor.diag.v.dialog;

import androidx.fragment.app.FragmentManager;

public interface IProgressDialogFragment {

    void showDialog(FragmentManager fragmentManager);

    IProgressDialogFragment title(String title);

    IProgressDialogFragment max(int max);

    IProgressDialogFragment setOnProgressDialogListener(OnProgressDialogListener onPublishProgress);

    void publishProgress(int progress);

}
