/*
 * Contract for running a Procedure's steps, with custom steps handed to an ICustAnalyzerFunc,
 * progress reported to a listener, and cancel() to stop a run.
 */
package com.bralalor.diag.func;

import com.bralalor.diag.bo.Procedure;
import com.bralalor.diag.exception.DiagException;
import com.bralalor.diag.vo.RoutineExecResult;
import com.bralalor.diag.xmlbean.Step;

/**
 * 执行流程分析器
 */

public interface IRoutineFlowAnalyzer {

    /**
     * 执行例程
     *
     * @return
     */
    RoutineExecResult executeFlow(Procedure procedure, ICustAnalyzerFunc icc) throws DiagException;

    /**
     * Same as executeFlow above, but it begins at startIndex instead of the first step.
     */
    RoutineExecResult executeFlow(Procedure procedure, int startIndex, ICustAnalyzerFunc icc) throws DiagException;

    /**
     * 取消当前例程执行
     */
    void cancel();

    void setRoutineFlowAnalyzerListener(RoutineFlowAnalyzerListener routineFlowAnalyzerListener);

    void executeStep(Procedure procedure, Step step) throws DiagException;
}
