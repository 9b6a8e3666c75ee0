/*
 * Holds one media-store audio entry: display name, file path, preformatted duration and size
 * strings, content uri and album id. The adapter reads its public fields directly and uses the
 * getters for display.
 */
package com.alnezo.musiceditorpro.mp3joiner;

import android.net.Uri;

public class Song {
	public Long albumId;
	public String name;
	public String path;
	public String duration;
	public String size;
	public Uri uri;

	public Song(String name, String path, String duration,
			String size, Uri uri, Long albumId) {
		this.name = name;
		this.path = path;
		this.duration = duration;
		this.size = size;
		this.uri = uri;
		this.albumId = albumId;
	}

	public String getName() {
		return name;
	}

	public String getDuration() {
		return duration;
	}

	public String getSize() {
		return size;

	}

	public Long getAlbumId() {
		return albumId;

	}
	

}
