/*
 * Stateless placeholder type; MusicAdapter.getItemAt declares it as its return type.
 */
package com.alnezo.musiceditorpro.mp3joiner;

public class EmptyItem {

	public EmptyItem() {

	}

}
