/*
 * Holds the single group key "Series" for grouping vehicle-series options.
 */
package com.bralalor.diag.constant;

/**
 * 车系选项的分组
 */
public class CSGroupFlag {
    public static final String SERIES = "Series";

}
