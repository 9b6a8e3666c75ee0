// Stand-in for the FFmpeg library (its builds run only on Android devices): thrown by loadBinary
// where no ffmpeg can be run.
package com.github.hiteshsondhi88.libffmpeg.a;

public class b extends Exception {

	public b(String message) {
		super(message);
	}
}
