/*
 * Lists the audio files in the media store whose path contains MainFolderName/ followed by the
 * folder that listFolder names, newest first. onCreateView inflates the layout, makes a fresh
 * static songList and sets up the image loader; each onResume clears songList and runs
 * LoadSongsTask, which queries the store in the background, turns each row into a Song and, back
 * on the main thread, calls showSongs to attach an adapter. listFolder and showSongs are protected
 * so a subclass can pick another folder and adapter. songList, listView and songAdapter are
 * static, so every instance of this fragment and its subclasses shares them.
 */
package com.alnezo.musiceditorpro.mp3joiner;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.alnezo.musiceditorpro.R;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class MusicListFragment extends Fragment {

	/**
	 * Filled by doInBackground on a worker thread and cleared in onResume.
	 */
	public static ArrayList<Song> songList;
	public static ListView listView;
	public static MusicAdapter songAdapter;
	protected ImageLoader imageLoader;
	View rootView;

	/**
	 * Formats bytes with one decimal in SI (1000) or binary (1024) units: 1500 with si gives exp
	 * 1, prefix k, "1.5 kB"; 2048 without si gives "2.0 KiB"; anything below one unit prints as
	 * plain bytes, such as "999 B".
	 */
	public static String formatFileSize(long size, boolean si) {
		int unit = si ? 1000 : 1024;
		if (size < unit)
			return size + " B";
		double value = size;
		// exp is the whole part of log base unit of size, and charAt(exp - 1) picks its prefix; a
		// long never exceeds the E prefix.
		int exp = (int) (Math.log(value) / Math.log(unit));
		String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1)
				+ (si ? "" : "i");
		return String.format("%.1f %sB", value / Math.pow(unit, exp), pre);
	}

	/**
	 * Sets the singleton ImageLoader to weak memory caching, with RGB_565 bitmaps and a 400 ms
	 * fade-in as default options; called from each onCreateView.
	 */
	private void initImageLoader() {

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getActivity())
				.memoryCache(new WeakMemoryCache())
				.defaultDisplayImageOptions(new DisplayImageOptions.Builder().cacheInMemory()
						.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565)
						.displayer(new FadeInBitmapDisplayer(400)).build()).build();
		imageLoader = ImageLoader.getInstance();

		// Initialize ImageLoader with configuration.
		imageLoader.init(config);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		rootView = inflater.inflate(R.layout.fragment_mymusic, container,
				false);
		// Replaced on each view creation, so an adapter built earlier keeps its own copy of the
		// old rows.
		songList = new ArrayList<Song>();
		initImageLoader();
		listView = (ListView) rootView.findViewById(R.id.listview);

		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onResume() {
		super.onResume();

		// Cleared before the reload so coming back to the fragment does not add the same songs
		// twice.
		songList.clear();

		new LoadSongsTask().execute();
	}

	class LoadSongsTask extends AsyncTask<Void, Void, Boolean> {

		Cursor cursor = null;
		@SuppressWarnings("unused")
		ProgressDialog progressDialog = null;

		@Override
		protected void onPreExecute() {
		}

		@SuppressLint("NewApi")
		@Override
		protected Boolean doInBackground(Void... params) {

			String mainFolderName = MusicListFragment.this.getResources().getString(
					R.string.MainFolderName)
					+ "";
			// Matches any audio path containing MainFolderName/<listFolder()>, newest first.
			cursor = getActivity().managedQuery(
					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Audio.Media._ID,
							MediaStore.Audio.Media.DATA,
							MediaStore.Audio.Media.DISPLAY_NAME,
							MediaStore.Audio.Media.SIZE,
							MediaStore.Audio.Media.DURATION,
							MediaStore.Audio.Media.DATE_ADDED,
							MediaStore.Audio.Media.ALBUM,
							MediaStore.Audio.Media.ALBUM_ID,

					}, MediaStore.Audio.Media.DATA + " like ? ",
					new String[] { "%" + mainFolderName + "/"
							+ MusicListFragment.this.getResources().getString(listFolder()) + "%" },
					MediaStore.Audio.Media.DATE_ADDED + " DESC");
			// An empty result skips the loop and still returns true, so showSongs attaches an
			// empty adapter.
			if (cursor.moveToFirst()) {
				try {
					do {

						// The row's uri is the external audio uri with the id string from
						// CursorIds appended.
						Uri fileUri = Uri.withAppendedPath(
								MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
								CursorIds.idFromCursor(cursor));
						String songName = cursor
								.getString(cursor
										.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));

						String filePath = cursor
								.getString(cursor
										.getColumnIndex(MediaStore.Audio.Media.DATA));

						long durationMs = cursor
								.getLong(cursor
										.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
						// Minutes, then the seconds left over: 125000 ms gives 2 minutes and 125 -
						// 120 = 5 seconds, "02:05".
						String durationText = String
								.format("%02d:%02d",
										TimeUnit.MILLISECONDS
												.toMinutes(durationMs),
										TimeUnit.MILLISECONDS
												.toSeconds(durationMs)
												- TimeUnit.MINUTES
														.toSeconds(TimeUnit.MILLISECONDS
																.toMinutes(durationMs)));
						// Shown in SI units, so 2500000 bytes become "2.5 MB".
						int sizeBytes = cursor
								.getInt(cursor
										.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));

						Log.e("", "name " + songName);
						Log.e("", "vid duration" + durationText);
						Log.e("", "vid size"
								+ formatFileSize(sizeBytes, true));

						Long albumId = cursor
								.getLong(cursor
										.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
						Log.e("", "===album id" + albumId);

						MusicListFragment.songList.add(new Song(songName,
								filePath, durationText, formatFileSize(sizeBytes,
										true), fileUri, albumId));

					} while (cursor.moveToNext());
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
			}

			return true;
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(Boolean result) {

			// Runs on the main thread, where the ListView may be changed.
			showSongs();
		}

	}

	/**
	 * The folder under MainFolderName whose files this list shows; SongList and MusicList name
	 * their own.
	 */
	protected int listFolder() {
		return R.string.AudioJoiner;
	}

	/**
	 * Hands the loaded songList to this list's adapter; SongList and MusicList use their own
	 * adapters.
	 */
	protected void showSongs() {
		// A new adapter is built on every load from the freshly filled songList.
		MusicListFragment.songAdapter = new MusicAdapter(getActivity(),
				MusicListFragment.songList, imageLoader);
		MusicListFragment.listView.setAdapter(MusicListFragment.songAdapter);
	}

}
