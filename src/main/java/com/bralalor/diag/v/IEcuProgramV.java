package com.bralalor.diag.v;

import com.bralalor.diag.task.BasicEcuProgramTask;
import com.bralalor.diag.v.dialog.OnDialogClickListener;
import com.bralalor.diag.v.dialog.OnDownloadDialogListener;
import com.bralalor.diag.v.dialog.OnProgramDialogListener;
import com.bralalor.diag.vo.EcuDownloadBean;
import com.bralalor.diag.vo.RoutineStep;

import java.util.List;

/**
 * Downloading and programming use separate dialog listener types, and programming is handed a
 * BasicEcuProgramTask. Progress is sent first as a maximum through setProgressBarMaxValue and then
 * as int values through updateProgress.
 */
public interface IEcuProgramV extends IV {

    /**
     * downloadProgramFile
     *
     * @param ecuDownloadBean
     * @param onDownloadDialogListener
     */
    void downloadProgramFile(EcuDownloadBean ecuDownloadBean, OnDownloadDialogListener onDownloadDialogListener);

    /**
     * startProgramFile
     *
     * @param task
     * @param onProgramDialogListener
     */
    void startProgramFile(BasicEcuProgramTask task, OnProgramDialogListener onProgramDialogListener);

    /**
     * refreshProgramSteps
     *
     * @param routineSteps
     */
    void refreshProgramSteps(List<RoutineStep> routineSteps);

    /**
     * setProgressBarMaxValue
     *
     * @param value
     */
    void setProgressBarMaxValue(int value);

    /**
     * updateProgress
     *
     * @param progress
     */
    void updateProgress(int progress);

    /**
     * updateRoutineExecuteResult
     *
     * @param isSuccess
     * @param title
     */
    void updateRoutineExecuteResult(boolean isSuccess, String title);

    /**
     * showBrushTime
     *
     * @param times
     */
    void showBrushTime(int times);

    /**
     * Asks the user to confirm a step of the programming flow (its text); the listener hears the
     * answer.
     */
    void showDialog(String content, OnDialogClickListener onDialogClickListener);

}
