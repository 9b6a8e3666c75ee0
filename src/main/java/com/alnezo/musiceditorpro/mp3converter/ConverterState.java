/*
 * Static fields carry the converter's pick across the picker round trip. They outlive any fragment
 * instance and read 0 or null until set.
 */
package com.alnezo.musiceditorpro.mp3converter;

/**
 * The converter's pick. pickState 1 means a pick has returned and is not yet shown.
 */
public class ConverterState {
	public static int pickState;
	public static String pickedPath;
	public static String selectedPath;
}
