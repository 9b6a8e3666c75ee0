/*
 * Process-wide static ints that stay 0 until a screen sets them; nothing in this class resets
 * them.
 */
package com.alnezo.musiceditorpro;

/**
 * Values the screens set just before they open AudioPlayer: which screen opened it.
 */
public class AppState {
	public static int playerSource;
	public static int mode;
}
