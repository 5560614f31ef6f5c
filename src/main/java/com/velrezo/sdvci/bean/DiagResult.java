/*
 * Integer result codes: OK is 1, NOK is -1, DEFAULT is 0.
 */
package com.velrezo.sdvci.bean;

public class DiagResult {
    public static final int OK = 1;
    public static final int NOK = -1;
    public static final int DEFAULT = 0;
}
