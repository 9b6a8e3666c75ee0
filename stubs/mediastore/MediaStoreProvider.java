// Stand-in for Android's MediaStore provider (authority "media"), which is part of the device and
// which Robolectric lacks. It keeps audio and image rows apart, in two SQLite tables of the columns
// that the app reads, and serves content://media/<volume>/<audio|images>/media[/<id>].
// The tests and the start run register it with Robolectric.setupContentProvider.
package mediastore;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MediaStoreProvider extends ContentProvider {

	private static final String COLUMNS = "(_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
			+ " _display_name TEXT, title TEXT, _size INTEGER, duration INTEGER,"
			+ " date_added INTEGER, album TEXT, album_id INTEGER)";

	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		// A null name gives an in-memory database, so rows last only until shutdown, unlike the
		// device's stored media.
		helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE audio " + COLUMNS);
				db.execSQL("CREATE TABLE images " + COLUMNS);
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	/** "audio" or "images", the second segment of content://media/external/audio/media. */
	private static String table(Uri uri) {
		return uri.getPathSegments().get(1);
	}

	/** Whether the uri ends in a row id: content://media/external/audio/media/<id>. */
	private static boolean hasId(Uri uri) {
		return uri.getPathSegments().size() == 4;
	}

	/** The selection, narrowed to the trailing id where the uri has one. */
	private static String where(Uri uri, String selection) {
		if (!hasId(uri)) {
			return selection;
		}
		return TextUtils.isEmpty(selection) ? "_id = ?" : "(" + selection + ") AND _id = ?";
	}

	private static String[] whereArgs(Uri uri, String[] selectionArgs) {
		if (!hasId(uri)) {
			return selectionArgs;
		}
		List<String> args = new ArrayList<String>();
		if (selectionArgs != null) {
			args.addAll(Arrays.asList(selectionArgs));
		}
		args.add(uri.getLastPathSegment());
		return args.toArray(new String[0]);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		return helper.getReadableDatabase().query(table(uri), projection, where(uri, selection),
				whereArgs(uri, selectionArgs), null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = helper.getWritableDatabase().insert(table(uri), null, values);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return helper.getWritableDatabase().delete(table(uri), where(uri, selection),
				whereArgs(uri, selectionArgs));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Throws, unlike the device provider, which updates media rows.
		throw new UnsupportedOperationException("the app updates no media rows");
	}

	@Override
	public String getType(Uri uri) {
		// Gives no MIME type, unlike the device provider, which names one for these uris.
		return null;
	}

	@Override
	public void shutdown() {
		helper.close();
	}
}
