/*
 * Connection line names for data transfer: "K" and "CAN".
 */
package com.bralalor.diag.constant;

/**
 * 数据传输用的连接方式
 */
public class LineType {
    public static final String K = "K";
    public static final String CAN = "CAN";

}
