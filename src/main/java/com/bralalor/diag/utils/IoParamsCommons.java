/*
 * Decides from exact, case-sensitive parameter-set codes whether a module belongs to the
 * is31Params group or its is31SubParams subset. The one-argument forms test fixed code lists; the
 * two-argument forms admit only ABS_CF12511_CAN, and only when the second code is B071, B070 or
 * F002. Null or empty input gives false in every method.
 */
package com.bralalor.diag.utils;

import android.text.TextUtils;

public class IoParamsCommons {

    public static boolean is31Params(String paramsCode) {
        if (TextUtils.isEmpty(paramsCode)) {
            return false;
        }

        // Seven codes; ABS_CAN, ABS_BOSCH_K and ABS_91MB_CF8007_CAN are accepted here but not by
        // is31SubParams.
        if (paramsCode.equals("ABS_CAN")
                || paramsCode.equals("ABS_BOSCH_K")
                || paramsCode.equals("ABS2_CF2506C_CAN")
                || paramsCode.equals("ABS_CF4006A_CAN")
                || paramsCode.equals("ABS_93MP_CF8007_CAN")
                || paramsCode.equals("ABS_91MB_CF8007_CAN")
                || paramsCode.equals("ABS_6WW9_CAN")) {
            return true;
        }
        return false;
    }

    public static boolean is31Params(String paramsCode, String spsParamsCode) {
        if (TextUtils.isEmpty(paramsCode)) {
            return false;
        }
        if (TextUtils.isEmpty(spsParamsCode)) {
            return false;
        }

        // Both codes are needed: (ABS_CF12511_CAN, B070) gives true, while (ABS_CF12511_CAN, B072)
        // and (ABS_CAN, B070) give false.
        if (paramsCode.equals("ABS_CF12511_CAN")) {
            if (spsParamsCode.equals("B071") || spsParamsCode.equals("B070") || spsParamsCode.equals("F002")) {
                return true;
            }
        }

        return false;
    }

    public static boolean is31SubParams(String paramsCode) {
        if (TextUtils.isEmpty(paramsCode)) {
            return false;
        }

        if (paramsCode.equals("ABS2_CF2506C_CAN")
                || paramsCode.equals("ABS_CF4006A_CAN")
                || paramsCode.equals("ABS_93MP_CF8007_CAN")
                || paramsCode.equals("ABS_6WW9_CAN")) {
            return true;
        }
        return false;
    }

    /**
     * Same test as the two-argument is31Params, so both return the same result for every input
     * pair.
     */
    public static boolean is31SubParams(String paramsCode, String spsParamsCode) {
        if (TextUtils.isEmpty(paramsCode)) {
            return false;
        }
        if (TextUtils.isEmpty(spsParamsCode)) {
            return false;
        }

        if (paramsCode.equals("ABS_CF12511_CAN")) {
            if (spsParamsCode.equals("B071") || spsParamsCode.equals("B070") || spsParamsCode.equals("F002")) {
                return true;
            }
        }

        return false;
    }
}
