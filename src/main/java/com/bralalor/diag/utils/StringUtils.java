/*
 * Turns a hex UDS service string into its positive-response form by adding 4 to the first hex
 * digit.
 */
package com.bralalor.diag.utils;

import android.text.TextUtils;

public class StringUtils {

    public static String getUdsPosResponse(String respData) {
        if (TextUtils.isEmpty(respData)) {
            return respData;
        }

        if (respData.length() < 2) {
            return respData;
        }

        // 首位数字加 4 得到肯定响应的服务号
        int serviceId = Integer.parseInt(respData.substring(0, 1), 16) + 0x04;

        // For example "1003" becomes "5003"; a first digit above B yields two digits, as C turns
        // into 10.
        String posRespData = Integer.toHexString(serviceId).toUpperCase() + respData.substring(1);

        return posRespData;
    }
}
