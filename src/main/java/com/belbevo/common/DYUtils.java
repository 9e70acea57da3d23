/*
 * Turns bytes into lowercase hex, and strings into MD5 hex digests.
 */
package com.belbevo.common;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DYUtils {

	public static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// & 0xff makes negative bytes 0 to 255, so -1 becomes ff, always two digits.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	public static String getMD5(String str) {
		try {
			return toHex(MessageDigest.getInstance("MD5").digest(str.getBytes()));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}
}
