/*
 * Static text helpers for protocol data. Hex, binary and ASCII text all meet at bytes. The padding
 * helpers fixWithEvenNumLength and fixWithZeroInHigh prepare text before it is split into pairs or
 * fixed-width fields.
 */
package com.velrezo.baselib.utils;

/**
 * Conversions between bytes, hex text, binary text and ASCII text. Hex text is written in
 * upper case with two digits per byte and no separators; hex input may be in either case.
 */
public class HexString {

    /**
     * Indexed by a nibble from 0 to 15; the upper-case letters give every hex output its case.
     */
    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * {0x7F, 0x0A} gives "7F0A"; an empty array gives "".
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // (b >> 4) & 0x0F masks off the sign extension: byte -1 (0xFF) gives nibbles 15 and
            // 15, so "FF".
            sb.append(HEX_DIGITS[(b >> 4) & 0x0F]).append(HEX_DIGITS[b & 0x0F]);
        }
        return sb.toString();
    }

    /**
     * "7F0a" gives {0x7F, 0x0A}. Odd-length text is read with a leading 0 ("123" as "0123"), and
     * "" gives an empty array. Non-hex text throws NumberFormatException.
     */
    public static byte[] hexToByteArray(String hex) {
        String evenHex = fixWithEvenNumLength(hex);
        byte[] bytes = new byte[evenHex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // Each pair is parsed as an int from 0 to 255 and then cast, so "FF" becomes byte -1.
            bytes[i] = (byte) Integer.parseInt(evenHex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    /**
     * One byte from hex text, e.g. "FF" gives -1.
     */
    public static byte hexToByte(String hex) {
        return SwapCode.hexToByte(hex);
    }

    /**
     * Pads on the left with '0' to the given length, or keeps only the last length characters
     * of a longer text: (4, "12c") gives "012c", (2, "1ab") gives "ab". The case is kept.
     */
    public static String fixWithZeroInHigh(int length, String hex) {
        if (hex.length() >= length) {
            // Truncation keeps the low-order end of the text, which is its last characters.
            return hex.substring(hex.length() - length);
        }
        StringBuilder sb = new StringBuilder(length);
        // Adds length minus hex.length() zeros: length 4 and "12c" give one zero.
        for (int i = hex.length(); i < length; i++) {
            sb.append('0');
        }
        return sb.append(hex).toString();
    }

    /**
     * Adds a leading '0' to odd-length text: "4b0" gives "04b0". The case is kept.
     */
    public static String fixWithEvenNumLength(String hex) {
        return hex.length() % 2 == 0 ? hex : "0" + hex;
    }

    /**
     * Normalised hex: upper case and an even number of digits, e.g. "3" gives "03", "4b0" gives
     * "04B0".
     */
    public static String formatHex(String hex) {
        return fixWithEvenNumLength(hex).toUpperCase();
    }

    /**
     * Four binary digits per hex digit: "B4" gives "10110100".
     */
    public static String hexStr2BinaryStr(String hex) {
        StringBuilder sb = new StringBuilder(hex.length() * 4);
        for (int i = 0; i < hex.length(); i++) {
            // Character.digit accepts both cases, so "b4" gives the same bits as "B4".
            int digit = Character.digit(hex.charAt(i), 16);
            if (digit < 0) {
                throw new NumberFormatException("not a hex digit: " + hex);
            }
            // toBinaryString drops leading zeros (5 gives "101"), so the loop below pads each
            // digit back to four bits, "0101".
            String bits = Integer.toBinaryString(digit);
            for (int j = bits.length(); j < 4; j++) {
                sb.append('0');
            }
            sb.append(bits);
        }
        return sb.toString();
    }

    /**
     * One hex digit per four binary digits, the text first padded on the left with '0' to a
     * multiple of four: "101" gives "5", "00000101" gives "05", "111110100" gives "1F4".
     */
    public static String binaryStr2HexStr(String binary) {
        StringBuilder padded = new StringBuilder();
        // (4 - length % 4) % 4 zeros are added: length 3 needs 1, length 8 needs 0, length 9 needs
        // 3, and "" gives "". Any character other than 0 or 1 makes parseInt throw
        // NumberFormatException.
        for (int i = 0; i < (4 - binary.length() % 4) % 4; i++) {
            padded.append('0');
        }
        padded.append(binary);
        StringBuilder sb = new StringBuilder(padded.length() / 4);
        for (int i = 0; i < padded.length(); i += 4) {
            sb.append(HEX_DIGITS[Integer.parseInt(padded.substring(i, i + 4), 2)]);
        }
        return sb.toString();
    }

    /**
     * The characters in reverse order, so index 0 becomes the least significant bit:
     * "10110100" gives "00101101".
     */
    public static String reverseBinaryStr(String binary) {
        return new StringBuilder(binary).reverse().toString();
    }

    /**
     * The bytes in reverse order (little endian to big endian and back): "123456" gives "563412".
     */
    public static String reverseHexStr(String hex) {
        String evenHex = fixWithEvenNumLength(hex);
        StringBuilder sb = new StringBuilder(evenHex.length());
        // Walks the pairs from the end. Odd-length text was padded first, so "12345" is read as
        // "012345" and gives "452301".
        for (int i = evenHex.length() - 2; i >= 0; i -= 2) {
            sb.append(evenHex, i, i + 2);
        }
        return sb.toString();
    }

    /**
     * Each character as one byte in hex: "VIN" gives "56494E".
     */
    public static String asciiToHex(String ascii) {
        StringBuilder sb = new StringBuilder(ascii.length() * 2);
        for (int i = 0; i < ascii.length(); i++) {
            char c = ascii.charAt(i);
            // Only the low 8 bits of each char are written, so every character gives exactly two
            // digits.
            sb.append(HEX_DIGITS[(c >> 4) & 0x0F]).append(HEX_DIGITS[c & 0x0F]);
        }
        return sb.toString();
    }

    /**
     * Each byte of the hex text as one character: "56494E" gives "VIN".
     */
    public static String hexStr2ASCII(String hex) {
        byte[] bytes = hexToByteArray(hex);
        StringBuilder sb = new StringBuilder(bytes.length);
        for (byte b : bytes) {
            // & 0xFF maps each byte to a char from 0 to 255, so 0xE9 gives U+00E9 rather than a
            // negative code.
            sb.append((char) (b & 0xFF));
        }
        return sb.toString();
    }
}
