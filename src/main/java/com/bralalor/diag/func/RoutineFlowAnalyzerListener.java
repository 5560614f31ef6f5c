/*
 * Callbacks for reporting a Step's state and for asking the host to show a dialog with a click
 * listener.
 */
package com.bralalor.diag.func;

import com.bralalor.diag.v.dialog.OnDialogClickListener;
import com.bralalor.diag.xmlbean.Step;

public interface RoutineFlowAnalyzerListener {
    void updateStepState(Step step);

    void showDialog(int tipType, String title, String tipText, String buttonNames, OnDialogClickListener onDialogClickListener);

}
