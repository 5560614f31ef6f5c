/*
 * Computes the CRC-16 that IcanFrameList checks incoming frames against.
 */
package com.velrezo.baselib.utils;

/**
 * CRC-16 checksums.
 */
public class CRC16 {

    /**
     * CRC-16/MODBUS: polynomial 0x8005 (reflected 0xA001), initial value 0xFFFF, no final XOR.
     * The result is 0..0xFFFF; it goes on the wire low byte first. "123456789" gives 0x4B37, an
     * empty array gives 0xFFFF.
     */
    public static int CRC16_MODBUS(byte[] bytes) {
        int crc = 0xFFFF;
        for (byte b : bytes) {
            // Only the low byte of crc takes the data; & 0xFF stops a negative byte from setting
            // the upper bits.
            crc ^= (b & 0xFF);
            for (int i = 0; i < 8; i++) {
                // Shifting right with the reflected polynomial handles each byte's bits least
                // significant first.
                if ((crc & 0x0001) != 0) {
                    crc = (crc >> 1) ^ 0xA001;
                } else {
                    crc >>= 1;
                }
            }
        }
        return crc;
    }
}
