// Stand-in for the FFmpeg library (its builds run only on Android devices): what a command reports,
// on the main thread.
package com.github.hiteshsondhi88.libffmpeg;

public interface FFmpegExecuteResponseHandler {

	/** The command starts. */
	void onStart();

	/** One line that ffmpeg printed. */
	void onProgress(String line);

	/** ffmpeg exited 0; out is all it printed. */
	void onSuccess(String out);

	/** ffmpeg failed or could not be started; out is all it printed. */
	void onFailure(String out);

	/** The command is over, after onSuccess or onFailure. */
	void onFinish();
}
