/*
 * Pins down by example the byte and text conversions of HexString, BCD, CRC16 and SwapCode, and
 * how the two frame lists decide that they hold one whole VCI frame: IcanFrameList from CRC bytes
 * and a body, FrameList from chunks that may run past the end of a frame.
 */
package com.velrezo.baselib.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velrezo.sdvci.utils.FrameList;
import com.velrezo.sdvci.utils.IcanFrameList;

import org.junit.Test;

/** The conversions the diagnostic jobs rest on: hex text, BCD dates, the ICAN CRC, VCI frames. */
public class ConversionsTest {

    @Test
    public void hexTextAndBytes() {
        assertEquals("0A7F10", HexString.bytesToHex(new byte[]{0x0A, 0x7F, 0x10}));
        // Lowercase hex is accepted on input, while bytesToHex above gives uppercase.
        assertArrayEquals(new byte[]{0x0A, (byte) 0xF1, (byte) 0x90}, HexString.hexToByteArray("0af190"));
        // the VIN of a 62F190 answer, as LoginActivity decodes it
        assertEquals("LCEF8T1A5R0001234", HexString.hexStr2ASCII("4C43454638543141355230303031323334"));
        // Short input is padded with zeros on the left to the width given.
        assertEquals("00012F", HexString.fixWithZeroInHigh(6, "12F"));
        // Longer input keeps its last eight characters: the two leading zeros of "005A3C96E1" are
        // dropped.
        assertEquals("5A3C96E1", HexString.fixWithZeroInHigh(8, "005A3C96E1"));
        // Each hex digit becomes four bits, so 0x0A gives 0000 1010.
        assertEquals("00001010", HexString.hexStr2BinaryStr("0A"));
        assertEquals("0A", HexString.binaryStr2HexStr("00001010"));
    }

    @Test
    public void bcdOfProgrammingDate() {
        assertEquals("24", HexString.bytesToHex(BCD.encode(24)));
        // An odd number of digits gets a leading zero: "123" packs as 01 23.
        assertEquals("0123", HexString.bytesToHex(BCD.encode("123")));
        assertEquals("1234", BCD.decode(new byte[]{0x12, 0x34}));
        // The high zero nibble of 0x02 is not kept, so one byte can decode to a single digit.
        assertEquals("2", BCD.decode(new byte[]{0x02}));
    }

    @Test
    public void icanFrameCrcIsModbusLowByteFirst() {
        // 0x4B37 is the CRC-16/MODBUS check value of the ASCII digits 1 to 9, so the method
        // follows that standard.
        assertEquals(0x4B37, CRC16.CRC16_MODBUS("123456789".getBytes()));
        // The low byte is written first: 0x4B37 becomes "374B".
        assertEquals("374B", SwapCode.revertIntLow2Byte(0x4B37));
        IcanFrameList frames = new IcanFrameList();
        byte[] body = HexString.hexToByteArray("0102");
        // The two CRC bytes alone do not make a frame; once the two body bytes follow them, the
        // list holds exactly one.
        frames.add(HexString.hexToByteArray(SwapCode.revertIntLow2Byte(CRC16.CRC16_MODBUS(body))));
        assertFalse(frames.isOneVciFrame());
        frames.add(body);
        assertTrue(frames.isOneVciFrame());
    }

    @Test
    public void bleFrameIsAssembledFromChunksAndKeepsWhatFollows() {
        FrameList frames = new FrameList();
        // The length field 0003 announces three payload bytes, so the frame is 3 + 4 = 7 bytes and
        // this first chunk of 3 is short.
        frames.add(HexString.hexToByteArray("000300"));
        assertFalse(frames.isOneVciFrame());
        // The second chunk completes the seven bytes and carries two more, 0001.
        frames.add(HexString.hexToByteArray("840001C5" + "0001"));
        assertTrue(frames.isOneVciFrame());
        // getBytes gives only the frame and keeps the rest, which at two bytes is too short to be
        // a frame on its own.
        assertEquals("000300840001C5", HexString.bytesToHex(frames.getBytes()));
        assertFalse(frames.isOneVciFrame());
        assertEquals("0001", HexString.bytesToHex(frames.getBytes()));
    }
}
