/*
 * Returns the cursor's current-row "_id" column as a decimal string, throwing if that column is
 * absent.
 */
package com.alnezo.musiceditorpro.mp3converter;

import android.database.Cursor;

public class AudioIdHelper {
    public static String getAudioId(Cursor cursor) {
        long longId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        return String.valueOf(longId);
    }
}
