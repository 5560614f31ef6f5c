/*
 * Chainable setup takes an EcuDownloadBean, title, int max and an OnDownloadDialogListener before
 * showDialog; publishProgress takes an int and returns nothing, so it stays outside the chain.
 */
package com.bralalor.diag.v.dialog;

import androidx.fragment.app.FragmentManager;

import com.bralalor.diag.vo.EcuDownloadBean;

public interface IDownloadDialogFragment {

    void showDialog(FragmentManager fragmentManager);

    IDownloadDialogFragment data(EcuDownloadBean data);

    IDownloadDialogFragment title(String title);

    IDownloadDialogFragment max(int max);

    IDownloadDialogFragment setOnProgressDialogListener(OnDownloadDialogListener onPublishProgress);

    void publishProgress(int progress);

}
