/*
 * Starts AudioPlayer directly with a "song" extra, bypassing the launcher. Robolectric's
 * ShadowMediaPlayer plays nothing, but it records the state each MediaPlayer call moves it to, and
 * that state is what the test checks.
 */
package com.alnezo.musiceditorpro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayerTest {

	/** The player shows the file's name, plays it, and releases it when closed. */
	@Test
	public void playsTheSongAndReleasesItOnClose() {
		String song = "/sdcard/MusicEditor/AudioJoiner/JoinMP3_1.mp3";
		// ShadowMediaPlayer needs media info registered for a data source, or setDataSource fails
		// and the state never reaches STARTED. The arguments set a 2000 ms duration and no
		// preparation delay, so prepare returns at once.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song), new MediaInfo(2000, 0));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioPlayer.class)
				.putExtra("song", song);
		ActivityController<AudioPlayer> controller =
				Robolectric.buildActivity(AudioPlayer.class, intent).setup();
		AudioPlayer player = controller.get();

		// setContentView made the name TextView the only child of the content frame.
		ViewGroup content = player.findViewById(android.R.id.content);
		assertEquals("JoinMP3_1.mp3", ((TextView) content.getChildAt(0)).getText().toString());
		assertEquals(State.STARTED, shadowOf(player.mediaPlayer).getState());
		// destroy runs onDestroy, and its release call moves the player to END.
		controller.pause().stop().destroy();
		assertEquals(State.END, shadowOf(player.mediaPlayer).getState());
	}
}
