/*
 * Activity result codes: 100 closes a page, 0xA6 (166) marks password recovery.
 */
package com.bralalor.diag.constant;

public class ActivityResult {
    /**
     * 结束页面请求
     */
    public static final int FINISH = 100;

    /**
     * 找回密码result
     */
    public static final int REQUEST_CODE_FIND_PWD  = 0xA6;

}
