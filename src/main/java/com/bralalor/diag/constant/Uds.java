/*
 * Hex-string fragments of UDS diagnostic requests and responses: service IDs, sub-functions, data
 * identifiers and the negative-response marker. A request is built by concatenating a service ID
 * with its payload through getCmd.
 */
package com.bralalor.diag.constant;

public class Uds {
	public static final String SID_READ = "22";
	/**
	 * A positive response ID is the request ID plus 0x40, for example 22 to 62, 27 to 67, 10 to 50
	 * and 2F to 6F.
	 */
	public static final String SID_READ_RESP = "62";
	public static final String SID_SECURE_ACCESS = "27";
	public static final String SID_SECURE_ACCESS_POSITIVE_RESP = "67";
	public static final String SID_SECURE_ACCESS_SUBF_LEVEL = "01";
	public static final String SID_SECURE_ACCESS_SUBF_LEVEL_KEY = "02";
	public static final String SID_SESSION = "10";
	public static final String SID_SESSION_POSITIVE_RESP = "50";
	public static final String SID_SESSION_SUBF_DEFAULT = "01";
	public static final String SID_SESSION_SUBF_EXTEND = "03";
	public static final String SID_DTC = "19";
	public static final String SID_DTC_CLEAR = "14";
	public static final String SID_DTC_CLEAR_RESP = "54";
	public static final String SID_DTC_RESP = "59";
	public static final String SID_DTC_RESP_FOR_K = "54";
	public static final String SID_KEEP_ALIVE_POSITIVE_RESP="7E";
	public static final String SID_FREEZE_FRAME_RESPNOSE="5904";

	public static final String SID_IOC = "2F";
	public static final String SID_IOC_POSITIVE_RESP = "6F";
	public static final String SID_IOC_SUBF1 = "01";
	public static final String SID_IOC_SUBF2 = "02";
	public static final String SID_IOC_SUBF3 = "03";


	public static final String TESTER_PRESENT = "3E00";
	/**
	 * Setting bit 0x80 of the sub-function asks the ECU to send no positive response. This is why
	 * the no-response form is 3E80 and the plain form is 3E00.
	 */
	public static final String TESTER_PRESENT_NO_RESP = "3E80";

	public static final String NEGATIVE_RESP = "7F";
	public static final int NRC_78_WAIT = 78;

	public static final String DID_PART_NUM = "F187";
	public static final String DID_HARD_NUM = "F191";
	public static final String DID_SOFT_NUM = "F188";
	public static final String DID_HARD_VERSION_CODE="F193";
	public static final String DID_SOFT_VERSION_CODE="F195";
	public static final String DID_DTC_READ = "0209";
	public static final String DID_DTC_CLEAR = "FFFFFF";


	/**
	 * Plain concatenation with no separator or validation. For example, getCmd(SID_READ,
	 * DID_PART_NUM) gives "22F187". The caller must pass even-length hex strings for the result to
	 * be a valid byte sequence.
	 */
	public static String getCmd(String sid, String payLoad) {
		return sid + payLoad;
	}
}
