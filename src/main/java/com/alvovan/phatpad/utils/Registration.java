/*
 * Loads the PhatPadUtils native library when the class loads and checks registration codes through
 * its native validateCode method.
 */
package com.alvovan.phatpad.utils;

public class Registration {

	static {
		System.loadLibrary("PhatPadUtils");
	}
	
	public static boolean isCodeValid(final String regCode){
		return validateCode(regCode);
	}
	
	private static native boolean validateCode(final String regCode);
}
