/*
 * Implements RC4 over UTF-8 bytes: encry_RC4_string XORs the text with the keystream and
 * hex-encodes it, and decry_RC4 hex-decodes and runs the same rc4 routine, since XOR with the same
 * keystream undoes itself. Each call builds fresh state from the key.
 */
package com.dorlevel.common;

/**
 * RC4 加解密，密文为小写十六进制字符串，明文按 UTF-8 编码
 */
public class CzRc4 {

	/** 加密：返回十六进制密文 */
	public static String encry_RC4_string(String data, String key) {
		// Null data or key returns null instead of throwing.
		if (data == null || key == null) {
			return null;
		}
		try {
			byte[] out = rc4(data.getBytes("UTF-8"), key);
			StringBuilder sb = new StringBuilder();
			for (byte b : out) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** 解密：data 为 encry_RC4_string 得到的十六进制密文 */
	public static String decry_RC4(String data, String key) {
		if (data == null || key == null) {
			return null;
		}
		try {
			// Two hex characters per byte, e.g. "0aff" gives {0x0a, 0xff}; integer division drops
			// a trailing odd character.
			byte[] in = new byte[data.length() / 2];
			for (int i = 0; i < in.length; i++) {
				in[i] = (byte) Integer.parseInt(data.substring(i * 2, i * 2 + 2), 16);
			}
			return new String(rc4(in, key), "UTF-8");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static byte[] rc4(byte[] input, String key) throws Exception {
		byte[] k = key.getBytes("UTF-8");
		int[] s = new int[256];
		for (int i = 0; i < 256; i++) {
			s[i] = i;
		}
		for (int i = 0, j = 0; i < 256; i++) {
			// The key bytes repeat cyclically through i % k.length while the identity permutation
			// is shuffled.
			j = (j + s[i] + (k[i % k.length] & 0xff)) & 0xff;
			int t = s[i];
			s[i] = s[j];
			s[j] = t;
		}
		byte[] out = new byte[input.length];
		for (int n = 0, i = 0, j = 0; n < input.length; n++) {
			i = (i + 1) & 0xff;
			j = (j + s[i]) & 0xff;
			int t = s[i];
			s[i] = s[j];
			s[j] = t;
			// Each output byte is the input XORed with the entry at (s[i] + s[j]) mod 256.
			out[n] = (byte) (input[n] ^ s[(s[i] + s[j]) & 0xff]);
		}
		return out;
	}
}
