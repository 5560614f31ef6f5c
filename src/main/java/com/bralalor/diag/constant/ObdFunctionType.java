/*
 * OBD function codes; 0x01 requests reading ECM information.
 */
package com.bralalor.diag.constant;

public class ObdFunctionType {
    /**
     * 读取ECM信息
     */
    public static final int READ_ECM_INFO = 0x01;
}
