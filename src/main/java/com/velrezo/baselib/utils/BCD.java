/*
 * Converts decimal digit text and non-negative numbers to packed BCD bytes and back.
 */
package com.velrezo.baselib.utils;

/**
 * Packed BCD: two decimal digits per byte, the first digit in the high nibble.
 */
public class BCD {

    /**
     * "23" gives {0x23}; an odd digit count gets a leading 0 nibble, "123" gives {0x01, 0x23}.
     */
    public static byte[] encode(String digits) {
        String even = digits.length() % 2 == 0 ? digits : "0" + digits;
        byte[] bytes = new byte[even.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int high = Character.digit(even.charAt(i * 2), 10);
            int low = Character.digit(even.charAt(i * 2 + 1), 10);
            // The high digit is shifted into the upper nibble and or-ed with the low one: '2' and
            // '3' give 0x20 | 0x03 = 0x23.
            bytes[i] = (byte) ((high << 4) | low);
        }
        return bytes;
    }

    /**
     * 3 gives {0x03}, 25 gives {0x25}.
     */
    public static byte[] encode(int value) {
        return encode(String.valueOf(value));
    }

    /**
     * The digits of the bytes, dropping the leading 0 nibble that encode adds to an odd digit
     * count: {0x02} gives "2", {0x12, 0x34} gives "1234", {0x01, 0x23} gives "123".
     */
    public static String decode(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Each nibble becomes one digit. (b >> 4) & 0x0F strips the sign extension, so 0x95,
            // which is negative as a byte, still gives "95".
            sb.append(Character.forDigit((b >> 4) & 0x0F, 16)).append(Character.forDigit(b & 0x0F, 16));
        }
        // Only one leading zero is removed, and never the only digit: {0x00} gives "0", {0x00,
        // 0x05} gives "005", and an empty array gives "".
        if (sb.length() > 1 && sb.charAt(0) == '0') {
            sb.deleteCharAt(0);
        }
        return sb.toString();
    }
}
