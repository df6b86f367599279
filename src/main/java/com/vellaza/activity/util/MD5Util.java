/*
 * Hashes a string with MD5 and returns the 16-byte digest as 32 lowercase hex characters.
 */
package com.vellaza.activity.util;

import java.security.MessageDigest;

/**
 * MD5摘要, 结果为小写十六进制
 */
public class MD5Util {

	public String GetMD5Code(String str) {
		return MD5Encode(str, "UTF-8");
	}

	public static String MD5Encode(String str, String charsetName) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// The charset name decides which bytes are hashed, so the same text hashed in UTF-8
			// and in GBK gives different results.
			byte[] digest = md.digest(str.getBytes(charsetName));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// Masking turns a negative byte such as -1 into 255, which prints as "ff".
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			// A null input or an unknown charset ends up here and produces null instead of
			// throwing.
			return null;
		}
	}
}
