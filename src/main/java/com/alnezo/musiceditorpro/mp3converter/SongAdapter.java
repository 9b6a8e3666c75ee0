/*
 * Shows a list of songs with name, duration, size and rounded album art. Tapping a row plays that
 * song in AudioPlayer, after an interstitial ad when one is loaded. The row's button opens a popup
 * with Delete and Share. The tap and popup handlers record the chosen row in the selected* fields,
 * which the ad callback and popup listener read later. Delete asks for confirmation, then removes
 * the file, its media-store row and the list entry.
 */
package com.alnezo.musiceditorpro.mp3converter;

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

/**
 * List adapter for songs with play, delete and share. context is static, so each new instance
 * replaces it for all instances and for DeleteConfirmListener.
 */
public final class SongAdapter extends BaseAdapter {
    static Context context;
    ActionPopup popupMenu;
    /**
     * The constructor copies the given list into this new one, so later changes to the caller's
     * list do not show here.
     */
    ArrayList<Song> songs;
    /**
     * Set by a row tap and read by playSelected(), possibly later from the ad's close callback.
     */
    int selectedPosition;
    /**
     * selectedIndex, selectedUri and selectedPath are set together by showPopupMenu() and read by
     * the popup's action listener.
     */
    int selectedIndex;
    Uri selectedUri;
    String selectedPath;
    ImageLoader imageLoader = null;
    LayoutInflater inflater;

    /**
     * Replaced each time getView() inflates a new row view, so it holds the ad made for the most
     * recently inflated row.
     */
    private InterstitialAd interstitialAd;

    /**
     * Requests an ad only when none is loading or already loaded.
     */
    private void loadInterstitial() {
        if (interstitialAd.isLoading() || interstitialAd.isLoaded()) {
            return;
        }

        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    public SongAdapter(Context context, ArrayList<Song> songArr, ImageLoader imgLoader) {
        SongAdapter.context = context;
        // Action ids 1 and 2 are the values the listener below tests to choose delete or share.
        ActionItem delete = new ActionItem(1, "Delete", context.getResources().getDrawable(R.drawable.ic_delete2));
        ActionItem share = new ActionItem(2, "Share", context.getResources().getDrawable(R.drawable.ic_share2));
        popupMenu = new ActionPopup(context, 1);
        popupMenu.addActionItem(delete);
        popupMenu.addActionItem(share);
        popupMenu.setOnActionItemClickListener(new ActionPopup.ActionListener() {
            @Override
            public void onItemClick(ActionPopup source, int pos, int actionId) {
                popupMenu.getActionItem(pos);
                if (actionId == 1) {
                    Log.e("", " == delete ==");
                    // Uses the path and index stored by the last showPopupMenu() call, i.e. the
                    // row whose button opened the popup.
                    deleteFile(selectedPath, selectedIndex);
                } else if (actionId == 2) {
                    Log.e("", " == share ==");
                    shareFile(selectedUri);
                }
            }
        });
        imageLoader = imgLoader;
        songs = new ArrayList<Song>();
        this.songs.addAll(songArr);
        inflater = LayoutInflater.from(context);
    }

    /**
     * Nothing is removed until the positive button is pressed. Cancel, or cancelling the dialog,
     * leaves the file and list unchanged.
     */
    public void deleteFile(final String path, final int pos) {
        new AlertDialog.Builder(context)
                .setMessage("Are you sure you want to delete this file ?")
                .setPositiveButton("Delete", new DeleteConfirmListener(path, pos))
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setCancelable(true)
                .show();
    }

    /**
     * When an ad is shown, playback waits for its onAdClosed() callback. Otherwise the selected
     * song plays at once.
     */
    private void showAdThenPlay() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            playSelected();
        }
    }

    private void playSelected() {
        // selectedPosition must be set before this runs, whether directly or from the ad's
        // onAdClosed() callback.
        playSong(songs.get(selectedPosition).path);
    }

    public EmptyItem getSongAt(int i) {
        songs.get(i);
        return null;
    }

    public void shareFile(Uri uri) {
        try {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("audio/*");
            sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
            context.startActivity(Intent.createChooser(sendIntent, "Share File"));
        } catch (Exception e) {
        }
    }

    /**
     * The selection is stored before the popup is shown so the action listener sees this row.
     */
    public void showPopupMenu(View view, Uri uri, String path, int index) {
        try {
            selectedUri = uri;
            selectedPath = path;
            selectedIndex = index;
            popupMenu.show(view);
        } catch (Exception e) {
        }
    }

    public void playSong(String path) {
        try {
            // AppState.mode is set before launching AudioPlayer so it can read the mode on start.
            AppState.mode = 18;
            Intent intent = new Intent(context, AudioPlayer.class);
            Bundle bundle = new Bundle();
            bundle.putString("song", path);
            bundle.putBoolean("isfrom", true);
            intent.putExtras(bundle);
            context.startActivity(intent);
        } catch (Exception e2) {
        }
    }

    public int getCount() {
        return this.songs.size();
    }

    public Object getItem(int position) {
        return getSongAt(position);
    }

    /**
     * Row ids are the positions themselves.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * A row view is inflated only when convertView is null, with its holder stored as the tag. A
     * recycled view reuses the holder from its tag.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = null;
            try {
                holder = new ViewHolder();
                convertView = SongAdapter.this.inflater.inflate(R.layout.row_music, null);
                holder.titleView = (TextView) convertView.findViewById(R.id.tv_videoName);
                holder.thumbnail = (ImageView) convertView.findViewById(R.id.img_thumbnail);
                holder.background = (LinearLayout) convertView.findViewById(R.id.ll_background);
                holder.checkButton = (ImageButton) convertView.findViewById(R.id.chkbox);
                holder.selectionLayout = (LinearLayout) convertView.findViewById(R.id.lnr_selection);
                holder.durationView = (TextView) convertView.findViewById(R.id.fileduration);
                holder.sizeView = (TextView) convertView.findViewById(R.id.filesize);
                // Each newly inflated row creates and preloads a new ad that replaces the field.
                // Its close callback plays the selected song.
                this.interstitialAd = new InterstitialAd(context);
                this.interstitialAd.setAdUnitId(context.getString(R.string.InterstitialAd));
                this.interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        playSelected();
                    }});
                loadInterstitial();
                convertView.setTag(holder);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                holder = (ViewHolder) convertView.getTag();
            } catch (Exception e2) {
                e2.printStackTrace();
                holder = null;
            }
        }
        holder.titleView.setText(this.songs.get(position).getName());
        holder.durationView.setText("Time : " + this.songs.get(position).getDuration());
        holder.sizeView.setText("Size : " + this.songs.get(position).getSize());
        Uri uri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), this.songs.get(position).getAlbumId());
        // Images are cached in memory and on disk, load after a 100 ms delay with a transparent
        // placeholder, and are shown with a corner radius of 100.
        this.imageLoader.displayImage(uri.toString(), holder.thumbnail, new DisplayImageOptions.Builder()
                .showImageOnLoading(R.color.trans)
                .cacheInMemory(true)
                .resetViewBeforeLoading(true)
                .cacheInMemory()
                .cacheOnDisc()
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .delayBeforeLoading(100)
                .displayer(new RoundedBitmapDisplayer(100))
                .preProcessor(new BitmapProcessor() {
                    @Override
                    public Bitmap process(Bitmap bitmap) {
                        // Before display, every bitmap is scaled to 150×150 pixels without
                        // filtering, whatever its aspect ratio.
                        return Bitmap.createScaledBitmap(bitmap, 150, 150, false);
                    }
                })
                .build());
        // Listeners are set on every bind, so a recycled view's handlers capture the position it
        // now shows.
        holder.checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupMenu(v, songs.get(position).uri, songs.get(position).path, position);
            }
        });
        holder.background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is stored before the ad check, because playSelected() may run later
                // from the ad's close callback.
                selectedPosition = position;
                showAdThenPlay();
            }
        });
        return convertView;
    }

    public class ViewHolder {
        ImageButton checkButton;
        TextView durationView;
        TextView sizeView;
        ImageView thumbnail;
        LinearLayout background;
        LinearLayout selectionLayout;
        TextView titleView;
    }

    /**
     * Holds the path and position given when the confirm dialog was built, so the delete acts on
     * that row even if the selection changes later.
     */
    class DeleteConfirmListener implements DialogInterface.OnClickListener {
        private final String path;
        private final int position;

        DeleteConfirmListener(String path, int position) {
            this.path = path;
            this.position = position;
        }

        public void onClick(DialogInterface dialog, int which) {
            File file = new File(this.path);
            // A missing file does nothing: the media-store row and list entry stay.
            if (file.exists()) {
                file.delete();
                try {
                    // Removes the media-store row whose _data column equals the path. Any
                    // exception here skips the list update.
                    context.getContentResolver().delete(MediaStore.Audio.Media.getContentUriForPath(this.path), "_data=?", new String[]{this.path});
                    // position is the index captured when the popup was opened.
                    songs.remove(this.position);
                    // Tells the list to redraw with the entry removed.
                    SongAdapter.this.notifyDataSetChanged();
                } catch (Exception e) {
                }
            }
        }
    }
}
