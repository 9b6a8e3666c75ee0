/*
 * Drives the converter through its UI: pick a file, choose a format in the spinner, name the
 * output in the dialog, then wait for the player to open on the result. Free space comes from
 * ShadowStatFs, so each test registers what it needs. The checks cover the output's bytes, name
 * and folder, the media scan broadcast, and each refusal path.
 */
package com.alnezo.musiceditorpro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

public class ConverterTest extends AppTestBase {

	/** Opens the converter, picks input, and sends name from the file-name dialog. */
	View convert(File input, int format, String name) {
		View screen = open(R.id.open_converter).getView();
		// addAudio creates the media row and returns the uri that the faked picker hands back.
		pick(R.id.Select1Music, addAudio(input, 1));
		assertEquals(input.getName(), text(screen, R.id.audio_name1));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.select_formate).getVisibility());
		((Spinner) screen.findViewById(R.id.sp_convert)).setSelection(format);
		send(screen, name);
		return screen;
	}

	/** Taps the add button and sends name from the file-name dialog. */
	static void send(View screen, String name) {
		screen.findViewById(R.id.btn_addmusic).performClick();
		// The add button opens the file-name dialog; R.id.message takes the name and R.id.sendBtn
		// submits it.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.message)).setText(name);
		dialog.findViewById(R.id.sendBtn).performClick();
	}

	/** After its wait, the output is a byte copy under the chosen format, and it plays. */
	@Test
	public void convertsToTheChosenFormatAndPlaysIt() throws Exception {
		// ShadowStatFs uses 4096-byte blocks, so 1000 available blocks give 4096000 bytes, ample
		// for the 15-byte input.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
		File input = new File(Environment.getExternalStorageDirectory(), "in.mp3");
		Files.write(input.toPath(), "any audio bytes".getBytes());
		convert(input, 1, "song");
		Intent[] play = new Intent[1];
		// The one-slot array lets the lambda pass the started intent out. waitFor also runs the
		// result callbacks posted from the background.
		waitFor(() -> (play[0] = shadowOf(activity).getNextStartedActivity()) != null);

		File output = new File(outputFolder(R.string.AudioConverter), "song.wav");
		assertEquals(output.getPath(), play[0].getStringExtra("song"));
		assertEquals(AudioPlayer.class.getName(), play[0].getComponent().getClassName());
		assertArrayEquals(Files.readAllBytes(input.toPath()), Files.readAllBytes(output.toPath()));
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
				shadowOf(activity.getApplication()).getBroadcastIntents().get(0).getAction());
	}

	/**
	 * An empty name, a file larger than the free space, or one that is gone by the copy,
	 * writes nothing and opens no player; a pick without a media row keeps the last pick.
	 */
	@Test
	public void refusesAnEmptyNameTooLittleSpaceAndAFailedCopy() throws Exception {
		// 3 << 20 is 3145728 bytes, which is 3 MiB.
		File input = write(new File(Environment.getExternalStorageDirectory(), "big.mp3"), 3 << 20);
		View screen = convert(input, 0, "");
		assertEquals("Please Enter File Name", ShadowToast.getTextOfLatestToast());
		// Row 99 does not exist in the media store, so this pick must leave big.mp3 on screen.
		pick(R.id.Select1Music, Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "99"));
		assertEquals("big.mp3", text(screen, R.id.audio_name1));

		// 100 blocks of 4096 bytes give 409600 bytes, less than the 3145728-byte input, so the
		// send is refused.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 100, 100);
		send(screen, "song");
		assertEquals("Out of Memory!......", ShadowToast.getTextOfLatestToast());
		// There is no completion to wait for, so a short sleep gives any stray background write
		// time to appear before the check that the folder was never made.
		Thread.sleep(200);
		assertFalse(outputFolder(R.string.AudioConverter).exists());

		// With the input gone, its length reads 0, so the space check passes and the copy itself
		// fails.
		input.delete();
		send(screen, "song");
		waitFor(() -> "Error Converting Music".equals(ShadowToast.getTextOfLatestToast()));
		// The folder now exists but must be empty, so a failed copy leaves no partial file behind.
		assertEquals(0, outputFolder(R.string.AudioConverter).list().length);
		assertNull(shadowOf(activity).getNextStartedActivity());

		screen.findViewById(R.id.imgbtn_close1).performClick();
		assertEquals(View.GONE, screen.findViewById(R.id.one_audio_select).getVisibility());
	}

	/** The converted files' list. */
	@Test
	public void convertedFilesListPlaysSharesAndDeletes() throws Exception {
		checkSavedList(R.id.open_converted, R.string.AudioConverter);
	}
}
