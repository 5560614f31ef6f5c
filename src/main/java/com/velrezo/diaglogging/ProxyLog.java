/*
 * Sends each log call to two loggers built for the same tag: first to the Android system log
 * through SysLog, then to the disk through DiskLog. Creating a ProxyLog therefore also loads
 * DiskLog, whose static block installs the disk adapter the first time that class is used.
 */
package com.velrezo.diaglogging;

/**
 * Log Open-Source <a href="https://github.com/orhanobut/logger">orhanobut/logger</a>
 */
public class ProxyLog implements Logger {

    private String tag;
    private boolean isInfoEnabled = true;
    private boolean isTraceEnabled = true;

    private DiskLog diskLog;
    private SysLog sysLog;


    /**
     * Both delegates are assigned here, and no code in this class reassigns them afterwards.
     */
    public ProxyLog(String tag) {
        this.tag = tag;
        this.sysLog = new SysLog(tag);
        this.diskLog = new DiskLog(tag);
    }

    /**
     * No null check on the message is needed here, because each delegate returns early on a null
     * message.
     */
    @Override
    public void trace(String message) {
        if (sysLog != null) {
            sysLog.trace(message);
        }
        if (diskLog != null) {
            diskLog.trace(message);
        }
    }

    @Override
    public void debug(String message) {
        if (sysLog != null) {
            sysLog.debug(message);
        }
        if (diskLog != null) {
            diskLog.debug(message);
        }
    }

    @Override
    public void info(String message) {
        if (sysLog != null) {
            sysLog.info(message);
        }
        if (diskLog != null) {
            diskLog.info(message);
        }
    }

    @Override
    public void warn(String message) {
        if (sysLog != null) {
            sysLog.warn(message);
        }
        if (diskLog != null) {
            diskLog.warn(message);
        }
    }

    @Override
    public void error(String message) {
        if (sysLog != null) {
            sysLog.error(message);
        }
        if (diskLog != null) {
            diskLog.error(message);
        }
    }

    @Override
    public void fatal(String message) {
        if (sysLog != null) {
            sysLog.fatal(message);
        }
        if (diskLog != null) {
            diskLog.fatal(message);
        }
    }

    /**
     * The level is passed on, but neither delegate reads it: SysLog writes at debug priority and
     * DiskLog writes through the library's info call.
     */
    @Override
    public void log(Level level, String message) {
        if (sysLog != null) {
            sysLog.log(level, message);
        }
        if (diskLog != null) {
            diskLog.log(level, message);
        }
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
     * These flags return constants belonging to this proxy and do not ask sysLog or diskLog for
     * theirs.
     */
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
