/*
 * Prints a short and an int, and the short's hex after widening; shortToByteArrayByLow writes a
 * short's low byte first, then its high byte.
 */
package com.bralalor.diag.utils;

public class Test {

    public static void main(String[] args) {
        short b1 = -100;
        String bStr = "b：" + b1;
        System.out.println(bStr);

        int b2 = 65535;

        System.out.println("b2：" + b2);
        // The short is sign-extended to int first, so -100 prints as ffffff9c.
        System.out.println("值：" + Integer.toHexString(b1));
    }

    public static byte[] shortToByteArrayByLow(short s) {
        byte[] targets = new byte[4];
        targets[0] = (byte) (s & 0xff);
        targets[1] = (byte) (s >>> 8 & 0xff);
        return targets;
    }


}
