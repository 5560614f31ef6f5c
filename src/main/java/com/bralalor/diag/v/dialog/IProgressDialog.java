/*
 * Chainable title, long max and OnProgressDialogListener setters precede showDialog;
 * publishProgress takes a long and returns nothing, outside the chain.
 */
package com.bralalor.diag.v.dialog;

import androidx.fragment.app.FragmentManager;

public interface IProgressDialog {

    void showDialog(FragmentManager fragmentManager);

    IProgressDialog title(String title);

    IProgressDialog max(long max);

    IProgressDialog setOnProgressDialogListener(OnProgressDialogListener onPublishProgress);

    void publishProgress(long progress);

}
