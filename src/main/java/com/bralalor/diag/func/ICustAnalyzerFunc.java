/*
 * Hook that runs a custom procedure step, given the RoutineFlowAnalyzer driving the flow; failures
 * surface as DiagException.
 */
package com.bralalor.diag.func;

import com.bralalor.diag.bo.Procedure;
import com.bralalor.diag.exception.DiagException;
import com.bralalor.diag.xmlbean.Step;

public interface ICustAnalyzerFunc {
    /**
     * 执行自定义任务（供用户实现）
     *
     * @param procedure
     * @param step
     */
    void executeStep(Procedure procedure, Step step, RoutineFlowAnalyzer analyzer) throws DiagException;
}
