/*
 * Integer pin tags: each K_LINE value is the number in its name plus 16, giving 17 to 31, and the
 * CAN entries use 0 to 3.
 */
package com.velrezo.sdvci.constant;

public class PinTag {
    public static final int K_LINE1 = 17;
    public static final int K_LINE3 = 19;
    public static final int K_LINE7 = 23;
    public static final int K_LINE8 = 24;
    public static final int K_LINE9 = 25;
    public static final int K_LINE11 = 27;
    public static final int K_LINE12 = 28;
    public static final int K_LINE13 = 29;
    public static final int K_LINE15 = 31;
    public static final int J18502_10 = 32;
    public static final int CANHS6_14 = 0;
    public static final int CANHS3_8 = 1;
    public static final int CANHS3_11 = 2;
    public static final int CANHS1_8 = 3;
}
