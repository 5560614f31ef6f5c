/*
 * A single static helper that lets the piece package reject null arguments without using the
 * library's own Utils.
 */
package com.orhanobut.logger.piece;

import androidx.annotation.NonNull;

/**
 * Null check for the piece classes; the logger library's own Utils is package-private.
 */
final class Utils {

    private Utils() {
    }

    /**
     * Returns the argument, or throws NullPointerException when it is null.
     */
    static <T> T checkNotNull(@NonNull T obj) {
        // Throws with no message, so the stack trace is the only pointer back to the caller.
        if (obj == null) {
            throw new NullPointerException();
        }
        return obj;
    }
}
