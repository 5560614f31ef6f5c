/*
 * Callback pair: finish carries a StepExecResult, and cancel carries no data.
 */
package com.bralalor.diag.v.dialog;

import com.bralalor.diag.vo.StepExecResult;

public interface OnProgramDialogListener {
    void finish(StepExecResult result);

    void cancel();
}
