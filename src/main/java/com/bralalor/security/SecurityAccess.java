/*
 * Declares four byte-array key and cipher routines that are implemented natively; the static block
 * loads their library when the class first initializes.
 */
package com.bralalor.security;

public class SecurityAccess {
	static {
		System.loadLibrary("bralalor_algorithm_native");
	}

	public static native byte[] getSecurityKeyOfLevel1(byte[] seeds, byte[] mask);

	public static native byte[] getSecurityKeyOfLevelFbl(byte[] seeds, byte[] mask);

	public static native byte[] getDelphiCanKey(byte[] seeds);

	public static native byte[] encipher(byte[] seeds);


}
