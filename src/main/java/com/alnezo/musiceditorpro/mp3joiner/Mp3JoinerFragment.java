/*
 * Lets the user pick two audio files from the MediaStore and joins them into one MP3 with FFmpeg.
 * Picker results arrive in onActivityResult, which stores each file path in the shared static
 * JoinState. onResume then shows the picked file's name and reveals the join button once both
 * paths are set. A click on the join button runs an FFmpeg concat command under an uncancellable
 * progress dialog. On success the output is media-scanned, and an interstitial ad is shown if one
 * is loaded before the player opens on the output.
 */
package com.alnezo.musiceditorpro.mp3joiner;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.FFmpegExecuteResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpegLoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.alnezo.musiceditorpro.AppState;
import com.alnezo.musiceditorpro.AudioPlayer;
import com.alnezo.musiceditorpro.R;

import java.io.File;

/**
 * Suppresses warnings for the deprecated framework APIs used below, such as Fragment,
 * ProgressDialog and the screen-dim wake lock.
 */
@SuppressWarnings("deprecation")
public class Mp3JoinerFragment extends Fragment {
	View rootView;

	public int bitrate = 64;
	/**
	 * Acquired in onCreateView and released in onDestroyView, so the screen stays on while this
	 * view exists.
	 */
	WakeLock wakeLock;

	/**
	 * Each cursor is closed inside onActivityResult right after its path has been read.
	 */
	Cursor cursor1, cursor2;
	ImageView close1Button, close2Button;
	RelativeLayout joinButton;
	public FFmpeg ffmpeg;
	private InterstitialAd interstitialAd;
	private AdView bannerAdView;
	/**
	 * Reassigned on every join click, and read later by onSuccess and openPlayer, so those
	 * callbacks see the most recent click's path.
	 */
	private String outputPath;
	/**
	 * These views are static, so each onCreateView overwrites them, and they are shared by every
	 * instance of this fragment.
	 */
	static LinearLayout select1Button, select2Button;
	static LinearLayout audioSelect1Panel, audioSelect2Panel;
	private static TextView audioName1Label, audioName2Label;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(
				R.layout.fragment_mp3joiner, container, false);

		// Starts the binary load on every view creation; if it fails, a dialog appears whose OK
		// button finishes the activity.
		ffmpeg = FFmpeg.getInstance(getActivity());
		loadFfmpeg();
		PowerManager powerManager = (PowerManager) getActivity()
				.getSystemService(Context.POWER_SERVICE);
		wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,
				"VideoMerge");
		// Checks first, because acquiring a reference-counted lock twice would need two releases.
		if (!wakeLock.isHeld()) {
			wakeLock.acquire();
		}

		joinButton = (RelativeLayout) rootView.findViewById(R.id.btn_addmusic);
		joinButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Builds the path <external storage>/<MainFolderName>/<AudioJoiner>, and mkdirs
				// creates any missing parent folders.
				outputPath = Environment.getExternalStorageDirectory().getAbsoluteFile()
						+ "/"+ getResources().getString(R.string.MainFolderName)
						+ "/"+ getResources().getString(R.string.AudioJoiner);
				File file = new File(outputPath);
				if (!file.exists()) {
					file.mkdirs();
				}
				// For a click at currentTimeMillis 123456, the output file is JoinMP3_123456.mp3
				// in that folder, so separate joins get separate files.
				outputPath = file.getAbsolutePath() + "/JoinMP3_"
						+ System.currentTimeMillis() + ".mp3";
				
				// The concat: protocol reads the two paths back to back as one input, for example
				// concat:/m/a.mp3|/m/b.mp3, and "-c copy" writes the stream without re-encoding
				// it.
				String cmd[] = { "-i",
						("concat:" + JoinState.audio1Path + "|" + JoinState.audio2Path),
						 "-c", "copy",
						outputPath,"-map_metadata","0:1" };
				runFfmpegCommand(cmd, outputPath);

			}
		});
		
		// State 1 means a pick has returned and its name is not yet shown; onResume() reads it.
		JoinState.audio1State=0;
		// An empty path marks slot 1 as not picked, and onResume keeps the join button hidden
		// while either path is empty.
		JoinState.audio1Path="";
		audioName1Label = (TextView) rootView
				.findViewById(R.id.audio_name1);
		
		audioSelect1Panel = (LinearLayout) rootView
				.findViewById(R.id.one_audio_select);
			audioSelect1Panel.setVisibility(View.GONE);
		
		select1Button = (LinearLayout) rootView
				.findViewById(R.id.Select1Music);
			select1Button.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_PICK,
							MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
					// Request code 1 sends the picker's result to the slot-1 branch of
					// onActivityResult.
					startActivityForResult(intent, 1);
				}
			});
		
		close1Button = (ImageView) rootView
					.findViewById(R.id.imgbtn_close1);
			close1Button.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// Clears slot 1 and hides the join button, since a join now needs a new first
					// pick.
					audioSelect1Panel.setVisibility(View.GONE);
					joinButton.setVisibility(View.GONE);
					JoinState.audio1State=0;
					JoinState.audio1Path="";

				}
			});
			
			
			JoinState.audio2State=0;
			JoinState.audio2Path="";
			audioName2Label = (TextView) rootView
					.findViewById(R.id.audio_name2);
			
			audioSelect2Panel = (LinearLayout) rootView
					.findViewById(R.id.two_audio_select);
			
			select2Button = (LinearLayout) rootView
					.findViewById(R.id.Select2Music);
			
			audioSelect2Panel.setVisibility(View.GONE);
			// The join button stays hidden until both tracks are picked, and hides again when
			// either is cleared.
			joinButton.setVisibility(View.GONE);
			select2Button.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_PICK,
							MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
					// Request code 2 sends the picker's result to the slot-2 branch of
					// onActivityResult.
					startActivityForResult(intent, 2);
				}
			});
			
			close2Button = (ImageView) rootView
					.findViewById(R.id.imgbtn_close2);
			close2Button.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					audioSelect2Panel.setVisibility(View.GONE);
					joinButton.setVisibility(View.GONE);
					JoinState.audio2State=0;
					JoinState.audio2Path="";

				}
			});
			
		
		interstitialAd = new InterstitialAd(getActivity());
		interstitialAd.setAdUnitId(getString(R.string.InterstitialAd));

		// Set an AdListener.
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				// Opens the player once the ad is closed, so a shown ad comes before the player
				// rather than replacing it.
				openPlayer();
			}
		});
		requestInterstitial();
		
		bannerAdView = (AdView) rootView.findViewById(R.id.banner_AdView);
        AdRequest adRequest = new AdRequest.Builder().build();
        bannerAdView.loadAd(adRequest);
      
        // Visibility depends only on connectivity at view creation; the banner request is sent in
        // either case.
        if (isNetworkConnected()) {
        	  bannerAdView.setVisibility(View.VISIBLE);
		} else {
			 bannerAdView.setVisibility(View.GONE);
		}
        

		return rootView;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled pick or one without a URI leaves the slot as it was.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null
				&& data.getData() != null) {
			// The DATA column holds the file-system path, which is what the FFmpeg command needs
			// rather than a content URI.
			String[] fileColumn = { MediaStore.Audio.Media.DATA };

			cursor1 = getActivity().getContentResolver()
					.query(data.getData(), fileColumn, null, null, null);
			if (cursor1 == null) {
				return;
			}

			// Throws IllegalArgumentException if the provider's result has no DATA column.
			int columnIndex = cursor1.getColumnIndexOrThrow(fileColumn[0]);
			// A pick with no row or no path leaves the slot as it was.
			if (cursor1.moveToFirst() && !cursor1.isNull(columnIndex)) {
				JoinState.audio1State = 1;
				// Source and path get the same string; the path is what the join command and
				// onResume use.
				JoinState.audio1Source = cursor1.getString(columnIndex).toString();
				JoinState.audio1Path = cursor1.getString(columnIndex).toString();
			}
			cursor1.close();

		} else if (requestCode == 2 && resultCode == Activity.RESULT_OK && data != null
				&& data.getData() != null) {
			String[] fileColumn = { MediaStore.Audio.Media.DATA };

			cursor2 = getActivity().getContentResolver()
					.query(data.getData(), fileColumn, null, null, null);
			if (cursor2 == null) {
				return;
			}
			int columnIndex = cursor2.getColumnIndexOrThrow(fileColumn[0]);
			if (cursor2.moveToFirst() && !cursor2.isNull(columnIndex)) {
				// Same as slot 1; setting state to 1 lets onResume show this file's name.
				JoinState.audio2State = 1;
				JoinState.audio2Source = cursor2.getString(columnIndex).toString();
				JoinState.audio2Path = cursor2.getString(columnIndex).toString();
			}
			cursor2.close();
		}

	}

	/**
	 * Lets the screen go off again once the joiner's view is gone.
	 */
	@Override
	public void onDestroyView() {
		// Releasing a reference-counted lock that isn't held throws, so release is guarded.
		if (wakeLock.isHeld()) {
			wakeLock.release();
		}
		super.onDestroyView();
	}

	/**
	 * outputFilePath is the output file. The progress dialog cannot be cancelled and is closed only by the
	 * callbacks below.
	 */
	private void runFfmpegCommand(String[] cmd, final String outputFilePath) {
		try {
			final ProgressDialog progressDialog = new ProgressDialog(
					getActivity());
			progressDialog.setCancelable(false);
			progressDialog.show();
			// The handler's callbacks drive the dialog: onStart and onProgress update its message,
			// and onSuccess or onFinish dismiss it.
			ffmpeg.execute(cmd, new FFmpegExecuteResponseHandler() {

				@Override
				public void onFailure(String message) {
					// A failed run leaves no output behind: the partial file is deleted and its
					// MediaStore entry removed.
					Log.d("ffmpegfailure", message);
					try {
						new File(outputFilePath).delete();
						removeFromMediaStore(outputFilePath);
						Toast.makeText(getActivity(), "Error Creating Music", Toast.LENGTH_SHORT).show();
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onStart() {
					progressDialog.setMessage("Processing...");
				}

				@Override
				public void onProgress(String message) {
					Log.d("ffmpegResponse", message);
					progressDialog.setMessage("progress : " + message);
				}

				@Override
				public void onSuccess(String message) {
					progressDialog.dismiss();
					Intent scanIntent = new Intent(
							Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					// Uses the outputPath field rather than outputFilePath; they match unless
					// another join was clicked in the meantime.
					scanIntent.setData(Uri.fromFile(new File(outputPath)));
					getActivity().sendBroadcast(scanIntent);
					
					// Shows the interstitial if one is loaded; otherwise the player opens right
					// away.
					showAdThenPlayer();
				}

				@Override
				public void onFinish() {
					// This callback also closes the dialog and rescans outputFilePath.
					progressDialog.dismiss();
					scanFile(outputFilePath);
				}
			});
			// Runs as soon as execute returns, not after the command has finished.
			getActivity().getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		} catch (FFmpegCommandAlreadyRunningException e) {
		}

	}

	private void loadFfmpeg() {
		try {
			ffmpeg.loadBinary(new FFmpegLoadBinaryResponseHandler() {

				@Override
				public void onStart() {
					Log.d("ffmpeg loading started!", "");
				}

				@Override
				public void onFinish() {
					Log.d("ffmpeg loading finish! ", "");
				}

				@Override
				public void onFailure() {
					showUnsupportedDialog();
					Log.d("ffmpeg loading failed! ", "");
				}

				@Override
				public void onSuccess() {
					Log.d("ffmpeg loading success!", "");
				}
			});
		} catch (FFmpegNotSupportedException e) {
			showUnsupportedDialog();
		}
	}

	/**
	 * Finds the external audio row whose DATA equals fileName and deletes it by _ID. If no row
	 * matches, it deletes the file itself and broadcasts a rescan of that path instead.
	 */
	public void removeFromMediaStore(String fileName) {

		String[] projection = { MediaStore.Audio.Media._ID };
		// Match on the file path
		String selection = MediaStore.Audio.Media.DATA + " = ?";
		String[] selectionArgs = new String[] { fileName };
		ContentResolver contentResolver = getActivity()
				.getContentResolver();

		// Query for the ID of the media matching the file path
		android.net.Uri queryUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		Cursor cursor = contentResolver.query(queryUri, projection, selection,
				selectionArgs, null);

		// Only the first matching row is deleted.
		if (cursor.moveToFirst()) {
			try {
				// We found the ID; delete the item via the content provider
				long id = cursor.getLong(cursor
						.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
				android.net.Uri deleteUri = ContentUris
						.withAppendedId(
								MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
								id);
				// Deleting through the content URI removes the MediaStore row for this id.
				contentResolver.delete(deleteUri, null, null);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}

		} else {
			// File not found in media store DB
			try {
				// No MediaStore row exists, so the file is removed directly and the scanner is
				// told the path changed.
				new File(fileName).delete();
				scanFile(fileName);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		cursor.close();

	}

	/**
	 * Asks the media scanner to recheck one file path, so a new file gets indexed and a removed
	 * one drops out.
	 */
	public void scanFile(String path) {

		Intent scanIntent = new Intent(
				Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		scanIntent.setData(Uri.fromFile(new File(path)));
		getActivity().sendBroadcast(scanIntent);
	}

	private void showUnsupportedDialog() {
		new AlertDialog.Builder(getActivity())
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle("Device not supported")
				.setMessage("FFmpeg is not supported on your device")
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Because the dialog can't be cancelled, OK is the only way out,
								// and it closes the whole activity.
								getActivity().finish();
							}
						}).create().show();
	}
	
	private void requestInterstitial() {
		// Skips a new request while one is loading or an ad is already waiting, so each load is
		// used at most once.
		if (!interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
			AdRequest adRequest =new AdRequest.Builder().build();
			interstitialAd.loadAd(adRequest);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Any exception raised while updating the views is caught and ignored.
		try {
			 // Because of the else-if, at most one slot's label is updated per resume, and only
			 // slot 1's flag is reset here.
			 if (JoinState.audio1State == 1) {
				
				audioSelect1Panel.setVisibility(View.VISIBLE);
				 // Shows the last path segment: "/storage/Music/a.mp3" gives "a.mp3", and a path
				 // with no slash is shown whole.
				 String[] s=JoinState.audio1Path.split("/");
				 audioName1Label.setText(s[s.length-1]);
				 JoinState.audio1State=0;
				 
			}
			else if(JoinState.audio2State==1){
				
				audioSelect2Panel.setVisibility(View.VISIBLE);
				
				String[] s=JoinState.audio2Path.split("/");
				 audioName2Label.setText(s[s.length-1]);
			}
			// With slot 1 set to "/x/a.mp3" and slot 2 empty, the button stays GONE; it becomes
			// VISIBLE only when both paths are non-empty.
			joinButton.setVisibility(JoinState.audio1Path.isEmpty()
					|| JoinState.audio2Path.isEmpty() ? View.GONE : View.VISIBLE);
			
		} catch (Exception e) {

		}

	}

	private void showAdThenPlayer() {

		// The null check covers a call before onCreateView has created the ad; with no loaded ad,
		// the player opens directly.
		if (interstitialAd != null && interstitialAd.isLoaded()) {
			interstitialAd.show();
		} else {
			openPlayer();
		}

	}

	private void openPlayer() {
		// Marks this screen as the player's source before the player starts.
		AppState.playerSource=2;
		Intent i = new Intent(getActivity(), AudioPlayer.class);
		Bundle bundle = new Bundle();
		// Passes the output file under "song" and a true "isfrom" flag in the extras.
		bundle.putString("song", outputPath);
		bundle.putBoolean("isfrom", true);
		i.putExtras(bundle);
		getActivity().startActivity(i);

	}
	
	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getActivity()
		        .getSystemService(Context.CONNECTIVITY_SERVICE);
		    // True only when an active network exists and is connected or in the middle of
		    // connecting.
		    return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting();		    
		}
	
}
