/*
 * Runs real joins. The host's ffmpeg and ffprobe make and measure the tones, and the app reaches
 * the same host ffmpeg through the FFmpeg library under stubs, so these tests need ffmpeg on the
 * PATH. Results are judged by total duration, output folder and name pattern, the media scan
 * broadcast, and a wake lock that lasts only while the joiner is shown.
 */
package com.alnezo.musiceditorpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.alnezo.musiceditorpro.mp3joiner.JoinState;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

public class JoinerTest extends AppTestBase {

	/** Runs a command of Debian's ffmpeg package and returns what it printed. */
	static String run(String... command) throws Exception {
		// Error output is merged into the same stream, so a nonzero exit shows ffmpeg's own
		// message as the assertion text. Reading all output before waitFor keeps the process from
		// stalling on a full pipe.
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		String out = new String(process.getInputStream().readAllBytes());
		assertEquals(out, 0, process.waitFor());
		return out.trim();
	}

	static double duration(File file) throws Exception {
		// With these options ffprobe prints only the container duration in seconds, as one number.
		return Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries",
				"format=duration", "-of", "csv=p=0", file.getPath()));
	}

	/** A one-second MP3 tone, made by ffmpeg. */
	static File tone(String name) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), "Music/" + name);
		file.getParentFile().mkdirs();
		// lavfi's sine source with duration=1 gives one second of tone at 32 kbit/s, and ffmpeg
		// chooses MP3 from the .mp3 name.
		run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "sine=duration=1", "-b:a", "32k",
				file.getPath());
		return file;
	}

	/** Opens the joiner and picks both files; their names show with the join button. */
	View pickBoth(File one, File two) throws Exception {
		View screen = open(R.id.open_joiner).getView();
		pick(R.id.Select1Music, addAudio(one, 1));
		assertEquals(one.getName(), text(screen, R.id.audio_name1));
		pick(R.id.Select2Music, addAudio(two, 2));
		assertEquals(two.getName(), text(screen, R.id.audio_name2));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_addmusic).getVisibility());
		return screen;
	}

	/**
	 * The joined file holds both inputs back to back, and the player opens it. Leaving the
	 * joiner lets the screen go off.
	 */
	@Test
	public void joinsTwoFilesAndPlaysTheResult() throws Exception {
		File one = tone("one.mp3");
		File two = tone("two.mp3");
		View screen = pickBoth(one, two);
		screen.findViewById(R.id.btn_addmusic).performClick();
		List<Intent> started = new ArrayList<Intent>();
		// The lambda both looks for the started intent and keeps it. add returns true, so the wait
		// ends on the first started activity.
		waitFor(() -> {
			Intent next = shadowOf(activity).getNextStartedActivity();
			return next != null && started.add(next);
		});

		File joined = new File(started.get(0).getStringExtra("song"));
		assertEquals(AudioPlayer.class.getName(), started.get(0).getComponent().getClassName());
		assertEquals(outputFolder(R.string.AudioJoiner), joined.getParentFile());
		// Only the JoinMP3_<digits>.mp3 pattern is checked, not the number itself.
		assertTrue(joined.getName(), joined.getName().matches("JoinMP3_\\d+\\.mp3"));
		// MP3 encoding pads frames, so the joined length may differ slightly from the sum; a 0.1 s
		// tolerance allows for that.
		assertEquals(duration(one) + duration(two), duration(joined), 0.1);
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())
						&& Uri.fromFile(joined).equals(i.getData())));

		// Closing the second pick hides the join button as well, and it resets the path to an
		// empty string, not null.
		screen.findViewById(R.id.imgbtn_close2).performClick();
		assertEquals(View.GONE, screen.findViewById(R.id.two_audio_select).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.btn_addmusic).getVisibility());
		assertEquals("", JoinState.audio2Path);
		screen.findViewById(R.id.imgbtn_close1).performClick();
		assertEquals(View.GONE, screen.findViewById(R.id.one_audio_select).getVisibility());
		assertEquals("", JoinState.audio1Path);

		// The joiner holds a wake lock while it is shown; replacing it with the converter must
		// release the lock.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		open(R.id.open_converter);
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	/** A join that ffmpeg refuses leaves no output, says so, and opens no player. */
	@Test
	public void failedJoinLeavesNothing() throws Exception {
		File one = tone("one.mp3");
		View screen = pickBoth(one, tone("two.mp3"));
		// Deleting an input after it was picked makes ffmpeg fail on the missing file.
		one.delete();
		screen.findViewById(R.id.btn_addmusic).performClick();
		waitFor(() -> "Error Creating Music".equals(ShadowToast.getTextOfLatestToast()));
		// If the folder was never made, list() returns null and Arrays.asList throws. Comparing
		// lists prints any leftover names when the check fails.
		assertEquals(Arrays.asList(), Arrays.asList(outputFolder(R.string.AudioJoiner).list()));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	/** The joined files' list. */
	@Test
	public void joinedFilesListPlaysSharesAndDeletes() throws Exception {
		checkSavedList(R.id.open_joined, R.string.AudioJoiner);
	}
}
