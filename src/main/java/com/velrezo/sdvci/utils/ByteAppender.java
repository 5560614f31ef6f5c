/*
 * Static helpers whose two methods return new arrays and leave their inputs unchanged.
 */
package com.velrezo.sdvci.utils;

/**
 * Builds byte arrays by copying and joining, e.g. to join the frames of a long reply.
 */
public class ByteAppender {

    public static byte[] copy(byte[] bytes) {
        return java.util.Arrays.copyOf(bytes, bytes.length);
    }

    /**
     * A new array holding head followed by tail.
     */
    public static byte[] append(byte[] head, byte[] tail) {
        // copyOf sizes the result and copies head, leaving zeros that arraycopy then fills with
        // tail: {1, 2} and {3} give {1, 2, 3}.
        byte[] joined = java.util.Arrays.copyOf(head, head.length + tail.length);
        System.arraycopy(tail, 0, joined, head.length, tail.length);
        return joined;
    }
}
