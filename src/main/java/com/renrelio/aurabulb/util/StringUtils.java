package com.renrelio.aurabulb.util;

public class StringUtils {

	/**
	 * Upper-case hex pairs separated by spaces, e.g. {0x01, (byte) 0xAA} gives "01 AA".
	 */
	public static String getHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			if (sb.length() > 0) {
				sb.append(' ');
			}
			sb.append(String.format("%02X", b & 0xff));
		}
		return sb.toString();
	}
}
