/*
 * String keys naming value conversions between ASCII, hex, decimal, int and the DOU forms; each
 * value equals its constant's name.
 */
package com.bralalor.diag.constant;

public class FlowParaType {
    public static final String ASCII2HEX="ASCII2HEX";
    public static final String DOU2INT="DOU2INT";
    public static final String DEC2HEX="DEC2HEX";
    public static final String HEX2ASCII="HEX2ASCII";
    public static final String HEX2DEC="HEX2DEC";
    public static final String INT_2DOU3="INT_2DOU3";
    //dou3digit to int
    public static final String DOU3_2INT="DOU3_2INT";
}
