/*
 * A Logger that does nothing: every message method is empty and every level check returns false.
 * It can fill any place that needs a Logger without producing output.
 */
package com.velrezo.diaglogging;

/**
 * Logger of the EMPTY_LOG mode: every message is dropped and every level reports disabled.
 */
public class EmptyLog implements Logger {

    /**
     * The tag is ignored and no state is kept, so all instances behave the same.
     */
    public EmptyLog(String tag) {
    }

    @Override
    public void trace(String message) {
    }

    @Override
    public void debug(String message) {
    }

    @Override
    public void info(String message) {
    }

    @Override
    public void warn(String message) {
    }

    @Override
    public void error(String message) {
    }

    @Override
    public void fatal(String message) {
    }

    @Override
    public void log(Level level, String message) {
    }

    /**
     * Because every check returns false, callers that test the level first also skip building the
     * message.
     */
    @Override
    public boolean isTraceEnabled() {
        return false;
    }

    @Override
    public boolean isDebugEnabled() {
        return false;
    }

    @Override
    public boolean isInfoEnabled() {
        return false;
    }

    @Override
    public boolean isWarnEnabled() {
        return false;
    }

    @Override
    public boolean isErrorEnabled() {
        return false;
    }

    @Override
    public boolean isFatalEneabled() {
        return false;
    }
}
