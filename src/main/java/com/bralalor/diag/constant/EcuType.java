/*
 * String names of ECU types, from brake and steering units to battery, charger, dashboard and
 * engine controllers; most values equal the constant name, and the ones that differ are marked
 * below.
 */
package com.bralalor.diag.constant;

public class EcuType {

    public static final String ABS ="ABS";
    public static final String EPS ="EPS";
    /**
     * The value keeps parentheses, "EPS(K)", which a Java name cannot hold, so the name and the
     * value differ.
     */
    public static final String EPS_K = "EPS(K)";
    public static final String BMS1 ="BMS1"; // Battery Management System
    public static final String BMS2 ="BMS2";
    /**
     * BMS, BMS1 and BMS2 are three separate values, so "BMS1" and "BMS2" are not equal to "BMS".
     */
    public static final String BMS ="BMS";
    public static final String DASH ="DASH";
    public static final String AC ="AC";
    public static final String OBC ="OBC"; // On-Board Charger
    public static final String EEA ="EEA";
    public static final String EHBL ="EHBL";
    public static final String MMI ="MMI";
    public static final String TBOX ="TBOX";
    public static final String BCM ="BCM";
    public static final String IMMO ="IMMO";
    public static final String VCU ="VCU";
    public static final String ECU ="ECU";
    public static final String ECM = "ECM";
    /**
     * "ECU(MCU)" is a separate value from both ECU and MCU.
     */
    public static final String ECU_MCU = "ECU(MCU)";
    public static final String MCU = "MCU";
    public static final String MCU2 = "MCU2";
    public static final String MCU3 = "MCU3";

    public static final String KBOX = "KBOX";
    public static final String KBS = "KBS";
    public static final String NFC = "NFC";

    public static final String PEPS ="PEPS";
    public static final String IMU = "IMU";
    public static final String SCU = "SCU";


    /**
     * These engine-controller values carry a dotted version, for example ECU_MSE6 holds
     * "ECU_MSE6.0", and the ECM variants below add "(CAN)".
     */
    public static final String ECU_MSE6 = "ECU_MSE6.0";
    public static final String ECU_MSE8 = "ECU_MSE8.0";
    public static final String ECM_MSE6_CAN = "ECM_MSE6.0(CAN)";
    public static final String ECM_MSE8_CAN = "ECM_MSE8.0(CAN)";
    public static final String ECM_MSE8_OLD_CAN = "ECM_MSE8.0_old(CAN)";

    public static final String EPB = "EPB";

    public static final String ABS_CO = "ABS_CO";

    public static final String FAMD = "FAMD";

    public static final String RAMD = "RAMD";

    public static final String ALM = "ALM";

    /**
     * The value uses a hyphen, "FAI-CR", where the name has an underscore.
     */
    public static final String FAI_CR = "FAI-CR";

    public static final String GSM = "GSM";
    public static final String GBC = "GBC";
    public static final String MSW = "MSW";

    public static final String EDS = "EDS";

    public static final String TPMS = "TPMS";

    public static final String LAMP = "LAMP";

    public static final String MT05 = "MT05";
    public static final String BRS = "BRS";
}
