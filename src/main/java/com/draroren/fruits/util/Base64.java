package com.draroren.fruits.util;

/**
 * Base64 for CipherUtil, handed on to the framework's android.util.Base64.
 */
public class Base64 {
	public static String encodeBytes(byte[] source) {
		return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
	}

	public static byte[] decode(String s) {
		return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
	}
}
