/*
 * Integer codes for VCI kinds, plus a separate test value.
 */
package com.velrezo.sdvci.constant;

public class DiagType {
    public static final int  SD_VCI = 1;
    public static final int  ICAN_VCI =2;
    public static final int  TEST = 100;
}
