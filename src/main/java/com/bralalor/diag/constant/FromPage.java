/*
 * Codes for the source page: 1 vehicle select, 2 VIN input, 3 login.
 */
package com.bralalor.diag.constant;

public class FromPage {
    /**
     * 从login页过来
     */
    public static final int LOGIN_PAGE = 3;
    /**
     * 从车型选择页过来
     */
    public static final int VEHICLE_SELECT_PAGE = 1;
    /**
     * 从输入vin界面过来
     */
    public static final int VIN_INPUT_PAGE = 2;
}
