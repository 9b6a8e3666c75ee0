// Stand-in for the FFmpeg library (its builds run only on Android devices): thrown by loadBinary
// where no ffmpeg can be run.
package com.github.hiteshsondhi88.libffmpeg.exceptions;

public class FFmpegNotSupportedException extends Exception {

	public FFmpegNotSupportedException(String message) {
		super(message);
	}
}
