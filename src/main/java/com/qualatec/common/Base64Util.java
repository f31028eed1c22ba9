/*
 * Converts between strings and Base64 text using UTF-8. The keyed pair also passes the bytes
 * through a repeating-key XOR, which reverses itself, so decode(key, encode(key, s)) gives back s.
 */
package com.qualatec.common;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Base64编码；带密钥的形式为更新协议所用：UTF-8字节与密钥逐字节异或后再Base64编码。
 */
public final class Base64Util {

	public static String encode(String text) {
		return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}

	public static String decode(String text) {
		return new String(Base64.getDecoder().decode(text.trim()), StandardCharsets.UTF_8);
	}

	public static String encode(String key, String text) {
		return Base64.getEncoder().encodeToString(xor(key, text.getBytes(StandardCharsets.UTF_8)));
	}

	public static String decode(String key, String text) {
		return new String(xor(key, Base64.getDecoder().decode(text.trim())), StandardCharsets.UTF_8);
	}

	private static byte[] xor(String key, byte[] data) {
		byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
		byte[] out = new byte[data.length];
		for (int i = 0; i < data.length; i++) {
			// Key bytes repeat in a cycle: with a 3-byte key, data index 4 uses key index 1 (4 %
			// 3). The key must not be empty whenever the data is not empty.
			out[i] = (byte) (data[i] ^ keyBytes[i % keyBytes.length]);
		}
		return out;
	}
}
