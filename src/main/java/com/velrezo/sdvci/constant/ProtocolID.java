/*
 * Integer protocol IDs: the plain protocols use 1 to 10 with 6 unused, and the block below counts
 * up from 0x8000.
 */
package com.velrezo.sdvci.constant;

public class ProtocolID {
    public  static  int J1850VPW= 1;
    public  static  int J1850PWM = 2;
    public  static  int ISO9141 = 3;
    public  static  int ISO14230 = 4;
    public  static  int CAN = 5;
    public  static  int SCI_A_ENGINE = 7;
    public  static  int SCI_A_TRANS = 8;
    public  static  int SCI_B_ENGINE = 9;
    public  static  int SCI_B_TRANS = 10;

    /**
     * 0x8000 to 0x8008 are consecutive, one value per entry in this block.
     */
    public  static  int J1850VPW_PS = 0x8000;
    public  static  int J1850PWM_PS = 0x8001;
    public  static  int ISO9141_PS = 0x8002;
    public  static  int ISO14230_PS = 0x8003;
    public  static  int CAN_PS = 0x8004;
    public  static  int ISO15765_PS = 0x8005;
    public  static  int J2610_PS = 0x8006;
    public  static  int SW_ISO15765 = 0x8007;
    public  static  int SWCAN = 0x8008;

}
