/*
 * Derives a PIN string by hashing the input text with SHA-256, reversing the digest's bytes, and
 * hashing the uppercase hex of that result with MD5. getPin chains getSHA256, reversa and getMD5
 * in that order, and both hash helpers render digests through byte2Hex as lowercase hex. Each
 * intermediate value is printed to standard output.
 */
package com.bralalor.diag.utils;

import com.velrezo.baselib.utils.HexString;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public class PinEskHelper {

    /**
     * Runs getPin on two sample inputs, the first converted from a hex string to ASCII by
     * HexString, and prints each PIN uppercased.
     */
    public static void main(String[] args) {
        String dataStr = HexString.hexStr2ASCII("41424344454647303132870B9002130BCC");
        String enc1 = getPin(dataStr);
        System.out.println("pin1:" + enc1.toUpperCase());

        String dataStr2 = "RPXAB2RSGKV001988";
        String enc2 = getPin(dataStr2);

        System.out.println("pin2:" + enc2.toUpperCase());
    }

    public static String getPin(String dataStr) {
        String shaStr = getSHA256(dataStr);
        System.out.println("SHA256:" + shaStr);

        // A successful SHA-256 hex string is 64 characters, so reversa receives 32 bytes and takes
        // its even-length branch.
        String reversaStr = reversa(shaStr.toUpperCase());
        System.out.println("翻转:" + reversaStr);

        // MD5 is taken over the UTF-8 bytes of the uppercase hex text, not over the raw reversed
        // bytes; uppercasing first makes the result independent of the case HexString.bytesToHex
        // produces.
        String md5Str = getMD5(reversaStr.toUpperCase());
        System.out.println("MD5:" + md5Str);

        return md5Str;
    }

    /**
     * Both branches reverse each half and put the reversed second half first, which equals
     * reversing the whole array: 01 02 03 04 becomes 04 03 02 01, and with an odd length the
     * middle byte stays between them, so 01 02 03 becomes 03 02 01.
     */
    public static String reversa(String data) {
        byte[] dataU8 = HexString.hexToByteArray(data);
        byte[] bytes1;
        byte[] bytes2;

        if (dataU8.length % 2 == 0) {
            bytes1 = Arrays.copyOfRange(dataU8, 0, dataU8.length / 2);
            bytes2 = Arrays.copyOfRange(dataU8, dataU8.length / 2, dataU8.length);

            byte[] newbytes1 = new byte[bytes2.length];
            for (int i = 0; i < bytes2.length; i++) {
                newbytes1[i] = bytes2[bytes2.length - 1 - i];
            }

            byte[] newbytes2 = new byte[bytes1.length];
            for (int i = 0; i < bytes1.length; i++) {
                newbytes2[i] = bytes1[bytes1.length - 1 - i];
            }

            byte[] combined = new byte[dataU8.length];
            System.arraycopy(newbytes1, 0, combined, 0, newbytes1.length);
            System.arraycopy(newbytes2, 0, combined, newbytes1.length, newbytes2.length);

            return HexString.bytesToHex(combined);
        } else {

            // For an odd length the single middle byte at index length/2 is copied out separately
            // and later placed between the reversed halves.
            byte[] tempbytes = Arrays.copyOfRange(dataU8, dataU8.length / 2, dataU8.length / 2 + 1);

            bytes1 = Arrays.copyOfRange(dataU8, 0, dataU8.length / 2);
            bytes2 = Arrays.copyOfRange(dataU8, dataU8.length / 2 + 1, dataU8.length);

            byte[] newbytes1 = new byte[bytes2.length];
            for (int i = 0; i < bytes2.length; i++) {
                newbytes1[i] = bytes2[bytes2.length - 1 - i];
            }

            byte[] newbytes2 = new byte[bytes1.length];
            for (int i = 0; i < bytes1.length; i++) {
                newbytes2[i] = bytes1[bytes1.length - 1 - i];
            }

            byte[] combined = new byte[dataU8.length];
            System.arraycopy(newbytes1, 0, combined, 0, newbytes1.length);
            System.arraycopy(tempbytes, 0, combined, newbytes1.length, tempbytes.length);
            System.arraycopy(newbytes2, 0, combined, newbytes1.length + tempbytes.length, newbytes2.length);

            return HexString.bytesToHex(combined);
        }
    }

    public static String getMD5(String dataStr) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(dataStr.getBytes("UTF-8"));
            byte[] mdBytes = md5.digest();
            return byte2Hex(mdBytes);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Empty string is the fallback when the digest or UTF-8 encoding is unavailable.
        return "";
    }

    public static String getSHA256(String dataStr) {
        try {
            MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
            sha256.update(dataStr.getBytes("UTF-8"));
            byte[] mdBytes = sha256.digest();
            return byte2Hex(mdBytes);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Each byte is masked to 0..255 and written as two lowercase hex digits, e.g. bytes 0F A0 give
     * 0fa0, so a 32-byte SHA-256 digest becomes 64 characters.
     */
    private static String byte2Hex(byte[] bytes) {
        StringBuffer stringBuffer = new StringBuffer();
        String temp = null;
        for (int i = 0; i < bytes.length; i++) {
            temp = Integer.toHexString(bytes[i] & 0xFF);
            if (temp.length() == 1) {
                // 得到一位的进行补0操作
                stringBuffer.append("0");
            }
            stringBuffer.append(temp);
        }
        return stringBuffer.toString();
    }
}
