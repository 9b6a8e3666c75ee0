/*
 * A one-screen player. onCreate reads the path, shows only its file name and starts playback
 * before returning, and onDestroy frees the MediaPlayer.
 */
package com.alnezo.musiceditorpro;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import java.io.File;

/**
 * Plays the file named by the extra "song" and shows its name. The player is released when the
 * screen closes.
 */
public class AudioPlayer extends Activity {

	MediaPlayer mediaPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra gives null here, and new File(null) then throws NullPointerException.
		String songPath = getIntent().getStringExtra("song");
		TextView nameView = new TextView(this);
		nameView.setPadding(24, 24, 24, 24);
		nameView.setText(new File(songPath).getName());
		setContentView(nameView);

		mediaPlayer = new MediaPlayer();
		// prepare blocks until the source is ready. Any failure is only logged, so the screen
		// stays open showing the name with no sound.
		try {
			mediaPlayer.setDataSource(songPath);
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (Exception e) {
			Log.e("AudioPlayer", "cannot play " + songPath, e);
		}
	}

	@Override
	protected void onDestroy() {
		// release ends the player for good; after it the object can't be reused.
		mediaPlayer.release();
		super.onDestroy();
	}
}
