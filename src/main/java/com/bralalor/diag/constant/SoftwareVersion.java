/*
 * currentVersion is a mutable static that starts as RELEASE and may be switched to TEST.
 */
package com.bralalor.diag.constant;

public class SoftwareVersion {
	public static final String RELEASE="RELEASE";
	public static final String TEST="TEST";
	public static String currentVersion=RELEASE;


}
