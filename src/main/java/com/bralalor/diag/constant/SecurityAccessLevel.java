/*
 * Integer security-access levels, unlike the hex strings held in Uds.
 */
package com.bralalor.diag.constant;

public class SecurityAccessLevel {
	public static final int LEVEL_1 = 0x01;
	public static final int LEVEL_FBL = 0x02;
}
