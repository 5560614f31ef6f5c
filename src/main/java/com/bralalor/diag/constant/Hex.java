/*
 * Two-character record-type codes of the Intel HEX format used for flashing: data, end of file,
 * and segment or linear address records.
 */
package com.bralalor.diag.constant;

/**
 * 烧写用的常量
 */

public class Hex {
    public static final String DATA_RECORD="00";
    public static final String END_OF_FILE_RECORD="01";
    public static final String EXTENDED_SEGMENT_ADDRESS_RECORD="02";
    public static final String START_SEGMENT_ADDRESS_RECORD="03";
    public static final String EXTENDED_LINEAR_ADDRESS_RECORD="04";
    public static final String START_LINEAR_ADDRESS_RECORD="05";

}
