/*
 * Tests the compressed-files screen. One test runs the shared saved-list check; the other ties a
 * row's popup to its own file even after more adapters have been made.
 */
package com.alnezo.musiceditorpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.ListView;

import com.alnezo.musiceditorpro.mp3compress.MusicAdapter;
import com.alnezo.musiceditorpro.mp3joiner.Song;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class CompressedListTest extends AppTestBase {

	/** The compressed files' list. */
	@Test
	public void compressedFilesListPlaysSharesAndDeletes() throws Exception {
		checkSavedList(R.id.open_compressed, R.string.AudioCompressor);
	}

	/** A row's menu acts on its own file after another list has been built. */
	@Test
	public void rowMenuKeepsItsFileAfterAnotherListIsBuilt() throws Exception {
		File file = write(new File(outputFolder(R.string.AudioCompressor), "a.mp3"), 10);
		addAudio(file, 1);
		final ListView list = open(R.id.open_compressed).getView().findViewById(R.id.listview);
		waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
		// A second MusicAdapter is built over an empty list with a null image loader and never
		// attached. The test fails if building it changes what rows of the first list act on.
		new MusicAdapter(activity, new ArrayList<Song>(), null);

		// Item 0 of the row's popup is delete, and the positive button below confirms it.
		tapPopupItem(list.getChildAt(0), 0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE)
				.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(file.exists());
		// The shown list drops the row as well, leaving 0.
		assertEquals(0, list.getAdapter().getCount());
	}
}
