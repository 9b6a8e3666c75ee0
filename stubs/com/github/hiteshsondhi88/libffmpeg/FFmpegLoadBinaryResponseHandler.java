// Stand-in for the FFmpeg library (its builds run only on Android devices): what loadBinary
// reports.
package com.github.hiteshsondhi88.libffmpeg;

public interface FFmpegLoadBinaryResponseHandler {

	/** Loading starts. */
	void onStart();

	/** Loading is over, after onSuccess() or onFailure(). */
	void onFinish();

	/** Loading failed. */
	void onFailure();

	/** ffmpeg can be run. */
	void onSuccess();
}
