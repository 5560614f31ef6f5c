/*
 * Maps ECU names to the mask used by their Learn command; the map is filled once in a static block
 * and read through getMask. Every key is an upper-case name joined by underscores and ending in
 * _CAN, and every value is an eight-character hex string. Many keys share one value per ECU kind,
 * so dashboards, BCMs, TBOXes and others each reuse a common mask across vehicle variants.
 */
package com.bralalor.diag.constant;

import android.text.TextUtils;

import com.velrezo.diaglogging.LogManager;
import com.velrezo.diaglogging.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * 通过 Ecu名称 获取对应 Learn 命令的 mask
 */
public class LearnMask {
    /**
     * Used only for the trace line in getMask.
     */
    private static Logger logger = LogManager.getLogger(LearnMask.class);
    /**
     * Public and mutable, so entries can be added or replaced from outside; a put on an existing
     * key overwrites the earlier value.
     */
    public static final Map<String, String> MASK_MAP = new HashMap<String, String>();

    static {
        /*
         * IMMO
         */
        MASK_MAP.put("IMMO_CAN", "D5914A53");

        // The vehicle-specific IMMO keys and KBOX_EAE0 reuse the IMMO_CAN value, while MCU2_6L30
        // takes the value the BCM block uses.
        MASK_MAP.put("IMMO_6L30_CAN", "D5914A53");
        MASK_MAP.put("KBOX_EAE0_CAN", "D5914A53");
        MASK_MAP.put("MCU2_6L30_CAN", "6B278DC2");


        /*
         * Dashboard
         */
        MASK_MAP.put("DASH_CAN", "34662E8D");
        // Every dashboard variant here, including ICU_HH40 and MMI11_CF4008, maps to the same
        // value as DASH_CAN.
        MASK_MAP.put("DASH_6L30_CAN", "34662E8D");
        MASK_MAP.put("DASH_800MT_CAN", "34662E8D");
        MASK_MAP.put("DASH_EAE0_CAN", "34662E8D");
        MASK_MAP.put("ICU_HH40_CAN", "34662E8D");
        MASK_MAP.put("DASH_HH40_CAN", "34662E8D");
        MASK_MAP.put("DASH_CF400CF500_CAN", "34662E8D");
        MASK_MAP.put("DASH_X6_CAN", "34662E8D");
        MASK_MAP.put("DASH_450SR_CAN", "34662E8D");
        MASK_MAP.put("DASH_6GU6_CAN", "34662E8D");
        MASK_MAP.put("DASH_CF8007_CAN", "34662E8D");
        MASK_MAP.put("DASH_CF7009F_CAN", "34662E8D");
        MASK_MAP.put("MMI11_CF4008_CAN", "34662E8D");
        MASK_MAP.put("DASH_CF1258_CAN", "34662E8D");
        MASK_MAP.put("DASH_6WW9_CAN", "34662E8D");
        MASK_MAP.put("DASH_CF7009A9B_CAN", "34662E8D");
        MASK_MAP.put("DASH_6AR9_CAN", "34662E8D");
        MASK_MAP.put("DASH_8AJ0_CAN", "34662E8D");
        MASK_MAP.put("DASH_CF25012_CAN", "34662E8D");
        MASK_MAP.put("DASH_CF700710_CAN", "34662E8D");
        MASK_MAP.put("DASH_CF1000SU_CAN", "34662E8D");

        /*
         * BCM
         */
        MASK_MAP.put("MCU3_800MT_CAN", "6B278DC2");
        // All BCM variants, like MCU3_800MT above, share one value.
        MASK_MAP.put("BCM_800MT_CAN", "6B278DC2");
        MASK_MAP.put("BCM_TRAIL800_CAN", "6B278DC2");
        MASK_MAP.put("BCM_6GU6_CAN", "6B278DC2");
        MASK_MAP.put("BCM_CF8007_CAN", "6B278DC2");
        MASK_MAP.put("BCM_5HY1_CAN", "6B278DC2");

        MASK_MAP.put("BCM_6WW9_CAN", "6B278DC2");
        MASK_MAP.put("BCM_6AR9_CAN", "6B278DC2");
        MASK_MAP.put("BCM_CF1000SU_CAN", "6B278DC2");
        MASK_MAP.put("BCM_CF700710_CAN", "6B278DC2");

        /*
         * TPMS
         */
        MASK_MAP.put("TPMS_6L30_CAN", "593E8824");
        MASK_MAP.put("TPMS_CAN", "593E8824");

        /*
         * TBOX
         */
        MASK_MAP.put("TBOX_CAN", "2E4863B9");
        // TBOX variants reuse the TBOX_CAN value, and the same value appears later for 800MT_GK,
        // CF8007, CF800AU3, 5HY1, FA84, CF1000SU and FAI_CR_CF110.
        MASK_MAP.put("TBOX_CF400CF500_CAN", "2E4863B9");
        MASK_MAP.put("TBOX_X6_CAN", "2E4863B9");
        MASK_MAP.put("TBOX_U6U10_CAN", "2E4863B9");
        MASK_MAP.put("TBOX_450SR_CAN", "2E4863B9");
        MASK_MAP.put("TBOX_TRAIL800_CAN", "2E4863B9");
        MASK_MAP.put("TBOX_6WW9_CAN", "2E4863B9");
        MASK_MAP.put("TBOX_8AJ0_CAN", "2E4863B9");

        /*
         * EPS
         */
        MASK_MAP.put("EPS_CAN", "13543B25");
        MASK_MAP.put("EPS_TRAIL800_CAN", "13543B25");

        /*
         * IMU
         */
        MASK_MAP.put("IMU_6L30_CAN", "1E5DC3F4");
        MASK_MAP.put("IMU_CF800AU3_CAN", "1E5DC3F4");
        MASK_MAP.put("IMU_6WW9_CAN", "1E5DC3F4");

        /*
         * ECU
         */
        MASK_MAP.put("MSE6_CAN", "D3522331");
        // UP6, the MSE8 variants and several ECM keys share the MSE6_CAN value, as do both
        // DELLORTO keys further down.
        MASK_MAP.put("UP6_CAN", "D3522331");
        MASK_MAP.put("MSE8_CAN", "D3522331");
        MASK_MAP.put("MSE8_OLD_CAN", "D3522331");
        MASK_MAP.put("MSE8_CF400CF500_CAN", "D3522331");
        MASK_MAP.put("MSE6_250NK_CAN", "D3522331");
        MASK_MAP.put("ECM_CF8007_CAN", "D3522331");
        MASK_MAP.put("ECM_CF800AU3_CAN", "D3522331");
        MASK_MAP.put("ECM_5HY1_CAN", "D3522331");
        MASK_MAP.put("ECM_CF1000SU_CAN", "D3522331");

        /*
         * ABS(C)
         */
        MASK_MAP.put("ABS_CAN", "1F239251");
        // ABS keys across suppliers and vehicles share the ABS_CAN value; ABS_CO, ABS_6GU6 and
        // ABS2_CF2506C reuse it later.
        MASK_MAP.put("ABS_93MP_CF8007_CAN", "1F239251");
        MASK_MAP.put("ABS_91MB_CF8007_CAN", "1F239251");
        MASK_MAP.put("ABS_CF4006A_CAN", "1F239251");
        MASK_MAP.put("ABS_BOSCH_CAN", "1F239251");
        MASK_MAP.put("ABS_RUILI_CAN", "1F239251");
        MASK_MAP.put("ABS_CF4006A_BOSCH_CAN", "1F239251");
        MASK_MAP.put("ABS_CF4006A_RUILI_CAN", "1F239251");
        MASK_MAP.put("ABS_BOSCH_103MB_CAN", "1F239251");
        MASK_MAP.put("ABS_BOSCH_91MB_CAN", "1F239251");
        MASK_MAP.put("ABS_RUILI_B_CAN", "1F239251");
        MASK_MAP.put("ABS_6WW9_CAN", "1F239251");
        MASK_MAP.put("ABS_CF12511_CAN", "1F239251");
        MASK_MAP.put("ABS_CF25012_CAN", "1F239251");

        // The VCU keys get one value, while ECU_EAE0 and MCU_HH40 share the ECU_CAN value.
        MASK_MAP.put("VCU_EAE0_CAN", "E234276B");
        MASK_MAP.put("VCU_CAN", "E234276B");
        MASK_MAP.put("ECU_EAE0_CAN", "5A1C3368");
        MASK_MAP.put("MCU_HH40_CAN", "5A1C3368");

        MASK_MAP.put("ECU_CAN", "5A1C3368");
        // All BMS keys, these and the FA84 pair later, resolve to one value.
        MASK_MAP.put("BMS_EAE0_CAN", "A324513E");
        MASK_MAP.put("BMS1_CAN", "A324513E");
        MASK_MAP.put("BMS_HH40_CAN", "A324513E");
        MASK_MAP.put("BMS2_CAN", "A324513E");
        // OBC and EEA each get a value of their own; OBC_FA84 later repeats the OBC value.
        MASK_MAP.put("OBC_HH40_CAN", "2FF7BC23");
        MASK_MAP.put("EEA_HH40_CAN", "9175B41E");

        // ABS CO
        MASK_MAP.put("ABS_CO_CAN", "1F239251");
        MASK_MAP.put("ABS_6GU6_CAN", "1F239251");
        MASK_MAP.put("ABS2_CF2506C_CAN", "1F239251");

        //NFC
        MASK_MAP.put("NFC_CAN", "A814562C");

        //DELLORTO_250NK
        MASK_MAP.put("DELLORTO_250NK_CAN", "D3522331");

        MASK_MAP.put("DELLORTO_CAN", "D3522331");

        //MMI_6L33
        MASK_MAP.put("MMI_6L33_CAN", "4D4D4951");

        //BRS_6L33
        MASK_MAP.put("BRS_6L33_CAN", "42525346");
        // The 800MT_GK and CF8007 entries reuse the MMI, BRS and TBOX values defined above.
        MASK_MAP.put("MMI_800MT_GK_CAN", "4D4D4951");
        MASK_MAP.put("BRS_800MT_GK_CAN", "42525346");
        MASK_MAP.put("TBOX_800MT_GK_CAN", "2E4863B9");

        MASK_MAP.put("MMI_CF8007_CAN", "4D4D4951");
        MASK_MAP.put("TBOX_CF8007_CAN", "2E4863B9");
        // KBS_CF8007 has a value found nowhere else in the map, while EHBL_CF8007 below reuses the
        // IMMO value.
        MASK_MAP.put("KBS_CF8007_CAN", "4B42534F");
        MASK_MAP.put("EHBL_CF8007_CAN", "D5914A53");
        MASK_MAP.put("BCM_CF800AU3_CAN", "6B278DC2");
        MASK_MAP.put("EPS_CF800AU3_CAN", "13543B25");
        MASK_MAP.put("MMI_CF800AU3_CAN", "4D4D4951");
        MASK_MAP.put("DASH_CF800AU3_CAN", "34662E8D");
        MASK_MAP.put("TBOX_CF800AU3_CAN", "2E4863B9");

        MASK_MAP.put("FAMD_CF800AU3_CAN", "46414D44");
        MASK_MAP.put("RAMD_CF800AU3_CAN", "52414D44");

        MASK_MAP.put("ALM_CF8007_CAN", "414C4D45");
        MASK_MAP.put("FAI_CR_CF110_CAN", "2E4863B9");

        MASK_MAP.put("PEPS_5HY1_CAN", "504D5354");
        MASK_MAP.put("PEPS_8AJ0_CAN", "504D5354");
        MASK_MAP.put("PEPS_CF1000SU_CAN", "504D5354");

        //5HY1 - can
        MASK_MAP.put("AC_5HY1_CAN", "544D555F");
        // The 5HY1 and FA84/FB62 entries reuse the existing EPS, FAMD, RAMD, MMI, TBOX, BCM, BMS,
        // DASH and ECU values, and add new ones for AC, EPB, GBC, GSM and MSW.
        MASK_MAP.put("EPB_5HY1_CAN", "45504249");
        MASK_MAP.put("EPS_5HY1_CAN", "13543B25");
        MASK_MAP.put("FAMD_5HY1_CAN", "46414D44");
        MASK_MAP.put("GBC_5HY1_CAN", "54435558");
        MASK_MAP.put("GSM_5HY1_CAN", "47534D4B");
        MASK_MAP.put("MMI_5HY1_CAN", "4D4D4951");
        MASK_MAP.put("MSW_5HY1_CAN", "4D535751");
        MASK_MAP.put("RAMD_5HY1_CAN", "52414D44");
        MASK_MAP.put("TBOX_5HY1_CAN", "2E4863B9");
        MASK_MAP.put("BCM_FA84_CAN", "6B278DC2");
        MASK_MAP.put("BCM_FB62_CAN", "6B278DC2");
        MASK_MAP.put("BMS1_FA84_CAN", "A324513E");
        MASK_MAP.put("BMS2_FA84_CAN", "A324513E");
        MASK_MAP.put("DASH_FA84_CAN", "34662E8D");
        MASK_MAP.put("TBOX_FA84_CAN", "2E4863B9");
        //ECU_TYPE	MCU
        MASK_MAP.put("MCU_FA84_CAN", "5A1C3368");
        MASK_MAP.put("MCU_FB62_CAN", "5A1C3368");
        MASK_MAP.put("OBC_FA84_CAN", "2FF7BC23");

        // Of the CF1000SU keys, EDS and SCU get values of their own; the rest reuse existing
        // values.
        MASK_MAP.put("EDS_CF1000SU_CAN", "45445349");
        MASK_MAP.put("EPS_CF1000SU_CAN", "13543B25");
        MASK_MAP.put("FAMD_CF1000SU_CAN", "46414D44");
        MASK_MAP.put("MMI_CF1000SU_CAN", "4D4D4951");
        MASK_MAP.put("SCU_CF1000SU_CAN", "E67883A9");

        MASK_MAP.put("TBOX_CF1000SU_CAN", "2E4863B9");


    }

    /**
     * Scans every key and compares it with the upper-cased name, so the case of the argument does
     * not matter; since all keys are stored upper case, the result equals MASK_MAP.get on the
     * upper-cased name. For example "dash_can" becomes "DASH_CAN" and returns "34662E8D", while
     * "DASH" has no key and returns "".
     */
    public static String getMask(String ecuName) {
        // Null and empty names return the empty string at once, before toUpperCase could be called
        // on null.
        if (TextUtils.isEmpty(ecuName)) {
            return "";
        }
        String mask = "";
        for (String key : MASK_MAP.keySet()) {
            if (ecuName.toUpperCase().equals(key)) {
                mask = MASK_MAP.get(key);
                if (logger.isTraceEnabled()) {
                    logger.trace("ecuName:" + ecuName + " mask:" + mask);
                }
                // Stops at the first equal key; map keys are unique, so at most one can match.
                break;
            }
        }

        // Still "" when no key matched, so an unknown name gives the same result as an empty one.
        return mask;
    }
}
