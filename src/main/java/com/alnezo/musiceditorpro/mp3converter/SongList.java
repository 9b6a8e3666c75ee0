/*
 * The same MusicListFragment screen, with two overrides: the AudioConverter folder resource as the
 * folder to list, and SongAdapter instead of the parent's adapter for drawing rows.
 */
package com.alnezo.musiceditorpro.mp3converter;

import com.alnezo.musiceditorpro.R;
import com.alnezo.musiceditorpro.mp3joiner.MusicListFragment;

/**
 * The converted files: MusicListFragment's list for the AudioConverter folder, shown through
 * SongAdapter.
 */
public class SongList extends MusicListFragment {

	@Override
	protected int listFolder() {
		return R.string.AudioConverter;
	}

	@Override
	protected void showSongs() {
		listView.setAdapter(new SongAdapter(getActivity(), songList, imageLoader));
	}
}
