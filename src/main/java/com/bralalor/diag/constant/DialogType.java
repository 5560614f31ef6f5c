package com.bralalor.diag.constant;

/**
 * 弹出框的类型
 */
public class DialogType {
    //弹出输入框
    public static final int INPUT_DATA = 0x02;
    //ECM - 轮胎压力校准 输入轮胎的压力值
    public static final int INPUT_TIRE_PRESSURE = 0x03;
    // 选择 6GU6 配置
    public static final int SELECT_6GU6_CONFI = 0x04;
    // 选择 mmi功能配置
    public static final int SELECT_MMI_FUNC_CONFI = 0x05;
    // 选择某些功能
    public static final int ITEM_SELECTED_DIALOG = 0x06;
    // 倒计时对话框
    public static final int COUNT_DOWN_DIALOG = 0x08;
    // 选择 CF8007 配置
    public static final int SELECT_CF8007_CONFI = 0x29;
    // 选择 CF8007 - MMI 功能配置
    public static final int SELECT_CF8007_FUNC_CONFI = 411;
    // 选择 CF8007 - MMI-NET 功能配置
    public static final int SELECT_CF8007_NET_CONFI = 412;
    // 选择 CF8007 - MMI-HIGH BCM功能配置
    public static final int SELECT_CF8007_HIGH_BCM_FUNC_CONFIG = 413;
    // 选择 CF8007 - MMI-LOW BCM功能配置
    public static final int SELECT_CF8007_LOW_BCM_FUNC_CONFIG = 414;
    // 选择 CF8007 - MMI 功能配置
    public static final int SELECT_CF8007_MMI_FUNC_CONFIG = 415;
    // 选择 CF4008 - DASH BCM功能配置
    public static final int SELECT_CF4008_FOR_DASH = 0x2C;
    // 选择 CF8007 - DASH 功能配置
    public static final int SELECT_CF8007_FOR_DASH = 0x2B;
    // 选择 CF8007 - MMI-HIGH BCM功能配置
    public static final int SELECT_CF8007_FOR_MMI = 0x2A;
    // 选择 CF4009 - DASH BCM功能配置
    public static final int SELECT_CF4009_FOR_DASH = 441;
    // 选择 ABS BOSCH_103MB_EOL_STATUS_FOR_DASH
    public static final int SELECT_ABS_BOSCH_103MB_EOL_STATUS = 0x2D;
    // 选择 CF5009 - DASH BCM功能配置
    public static final int SELECT_CF5009_FOR_DASH = 0x2F;
    // 选择 CF7009A/9B - DASH BCM功能配置
    public static final int SELECT_CF7009A9B_FOR_DASH = 0x2E;

    /**
     * 0x30 and 0x31 are 48 and 49, right after 0x2F (47). The 411 to 415 and 441 codes above are
     * decimal, not hex; 0x29 is only 41.
     */
    public static final int SELECT_CF5009_ENABLED = 0x30;
    public static final int SELECT_CF5009_FOR_BCM = 0x31;

    /**
     * 0x3C is 60, and 0x46 and 0x47 below are 70 and 71.
     */
    public static final int SELECT_CF12511_PUMP_SWITCH = 0x3C;

    public static final int SELECT_8AJ0_VIBRATION_SENSITIVITY = 0x46;

    public static final int SELECT_8AJ0_FOR_DASH = 0x47;

    /**
     * 0X15 is 21, and the upper-case X is valid Java hex.
     */
    public static final int INPUT_PWD=0X15;
    //text show
    public static final int ALERT_TEXT_SHOW=0x0d;
    /**
     * Alert codes 0x0b to 0x0e are 11 to 14. Every code in this class is currently distinct, and a
     * duplicate would make two dialogs indistinguishable by code.
     */
    public static final int ALERT_YN=0x0e;
    public static final int ALERT_CAN_CANCEL=0x0b;//确认取消
    public static final int ALERT_CAN_NOT_CANCEL=0x0c;
}
