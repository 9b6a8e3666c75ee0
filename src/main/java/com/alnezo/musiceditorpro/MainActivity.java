/*
 * openScreen turns the tapped button's id into a new fragment and places it in the R.id.screen
 * container, replacing whatever screen was there before.
 */
package com.alnezo.musiceditorpro;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.View;

import com.alnezo.musiceditorpro.mp3compress.MusicList;
import com.alnezo.musiceditorpro.mp3converter.Mp3ConverterFragment;
import com.alnezo.musiceditorpro.mp3converter.SongList;
import com.alnezo.musiceditorpro.mp3joiner.Mp3JoinerFragment;
import com.alnezo.musiceditorpro.mp3joiner.MusicListFragment;

/**
 * The launcher: five buttons, each opening its screen below them.
 */
public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
	}

	/** The buttons' android:onClick. */
	public void openScreen(View button) {
		Fragment screen;
		switch (button.getId()) {
		case R.id.open_joiner:
			screen = new Mp3JoinerFragment();
			break;
		case R.id.open_joined:
			screen = new MusicListFragment();
			break;
		case R.id.open_converter:
			screen = new Mp3ConverterFragment();
			break;
		case R.id.open_converted:
			screen = new SongList();
			break;
		// Any id not listed, R.id.open_compressed included, falls through to MusicList. A new
		// button wired to openScreen without its own case would open that screen too.
		default:
			screen = new MusicList();
		}
		// replace removes the previous fragment first, so the container holds one screen at a
		// time. commit runs on a later main-loop pass, which is why the tests call
		// executePendingTransactions.
		getFragmentManager().beginTransaction().replace(R.id.screen, screen).commit();
	}
}
