/*
 * Holds process-wide settings that the disk log writer reads: a folder name under external
 * storage, which defaults to Bralalor, and a file base name.
 */
package com.orhanobut.logger;

public class LogCofig {

    /**
     * 日志保存路径
     */
    private static String logFilePath = "Bralalor";
    /**
     * Read on every write, so a change applies from the next logged message.
     */
    public static void setLogFilePath(String path) {
        logFilePath = path;
    }

    public static String getLogFilePath() {
        return logFilePath;
    }

    /**
     * 日志文件保存名
     */
    private static String logFileName = "";
    /**
     * Also read on every write, so changing it sends later entries to a different file.
     */
    public static void setPieceDiskLogFileName(String name) {
        logFileName = name;
    }

    public static String getPieceDiskLogFileName() {
        return logFileName;
    }




}
