// Stand-in for the FFmpeg library (its builds run only on Android devices): what a command reports,
// on the main thread.
package com.github.hiteshsondhi88.libffmpeg;

public interface d {

	/** The command starts. */
	void a();

	/** One line that ffmpeg printed. */
	void b(String line);

	/** ffmpeg exited 0; out is all it printed. */
	void a(String out);

	/** ffmpeg failed or could not be started; out is all it printed. */
	void c(String out);

	/** The command is over, after a(out) or c(out). */
	void b();
}
