// Stand-in for the FastBle library (com.clj.fastble): only the members this app calls.
package com.clj.fastble.utils;

import com.velrezo.baselib.utils.HexString;

/**
 * Conversions between bytes and hex text, through the app's HexString.
 */
public class HexUtil {

    /** "0a1B" gives {0x0A, 0x1B}; either case is read. */
    public static byte[] hexStringToBytes(String hexString) {
        return HexString.hexToByteArray(hexString);
    }

    /** Upper-case hex of the bytes, with a space between bytes when addSpace is set. */
    public static String formatHexString(byte[] data, boolean addSpace) {
        // FastBle itself gives lower-case hex here, and null for null or empty data.
        String hex = HexString.bytesToHex(data);
        return addSpace ? hex.replaceAll("(..)(?!$)", "$1 ") : hex;
    }
}
