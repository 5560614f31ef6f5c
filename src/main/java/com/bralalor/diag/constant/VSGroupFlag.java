/*
 * Mixed-case group labels Series, Year and Model, compared as exact strings.
 */
package com.bralalor.diag.constant;

public class VSGroupFlag {
	
	public static final String SERIES = "Series";
	public static final String YEAR = "Year";
	public static final String MODEL = "Model";
	
}
