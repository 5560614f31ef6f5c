/*
 * Buffers incoming bytes and splits off whole frames. Subclasses change only frameLength to handle
 * another frame layout, while adding and splitting stay here.
 */
package com.velrezo.sdvci.utils;

import java.io.ByteArrayOutputStream;

/**
 * Collects the notification chunks the BLE VCI sends until they hold one whole VCI frame.
 * <p>
 * A frame has the layout VciCommWrapper sends: payload length in two bytes (high byte first),
 * one byte, the payload, one XOR checksum byte, so it is payload length + 4 bytes long.
 * getBytes hands out the first whole frame and keeps any bytes after it for the next one.
 * The chunks arrive on the Bluetooth callback thread, so every method is synchronized.
 */
public class FrameList {

    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    public synchronized void add(byte[] chunk) {
        buffer.write(chunk, 0, chunk.length);
    }

    public synchronized boolean isOneVciFrame() {
        // Copies the whole buffer to test it and removes nothing.
        return frameLength(buffer.toByteArray()) > 0;
    }

    /**
     * The first whole frame, removed from the list; all collected bytes when none is whole yet.
     */
    public synchronized byte[] getBytes() {
        byte[] collected = buffer.toByteArray();
        int length = frameLength(collected);
        // With no whole frame, everything collected is handed out and the buffer is emptied; an
        // empty buffer gives an empty array.
        if (length <= 0) {
            length = collected.length;
        }
        // Resetting before the write puts back the bytes after the frame: a 9-byte buffer that
        // holds a 7-byte frame keeps its last 2 bytes.
        buffer.reset();
        buffer.write(collected, length, collected.length - length);
        return java.util.Arrays.copyOf(collected, length);
    }

    public synchronized void clear() {
        buffer.reset();
    }

    /**
     * Length of the whole frame at the start of the collected bytes, or -1 while it is not
     * complete.
     */
    protected int frameLength(byte[] collected) {
        if (collected.length < 2) {
            return -1;
        }
        // A header of 0x00 0x03 means 3 payload bytes, so the frame is 3 + 4 = 7 bytes long; with
        // only 5 bytes collected, this returns -1.
        int length = (((collected[0] & 0xFF) << 8) | (collected[1] & 0xFF)) + 4;
        return collected.length >= length ? length : -1;
    }
}
