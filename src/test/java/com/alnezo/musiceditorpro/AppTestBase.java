/*
 * Every subclass test starts from a running MainActivity with MediaStoreProvider answering media
 * queries. The helpers then drive the app as a user would: launcher taps, faked picker results,
 * files paired with media rows, and a looper pump while background work finishes. checkSavedList
 * bundles the whole check that the three saved-file screens share.
 */
package com.alnezo.musiceditorpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import mediastore.MediaStoreProvider;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as a user does, from MainActivity with the MediaStore stand-in in place, and
 * holds the steps that the job tests share.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	ActivityController<MainActivity> controller;
	MainActivity activity;

	@Before
	public void startApp() {
		// Registered before the activity is built, so queries made during onCreate already
		// resolve. "media" is the authority that MediaStore uris use.
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		// setup runs create, start, postCreate, resume and visible, so the launcher's views are
		// attached and clickable.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	/** Taps a main-screen button and returns the screen that it opened. */
	Fragment open(int buttonId) {
		activity.findViewById(buttonId).performClick();
		// Fragment commits run later on the main loop. Without this call the container would still
		// hold the previous screen, or none.
		activity.getFragmentManager().executePendingTransactions();
		return activity.getFragmentManager().findFragmentById(R.id.screen);
	}

	/** Picks uri in the picker that pickButton opens, and comes back to the screen. */
	void pick(int pickButton, Uri uri) {
		activity.findViewById(pickButton).performClick();
		// This is the intent the button started. If nothing was started it is null, and the next
		// line fails with NullPointerException.
		Intent picker = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, picker.getAction());
		// Pausing before the result and resuming after follows Android's order, where
		// onActivityResult arrives before onResume. Anything the screen does on resume therefore
		// sees the new pick.
		controller.pause();
		shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
		controller.resume();
	}

	/** Runs the main thread until done holds, for 30 s at most. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// 1500 rounds, each sleeping 20 ms, bound the wait at 30 s. Idling before each check runs
		// callbacks posted from other threads, such as FFmpeg's result posts.
		for (int i = 0; i < 1500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		// fail throws AssertionError, so a timeout ends the test.
		fail("timed out");
	}

	/** Records file in the media store, as the media scanner does. */
	static Uri addAudio(File file, long dateAdded) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Audio.Media.DATA, file.getPath());
		values.put(MediaStore.Audio.Media.DISPLAY_NAME, file.getName());
		values.put(MediaStore.Audio.Media.SIZE, file.length());
		// Every row gets 125000 ms, which is 125 s; checkSavedList expects this shown as 02:05.
		values.put(MediaStore.Audio.Media.DURATION, 125000);
		// checkSavedList gives the two folder files dates 100 and 200 and expects the 200 row
		// first.
		values.put(MediaStore.Audio.Media.DATE_ADDED, dateAdded);
		// Returns the uri the provider assigns to the new row; pick and the share check compare
		// against it.
		return RuntimeEnvironment.getApplication().getContentResolver()
				.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
	}

	static File write(File file, int size) throws Exception {
		// Missing parent folders are created first. The file holds size zero bytes, so only its
		// length matters to the callers.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(new byte[size]);
		}
		return file;
	}

	/** <external storage>/<MainFolderName>/<folder> */
	static File outputFolder(int folder) {
		return new File(Environment.getExternalStorageDirectory(),
				RuntimeEnvironment.getApplication().getString(R.string.MainFolderName) + "/"
						+ RuntimeEnvironment.getApplication().getString(folder));
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Opens the row's popup and taps its item at pos. */
	static void tapPopupItem(View row, int pos) {
		// The row's chkbox view opens its ActionPopup. Robolectric keeps the latest popup window,
		// whose content view is ActionPopup's item layout, so pos counts items in the order they
		// were added.
		row.findViewById(R.id.chkbox).performClick();
		ViewGroup items = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication())
				.getLatestPopupWindow().getContentView();
		items.getChildAt(pos).performClick();
	}

	/**
	 * The saved-files list under listButton: the folder's files newest first, a row plays
	 * its file, shares its uri, and is deleted only when the delete is confirmed.
	 */
	void checkSavedList(int listButton, int folder) throws Exception {
		// 1536 bytes is 1.536 kB in SI units, which prints as the "Size : 1.5 kB" expected below.
		File older = write(new File(outputFolder(folder), "older.mp3"), 1536);
		File newer = write(new File(outputFolder(folder), "newer.mp3"), 1536);
		addAudio(older, 100);
		Uri newerUri = addAudio(newer, 200);
		// This file lies outside the listed folder and has the newest date, so a list that did not
		// filter by folder would show it first and count 3 rows.
		addAudio(write(new File(Environment.getExternalStorageDirectory(), "other.mp3"), 10), 300);

		final ListView list = open(listButton).getView().findViewById(R.id.listview);
		// The list fills in the background, so the test waits until an adapter exists and at least
		// one row is laid out.
		waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getChildAt(0);
		assertEquals("newer.mp3", text(row, R.id.tv_videoName));
		assertEquals("Time : 02:05", text(row, R.id.fileduration));
		assertEquals("Size : 1.5 kB", text(row, R.id.filesize));

		row.findViewById(R.id.ll_background).performClick();
		Intent play = shadowOf(activity).getNextStartedActivity();
		assertEquals(AudioPlayer.class.getName(), play.getComponent().getClassName());
		assertEquals(newer.getPath(), play.getStringExtra("song"));

		// Popup item 1 shares. The started intent is a chooser that wraps ACTION_SEND in
		// EXTRA_INTENT, and the stream it carries is the row's media uri rather than a file uri.
		tapPopupItem(row, 1);
		Intent share = shadowOf(activity).getNextStartedActivity()
				.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("audio/*", share.getType());
		assertEquals(newerUri, share.getParcelableExtra(Intent.EXTRA_STREAM));

		// Popup item 0 asks before deleting. Cancelling first must leave the file in place.
		tapPopupItem(row, 0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE)
				.performClick();
		// Runs whatever the dialog button posted before the file is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(newer.exists());

		tapPopupItem(row, 0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE)
				.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(newer.exists());
		// A confirmed delete must remove the media row as well as the file; a query on the removed
		// uri returns no rows.
		try (Cursor rows = activity.getContentResolver().query(newerUri, null, null, null, null)) {
			assertEquals(0, rows.getCount());
		}
		assertEquals(1, list.getAdapter().getCount());
	}
}
