/*
 * Runs small step lists through RoutineFlowAnalyzer and checks which steps run and what result the
 * flow returns. A listener records the text of each step whose state is reported. The same
 * listener answers every dialog at once, confirming or cancelling by a field the test sets before
 * a run.
 */
package com.bralalor.diag.func;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bralalor.diag.bo.Procedure;
import com.bralalor.diag.v.dialog.OnDialogClickListener;
import com.bralalor.diag.vo.RoutineExecResult;
import com.bralalor.diag.xmlbean.Step;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The step order rules of routines: T-GOTO, F-GOTO, END and the end of the flow on a failed step. */
@RunWith(RobolectricTestRunner.class)
public class RoutineFlowAnalyzerTest {

    /**
     * Texts of the steps reported through updateStepState, in the order they ran.
     */
    private final List<String> shown = new ArrayList<>();
    /**
     * Makes the dialog answer a cancel instead of a confirm; JUnit builds a new instance per test,
     * so it starts false.
     */
    private boolean cancel;

    /**
     * Gotos are zero-based positions in the step list: in the first flow, F-GOTO 3 lands on
     * "jumped to", the fourth step.
     */
    private static Step step(String type, String text, int tGoto, int fGoto, String exceptionExit) {
        Step s = new Step();
        s.stepType = type;
        s.text = text;
        s.tGoto = tGoto;
        s.fGoto = fGoto;
        s.exceptionExit = exceptionExit;
        return s;
    }

    /** Runs the steps, answering every notice at once. */
    private RoutineExecResult run(Step... steps) throws Exception {
        Procedure procedure = new Procedure();
        procedure.setStepList(Arrays.asList(steps));
        RoutineFlowAnalyzer analyzer = new RoutineFlowAnalyzer();
        analyzer.setRoutineFlowAnalyzerListener(new RoutineFlowAnalyzerListener() {
            @Override
            public void updateStepState(Step step) {
                // In the first flow only the SET that ran adds a text, so the NOTICE and END steps
                // report nothing here.
                shown.add(step.getText());
            }

            @Override
            public void showDialog(int tipType, String title, String tipText, String buttonNames, OnDialogClickListener listener) {
                // The empty string passed to confirm is the only input the notice gets.
                if (cancel) {
                    listener.cancel();
                } else {
                    listener.confirm("");
                }
            }
        });
        return analyzer.executeFlow(procedure, null);
    }

    @Test
    public void gotosPickTheNextStepAndEndDecidesTheResult() throws Exception {
        // A notice with only F-GOTO fails when confirmed and jumps; SET with T-GOTO succeeds and jumps.
        RoutineExecResult result = run(
                step("NOTICE", null, 0, 3, null),
                step("SET", "skipped 1", 0, 0, null),
                step("END", "not reached", 0, 0, null),
                step("SET", "jumped to", 5, 0, null),
                step("SET", "skipped 2", 0, 0, null),
                step("END", null, 0, 0, "1"));
        // Trace: the NOTICE is confirmed and follows F-GOTO 3 to "jumped to", whose T-GOTO 5
        // reaches the final END. That END's EXCEPTION-EXIT "1" makes the flow succeed, and steps
        // 1, 2 and 4 never run.
        assertTrue(result.isSuccess());
        assertEquals(Arrays.asList("jumped to"), shown);

        // END without EXCEPTION-EXIT fails with its text.
        result = run(step("SET", "a", 0, 0, null), step("END", "Conditions not met", 0, 0, null),
                step("SET", "b", 0, 0, null));
        // shown is not cleared before this flow, so only the result and message are checked.
        assertFalse(result.isSuccess());
        assertEquals("Conditions not met", result.getMessage());

        // A failed step without F-GOTO ends the flow with its result: a cancelled notice with only T-GOTO.
        shown.clear();
        cancel = true;
        // The cancelled notice fails, and without an F-GOTO the flow stops there, so neither SET
        // after it reports.
        result = run(step("NOTICE", null, 2, 0, null), step("SET", "c", 0, 0, null), step("SET", "d", 0, 0, null));
        assertFalse(result.isSuccess());
        assertTrue(shown.isEmpty());
    }
}
