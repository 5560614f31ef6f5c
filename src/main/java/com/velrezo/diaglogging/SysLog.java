/*
 * Writes each message to the Android system log under the tag given at construction, mapping each
 * level method to the matching android.util.Log priority and dropping null messages before the
 * call.
 */
package com.velrezo.diaglogging;

import android.util.Log;

public class SysLog implements Logger {
    private boolean isInfoEnabled = true;
    private boolean isTraceEnabled = true;
    private String tag;

    public SysLog(String tag) {
        this.tag = tag;
    }


    /**
     * Trace is written at debug priority, the same as debug, so the two cannot be told apart in
     * logcat.
     */
    @Override
    public void trace(String message) {
        if (message == null) return;
        Log.d(tag, message);
    }

    @Override
    public void debug(String message) {
        if (message == null) return;
        Log.d(tag, message);
    }

    @Override
    public void info(String message) {
        if (message == null) return;
        Log.i(tag, message);
    }

    @Override
    public void warn(String message) {
        if (message == null) return;
        Log.w(tag, message);
    }

    @Override
    public void error(String message) {
        if (message == null) return;
        Log.e(tag, message);
    }

    /**
     * Fatal maps to Log.wtf, the Android priority for a condition that should never happen.
     */
    @Override
    public void fatal(String message) {
        if (message == null) return;
        Log.wtf(tag, message);
    }

    /**
     * The level argument is not read, so every call here lands at debug priority.
     */
    @Override
    public void log(Level level, String message) {
        if (message == null) return;
        Log.d(tag, message);
    }

    @Override
    public boolean isTraceEnabled() {
        return isTraceEnabled;
    }

    @Override
    public boolean isInfoEnabled() {
        return isInfoEnabled;
    }

    @Override
    public boolean isDebugEnabled() {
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
