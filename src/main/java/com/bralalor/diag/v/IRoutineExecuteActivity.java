package com.bralalor.diag.v;

import com.bralalor.diag.v.dialog.OnDialogClickListener;
import com.bralalor.diag.v.dialog.OnProgressDialogListener;
import com.bralalor.diag.vo.RoutineStep;

import java.util.List;

/**
 * Progress runs as showProgressDialog with its maximum, then publishProgress calls, then
 * closeProgressDialog. showDialog takes an int icon resource, a title, a message and a single
 * positive button label.
 */
public interface IRoutineExecuteActivity extends IV {

    /**
     * refreshRoutineSteps
     *
     * @param routineSteps
     */
    void refreshRoutineSteps(List<RoutineStep> routineSteps);

    /**
     * showDialog
     *
     * @param iconRes
     * @param title
     * @param message
     * @param positiveButton
     * @param onDialogClickListener
     */
    void showDialog(int iconRes, String title, String message, String positiveButton, OnDialogClickListener onDialogClickListener);

    /**
     * updateRoutineExecuteResult
     *
     * @param suc
     * @param info
     */
    void updateRoutineExecuteResult(boolean suc, String info);

    /**
     * finishCurActivity
     */
    void finishCurActivity();

    /**
     * showProgressDialog
     */
    void showProgressDialog(String message, int progressMax, OnProgressDialogListener onProgressDialogListener);

    /**
     * publishProgress
     *
     * @param progress
     */
    void publishProgress(int progress);

    /**
     * closeProgressDialog
     */
    void closeProgressDialog();

}
