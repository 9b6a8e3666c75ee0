// Stand-in for the FFmpeg library, whose ffmpeg builds run only on Android devices: it hands each
// command to the host's own ffmpeg (Debian's package) on a thread of its own, and reports back on
// the main thread.
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpeg {

	private static final FFmpeg instance = new FFmpeg();
	private boolean running;

	public static FFmpeg getInstance(Context context) {
		return instance;
	}

	/** Finds ffmpeg on the PATH; throws FFmpegNotSupportedException where there is none to run. */
	public void loadBinary(FFmpegLoadBinaryResponseHandler handler)
			throws FFmpegNotSupportedException {
		// The stub calls onStart, onSuccess and onFinish at once on the caller's thread, and it
		// throws when ffmpeg is missing. The library instead loads its bundled binary in a
		// background task, reports afterwards, and calls onFailure when loading fails.
		for (String dir : System.getenv("PATH").split(File.pathSeparator)) {
			if (new File(dir, "ffmpeg").canExecute()) {
				handler.onStart();
				handler.onSuccess();
				handler.onFinish();
				return;
			}
		}
		throw new FFmpegNotSupportedException("no ffmpeg on the PATH");
	}

	/**
	 * Runs ffmpeg with cmd as its arguments; throws FFmpegCommandAlreadyRunningException while an
	 * earlier command still runs.
	 */
	public synchronized void execute(String[] cmd, final FFmpegExecuteResponseHandler handler)
			throws FFmpegCommandAlreadyRunningException {
		if (running) {
			throw new FFmpegCommandAlreadyRunningException("an FFmpeg command is already running");
		}
		running = true;
		handler.onStart();
		final List<String> command = new ArrayList<String>();
		command.add("ffmpeg");
		command.addAll(Arrays.asList(cmd));
		final Handler mainThread = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final StringBuilder out = new StringBuilder();
				int exitCode;
				try {
					Process process = new ProcessBuilder(command).redirectErrorStream(true)
							.redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null")))
							.start();
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(process.getInputStream()));
					String line;
					while ((line = reader.readLine()) != null) {
						out.append(line).append('\n');
						final String progress = line;
						mainThread.post(new Runnable() {
							@Override
							public void run() {
								handler.onProgress(progress);
							}
						});
					}
					exitCode = process.waitFor();
				} catch (IOException | InterruptedException e) {
					out.append(e);
					exitCode = -1;
				}
				final boolean success = exitCode == 0;
				mainThread.post(new Runnable() {
					@Override
					public void run() {
						synchronized (FFmpeg.this) {
							running = false;
						}
						if (success) {
							handler.onSuccess(out.toString());
						} else {
							handler.onFailure(out.toString());
						}
						handler.onFinish();
					}
				});
			}
		}).start();
	}
}
