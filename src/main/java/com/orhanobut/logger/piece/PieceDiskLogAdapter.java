/*
 * Passes only INFO and ERROR log calls through to a format strategy. By default that strategy is a
 * PieceCsvFormatStrategy built with its builder defaults.
 */
package com.orhanobut.logger.piece;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.orhanobut.logger.FormatStrategy;
import com.orhanobut.logger.LogAdapter;
import com.orhanobut.logger.Logger;

public class PieceDiskLogAdapter  implements LogAdapter {

    private final FormatStrategy formatStrategy;

    @SuppressWarnings("WeakerAccess")
    public PieceDiskLogAdapter() {
        formatStrategy = PieceCsvFormatStrategy.newBuilder().build();
    }

    @SuppressWarnings("WeakerAccess")
    public PieceDiskLogAdapter(@NonNull FormatStrategy formatStrategy) {
        this.formatStrategy = Utils.checkNotNull(formatStrategy);
    }

    @Override
    public boolean isLoggable(int priority, @Nullable String tag) {
        // Every other priority, such as DEBUG or WARN, is dropped before any formatting.
        return priority == Logger.INFO || priority == Logger.ERROR;
    }

    @Override
    public void log(int priority, @Nullable String tag, @NonNull String message) {
        // Hands the priority, tag and message to the strategy unchanged.
        formatStrategy.log(priority, tag, message);
    }
}
