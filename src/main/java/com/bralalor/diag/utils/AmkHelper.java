/*
 * Adds one derivation on top of PinEskHelper: the ESK reuses the PIN digest on a longer input.
 */
package com.bralalor.diag.utils;

/**
 * PIN and ESK of the immobilizer routines (GETSK, GETAMK). The PIN is PinEskHelper's, derived
 * from the VIN; the ESK is derived the same way from the immobilizer id and that PIN.
 */
public class AmkHelper extends PinEskHelper {

    /**
     * ESK for an id (VIN character 5 and the last six) and its upper-case PIN: the PinEskHelper
     * digest of id followed by PIN, 32 lower-case hex characters. The AMK is its last 12.
     */
    public static String getESK(String id, String pin) {
        // Plain concatenation with no separator, so both parts must already be in the expected
        // case.
        return getPin(id + pin);
    }
}
