/*
 * Runs the main methods of two console helper classes and checks their byte and digest helpers
 * against worked values.
 */
package com.bralalor.diag.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** The console helpers run, and compute by their rules. */
public class ConsoleHelpersTest {

    /**
     * The annotation is written out in full because Test in this package names the helper class,
     * not JUnit's annotation.
     */
    @org.junit.Test
    public void shortGoesToTheLowTwoBytesLittleEndian() {
        Test.main(new String[0]);
        // 0x1234 fills the first two bytes low byte first, 34 then 12, and the upper two stay
        // zero. For -1 only the low two bytes get FF.
        assertArrayEquals(new byte[]{0x34, 0x12, 0, 0}, Test.shortToByteArrayByLow((short) 0x1234));
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xFF, 0, 0}, Test.shortToByteArrayByLow((short) -1));
    }

    @org.junit.Test
    public void pinIsMd5OfReversedSha256() {
        PinEskHelper.main(new String[0]);
        // reversa reverses the order of two-character pairs and keeps the digits inside each pair;
        // five pairs work the same way.
        assertEquals("04030201", PinEskHelper.reversa("01020304"));
        assertEquals("0504030201", PinEskHelper.reversa("0102030405"));
        // The digests' published values for "abc".
        String sha = "ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad";
        assertEquals(sha, PinEskHelper.getSHA256("abc"));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", PinEskHelper.getMD5("abc"));
        // getPin is the MD5 of the upper-cased SHA-256 hex after its byte pairs are reversed.
        assertEquals(PinEskHelper.getMD5(PinEskHelper.reversa(sha.toUpperCase())), PinEskHelper.getPin("abc"));
    }
}
