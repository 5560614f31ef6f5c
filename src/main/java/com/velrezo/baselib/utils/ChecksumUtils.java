/*
 * Computes the CRC32 of an entire byte array, returned as a long between 0 and 2^32−1.
 */
package com.velrezo.baselib.utils;

import java.util.zip.CRC32;
import java.util.zip.Checksum;

public class ChecksumUtils {

    public static long getCRC32Checksum(byte[] bytes) {
        Checksum crc32 = new CRC32();
        crc32.update(bytes, 0, bytes.length);
        return crc32.getValue();
    }
}
