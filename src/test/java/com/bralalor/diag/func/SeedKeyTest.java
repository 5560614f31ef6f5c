/*
 * Checks SeedKey's two static helpers. One reads the access level from a UDS security-access
 * answer; the other computes the key for an ECU from a seed, a level and an optional mask.
 */
package com.bralalor.diag.func;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** SeedKey, used by every security access: the level and the key of a seed. */
@RunWith(RobolectricTestRunner.class)
public class SeedKeyTest {

    @Test
    public void levelComesFromTheSeedAnswerAndKeyFromTheEcuMask() {
        // The level follows the sub-function byte after 67: 01 gives 1 and 09 gives 2.
        assertEquals(1, SeedKey.getSecurityAccessLevel("67015A3C96E1"));
        assertEquals(2, SeedKey.getSecurityAccessLevel("67095A3C96E1"));
        // A negative answer starting 7F also yields level 1.
        assertEquals(1, SeedKey.getSecurityAccessLevel("7F2735"));
        // the keys that the simulated VCU and TBOX accept for seed 5A3C96E1 (res/xml/uds_test.xml)
        assertEquals("0458C55C", SeedKey.seedToKey("VCU_CAN", "VCU_CAN", "5A3C96E1", 1, ""));
        assertEquals("3A7AAC3A", SeedKey.seedToKey("TBOX_CAN", "TBOX_CAN", "5A3C96E1", 1, ""));
        // a mask that is given wins over the ECU's own
        assertEquals("0458C55C", SeedKey.seedToKey("TBOX_CAN", "TBOX_CAN", "5A3C96E1", 1, "E234276B"));
        // Level 3 has no key here, so the result is an empty string.
        assertEquals("", SeedKey.seedToKey("VCU_CAN", "VCU_CAN", "5A3C96E1", 3, ""));
    }
}
