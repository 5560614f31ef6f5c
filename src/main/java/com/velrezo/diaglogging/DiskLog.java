package com.velrezo.diaglogging;

import com.orhanobut.logger.DiskLogAdapter;

/**
 * Log Open-Source <a href="https://github.com/orhanobut/logger">orhanobut/logger</a>
 */
public class DiskLog implements Logger{

    private String tag;
    private boolean isInfoEnabled = true;
    private boolean isTraceEnabled = false;


    // The global adapter list is set once, when the class loads, to one DiskLogAdapter. Resetting
    // it for every new DiskLog threw ConcurrentModificationException in threads logging meanwhile.
    static {
        //Erase all the LogAdapter to be shure that the one we define will be called
        com.orhanobut.logger.Logger.clearLogAdapters();
        com.orhanobut.logger.Logger.addLogAdapter(new DiskLogAdapter(com.orhanobut.logger.piece.PieceCsvFormatStrategy.newBuilder().build()));
    }

    /**
     * Writes through the orhanobut Logger, which is process-wide static state shared by every
     * instance.
     */
    public DiskLog(String tag) {
        this.tag = tag;
        com.orhanobut.logger.Logger.t(tag);
    }

    @Override
    public void trace(String message) {
        if (message == null) return;
        // Priorities follow android.util.Log: 3 DEBUG, 4 INFO, 5 WARN, 6 ERROR, 7 ASSERT. Trace
        // and debug share DEBUG.
        com.orhanobut.logger.Logger.log(3, tag,  message, null);
    }

    @Override
    public void debug(String message) {
        if (message == null) return;
        com.orhanobut.logger.Logger.log(3, tag,  message, null);
    }

    @Override
    public void info(String message) {
        if (message == null) return;
        com.orhanobut.logger.Logger.log(4, tag,  message, null);
    }

    @Override
    public void warn(String message) {
        if (message == null) return;
        com.orhanobut.logger.Logger.log(5, tag,  message, null);
    }

    @Override
    public void error(String message) {
        if (message == null) return;
        com.orhanobut.logger.Logger.log(6, tag,  message, null);
    }

    @Override
    public void fatal(String message) {
        if (message == null) return;
        com.orhanobut.logger.Logger.log(7, tag,  message, null);

    }

    @Override
    public void log(Level level, String message) {
        if (message == null) return;
        // The level is ignored and the instance tag is not passed.
        com.orhanobut.logger.Logger.i(message);
    }

    @Override
    public boolean isTraceEnabled() {
        return isTraceEnabled;
    }

    @Override
    public boolean isInfoEnabled() {
        return isInfoEnabled;
    }

    /**
     * Mirrors the trace flag, which is false by default.
     */
    @Override
    public boolean isDebugEnabled() {
        return isTraceEnabled;
    }

    /**
     * Reported true, since error always writes.
     */
    @Override
    public boolean isErrorEnabled() {
        return true;
    }

    @Override
    public boolean isFatalEneabled() {
        return false;
    }

    @Override
    public boolean isWarnEnabled() {
        return false;
    }
}
