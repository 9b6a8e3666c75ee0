/*
 * Builds the rows of a list of Song entries for saved joined files, each row showing name,
 * duration, size and round album art loaded through the shared image loader. Tapping a row's menu
 * button stores that song's uri, path and index in adapter fields and opens a popup whose Delete
 * and Share actions read those fields, so the popup acts on the last row tapped. Tapping a row
 * body records the position, then shows a loaded interstitial ad or plays at once; the ad's close
 * listener plays the song at that same recorded position. Deleting asks for confirmation, then
 * deletes the file, its media-store entry and the list entry, and refreshes the list.
 */
package com.alnezo.musiceditorpro.mp3joiner;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.alnezo.musiceditorpro.ActionItem;
import com.alnezo.musiceditorpro.ActionPopup;
import com.alnezo.musiceditorpro.AudioPlayer;
import com.alnezo.musiceditorpro.AppState;
import com.alnezo.musiceditorpro.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Adapter for the saved joiner files. Context is static, so each new adapter replaces the one the
 * earlier adapter and its delete handler use.
 */
public final class MusicAdapter extends BaseAdapter {

	/**
	 * Also the context that shareFile and playFile use to start activities.
	 */
	static Context context;
	ImageLoader imageLoader = null;
	LayoutInflater inflater;
	/**
	 * Replaced by a new ad each time a row is freshly inflated, so it holds the ad made last; null
	 * until the first row is inflated.
	 */
	private InterstitialAd interstitialAd;
	/**
	 * A new list filled from the one passed in, so removals after a delete change only this
	 * adapter's rows.
	 */
	ArrayList<Song> songs;
	/**
	 * Position of the row body last tapped; playCurrent reads it, including later when the ad
	 * closes.
	 */
	int position;
	ActionPopup popupMenu;

	public MusicAdapter(Context context2, ArrayList<Song> songList,
			ImageLoader imageLoader) {

		// Shared with every adapter built after this one.
		context = context2;

		// creating action items
		ActionItem deleteItem = new ActionItem(1, "Delete",
				context2.getResources().getDrawable(R.drawable.ic_delete2));
		// Action ids 1 and 2 select the delete and share branches in the listener below.
		ActionItem shareItem = new ActionItem(2, "Share", context2
				.getResources().getDrawable(R.drawable.ic_share2));

		// create the popup
		popupMenu = new ActionPopup(context2, 1);
		// add action items into the popup
		popupMenu.addActionItem(deleteItem);
		popupMenu.addActionItem(shareItem);

		popupMenu.setOnActionItemClickListener(new ActionPopup.ActionListener() {

			@Override
			public void onItemClick(ActionPopup source, int pos,
					int actionId) {

				popupMenu.getActionItem(pos);
				// here we can filter which action item was clicked with
				// pos or actionId parameter
				if (actionId == 1) {
					Log.e("", " == delete ==");
					confirmDelete(path, index);

				} else if (actionId == 2) {
					Log.e("", " == share ==");
					shareFile(uri);
				}

			}
		});

		this.imageLoader = imageLoader;
		songs = new ArrayList<Song>();
		songs.addAll(songList);
		// Uses the static context, which the constructor has just set to context2.
		inflater = LayoutInflater.from(context);

	}

	/**
	 * These three are written by showPopup and read when a popup action is chosen.
	 */
	Uri uri;
	String path;
	int index;

	/**
	 * Requests an ad only when none is loading or loaded, so a repeated call does not start a
	 * second request.
	 */
	private void loadAd() {

		if (!interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
			AdRequest adRequest = new AdRequest.Builder().build();
			interstitialAd.loadAd(adRequest);
		}

	}

	/**
	 * Kept as the row's tag so a recycled row reuses its child views without looking them up
	 * again.
	 */
	public class ViewHolder {
		TextView titleView;
		TextView durationView;
		TextView sizeView;
		ImageView thumbnail;
		ImageButton checkBox;
		LinearLayout background;
		LinearLayout selectionLayout;
	}

	@Override
	public int getCount() {
		return songs.size();
	}

	@Override
	public Object getItem(int position) {

		return getItemAt(position);

	}

	/**
	 * Evaluates to null on every path; songs.get still runs, so an out-of-range position throws.
	 */
	public EmptyItem getItemAt(int position) {

		return songs.get(position) instanceof Song ? null : null;

	}

	@Override
	public long getItemId(int position) {
		return position;

	}

	/**
	 * Shows a cancelable dialog; nothing is removed until Delete is pressed, when
	 * DeleteClickListener works on the path and index passed here.
	 */
	public void confirmDelete(final String path, final int index) {
		AlertDialog.Builder adb = new AlertDialog.Builder(context);
		adb.setMessage("Are you sure you want to delete this file ?")
				.setPositiveButton("Delete", new DeleteClickListener(path,
						index))

				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							// Cancel only dismisses the dialog.
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).setCancelable(true).show();

	}

	/**
	 * Holds its own copy of path and position, so later popup taps that overwrite the adapter's
	 * fields do not change what this dialog deletes.
	 */
	class DeleteClickListener implements
			DialogInterface.OnClickListener {

		private final String path;
		private final int position;

		DeleteClickListener(String path, int position) {
			this.path = path;
			this.position = position;

		}

		public void onClick(DialogInterface d, int which) {

			File file = new File(path);
			// If the file is already gone, neither the media store nor the list is touched.
			if (file.exists()) {
				file.delete();
				try {
					// Removes the media-store row whose DATA column equals this path, in the audio
					// table that getContentUriForPath picks for that path.
					context.getContentResolver().delete(
							MediaStore.Audio.Media.getContentUriForPath(path),
							MediaStore.MediaColumns.DATA + "=?",
							new String[] { path });
					// The list entry goes only after the media-store delete returns; any exception
					// in this block leaves the row shown.
					songs.remove(position);
					MusicAdapter.this.notifyDataSetChanged();
				} catch (Exception e) {

				}

			}

		}

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		// A new row inflates its views and also replaces the adapter-wide interstitial with a
		// fresh one and starts loading it.
		if (convertView == null) {
			try {

				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.row_music, null);
				holder.titleView = (TextView) convertView
						.findViewById(R.id.tv_videoName);
				holder.thumbnail = (ImageView) convertView
						.findViewById(R.id.img_thumbnail);
				holder.background = (LinearLayout) convertView
						.findViewById(R.id.ll_background);
				holder.checkBox = (ImageButton) convertView
						.findViewById(R.id.chkbox);

				holder.selectionLayout = (LinearLayout) convertView
						.findViewById(R.id.lnr_selection);

				holder.durationView = (TextView) convertView
						.findViewById(R.id.fileduration);
				holder.sizeView = (TextView) convertView
						.findViewById(R.id.filesize);

				interstitialAd = new InterstitialAd(
						context);
				interstitialAd.setAdUnitId(context
						.getString(R.string.InterstitialAd));
				interstitialAd.setAdListener(new AdListener() {
					@Override
					public void onAdClosed() {
						// Plays the song at the position field, which the row-body tap set before
						// showing the ad.
						playCurrent();
					}
				});

				loadAd();

				convertView.setTag(holder);

			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			try {
				holder = (ViewHolder) convertView.getTag();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		// Filled on every call, because a recycled row still shows the previous song's values.
		holder.titleView.setText((songs.get(position)).getName());
		holder.durationView.setText("Time : "
				+ songs.get(position).getDuration());
		holder.sizeView.setText("Size : " + songs.get(position).getSize());

		Uri albumArtUri = ContentUris.withAppendedId(
				Uri.parse("content://media/external/audio/albumart"), songs
						.get(position).getAlbumId());

		// Shows a transparent color while loading, caches in memory and on disc, scales the bitmap
		// to 150x150 before display, then draws it with a corner radius of 100.
		imageLoader.displayImage(albumArtUri.toString(), holder.thumbnail,
				new DisplayImageOptions.Builder().showImageOnLoading(R.color.trans).cacheInMemory(true).resetViewBeforeLoading(true)
						.cacheInMemory().cacheOnDisc()
						.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
						.bitmapConfig(Bitmap.Config.ARGB_8888).delayBeforeLoading(100)
						.displayer(new RoundedBitmapDisplayer(100))
						.preProcessor(new BitmapProcessor() {
							@Override
							public Bitmap process(
									Bitmap bitmap) {
								bitmap = Bitmap
										.createScaledBitmap(
												bitmap,
												150,
												150,
												false);
								return bitmap;
							}
						}).build());

		// Set again on every bind so a recycled row's listener uses this call's position.
		holder.checkBox.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showPopup(v, (songs.get(position)).uri,
						(songs.get(position)).path, position);

			}
		});
		holder.background.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stored because the ad's close callback needs the position after the ad is
				// dismissed.
				MusicAdapter.this.position = position;

				playOrShowAd();

			}
		});

		return convertView;
	}

	private void playOrShowAd() {
		// With no ad created yet or none loaded, the song plays at once.
		if (interstitialAd != null && interstitialAd.isLoaded()) {
			// If interstitial ad is loaded at this moment
			interstitialAd.show();

		} else {
			// Play the song as the interstitial ad is unavailable
			playCurrent();
		}
	}

	private void playCurrent() {

		String songPath = (songs.get(position)).path;
		playFile(songPath);
	}

	/**
	 * Stores the row's data before showing the popup, because the popup listener reads these
	 * fields when an action is picked; exceptions are swallowed.
	 */
	public void showPopup(View anchor, Uri uri, String path, int index) {
		try {

			this.uri = uri;
			this.path = path;
			this.index = index;
			popupMenu.show(anchor);
		} catch (Exception e) {
		}
	}

	/**
	 * Offers the content uri as an audio stream through the system chooser; failures are
	 * swallowed.
	 */
	public void shareFile(Uri uri) {

		try {

			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("audio/*");
			share.putExtra(Intent.EXTRA_STREAM, uri);
			context.startActivity(Intent.createChooser(share, "Share File"));

		} catch (Exception e) {
		}
	}

	public void playFile(String songPath) {
		try {
			// Sets the shared AppState.playerSource before AudioPlayer starts.
			AppState.playerSource = 19;
			Intent playerIntent = new Intent(context, AudioPlayer.class);
			Bundle bundle = new Bundle();
			// The player gets the file path under "song" and true under "isfrom".
			bundle.putString("song", songPath);
			bundle.putBoolean("isfrom", true);
			playerIntent.putExtras(bundle);
			context.startActivity(playerIntent);

		} catch (Exception e) {
		}
	}

}
