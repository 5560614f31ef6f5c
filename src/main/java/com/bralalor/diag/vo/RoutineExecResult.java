/*
 * Mutable holder that a caller fills through the two setters and readers get back through the
 * getters, with no checks in between.
 */
package com.bralalor.diag.vo;

/**
 * Result of a whole routine run by RoutineFlowAnalyzer.executeFlow: the outcome of the last step
 * that ran, or of the cancel.
 */
public class RoutineExecResult {
    /**
     * Defaults to false, so a result that is never set reads as failed.
     */
    private boolean success;

    private String message;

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
}
