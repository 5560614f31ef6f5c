/*
 * Holds regex checks for digits and VIN-shaped strings, trimming of trailing decimal zeros,
 * empty-element detection and truncation to 200 characters.
 */
package com.velrezo.baselib.utils;

import android.text.TextUtils;

import java.util.regex.Pattern;

public class CommonTools {
    /**
     * 利用正则表达式判断字符串是否匹配
     * @param regex
     * @param str
     * @return
     */
    public static boolean isMatch(String regex, String str) {
        return Pattern.matches(regex, str);
    }

    /**
     * 利用正则表达式判断字符串是否是数字
     * @param str
     * @return
     */
    public static boolean isNumeric(String str){
        // The pattern allows zero digits, so an empty string counts as numeric.
        return isMatch("[0-9]*", str);
    }

    /**
     * 利用正则表达式判断字符串是否是vin
     * @param str
     * @return
     */
    public static boolean isVin(String str){
        if (TextUtils.isEmpty(str)){
            return false;
        }
        // Needs exactly 17 ASCII letters or digits, with no other check.
        return isMatch("[0-9A-Za-z]{17}", str);
    }

    /**
     * 使用java正则表达式去掉多余的.与0
     * @param s
     * @return
     */
    public static String subZeroAndDot(String s){
        // Only trims when a '.' appears after the first character. For example, "1000" is left
        // alone, because stripping its zeros would change the value.
        if(s.indexOf(".") > 0){
            // The pattern is anchored at the end, so every trailing zero goes: "1000.00" becomes
            // "1000.", and the next line turns that into "1000".
            s = s.replaceAll("0+?$", "");//去掉多余的0
            s = s.replaceAll("[.]$", "");//如最后一位是.则去掉
        }
        return s;
    }

    public static boolean existEmptyOfStringArrays(String[] stringArrays){
        boolean result = false;//存在空串，则为真
        // Stops at the first null or empty element; an empty array yields false.
        for (String strItem:stringArrays){
            if (TextUtils.isEmpty(strItem)) {
                result = true;
                break;
            }
        }
        return result;
    }

    public static String getStringOf200(String strValue) {
        String result = strValue;

        // A longer string keeps its first 200 characters plus "...", 203 in all. A null or empty
        // input is returned unchanged.
        if (!TextUtils.isEmpty(strValue) && strValue.length()>200) {
            result = strValue.substring(0, 200) + "...";
        }
        return result;
    }

    public static final void main(String[] args) {
        // Prints "1000", "1000" and "001000"; leading zeros are kept.
        System.out.println(subZeroAndDot("1000"));
        System.out.println(subZeroAndDot("1000.00"));
        System.out.println(subZeroAndDot("001000.00"));
    }
}
