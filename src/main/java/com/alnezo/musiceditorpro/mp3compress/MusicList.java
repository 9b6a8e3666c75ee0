/*
 * Reuses the whole list screen of MusicListFragment and overrides just two hooks. One gives the
 * string resource id of the folder to list, the other builds the adapter that draws the rows.
 */
package com.alnezo.musiceditorpro.mp3compress;

import com.alnezo.musiceditorpro.R;
import com.alnezo.musiceditorpro.mp3joiner.MusicListFragment;

/**
 * The compressed files: MusicListFragment's list for the AudioCompressor folder, shown through
 * this package's MusicAdapter.
 */
public class MusicList extends MusicListFragment {

	@Override
	protected int listFolder() {
		return R.string.AudioCompressor;
	}

	@Override
	protected void showSongs() {
		listView.setAdapter(new MusicAdapter(getActivity(), songList, imageLoader));
	}
}
