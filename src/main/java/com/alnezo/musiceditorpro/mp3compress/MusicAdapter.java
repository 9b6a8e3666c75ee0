/*
 * Shows the adapter's own copy of a song list as rows with title, duration, size and a rounded
 * album-art thumbnail. Tapping a row records its position, then either shows a loaded interstitial
 * ad, whose close callback plays the song, or starts AudioPlayer at once. The row's button opens a
 * two-item popup whose delete and share actions read the path, URI and position that showMenu
 * stored just before showing it. Delete asks for confirmation, removes the file and its MediaStore
 * row, then drops the entry and refreshes the list.
 */
package com.alnezo.musiceditorpro.mp3compress;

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
import com.alnezo.musiceditorpro.ActionItem;
import com.alnezo.musiceditorpro.ActionPopup;
import com.alnezo.musiceditorpro.AppState;
import com.alnezo.musiceditorpro.AudioPlayer;
import com.alnezo.musiceditorpro.R;
import com.alnezo.musiceditorpro.mp3joiner.EmptyItem;
import com.alnezo.musiceditorpro.mp3joiner.Song;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

import java.io.File;
import java.util.ArrayList;

public final class MusicAdapter extends BaseAdapter {
	/**
	 * The static context is shared by every adapter; building a new one replaces it.
	 */
	static Context context;
	ImageLoader imageLoader = null;
	/**
	 * Filled in the constructor by copying the caller's list into a new ArrayList, so removals by
	 * the delete action leave the caller's list as it was.
	 */
	ArrayList<Song> songs;
	/**
	 * Created and loaded in getView each time a row is inflated rather than recycled, so each new
	 * row replaces it; it is null until the first row is inflated.
	 */
	private InterstitialAd interstitial;
	ActionPopup popupMenu;
	/**
	 * menuPath, menuUri and menuPosition are written by showMenu and read later by the popup
	 * listener; clickedPosition is written by a row tap and read by playClickedSong.
	 */
	String menuPath;
	Uri menuUri;
	int menuPosition, clickedPosition;
	LayoutInflater inflater;
	
	
	public MusicAdapter(Context c, ArrayList<Song> arr, ImageLoader loader) {
		this.context = c;
		// The ids 1 and 2 given to these items are the values the listener below compares actionId
		// against.
		ActionItem deleteItem = new ActionItem(1, "Delete", c.getResources()
				.getDrawable(R.drawable.ic_delete2));
		ActionItem shareItem = new ActionItem(2, "Share", c.getResources()
				.getDrawable(R.drawable.ic_share2));
		popupMenu = new ActionPopup(c, 1);
		popupMenu.addActionItem(deleteItem);
		popupMenu.addActionItem(shareItem);
		popupMenu.setOnActionItemClickListener(new ActionPopup.ActionListener() {

			@Override
			public void onItemClick(ActionPopup source, int pos, int actionId) {
				popupMenu.getActionItem(pos);
				if (actionId == 1) {
					Log.e("", " == delete ==");
					// Acts on the path and position that showMenu saved for the row whose button
					// opened the popup.
					showDeleteDialog(menuPath, menuPosition);
				} else if (actionId == 2) {
					Log.e("", " == share ==");
					shareAudio(menuUri);
				}
			}

		});
		this.imageLoader = loader;
		songs = new ArrayList<Song>();
		songs.addAll(arr);
		inflater = LayoutInflater.from(c);
	}

	/**
	 * Calls methods on interstitial without a null check; getView calls it only right after
	 * creating one.
	 */
	private void loadInterstitial() {
		// Load a new interstitial only if none is loading or already loaded
		if (interstitial.isLoading() || interstitial.isLoaded()) {
		} else {
			AdRequest adRequest = new AdRequest.Builder().build();
			interstitial.loadAd(adRequest);
		}
	}

	/**
	 * Cancel does nothing, so cancelling leaves the file and list untouched; Delete passes the
	 * path and position captured now to DeleteListener.
	 */
	public void showDeleteDialog(final String deletePath, final int pos) {
		AlertDialog.Builder ad = new AlertDialog.Builder(context);
		ad.setMessage("Are you sure you want to delete this file ?")
				.setPositiveButton("Delete", new DeleteListener(deletePath, pos))
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
					}
				}).setCancelable(true).show();
	}
	private void showAdThenPlay() {
		// If isLoaded() reports true, playback waits for the ad listener's callback; otherwise the song
		// plays at once.
		if (interstitial != null && interstitial.isLoaded()) {
			interstitial.show();
		} else {
			playClickedSong();
		}
	}
	/**
	 * Reads clickedPosition when it runs, so from the ad's close callback it plays the row tapped
	 * before the ad was shown.
	 */
	private void playClickedSong() {
		playSong(songs.get(clickedPosition).path);
	}
	public EmptyItem getSong(int position) {
		Song chosenSong = songs.get(position);
		return null;
	}

	/**
	 * Any exception from starting the chooser is caught and ignored, so a failed share shows
	 * nothing.
	 */
	public void shareAudio(Uri uri) {
		try {
			Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
			shareIntent.setType("audio/*");
			shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
			context.startActivity(Intent.createChooser(shareIntent, "Share File"));
		} catch (Exception e) {
		}
	}

	/**
	 * The fields must be set before the popup shows, because its listener reads them when an item
	 * is picked.
	 */
	public void showMenu(View v, Uri uri, String path, int pos) {
		try {
			menuUri = uri;
			menuPath = path;
			menuPosition = pos;
			popupMenu.show(v);
		} catch (Exception e) {
		}
	}

	public void playSong(String path) {
		try {
			// A shared AppState value is set before launch; the extras carry the path under "song"
			// and true under "isfrom".
			AppState.playerSource = 18;
			Intent i = new Intent(context, AudioPlayer.class);
			Bundle b = new Bundle();
			b.putString("song", path);
			b.putBoolean("isfrom", true);
			i.putExtras(b);
			context.startActivity(i);
		} catch (Exception e) {
		}
	}

	@Override
	public int getCount() {
		return songs.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns whatever getSong returns for this position.
		return getSong(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the list index, so ids of later rows shift by one after a deletion.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder viewHolder = null;
		try {
			// Only a freshly inflated row builds a holder and a new interstitial with its listener
			// and load request; a recycled view takes its holder from the tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				view = inflater.inflate(R.layout.row_music, null);
				viewHolder.titleView = (TextView) view.findViewById(R.id.tv_videoName);
				viewHolder.thumbnailView = (ImageView) view.findViewById(R.id.img_thumbnail);
				viewHolder.backgroundLayout = (LinearLayout) view.findViewById(R.id.ll_background);
				viewHolder.checkButton = (ImageButton) view.findViewById(R.id.chkbox);
				viewHolder.selectionLayout = (LinearLayout) view.findViewById(R.id.lnr_selection);
				viewHolder.durationView = (TextView) view.findViewById(R.id.fileduration);
				viewHolder.sizeView = (TextView) view.findViewById(R.id.filesize);
				interstitial = new InterstitialAd(context);
				interstitial.setAdUnitId(context.getString(R.string.InterstitialAd));	
				interstitial.setAdListener(new AdListener() {
					@Override
					public void onAdClosed() {
						playClickedSong();
					}
				});
				loadInterstitial();
				view.setTag(viewHolder);
			} else {
				try {
					viewHolder = (ViewHolder) view.getTag();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Text is rebound on every call, for fresh and recycled rows alike.
		viewHolder.titleView.setText(songs.get(position).getName());
		viewHolder.durationView.setText("Time : "+ songs.get(position).getDuration());
		viewHolder.sizeView.setText("Size : "+ songs.get(position).getSize());
		Uri artworkUri = Uri.parse("content://media/external/audio/albumart");
		Uri uri = ContentUris.withAppendedId(artworkUri, songs.get(position).getAlbumId());
		imageLoader.displayImage(uri.toString(), viewHolder.thumbnailView, new DisplayImageOptions.Builder().showImageOnLoading(R.color.trans).cacheInMemory(true).resetViewBeforeLoading(true).cacheInMemory().cacheOnDisc().imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).bitmapConfig(Bitmap.Config.ARGB_8888).delayBeforeLoading(100).displayer(new RoundedBitmapDisplayer(100)).preProcessor(new BitmapProcessor() {
																@Override
																public Bitmap process(Bitmap bitmap) {
																	// Each decoded bitmap is scaled to 150 by 150 before
																	// the displayer rounds it with radius 100.
																	return Bitmap.createScaledBitmap(bitmap, 150, 150, false);
																}
																}).build());
		// Listeners are set again on every bind so a recycled view acts on its current position,
		// not the one it was first built for.
		viewHolder.checkButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMenu(v, songs.get(position).uri, songs.get(position).path,position);
			}
		});
		viewHolder.backgroundLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stored first because, when an ad is shown, playback happens later in onAdClosed,
				// which reads this field.
				clickedPosition = position;
				showAdThenPlay();
			}
		});
		return view;
	}
	/**
	 * Caches the child views looked up once per inflated row, so recycled rows skip findViewById.
	 */
	public class ViewHolder {
		TextView titleView;
		TextView durationView;
		TextView sizeView; ImageView thumbnailView;
		LinearLayout backgroundLayout;
		ImageButton checkButton;
		LinearLayout selectionLayout;
	}

	/**
	 * Reads the static context, which the adapter built last supplies, and this adapter's songs.
	 */
	class DeleteListener implements DialogInterface.OnClickListener {
		/**
		 * Path and position are fixed when the dialog is built, not when Delete is pressed.
		 */
		private final String deletePath;
		private final int deletePos;

		DeleteListener(String path, int position) {
			this.deletePath = path;
			this.deletePos = position;
		}
		@Override
		public void onClick(DialogInterface dialog, int which) {
			File file = new File(deletePath);
			// If the file is missing, nothing happens: its MediaStore row and list entry stay.
			if (file.exists()) {
				file.delete();
				try {
					// Deletes MediaStore rows whose DATA column equals the path; if this throws,
					// the list entry stays although the file delete has already run.
					context.getContentResolver().delete(MediaStore.Audio.Media.getContentUriForPath(deletePath),	MediaStore.MediaColumns.DATA + "=?",	new String[] { deletePath });
					// Removes by index, so the entry removed is whichever song sits at deletePos
					// at this moment; notifyDataSetChanged then redraws the rows.
					songs.remove(deletePos);
					MusicAdapter.this.notifyDataSetChanged();
				} catch (Exception e) {
				}
			}
		}
	}
}
