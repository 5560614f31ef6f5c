package com.bralalor.diag.constant;

/**
 * 一般常量
 */
public class Const {
    /**
     * 响应结果中的起始位置偏移量
     */
    public static final int START_POS_OFFSET = 1;

    /**
     * 应答命令中，最少有一个FF的参数
     */
    public static final int RESP_CMD_AT_LEAST_1_FF_PARAS = 6;
}
