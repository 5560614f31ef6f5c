/*
 * log builds one line from the current time, the level name, the tag and the message, joined by
 * commas and ended with the platform line separator, and passes it to the disk strategy. The only
 * way to get an instance is newBuilder().build(). Each construction starts a new writer thread and
 * a new handler.
 */
package com.orhanobut.logger.piece;

import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.orhanobut.logger.FormatStrategy;
import com.orhanobut.logger.LogCofig;
import com.orhanobut.logger.LogStrategy;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats each log record as one CSV line (time, level, tag, message) and hands it to a
 * PieceDiskLogStrategy, which writes it on its own thread to the file configured in LogCofig.
 */
public class PieceCsvFormatStrategy implements FormatStrategy {

    private static final String NEW_LINE = System.getProperty("line.separator");
    private static final String SEPARATOR = ",";
    /**
     * The byte limit handed to WriteHandler: 500 * 1024 = 512000 bytes.
     */
    private static final int MAX_BYTES = 500 * 1024;

    private final SimpleDateFormat dateFormat;
    private final LogStrategy logStrategy;

    private PieceCsvFormatStrategy() {
        // Locale.UK fixes the digits and separators whatever the device locale is. The time part
        // looks like 13:05:09.042, with milliseconds.
        dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss.SSS", Locale.UK);
        // The writer thread lives as long as the process. WriteHandler reads the folder and file
        // name again from LogCofig on every write, so the configured path is always used.
        String folder = Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separatorChar + LogCofig.getLogFilePath() + File.separatorChar + "logger";
        // Named after the full folder path. The thread is started before its looper is requested,
        // so getLooper has a looper to return.
        HandlerThread ht = new HandlerThread("PieceFileLogger." + folder);
        ht.start();
        // The handler runs on ht's looper, so disk writes happen off the calling thread, in the
        // order they were posted.
        Handler handler = new PieceDiskLogStrategy.WriteHandler(ht.getLooper(), folder, MAX_BYTES);
        logStrategy = new PieceDiskLogStrategy(handler);
    }

    @NonNull
    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public void log(int priority, @Nullable String tag, @NonNull String message) {
        // Fails fast with a NullPointerException before any formatting. A null tag is allowed and
        // is written as an empty field.
        Utils.checkNotNull(message);

        // Example: tag null, priority DEBUG and message "a" + NEW_LINE + "b" give "<time>,DEBUG,,a
        // <br> b" followed by NEW_LINE.
        StringBuilder builder = new StringBuilder();
        builder.append(dateFormat.format(new Date()));
        builder.append(SEPARATOR).append(levelName(priority));
        builder.append(SEPARATOR).append(tag == null ? "" : tag);
        // A message spanning several lines is kept on one CSV line.
        builder.append(SEPARATOR).append(message.replace(NEW_LINE, " <br> "));
        // Each record ends with the separator, so the disk strategy always receives whole lines.
        builder.append(NEW_LINE);

        logStrategy.log(priority, tag, builder.toString());
    }

    /**
     * Maps the logger's six priority constants to their names; any other int gives UNKNOWN.
     */
    private static String levelName(int priority) {
        switch (priority) {
            case Logger.VERBOSE:
                return "VERBOSE";
            case Logger.DEBUG:
                return "DEBUG";
            case Logger.INFO:
                return "INFO";
            case Logger.WARN:
                return "WARN";
            case Logger.ERROR:
                return "ERROR";
            case Logger.ASSERT:
                return "ASSERT";
            default:
                return "UNKNOWN";
        }
    }

    public static final class Builder {

        /**
         * Private constructor, so newBuilder is the only way to get a Builder.
         */
        private Builder() {
        }

        @NonNull
        public PieceCsvFormatStrategy build() {
            return new PieceCsvFormatStrategy();
        }
    }
}
