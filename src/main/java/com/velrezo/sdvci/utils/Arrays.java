/*
 * Inside this package the simple name Arrays means this class, so the classes next to it write
 * java.util.Arrays in full.
 */
package com.velrezo.sdvci.utils;

import com.velrezo.baselib.utils.SwapCode;

/**
 * Byte-array helper of the VCI protocols.
 */
public class Arrays {

    /**
     * The bytes in reverse order, as a new array (big endian to little endian and back).
     */
    public static byte[] reverse(byte[] bytes) {
        return SwapCode.revertBytes(bytes);
    }
}
