/*
 * Two parallel slots, one per joiner input. Because they are static, a pick survives the joiner
 * fragment being rebuilt.
 */
package com.alnezo.musiceditorpro.mp3joiner;

/**
 * The joiner's two picks. State 1 means a pick has returned and is not yet shown; the path is the
 * picked file's DATA path.
 */
public class JoinState {
	public static int audio1State;
	public static String audio1Path;
	public static String audio1Source;
	public static int audio2State;
	public static String audio2Path;
	public static String audio2Source;
}
