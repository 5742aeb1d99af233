/*
 * Converts between hex text and byte or char arrays, two digits per element. An odd trailing digit
 * is dropped, and byte2hex writes uppercase, so "0a" gives byte 10, which prints back as "0A".
 */
package com.mivenex.Utils;

public class Hex {

	// one char (0..255) per byte
	public static char[] hex2char(String hex) {
		char[] c = new char[hex.length() / 2];
		for (int i = 0; i < c.length; i++)
			c[i] = (char) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		return c;
	}

	public static byte[] hex2byte(String hex) {
		byte[] b = new byte[hex.length() / 2];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		return b;
	}

	public static String byte2hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b)
			sb.append(String.format("%02X", x));
		return sb.toString();
	}
}
