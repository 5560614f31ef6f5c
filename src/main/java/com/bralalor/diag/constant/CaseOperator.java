/*
 * String names for comparison operators; each value equals its constant's name.
 */
package com.bralalor.diag.constant;

public class CaseOperator {
    public static final String GREATER = "GREATER";
    public static final String LESS = "LESS";
    public static final String EQUAL = "EQUAL";
    public static final String NONE = "NONE";
}
