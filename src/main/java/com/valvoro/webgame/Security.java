/*
 * init and init_ hand back their argument itself, not a copy, so changing the result changes the
 * input; null comes back as null.
 */
package com.valvoro.webgame;

/**
 * Hides the game's files from a reader. The cipher is not written here: the bytes pass through
 * unchanged, so the client files are plain Base64 of their text.
 */
public class Security {
	public static byte[] init(byte[] data) {
		return data;
	}

	public static byte[] init_(byte[] data) {
		return data;
	}
}
