/*
 * String identifiers for the types of custom routine steps, covering dialogs, string padding,
 * reading VIN, PIN, keys and configuration, and programming progress and file selection.
 */
package com.bralalor.diag.constant;

/**
 * 常用执行步骤的类型
 */
public class CustRoutineStepType {
    //    弹出“点击发送”的对话框
    public static final String COUNT_DOWN_DIALOG = "COUNT_DOWN_DIALOG";
    //    弹出等待对话框
    public static final String SPINNER_DIALOG = "SPINNER_DIALOG";
    //  输入框对话框
    public static final String SPINNER_VALUE_INPUT_DIALOG = "SPINNER_VALUE_INPUT_DIALOG";
    //    补充字符串
    public static final String SUPPLEMENT_STR = "SUPPLEMENT_STR";
    /**
     * The GET_ values drop the underscore their names have, so GET_VIN holds "GETVIN" and stays a
     * different string from READ_VIN below.
     */
    public static final String GET_VIN = "GETVIN";
    public static final String GET_PIN = "GETPIN";
    public static final String GET_AMK = "GETAMK";
    public static final String GET_SK = "GETSK";
    public static final String GET_CONFIG = "GETCONFIG";
    public static final String READPROGRESS="READPROGRESS";//刷写进度但不显示
    public static final String READSHOW="READSHOW";//获取刷写进度并显示
    public static final String WRITESHOW="WRITESHOW";//烧录进度并显示
    public static final String REPROGRAMMING="REPROGRAMMING";//选择编程文件
    public static final String TRANSFER="TRANSFER";//选择传输文件
    /**
     * From here on each value equals its constant's name, underscores included.
     */
    public static final String READ_VIN="READ_VIN";
    /**
     * INPUT_TIRE_PRESSURE and ITEM_SELECTED_DIALOG share names with int codes in DialogType, but
     * these are String values and are never equal to those ints.
     */
    public static final String INPUT_TIRE_PRESSURE="INPUT_TIRE_PRESSURE";
    public static final String UPLOAD_VIN_WRITE_DATA="UPLOAD_VIN_WRITE_DATA";
    public static final String ITEM_SELECTED_DIALOG="ITEM_SELECTED_DIALOG";
    public static final String READ_FR_WHEEL_ID_SHOW="READ_FR_WHEEL_ID_SHOW";
    public static final String READ_NFC_KEY_SHOW="READ_NFC_KEY_SHOW";
    public static final String READ_ONLY_CARE_DATA = "READ_ONLY_CARE_DATA";
    public static final String INPUT_PWD="INPUT_PWD";
    public static final String GET_PROGRAM_FILE = "GET_PROGRAM_FILE";
}
