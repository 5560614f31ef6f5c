package com.bralalor.diag.constant;

/**
 * Paths are relative with "/" separators, and both sit under DIAG.
 */
public class LogConst {
    /**
     * icaniwin工具日志存储路径，DIAG 目录下 ICAN 文件夹
     */
    public static final String ICAN_LOG_FILE_PATH = "DIAG/ICAN";
    /**
     * smart诊断日志存储路径，DIAG 目录下 SMART 文件夹
     */
    public static final String SMART_LOG_FILE_PATH = "DIAG/SMART";
}
