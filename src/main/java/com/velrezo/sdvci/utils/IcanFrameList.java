/*
 * Changes only how a whole frame is recognised; buffering and splitting stay in FrameList.
 */
package com.velrezo.sdvci.utils;

import com.velrezo.baselib.utils.CRC16;

/**
 * Collects the chunks the ICAN adapter sends over SPP until they hold one whole frame.
 * <p>
 * An ICAN frame has the layout ICANVciProtocol sends: CRC-16/MODBUS of the rest of the frame in
 * its first two bytes (low byte first), then the frame body. The collected bytes are one whole
 * frame once that checksum matches them.
 */
public class IcanFrameList extends FrameList {

    @Override
    protected int frameLength(byte[] collected) {
        // At least 3 bytes are needed: the 2 checksum bytes and at least 1 body byte.
        if (collected.length < 3) {
            return -1;
        }
        // The low byte comes first: bytes 0x37 0x4B give 0x4B37, which matches a body of the ASCII
        // digits 123456789.
        int crc = (collected[0] & 0xFF) | ((collected[1] & 0xFF) << 8);
        byte[] body = java.util.Arrays.copyOfRange(collected, 2, collected.length);
        // The whole buffer is either one frame or none, so a frame is handed out only when nothing
        // follows it in the buffer.
        return CRC16.CRC16_MODBUS(body) == crc ? collected.length : -1;
    }
}
