/*
 * String codes naming the kinds of routine step, from sending and reading through waiting, looping
 * and comparing. Each value equals its field name, so a step type held as text can be compared
 * with equals against these constants.
 */
package com.bralalor.diag.constant;

/**
 * These are Strings rather than an enum, so the compiler never checks a comparison over them for
 * completeness. A type added here must be handled by hand wherever step types are dispatched.
 */
public class RoutineStepType{

	public static final String SEND ="SEND";
	public static final String READ ="READ";
	public static final String WRITE ="WRITE";
	public static final String WRITECOMPARE ="WRITECOMPARE";
	public static final String READCOMPARE ="READCOMPARE";
	public static final String CIRCLE ="CIRCLE";
	public static final String JUDGE ="JUDGE";
	public static final String INIT ="INIT";
	public static final String END = "END";
	public static final String AUTH = "AUTH";

	public static final String SEEDKEY = "SEEDKEY";
	public static final String NOTICE = "NOTICE";
	public static final String NOTICEYN = "NOTICEYN";
	public static final String WAIT = "WAIT";
	public static final String VIEW = "VIEW";
	public static final String CONFIGCOMPARE = "CONFIGCOMPARE";
	public static final String SPLICE = "SPLICE";
	public static final String SWITCH = "SWITCH";
	public static final String CALC = "CALC";
	public static final String SEEDKEYUP6 = "SEEDKEYUP6";
	public static final String READCOMPARERESULTANGLE = "READCOMPARERESULTANGLE";
	public static final String INPUT = "INPUT";
	public static final String WHILE = "WHILE";
	public static final String MATCHNUM = "MATCHNUM";
	public static final String SET = "SET";
	public static final String COMPARE = "COMPARE";
	public static final String SAVETIME = "SAVETIME";

}
