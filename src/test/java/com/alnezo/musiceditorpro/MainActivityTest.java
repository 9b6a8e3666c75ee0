/*
 * Taps every launcher button in turn on one activity, so each new screen replaces the one before
 * it.
 */
package com.alnezo.musiceditorpro;

import static org.junit.Assert.assertTrue;

import android.app.Fragment;

import com.alnezo.musiceditorpro.mp3compress.MusicList;
import com.alnezo.musiceditorpro.mp3converter.Mp3ConverterFragment;
import com.alnezo.musiceditorpro.mp3converter.SongList;
import com.alnezo.musiceditorpro.mp3joiner.Mp3JoinerFragment;
import com.alnezo.musiceditorpro.mp3joiner.MusicListFragment;

import org.junit.Test;

public class MainActivityTest extends AppTestBase {

	/** Each of the five screens opens from the main screen, its view attached. */
	@Test
	public void eachScreenOpens() {
		int[] buttons = { R.id.open_joiner, R.id.open_joined, R.id.open_converter,
				R.id.open_converted, R.id.open_compressed };
		Class<?>[] screens = { Mp3JoinerFragment.class, MusicListFragment.class,
				Mp3ConverterFragment.class, SongList.class, MusicList.class };
		for (int i = 0; i < buttons.length; i++) {
			Fragment screen = open(buttons[i]);
			// The check compares exact classes rather than using instanceof. SongList and
			// MusicList extend MusicListFragment, so instanceof would also accept a wrong screen
			// for the joined-files button.
			assertTrue(screens[i].getName(), screens[i] == screen.getClass()
					&& screen.getView().isAttachedToWindow());
		}
	}
}
