/*
 * Turns ECU names into mipmap icon ids in two independent ways. getImgIdByEcuName checks exact
 * names and then falls back to prefix matching. Because that fallback ends in a default icon, it
 * never returns 0. matchController is a coarser mapping that uses only an "ABS" prefix, a fixed
 * list of engine names and an "EPS" prefix. Both throw NullPointerException on a null name.
 */
package com.bralalor.diag.helper;

import com.bralalor.diag.R;

public class EcuImgManager {
    public static int getImgIdByEcuName(String ecuName) {

        int ecuImgId = 0;
        // Matching is case-sensitive. Icons do not always follow the name: "BCM" shows the mcu
        // icon and "EHBL" shows the kbox icon.
        switch (ecuName){
            case "ECM":
            case "ECM_MSE6.0(CAN)":
            case "ECM_MSE8.0(CAN)":
            case "ECM_MSE8.0_old(CAN)":
            case "FAI-CR":
                ecuImgId = R.mipmap.ecm;
                break;
            case "ALM":
                ecuImgId = R.mipmap.alm;
                break;
            case "BCM":
                ecuImgId = R.mipmap.mcu;
                break;
            case "BMS":
                ecuImgId = R.mipmap.bms;
                break;
            case "BRS":
                ecuImgId = R.mipmap.brs;
                break;
            case "EDS":
                ecuImgId = R.mipmap.ic_eds;
                break;
            case "EEA":
                ecuImgId = R.mipmap.ic_eea;
                break;
            case "EPS":
            case "EPS(K)":
                ecuImgId = R.mipmap.ic_eps;
                break;
            case "IMU":
                ecuImgId = R.mipmap.ic_imu;
                break;
            case "KBS":
                ecuImgId = R.mipmap.kbs;
                break;
            case "MMI":
                ecuImgId = R.mipmap.mmi;
                break;
            case "NFC":
                ecuImgId = R.mipmap.ic_nfc;
                break;
            case "OBC":
                ecuImgId = R.mipmap.ic_obc;
                break;
            case "SCU":
                ecuImgId = R.mipmap.ic_scu;
                break;
            case "VCU":
                ecuImgId = R.mipmap.ic_vcu;
                break;
            case "ABS":
                ecuImgId = R.mipmap.ic_abs;
                break;
            case "BMS1":
                ecuImgId = R.mipmap.ic_bms;
                break;
            case "BMS2":
                ecuImgId = R.mipmap.ic_bms;
                break;
            case "DASH":
                ecuImgId = R.mipmap.ic_dash;
                break;
            case "EHBL":
                ecuImgId = R.mipmap.kbox;
                break;
            case "IMMO":
                ecuImgId = R.mipmap.ic_immo;
                break;
            case "KBOX":
                ecuImgId = R.mipmap.kbox;
                break;
            case "MCU":
                ecuImgId = R.mipmap.mcu;
                break;
            case "MCU2":
                ecuImgId = R.mipmap.ic_mcu2;
                break;
            case "MCU3":
                ecuImgId = R.mipmap.ic_mcu3;
                break;
            case "TPMS":
                ecuImgId = R.mipmap.ic_tpms;
                break;
            case "ECU(MCU)":
                ecuImgId = R.mipmap.ecumcu;
                break;
            case "FAMD":
            case "RAMD":
                ecuImgId = R.mipmap.famd_ramd;
                break;
            // LAMP has an icon here, while EcuFullNameManager gives it no full name.
            case "LAMP":
                ecuImgId = R.mipmap.ic_lamp;
                break;
            case "ECU":
            case "ECU_MSE6.0":
            case "ECU_MSE8.0":
                ecuImgId = R.mipmap.ic_ecu;
                break;
            case "ABS_CO":
                ecuImgId = R.mipmap.ic_abs;
                break;
            default:
                // Names with no exact case, such as "PEPS" or "EPB", get their icon only through
                // prefix matching.
                ecuImgId =fuzzyMatch(ecuName);
                break;
        }
        return ecuImgId;
    }

    /**
     * Prefixes are tested top-down and the first hit wins. Anything unmatched gets ic_mcu2, so the
     * caller always receives a non-zero id.
     */
    private static int fuzzyMatch(String ecuName) {
        int ecuImgId = 0;
        if (ecuName.startsWith("ABS")) {
            ecuImgId =  R.mipmap.ic_abs;
        }else if (ecuName.startsWith("TBOX")) {
            ecuImgId =  R.mipmap.ic_tbox;
        }else if (ecuName.startsWith("OBC")) {
            ecuImgId =  R.mipmap.ic_obc;
        }
        else if (ecuName.startsWith("PEPS")) {
            ecuImgId =  R.mipmap.ic_peps;
        }
        else if (ecuName.startsWith("AC")) {
            ecuImgId =  R.mipmap.ic_ac;
        }
        else if (ecuName.startsWith("EPB")) {
            ecuImgId =  R.mipmap.ic_epb;
        }
        else if (ecuName.startsWith("GBC")) {
            ecuImgId =  R.mipmap.ic_gbc;
        }
        else if (ecuName.startsWith("GSM")) {
            ecuImgId =  R.mipmap.ic_gsm;
        }
        else if (ecuName.startsWith("MSW")) {
            ecuImgId =  R.mipmap.ic_msw;
        }
        else {
            ecuImgId = R.mipmap.ic_mcu2;
        }
        return ecuImgId;
    }

    /**
     * 根据控制器名称匹配控制器图标
     *
     * @param ecuName 控制器名称
     * @return 图标资源ID
     */
    public static int matchController(String ecuName) {
        // The initial ic_ecu is always overwritten, because every branch below assigns an id.
        int id = R.mipmap.ic_ecu;

        if (ecuName.startsWith("ABS")) {
            id = R.mipmap.ic_abs;
        } else if ("UP8(CAN)".equals(ecuName) || "UP6_ME17(CAN)".equals(ecuName) ||
                "MSE8(CAN)".equals(ecuName) || "MSE6(CAN)".equals(ecuName) ||
                "MT05.3(CAN)".equals(ecuName) || "MT05.2(K)".equals(ecuName) ||
                "MSE6(K)".equals(ecuName) || "MSE3(K)".equals(ecuName) ||
                "US6(K)".equals(ecuName)) {
            id = R.mipmap.ic_ecu;
        } else if (ecuName.startsWith("EPS")) {
            id = R.mipmap.ic_eps;
        } else {
            id = R.mipmap.ic_mcu2;
        }

        return id;
    }
}
