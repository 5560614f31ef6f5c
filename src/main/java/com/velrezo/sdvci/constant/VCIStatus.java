/*
 * Integer result codes for VCI operations, with NOERROR at 0 and the ERR_ codes running from 1 to
 * 20 without gaps.
 */
package com.velrezo.sdvci.constant;

public class VCIStatus {
    /**
     * Zero is the only code that is not an error, so any nonzero value means failure.
     */
    public static final int NOERROR					=  0;
    public static final int ERR_VCI_NOT_CONNECTED	=  1;
    public static final int ERR_VCI_CONNECTED		=  2;
    public static final int ERR_NOT_SUPPORTED		=  3;
    public static final int ERR_INVALID_PROTOCOL_ID =  4;
    public static final int ERR_NULL_PARAMETER		=  5;
    public static final int ERR_INVALID_BAUDRATE	=  6;
    public static final int ERR_INVALID_MEDIUM		=  7;
    public static final int ERR_FAILED				=  8;
    public static final int ERR_NO_VCI_CONFIG		=  9;
    public static final int ERR_NO_PROTOCOL_CONFIG	= 10;
    public static final int ERR_PROTOCOL_NOT_STARTED = 11;
    public static final int ERR_PROTOCOL_STARTED	= 12;
    public static final int ERR_TIMEOUT				= 13;
    public static final int ERR_BUFFER_EMPTY		= 14;
    public static final int ERR_BUFFER_OVERFLOW		= 15;
    public static final int ERR_MSG_TYPE			= 16;
    public static final int ERR_EXCEEDED_LIMIT		= 17;
    public static final int ERR_INVALID_TIME_INTERVAL = 18;
    public static final int ERR_INVALID_MSG			= 19;
    public static final int ERR_INVALID_FILTER_TYPE = 20;
    /**
     * The highest code, 21, is used for errors that match none of the codes above.
     */
    public static final int UNDEFINE_ERROR          = 21;
}
