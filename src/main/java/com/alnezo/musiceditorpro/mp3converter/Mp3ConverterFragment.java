/*
 * Lets the user pick one audio file from the media store, give a name and choose one of four
 * extensions, then copies the file's bytes unchanged into a folder on external storage and opens
 * the copy in AudioPlayer. The pick returns to onActivityResult(), which stores the path in
 * ConverterState and sets pickState to 1. onResume() then shows the hidden controls and the file
 * name. The add-music button opens a name dialog that checks free space and starts ConvertTask.
 * After the copy, onPostExecute() shows a loaded interstitial, whose close opens the player, or
 * opens the player at once.
 */
package com.alnezo.musiceditorpro.mp3converter;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.alnezo.musiceditorpro.AppState;
import com.alnezo.musiceditorpro.AudioPlayer;
import com.alnezo.musiceditorpro.CustomEditText;
import com.alnezo.musiceditorpro.MetaFont;
import com.alnezo.musiceditorpro.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class Mp3ConverterFragment extends android.app.Fragment {
    private AdView bannerAdView;
    private InterstitialAd interstitialAd;
    RelativeLayout addMusicButton;
    ImageView closeButton;
    /**
     * These views are static, so they point at the views of the most recently created instance,
     * and onResume() and the close button of any instance act on those.
     */
    static LinearLayout pickAudioLayout;
    static LinearLayout oneAudioLayout;
    static LinearLayout formatLayout;
    private static TextView audioNameView;
    ArrayList<String> formatList;
    Spinner formatSpinner;
    FormatAdapter formatAdapter;
    /**
     * Built in doInBackground() from the external storage root and two string resources.
     */
    private String outputDirPath;
    /**
     * Set by ConvertTask to the output file for the chosen extension and read by openPlayer(); it
     * stays null until a task has picked a branch.
     */
    File outputFile;
    public int bitrate = 64;
    View rootView;
    Cursor cursor;
    long fileSizeKb;
    Dialog dialog;
    /**
     * The name typed in the dialog, used as the output's base name, with the extension added by
     * ConvertTask.
     */
    String fileName;

    /**
     * Returns early when either isLoaded() or isLoading() on the ad reports true, so a new request
     * is only made when both are false.
     */
    private void loadInterstitial() {
        if (interstitialAd.isLoading() || interstitialAd.isLoaded()) {
            return;
        }
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * When the ad is non-null and isLoaded() is true, show() is called and openPlayer runs later
     * from the listener's onAdClosed() callback set in the view setup. Otherwise the player opens
     * at once.
     */
    private void showInterstitialOrConvert() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            openPlayer();
        }
    }

    /**
     * Reads outputFile, so it must run only after ConvertTask has set it. It is reached either
     * directly from showInterstitialOrConvert() or from the ad's onAdClosed().
     */
    private void openPlayer() {
        // AppState.mode is set before the launch so AudioPlayer can read it when it starts.
        AppState.mode = 4;
        Intent playIntent = new Intent(getActivity(), AudioPlayer.class);
        Bundle bundle = new Bundle();
        bundle.putString("song", outputFile.getAbsolutePath());
        bundle.putBoolean("isfrom", true);
        playIntent.putExtras(bundle);
        startActivity(playIntent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        rootView = inflater.inflate(
                R.layout.fragment_mp3converter, container, false);
        addMusicButton = (RelativeLayout) this.rootView.findViewById(R.id.btn_addmusic);
        addMusicButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A new dialog is made on each click and kept in the field, so the inner listeners
                // dismiss the one currently shown.
                dialog = new Dialog(getActivity());
                dialog.setCanceledOnTouchOutside(false);
                // requestWindowFeature() has to come before setContentView(), or Android throws.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.enterfilename);
                dialog.show();

                ImageView closePopup = (ImageView) dialog
                        .findViewById(R.id.closePopup);
                closePopup.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                final TextView popupTitle = (TextView) dialog
                        .findViewById(R.id.Name);
                popupTitle.setText("Audio Converter");
                final CustomEditText messageInput = (CustomEditText) dialog
                        .findViewById(R.id.message);
                MetaFont sendBtn = (MetaFont) dialog.findViewById(R.id.sendBtn);
                sendBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The text is taken as typed. Only a fully empty string is rejected below.
                        fileName = messageInput.getText().toString();

                        if (fileName.isEmpty()) {
                            Toast.makeText(getActivity(), "Please Enter File Name",
                                    Toast.LENGTH_LONG).show();
                        } else {
                            StatFs statFs = new StatFs(Environment
                                    .getExternalStorageDirectory().getPath());
                            long availableBlocks = statFs.getAvailableBlocks();
                            long blockSize = statFs.getBlockSize();
                            // Free space is blocks times block size, e.g. 1,000 available blocks
                            // of 4,096 bytes give 4,096,000 bytes.
                            long bytesAvailable = availableBlocks * blockSize;

                            // The add-music button is only visible after a pick has been shown, so
                            // selectedPath here holds the picked file's path.
                            File filetoconvert = new File(ConverterState.selectedPath);
                            fileSizeKb = 0;
                            // Integer division drops the remainder, e.g. a 2,500-byte file gives
                            // 2.
                            fileSizeKb = filetoconvert.length() / 1024;

                            // Both sides are compared in bytes.
                            if (bytesAvailable >= filetoconvert.length()) {
                                dialog.dismiss();
                                // The dialog is closed before the task starts. The task reads
                                // fileName and selectedPath later, on its worker thread.
                                new ConvertTask().execute();
                            } else {
                                Toast.makeText(getActivity(), "Out of Memory!......",
                                        Toast.LENGTH_SHORT).show();
                                dialog.dismiss();
                            }
                        }
                    }
                });
            }
        });
        // Start with nothing picked. The controls below stay hidden until a pick is shown by onResume().
        ConverterState.pickState = 0;
        ConverterState.selectedPath = "";
        audioNameView = (TextView) this.rootView.findViewById(R.id.audio_name1);
        oneAudioLayout = (LinearLayout) this.rootView.findViewById(R.id.one_audio_select);
        formatLayout = (LinearLayout) this.rootView.findViewById(R.id.select_formate);
        oneAudioLayout.setVisibility(View.GONE);
        formatLayout.setVisibility(View.GONE);
        addMusicButton.setVisibility(View.GONE);
        pickAudioLayout = (LinearLayout) this.rootView.findViewById(R.id.Select1Music);
        pickAudioLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Request code 1 is the value onActivityResult() checks for.
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, 1);
            }
        });
        closeButton = (ImageView) this.rootView.findViewById(R.id.imgbtn_close1);
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                oneAudioLayout.setVisibility(View.GONE);
                formatLayout.setVisibility(View.GONE);
                addMusicButton.setVisibility(View.GONE);
                // Closing clears the pick so that the next onResume() does not show it again.
                ConverterState.pickState = 0;
                ConverterState.selectedPath = "";
            }
        });
        // The list order fixes the extension that ConvertTask writes: position 0 is mp3, 1 wav, 2
        // m4a, 3 aac. Reordering this list without changing the task breaks that mapping.
        formatList = new ArrayList<String>();
        formatList.add("mp3");
        formatList.add("wav");
        formatList.add("m4a");
        formatList.add("aac");
        formatSpinner = (Spinner) rootView.findViewById(R.id.sp_convert);
        formatAdapter = new FormatAdapter(getActivity(), formatList, 0);
        formatSpinner.setAdapter(formatAdapter);
        formatSpinner.setSelection(0);
        interstitialAd = new InterstitialAd(getActivity());
        interstitialAd.setAdUnitId(getString(R.string.InterstitialAd));
        // Closing the ad is what opens the player when an ad was shown, so the player waits until
        // the user dismisses it.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                openPlayer();
            }
        });
        // Loading starts here so that an ad may already be loaded when the copy finishes.
        loadInterstitial();
        bannerAdView = (AdView) this.rootView.findViewById(R.id.banner_AdView);
        AdRequest adRequest = new AdRequest.Builder().build();
        // The banner is requested whatever the connection. Its visibility is decided once, from
        // the network state at view creation.
        bannerAdView.loadAd(adRequest);
        if (isNetworkAvailable()) {
            bannerAdView.setVisibility(View.VISIBLE);
        } else {
            bannerAdView.setVisibility(View.GONE);
        }
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code, a cancelled pick or a result without a URI is ignored.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            String[] projection = {MediaStore.Audio.Media.DATA};
            Uri audioUri = data.getData();
            // Only the DATA column, the file-system path, is requested. A null cursor ends the
            // handling with no state change.
            cursor = getActivity().getContentResolver().query(audioUri, projection, null, null, null);
            if (cursor == null) {
                return;
            }
            // This throws IllegalArgumentException if the provider's cursor lacks the DATA column.
            int columnIndex = cursor
                    .getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
            // Only the first row's DATA path is read. pickedPath and selectedPath both get that
            // same value.
            // A pick with no row or no path leaves the previous state as it is.
            if (cursor.moveToFirst() && !cursor.isNull(columnIndex)) {
                // pickState 1 tells onResume() to show the picked file.
                ConverterState.pickState = 1;
                ConverterState.pickedPath = cursor.getString(columnIndex).toString();
                ConverterState.selectedPath = cursor.getString(columnIndex).toString();
            }
            // The cursor is closed whether or not a path was read.
            cursor.close();
        }
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // True only when an active network exists and it is connected or connecting. With no
        // active network the first check stops before isConnectedOrConnecting() is called.
        return connectivityManager.getActiveNetworkInfo() != null
                && connectivityManager.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Any exception here is swallowed, leaving the views as they were.
        try {
            // onResume() runs when the pick activity returns, after onActivityResult(), so the
            // pick is shown at that point.
            if (ConverterState.pickState == 1) {
                oneAudioLayout.setVisibility(View.VISIBLE);
                formatLayout.setVisibility(View.VISIBLE);
                addMusicButton.setVisibility(View.VISIBLE);
                // The display name is the text after the last "/", e.g.
                // "/storage/emulated/0/Music/song.mp3" shows "song.mp3". A path with no "/" is
                // shown whole.
                String[] s = ConverterState.selectedPath.split("/");
                audioNameView.setText(s[s.length - 1]);
                // Resetting the flag keeps later resumes from re-running this block, while
                // selectedPath keeps the pick for the copy.
                ConverterState.pickState = 0;
            }
        } catch (Exception e) {
        }
    }

    /**
     * onPreExecute() and onPostExecute() run on the UI thread, and doInBackground() on a worker
     * thread. copied carries the result from the worker step to onPostExecute().
     */
    private class ConvertTask extends AsyncTask<Void, Void, Void> {
        private ProgressDialog progressDialog;
        // Set once the copy has written the whole file.
        private boolean copied;

        @Override
        protected void onPreExecute() {
            // The progress dialog stays up until onPostExecute() dismisses it, covering the
            // 10-second wait and the copy.
            progressDialog = ProgressDialog.show(getActivity(),
                    "Total Audio Converter", "Please wait...",
                    true);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The task waits 10,000 ms before any file work. An interruption lands in the
                // outer catch, skipping the copy, so copied stays false.
                Thread.sleep(10000);
                outputDirPath = Environment.getExternalStorageDirectory()
                        .getAbsoluteFile()
                        + "/"
                        + getResources().getString(R.string.MainFolderName)
                        + "/"
                        + getResources().getString(R.string.AudioConverter);

                File outDir = new File(outputDirPath);
                // mkdirs() also creates missing parent folders. Its result is not checked, so a
                // failure shows up as an exception when the output is opened.
                if (!outDir.exists()) {
                    outDir.mkdirs();
                }

                // Each branch copies the source bytes unchanged. Only the extension in the output
                // name differs. A position outside 0–3 runs no branch and leaves outputFile as it
                // was.
                if (formatSpinner.getSelectedItemPosition() == 0) {
                    try {
                        File inputFile = new File(ConverterState.selectedPath);

                        // E.g. fileName "track" at position 0 gives "<outputDirPath>/track.mp3".
                        // FileOutputStream replaces an existing file of that name.
                        outputFile = new File(outputDirPath +
                                "/" + fileName + ".mp3");

                        InputStream in = new FileInputStream(inputFile);
                        OutputStream out = new FileOutputStream(outputFile);

                        // Transfer bytes from in to out
                        byte[] buf = new byte[1024];
                        int len;
                        // read() returns -1 at the end, which stops the loop. A 2,500-byte file is
                        // written as 1,024, 1,024 and 452 bytes.
                        while ((len = in.read(buf)) > 0) {
                            out.write(buf, 0, len);
                        }
                        in.close();
                        out.close();
                        // Only reached after both streams close, so any exception above leaves
                        // copied false and onPostExecute() shows the error toast.
                        copied = true;

                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    } catch (NoSuchMethodError e) {
                        e.printStackTrace();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (formatSpinner.getSelectedItemPosition() == 1) {
                    try {
                        File inputFile = new File(ConverterState.selectedPath);

                        // Same copy as the mp3 branch, written with a .wav extension.
                        outputFile = new File(outputDirPath +
                                "/" + fileName + ".wav");

                        InputStream in = new FileInputStream(inputFile);
                        OutputStream out = new FileOutputStream(outputFile);

                        // Transfer bytes from in to out
                        byte[] buf = new byte[1024];
                        int len;
                        while ((len = in.read(buf)) > 0) {
                            out.write(buf, 0, len);
                        }
                        in.close();
                        out.close();
                        copied = true;

                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    } catch (NoSuchMethodError e) {
                        e.printStackTrace();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (formatSpinner.getSelectedItemPosition() == 2) {
                    try {
                        File inputFile = new File(ConverterState.selectedPath);

                        // Same copy, written with a .m4a extension.
                        outputFile = new File(outputDirPath +
                                "/" + fileName + ".m4a");

                        InputStream in = new FileInputStream(inputFile);
                        OutputStream out = new FileOutputStream(outputFile);

                        // Transfer bytes from in to out
                        byte[] buf = new byte[1024];
                        int len;
                        while ((len = in.read(buf)) > 0) {
                            out.write(buf, 0, len);
                        }
                        in.close();
                        out.close();
                        copied = true;

                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    } catch (NoSuchMethodError e) {
                        e.printStackTrace();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (formatSpinner.getSelectedItemPosition() == 3) {
                    try {
                        File inputFile = new File(ConverterState.selectedPath);

                        // Same copy, written with a .aac extension.
                        outputFile = new File(outputDirPath +
                                "/" + fileName + ".aac");

                        InputStream in = new FileInputStream(inputFile);
                        OutputStream out = new FileOutputStream(outputFile);

                        // Transfer bytes from in to out
                        byte[] buf = new byte[1024];
                        int len;
                        while ((len = in.read(buf)) > 0) {
                            out.write(buf, 0, len);
                        }
                        in.close();
                        out.close();
                        copied = true;

                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    } catch (NoSuchMethodError e) {
                        e.printStackTrace();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // send broadcast after convert
                Intent intent = new Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                // This runs even when a branch's copy failed, because those catches do not
                // rethrow. With outputFile still null, Uri.fromFile() throws, and the exception is
                // caught below.
                intent.setData(Uri.fromFile(outputFile));
                // The scan request makes the media store index the new file so it shows in media
                // queries.
                getActivity().sendBroadcast(intent);

            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // The ad or the player comes next only when the copy is whole.
            progressDialog.dismiss();

            // copied is false when the copy threw or no branch matched, and the user then gets a
            // toast instead of the player.
            if (copied) {
                showInterstitialOrConvert();
            } else {
                Toast.makeText(getActivity(), "Error Converting Music", Toast.LENGTH_SHORT).show();
            }

            super.onPostExecute(result);
        }
    }
}
