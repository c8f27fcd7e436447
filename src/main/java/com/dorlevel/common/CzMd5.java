/*
 * Computes MD5 digests as hex strings; both methods share toHex, which produces uppercase, and md5
 * lowercases that after encoding the string as UTF-8.
 */
package com.dorlevel.common;

import java.security.MessageDigest;

/**
 * MD5 摘要
 */
public class CzMd5 {

	/** 字符串（UTF-8）的 MD5，32 位小写十六进制 */
	public static String md5(String str) {
		try {
			return toHex(str.getBytes("UTF-8")).toLowerCase();
		} catch (Exception e) {
			// A null str fails inside the try and comes out as an unchecked RuntimeException.
			throw new RuntimeException(e);
		}
	}

	/** 字节数组的 MD5，32 位大写十六进制（微信支付签名要求大写） */
	public static String getMessageDigest(byte[] buffer) {
		return toHex(buffer);
	}

	private static String toHex(byte[] buffer) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(buffer);
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff prints negative bytes as two digits, e.g. -1 gives "FF"; 16
				// digest bytes give 32 characters.
				sb.append(String.format("%02X", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
