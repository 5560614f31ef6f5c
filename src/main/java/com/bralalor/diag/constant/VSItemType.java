/*
 * Integer tags that tell parent items (1) apart from child items (2).
 */
package com.bralalor.diag.constant;

public class VSItemType {

	public static final int PARENT = 1;
	public static final int CHILD = 2;

}
