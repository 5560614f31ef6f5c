/*
 * Holds the firmware version string the VCI is expected to report.
 */
package com.velrezo.sdvci.constant;

public class VciConst {
    /**期望固件版本**/
    public static final String VCI_FIRMWARE_VERSION = "010D";
}
