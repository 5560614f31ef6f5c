/*
 * Pairs a parsed Step with a plain int state. The caller updates the state as the step runs, and
 * setState stores any int exactly as given.
 */
package com.bralalor.diag.vo;

import com.bralalor.diag.xmlbean.Step;

/**
 * A routine step as the step list shows it, with its execution state.
 */
public class RoutineStep {
    private Step step;

    /**
     * 0 default, 1 executing, 2 success, 3 failed.
     */
    private int state;

    public Step getStep() {
        return step;
    }

    public void setStep(Step step) {
        this.step = step;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
