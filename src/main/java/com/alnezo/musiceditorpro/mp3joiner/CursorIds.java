/*
 * Returns the current cursor row's MediaStore audio _ID as a decimal string, throwing if that
 * column is missing.
 */
package com.alnezo.musiceditorpro.mp3joiner;

import android.database.Cursor;
import android.provider.MediaStore.Audio.Media;

public class CursorIds{

	public static String idFromCursor(Cursor c){
		return String.valueOf(c.getLong(c.getColumnIndexOrThrow(Media._ID)));
	}
	
}
