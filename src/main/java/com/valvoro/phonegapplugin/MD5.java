/*
 * Turns a string into 32 uppercase hex digits of the MD5 of its UTF-8 bytes; any failure, null
 * text included, prints the trace and gives an empty string.
 */
package com.valvoro.phonegapplugin;

import java.security.MessageDigest;

public class MD5 {
	// 返回大写十六进制的 MD5
	public static String getMD5(String text) {
		StringBuilder sb = new StringBuilder();
		try {
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
				sb.append(String.format("%02X", b));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb.toString();
	}
}
