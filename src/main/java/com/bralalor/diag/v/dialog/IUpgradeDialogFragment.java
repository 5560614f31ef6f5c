/*
 * Chainable setup takes a BasicEcuProgramTask, title, int max and an OnProgramDialogListener;
 * showDialog ends the chain, and the void onPublishProgress takes an int separately.
 */
package com.bralalor.diag.v.dialog;

import androidx.fragment.app.FragmentManager;

import com.bralalor.diag.task.BasicEcuProgramTask;

public interface IUpgradeDialogFragment {

    void showDialog(FragmentManager fragmentManager);

    IUpgradeDialogFragment data(BasicEcuProgramTask data);

    IUpgradeDialogFragment title(String title);

    IUpgradeDialogFragment max(int max);

    IUpgradeDialogFragment setOnProgramDialogListener(OnProgramDialogListener onPublishProgress);

    void onPublishProgress(int progress);

}
