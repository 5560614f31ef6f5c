package com.velrezo.diaglogging;

/**
 * Logging library
 * <p/>
 * This class contains methodes to log using the native Android Log library <br> or Open-Source
 * <a href="https://github.com/orhanobut/logger">orhanobut/logger</a>
 */
public interface Logger {

    /**
     * Write a trace log
     *
     * @param message Message to log
     */
    void trace(String message);

    /**
     * Write a debug log
     *
     * @param message Message to log
     */
    void debug(String message);

    /**
     * Write an info log
     * @param message Message to log
     */
    void info(String message);

    /**
     * Write a warning log
     * @param message Message to log
     */
    void warn(String message);

    /**
     * Write an error log
     * @param message Message to log
     */
    void error(String message);

    /**
     * Write a fatal log
     * @param message Message to log
     */
    void fatal(String message);

    /**
     * Write a log with the given {@link Level}.
     * @param level level needed for debugging
     * @param message Message to log
     */
    void log(com.velrezo.diaglogging.Level level, String message);

    /**
     * The write methods do not consult these flags, so a caller that wants to skip building a
     * message must check them first.
     */
    boolean isTraceEnabled();

    boolean isDebugEnabled();

    boolean isInfoEnabled();

    boolean isWarnEnabled();

    boolean isErrorEnabled();

    /**
     * Callers must use this name as spelled.
     */
    boolean isFatalEneabled();
}
