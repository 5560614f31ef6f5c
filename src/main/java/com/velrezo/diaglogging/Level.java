package com.velrezo.diaglogging;

/**
 * INFO is not initialized here and stays null until assigned. The loggers shown ignore the level.
 */
public class Level {
    /**
     * The <code>INFO</code> level designates informational messages that
     * highlight the progress of the application at coarse-grained level.
     */
    public static Level INFO;
}
