/*
 * Runs CommonTools' static text helpers on fixed examples in one test: the console entry point,
 * trimming of decimal zeros, VIN and digit checks, empty entries in an array and the 200-character
 * helper.
 */
package com.velrezo.baselib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** CommonTools runs from a console, and its text rules. */
public class CommonToolsTest {

    @Test
    public void zerosAfterDotGoAndVinAndNumbersAreChecked() {
        // An empty argument array must run through main without throwing.
        CommonTools.main(new String[0]);
        // Trailing zeros go, then the dot they leave; "10.50" keeps its 5, and text without a dot
        // comes back unchanged.
        assertEquals("1000", CommonTools.subZeroAndDot("1000.00"));
        assertEquals("10.5", CommonTools.subZeroAndDot("10.50"));
        assertEquals("1000", CommonTools.subZeroAndDot("1000"));
        assertTrue(CommonTools.isVin("LCEF8T1A5R0001234"));
        assertFalse(CommonTools.isVin("LCEF8T1A5R000123"));
        // Seventeen characters are not enough on their own: the dash makes it fail.
        assertFalse(CommonTools.isVin("LCEF8T1A5R000123-"));
        assertTrue(CommonTools.isNumeric("0123"));
        assertFalse(CommonTools.isNumeric("12a"));
        assertTrue(CommonTools.existEmptyOfStringArrays(new String[]{"a", ""}));
        // 201 characters come back as 203, so the result is longer than the input rather than cut
        // to 200.
        assertEquals(203, CommonTools.getStringOf200(new String(new char[201]).replace('\0', 'x')).length());
    }
}
