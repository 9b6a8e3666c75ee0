// Stand-in for the FFmpeg library (its builds run only on Android devices): what loadBinary
// reports.
package com.github.hiteshsondhi88.libffmpeg;

public interface k {

	/** Loading starts. */
	void a();

	/** Loading is over, after d() or c(). */
	void b();

	/** Loading failed. */
	void c();

	/** ffmpeg can be run. */
	void d();
}
