/*
 * Turns an ECU name into the string resource id of its full name, returning 0 when no resource
 * fits. Exact names are checked first through a string switch, where several aliases share one
 * resource. Names that match no case go to fuzzyMatch, which tests prefixes in a fixed order.
 * Callers must treat 0 as "no full name".
 */
package com.bralalor.diag.helper;

import com.bralalor.diag.R;

public class EcuFullNameManager {


    public static int getEcuFullNameIdByEcuName(String ecuName) {

        // This stays 0 for "LAMP" and for names that fuzzyMatch cannot place.
        int ecuFullNameId = 0;
        // A string switch compares with equals, so matching is case-sensitive, and a null ecuName
        // throws NullPointerException.
        switch (ecuName){
            // All of these engine-controller aliases share the ECM full name.
            case "ECM":
            case "ECM_MSE6.0(CAN)":
            case "ECM_MSE8.0(CAN)":
            case "ECM_MSE8.0_old(CAN)":
            case "ECU":
            case "MT05":
            case "ECU_MSE6.0":
            case "ECU_MSE8.0":
            case "FAI-CR":
                ecuFullNameId = R.string.ecu_fullname_ecm;;
                break;
            case "ALM":
                ecuFullNameId = R.string.ecu_fullname_alm;
                break;
            case "BCM":
                ecuFullNameId = R.string.ecu_fullname_bcm;
                break;
            case "BMS":
                ecuFullNameId = R.string.ecu_fullname_bms;
                break;
            case "BRS":
                ecuFullNameId = R.string.ecu_fullname_brs;
                break;
            case "EDS":
                ecuFullNameId = R.string.ecu_fullname_eds;
                break;
            case "EEA":
                ecuFullNameId = R.string.ecu_fullname_eea;
                break;
            case "EPS":
                ecuFullNameId = R.string.ecu_fullname_eps;
                break;
            case "EPS(K)":
                ecuFullNameId = R.string.ecu_fullname_eps;
                break;
            case "IMU":
                ecuFullNameId = R.string.ecu_fullname_imu;
                break;
            case "KBS":
                ecuFullNameId = R.string.ecu_fullname_kbs;
                break;
            case "MMI":
                ecuFullNameId = R.string.ecu_fullname_mmi;
                break;
            case "MSW":
                ecuFullNameId = R.string.ecu_fullname_msw;
                break;
            case "NFC":
                ecuFullNameId = R.string.ecu_fullname_nfc;
                break;
            case "OBC":
                ecuFullNameId = R.string.ecu_fullname_obc;
                break;
            case "SCU":
                ecuFullNameId = R.string.ecu_fullname_scu;
                break;
            case "VCU":
                ecuFullNameId = R.string.ecu_fullname_vcu;
                break;
            case "ABS":
                ecuFullNameId = R.string.ecu_fullname_abs;
                break;
            case "EHBL":
                ecuFullNameId = R.string.ecu_fullname_ehbl;
                break;
            case "IMMO":
                ecuFullNameId = R.string.ecu_fullname_immo;
                break;
            // "LAMP" is matched on purpose but assigns nothing, so it returns 0 and never reaches
            // fuzzyMatch.
            case "LAMP":
                break;
            case "MCU":
                ecuFullNameId = R.string.ecu_fullname_mcu;
                break;
            case "MCU2":
                ecuFullNameId = R.string.ecu_fullname_mcu;
                break;
            case "MCU3":
                ecuFullNameId = R.string.ecu_fullname_mcu;
                break;
            case "TPMS":
                ecuFullNameId = R.string.ecu_fullname_tpms;
                break;
            case "DASH":
                ecuFullNameId = R.string.ecu_fullname_dash;
                break;
            // Numbered variants reuse the base resource, as BMS1/BMS2 do here and MCU2/MCU3 do
            // above.
            case "BMS1":
                ecuFullNameId = R.string.ecu_fullname_bms;
                break;
            case "BMS2":
                ecuFullNameId = R.string.ecu_fullname_bms;
                break;
            case "KBOX":
                ecuFullNameId = R.string.ecu_fullname_kbox;
                break;
            case "ECU(MCU)":
                ecuFullNameId = R.string.ecu_fullname_mcu;
                break;
            case "GSM":
                ecuFullNameId = R.string.ecu_fullname_gsm;
                break;
            case "GBC":
                ecuFullNameId = R.string.ecu_fullname_gbc;
                break;
            case "EPB":
                ecuFullNameId = R.string.ecu_fullname_epb;
                break;
            case "PEPS":
                ecuFullNameId = R.string.ecu_fullname_peps;
                break;
            case "AC":
                ecuFullNameId = R.string.ecu_fullname_ac;
                break;
            case "TBOX":
                ecuFullNameId = R.string.ecu_fullname_tbox;
                break;
            case "FAMD":
                ecuFullNameId = R.string.ecu_fullname_famd;
                break;
            case "RAMD":
                ecuFullNameId = R.string.ecu_fullname_ramd;
                break;
            case "ABS_CO":
                ecuFullNameId = R.string.ecu_fullname_abs;
                break;
            default:
                // Reached only for names with no exact case. Example: "ABS_BOSCH" gets the ABS
                // name through its prefix.
                ecuFullNameId = fuzzyMatch(ecuName);
                break;
        }
        return ecuFullNameId;
    }

    /**
     * 模糊匹配
     */
    private static int fuzzyMatch(String ecuName) {
        // Checks run top-down and the first hit wins. Example: "ABS_MCU" gets ABS, not MCU,
        // because the "ABS" prefix is tested before the "MCU" substring.
        int ecuFullNameId = 0;
        if (ecuName.startsWith("ABS")) {
            ecuFullNameId = R.string.ecu_fullname_abs;
        } else if (ecuName.startsWith("MMI")) {
            ecuFullNameId = R.string.ecu_fullname_mmi;
        } else if (ecuName.startsWith("MT05") || ecuName.startsWith("FAI") || ecuName.startsWith("US6") || ecuName.startsWith("UP6") || ecuName.startsWith("DELLORTO") || ecuName.startsWith("MSE3") || ecuName.startsWith("MSE6") || ecuName.startsWith("MSE8")) {
            ecuFullNameId = R.string.ecu_fullname_ecm;
        } else if (ecuName.startsWith("TBOX")) {
            ecuFullNameId = R.string.ecu_fullname_tbox;
        } else if (ecuName.startsWith("OBC")) {
            ecuFullNameId = R.string.ecu_fullname_obc;
        } else if (ecuName.contains("MCU")) {
            ecuFullNameId = R.string.ecu_fullname_mcu;
        }
        // Returns 0 when no prefix or substring matched.
        return ecuFullNameId;
    }
}
