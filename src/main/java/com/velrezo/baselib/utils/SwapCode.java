package com.velrezo.baselib.utils;

/**
 * This class contains methods that can be useful for data conversions from decimal to hex and from
 * hex to decimal
 */
public class SwapCode {

    /**
     * This method allows to convert a byte array to its integer value, because byte array
     * uses Two's Complement algorithm we need this conversion
     *
     * @param result raw data in byte array
     * @return Integer converted value
     */
    public static int bytesToInt(byte[] result) {
        // Big-endian: the first byte is most significant, e.g. {0x01, 0x02} gives 258. Only the
        // first four bytes are read. An empty array throws ArrayIndexOutOfBoundsException. With
        // four bytes and a first byte of 0x80 or more the result is negative, e.g. four 0xFF bytes
        // give -1.
        int resultInt = 0;
        // Masking stops sign extension, so the byte 0xFF becomes 255 rather than -1.
        int result0 = (int) result[0] & 0x000000FF;
        int result1;
        int result2;
        int result3;
        switch (result.length) {
            case 1:
                resultInt = result0;
                break;
            case 2:
                result1 = ((int) result[1] & 0x000000FF);
                resultInt = (result0 << 8 & 0x0000FF00) | (result1 << 0 & 0x000000FF);
                break;
            case 3:
                result1 = ((int) result[1] & 0x000000FF);
                result2 = ((int) result[2] & 0x000000FF);
                resultInt = (result0 << 16 & 0x00FF0000) | (result1 << 8 & 0x0000FF00) | (result2 & 0x000000FF);
                break;
            default:
                result1 = ((int) result[1] & 0x000000FF);
                result2 = ((int) result[2] & 0x000000FF);
                result3 = ((int) result[3] & 0x000000FF);
                resultInt = (result0 << 24 & 0xFF000000) | (result1 << 16 & 0x00FF0000) | (result2 << 8 & 0x0000FF00) | (result3 & 0x000000FF);
                break;
        }

        return resultInt;
    }

    /**
     * This method generate a sub-mask 1byte
     * @param valueWidth mask width, how much bits(1) are taken into account
     * @param valueDecal number of 0 bits placed before the width bits
     * @param maskEnabled boolean to activate or not the function, if false => return 0
     * @return generated mask
     */
    public static int getByteMask(int valueWidth, int valueDecal, boolean maskEnabled) {
        // Example: width 2 and decal 1 build "011", which is padded with five leading 1s to
        // "11111011" = 251. If width plus decal exceeds 8 there is no padding and the mask is
        // wider than a byte.
        int resultMask = 0;

        if (maskEnabled) {
            StringBuilder bitMask = new StringBuilder();
            int i;

            //Decal the indication bloc
            for (i = 0; i < valueDecal; i++) {
                bitMask.append("0");
            }

            //create the indication mask
            for (i = 0; i < valueWidth; i++) {
                bitMask.append("1");
            }

            //Set all unused leading bits to 1
            StringBuilder bitMaskIndic = new StringBuilder();
            for (i = 0; i < (8 - bitMask.length()); i++) {
                bitMaskIndic.append("1");
            }
            bitMask = bitMaskIndic.append(bitMask);

            // Pour convertir les bit [1,0] en base 10 => 3
            resultMask = Integer.parseInt(bitMask.toString(), 2);
        }

        return resultMask;
    }

    /**
     * This method allows to convert hexadecimal value to byte value
     *
     * @param hex value in hex (AB, FF..)
     * @return byte value
     */
    public static byte hexToByte(String hex) {
        int quartet;
        // "FF" parses to 255 and casts to -1. Longer input keeps only the low 8 bits, e.g. "1AB"
        // gives 0xAB. Non-hex text throws NumberFormatException.
        quartet = Integer.parseInt(hex, 16);

        return (byte) quartet;
    }

    /**
     * The bytes in reverse order, as a new array: {0x01, 0x02, 0x03} gives {0x03, 0x02, 0x01}.
     */
    public static byte[] revertBytes(byte[] bytes) {
        byte[] reverted = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            reverted[i] = bytes[bytes.length - 1 - i];
        }
        return reverted;
    }

    /**
     * The int as four bytes in hex, low byte first (little endian): 0x00125678 gives "78561200".
     */
    public static String revertInt(int value) {
        return String.format("%02X%02X%02X%02X", value & 0xFF, (value >> 8) & 0xFF,
                (value >> 16) & 0xFF, (value >> 24) & 0xFF);
    }

    /**
     * The low two bytes of the int in hex, low byte first (little endian): 0x1234 gives "3412".
     */
    public static String revertIntLow2Byte(int value) {
        return String.format("%02X%02X", value & 0xFF, (value >> 8) & 0xFF);
    }
}
