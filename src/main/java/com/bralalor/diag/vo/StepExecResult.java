/*
 * Mutable holder that a step's runner fills in. Until their setters run, success is false, message
 * is null and nextIndex is 0.
 */
package com.bralalor.diag.vo;

/**
 * Result of one routine step, handed to RoutineFlowAnalyzer.execStepFinish: success decides the
 * next step (tGoto or fGoto), message says why, and nextIndex is the step index chosen.
 */
public class StepExecResult {
    private boolean success;

    private String message;

    /**
     * Stays 0 until setNextIndex stores the index chosen from tGoto or fGoto. This class has no
     * getter for it.
     */
    private int nextIndex;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setNextIndex(int nextIndex) {
        this.nextIndex = nextIndex;
    }
}
