/*
 * Chooses which Logger implementation callers get. getLogger reads the shared static mode at call
 * time and builds a new logger tagged with the class's simple name, so a change made through
 * setCurrentLogMode only affects loggers created afterwards.
 */
package com.velrezo.diaglogging;

import com.velrezo.diaglogging.piece.PieceDiskLog;

public class LogManager {
    /**
     * Flag to set the log mode
     */
    public static final int EMPTY_LOG = 0;
    public static final int SYS_LOG = 1;
    public static final int DISK_LOG = 2;
    public static final int PROXY_LOG = 3;
    public static final int PIECE_DISK_LOG = 4;

    public static int CURRENT_LOG_MODE = DISK_LOG;

    /**
     * Get the Logger instance
     *
     * @param tClass Class with the Constructor
     * @return a new instance of the logger
     */
    public static Logger getLogger(Class<?> tClass) {
        // Any value outside the five constants falls to the default branch, so an unknown mode
        // such as 9 yields an EmptyLog instead of an exception.
        switch (CURRENT_LOG_MODE) {
            case DISK_LOG:
                return new DiskLog(tClass.getSimpleName());
            case PROXY_LOG:
                return new ProxyLog(tClass.getSimpleName());
            case PIECE_DISK_LOG:
                return new PieceDiskLog(tClass.getSimpleName());
            case SYS_LOG:
                return new SysLog(tClass.getSimpleName());
            case EMPTY_LOG:
            default:
                return new EmptyLog(tClass.getSimpleName());
        }
    }


    public static void setCurrentLogMode(int currentLogMode) {
        LogManager.CURRENT_LOG_MODE = currentLogMode;
    }
}
