/*
 * Process codes: 1 shows the key match count, 2 shows key MAC addresses.
 */
package com.bralalor.diag.constant;

public class ProcessType {
    /**
     * 显示钥匙匹配数量
     */
    public static final int SHOW_KEY_MATCH_AMOUNT = 0x01;

    /**
     * 显示钥匙匹配MAC地址
     */
    public static final int SHOW_KEY_MAC_ADDRESS = 0x02;
}
