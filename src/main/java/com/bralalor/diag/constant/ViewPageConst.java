/*
 * Page numbers 1 to 8, kept under the PAGE_NO key, plus the fully qualified name of a fragment
 * creator class.
 */
package com.bralalor.diag.constant;

public class ViewPageConst {

	public static final String KEY_PAGE_NO = "PAGE_NO";
	public static final int VEHICLE_SELECT = 0x01;
	public static final int CONTROLLER_SELECT = 0x02;
	public static final int ECU_LIST = 0x03;
	public static final int ECU_INFO = 0x04;
	public static final int DTC_READ = 0x05;
	public static final int DATA_STREAM = 0x06;
	public static final int IO_TEST = 0x07;
	public static final int ROUTINE = 0x08;
	/**
	 * Renaming or moving that class does not update this string, so it must be changed by hand.
	 */
	public static final String FRAGMENT_CREATOR = "com.bralalor.diag.v.impl.FragmentCreator";

}
