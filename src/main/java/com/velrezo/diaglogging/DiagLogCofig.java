package com.velrezo.diaglogging;

import com.orhanobut.logger.LogCofig;

/**
 * This class allows to set the custom path where we want to save the logs or get this path,
 * and to set or get the name of the log file.
 */
public class DiagLogCofig {

    /**
     * This method is used to set the path where the logger will write the logs
     */
    public static void setLogFilePath(String path) {
        // Only forwards to LogCofig, which holds the value. Nothing is stored in this class.
        LogCofig.setLogFilePath(path);
    }

    /**
     * This method is used to get the path where the logger will write the logs
     *
     * @return Path of the file were to write the log
     */
    public static String getLogFilePath() {
        return LogCofig.getLogFilePath();
    }

    /**
     * This method is used to get the name of the file where the logger will write the logs
     *
     * @return Name of the file were to write the log
     */
    public static String getPieceDiskLogFileName() {
        // Returns whatever LogCofig holds; nothing is computed or checked here.
        return LogCofig.getPieceDiskLogFileName();
    }

    /**
     * This method is used to set the name of the file where the logger will write the logs
     */
    public static void setPieceDiskLogFileName(String pieceDiskLogFileName) {
        LogCofig.setPieceDiskLogFileName(pieceDiskLogFileName);
    }
}
