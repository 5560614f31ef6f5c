/*
 * String keys for routine step sub-types. Each value is identical to its field name, so text read
 * at run time can be matched against these with an exact, case-sensitive string comparison. The
 * class holds only constants and has no behaviour of its own.
 */
package com.bralalor.diag.constant;

/**
 * These are plain Strings, not an enum, so nothing checks that every key is handled. A key added
 * here must be handled by hand wherever sub-types are compared.
 */
public class RoutineStepSubType {
	
	public static final String INPUT_DATA = "INPUT_DATA";
	/**
	 * The SELECT_ and SHOW_ keys match only on exact spelling. Changing a value rather than its
	 * field name changes which input text matches.
	 */
	public static final String SELECT_ABS_BOSCH_103MB_EOL_STATUS = "SELECT_ABS_BOSCH_103MB_EOL_STATUS";
	public static final String SELECT_8AJ0_VIBRATION_SENSITIVITY = "SELECT_8AJ0_VIBRATION_SENSITIVITY";
	public static final String SELECT_CF7009A9B_FOR_DASH = "SELECT_CF7009A9B_FOR_DASH";
	public static final String SELECT_CF4009_FOR_DASH = "SELECT_CF4009_FOR_DASH";
	public static final String SELECT_MMI_FUNC_CONFI = "SELECT_MMI_FUNC_CONFI";
	public static final String SELECT_CF4008_FOR_DASH = "SELECT_CF4008_FOR_DASH";
	public static final String SELECT_8AJ0_FOR_DASH = "SELECT_8AJ0_FOR_DASH";
	public static final String SELECT_CF8007_FUNC_CONFI = "SELECT_CF8007_FUNC_CONFI";
	public static final String SELECT_6GU6_CONFI = "SELECT_6GU6_CONFI";
	public static final String SELECT_CF12511_PUMP_SWITCH = "SELECT_CF12511_PUMP_SWITCH";
	public static final String SELECT_CF5009_FOR_DASH = "SELECT_CF5009_FOR_DASH";
	public static final String SELECT_CF5009_FOR_BCM = "SELECT_CF5009_FOR_BCM";
	public static final String SELECT_CF8007_CONFI = "SELECT_CF8007_CONFI";
	public static final String SELECT_CF8007_FOR_MMI = "SELECT_CF8007_FOR_MMI";
	public static final String SELECT_CF8007_MMI_FUNC_CONFIG = "SELECT_CF8007_MMI_FUNC_CONFIG";
	public static final String SELECT_CF8007_FOR_DASH = "SELECT_CF8007_FOR_DASH";
	public static final String SHOW_KEY_MATCH_AMOUNT = "SHOW_KEY_MATCH_AMOUNT";
	public static final String SELECT_CF8007_HIGH_BCM_FUNC_CONFIG = "SELECT_CF8007_HIGH_BCM_FUNC_CONFIG";
	public static final String SELECT_CF8007_LOW_BCM_FUNC_CONFIG = "SELECT_CF8007_LOW_BCM_FUNC_CONFIG";
	public static final String SELECT_CF8007_NET_CONFI = "SELECT_CF8007_NET_CONFI";
	public static final String SELECT_CF5009_ENABLED = "SELECT_CF5009_ENABLED";
	public static final String SHOW_KEY_MAC_ADDRESS = "SHOW_KEY_MAC_ADDRESS";
	
}
