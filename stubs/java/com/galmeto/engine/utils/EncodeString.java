// Stand-in for the native signer (libencode, com.galmeto.engine.utils.EncodeString): hex MD5, no native library.
package com.galmeto.engine.utils;

import java.security.MessageDigest;

public class EncodeString {

	/** The request signature: hex MD5 of prefix + last. */
	public static String EncodeMD5(String prefix, String last) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest((prefix + last).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The encoded account id (uuid, unionid): hex MD5 of the input. */
	public static String EncodeUserNameAndPassword(String input) {
		return EncodeMD5(input, "");
	}
}
