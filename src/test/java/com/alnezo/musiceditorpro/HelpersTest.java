/*
 * Calls static helpers directly, without starting any screen. Robolectric's runner supplies the
 * Android classes, such as MatrixCursor, that the cursor cases need.
 */
package com.alnezo.musiceditorpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.database.MatrixCursor;

import com.alnezo.musiceditorpro.mp3converter.AudioIdHelper;
import com.alnezo.musiceditorpro.mp3joiner.CursorIds;
import com.alnezo.musiceditorpro.mp3joiner.MusicListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

	/** Plain bytes below the unit, then one decimal with si or binary prefixes. */
	@Test
	public void formatFileSizeFollowsItsUnits() {
		// Negative sizes stay in plain bytes.
		assertEquals("-5 B", MusicListFragment.formatFileSize(-5, true));
		assertEquals("999 B", MusicListFragment.formatFileSize(999, true));
		// 1000 is below the binary unit of 1024, so it stays in bytes even though it equals the SI
		// unit.
		assertEquals("1000 B", MusicListFragment.formatFileSize(1000, false));
		// 1536 / 1000 = 1.536, which rounds to 1.5 kB; with binary units, 1536 / 1024 = 1.5 KiB.
		assertEquals("1.5 kB", MusicListFragment.formatFileSize(1536, true));
		assertEquals("1.5 KiB", MusicListFragment.formatFileSize(1536, false));
		assertEquals("2.0 MB", MusicListFragment.formatFileSize(2000000, true));
		// 1 << 30 is exactly 1024³, giving 1.0 GiB.
		assertEquals("1.0 GiB", MusicListFragment.formatFileSize(1L << 30, false));
	}

	/** A row's _id as decimal text; a cursor with no _id column throws. */
	@Test
	public void idHelpersReadTheIdColumn() {
		// The _id column is not first, so these checks prove the helpers find it by name rather
		// than by position.
		MatrixCursor rows = new MatrixCursor(new String[] { "_data", "_id" });
		rows.addRow(new Object[] { "/a.mp3", 42L });
		rows.moveToFirst();
		assertEquals("42", CursorIds.idFromCursor(rows));
		assertEquals("42", AudioIdHelper.getAudioId(rows));

		MatrixCursor noId = new MatrixCursor(new String[] { "_data" });
		noId.addRow(new Object[] { "/a.mp3" });
		noId.moveToFirst();
		// Both helpers must throw rather than return null or a default when the column is missing.
		assertThrows(IllegalArgumentException.class, () -> CursorIds.idFromCursor(noId));
		assertThrows(IllegalArgumentException.class, () -> AudioIdHelper.getAudioId(noId));
	}
}
