/*
 * Integer protocol types grouped by high nibble: 0 to 2 for the CAN-based entries, 16 to 19 for
 * the ISO9141/ISO14230 and K-line group, 32 and 33 for J1850, and 48 for TP2.
 */
package com.velrezo.sdvci.constant;

public class ProtocolType {
    public static final int ISO11898																= 0;
    public static final int ISO15765_2															    = 1;
    public static final int ISO15031_4ONISO15765_4											= 2;

    public static final int ISO9141_2                               = 16;
    public static final int ISO14230_2															  = 17;
    public static final int ISO15031_4ONISO14230_4ANDISO9141_2	  = 18;
    public static final int HONDAK_LINE															  = 19;
    public static final int J1850                      			        = 32;
    public static final int ISO15031_4ONJ1850                       = 33;
    public static final int TP2                              = 48;


}
