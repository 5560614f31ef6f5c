/*
 * Integer request codes and list positions of the ECU function pages, numbered 1 to 8 from info to
 * programming.
 */
package com.bralalor.diag.constant;

/**
 * O页面的请求码和ecu页面中的序号
 * INFO = 1;
 * READ_DTC = 2;
 * CLEAR_DTC = 3;
 * DATA_STREAM = 4;
 * DATA_WRITE = 5;
 * IO_TEST = 6;
 * SPECIAL_FUNC = 7;
 * PROGRAM = 8;
 */
public class EcuFunctionPage {
    public static final int ECU_INFO = 1;
    public static final int READ_DTC = 2;
    public static final int CLEAR_DTC = 3;
    public static final int DATA_STREAM = 4;
    public static final int DATA_WRITE = 5;
    public static final int IO_TEST = 6;
    public static final int SPECIAL_FUNC = 7;
    public static final int PROGRAM = 8;

    /**
     * Lies outside the 1-8 page range and is absent from the list in the class note.
     */
    public static final int SWITCH_LANGUAGE = 9;
}
