/*
 * An immutable menu entry. ActionPopup reads these package-private fields directly, both when it
 * builds a row and when it reports a tap.
 */
package com.alnezo.musiceditorpro;

import android.graphics.drawable.Drawable;

/**
 * One entry of an ActionPopup: the id its listener receives, and the title and icon it shows.
 */
public class ActionItem {
	final int actionId;
	final String title;
	final Drawable icon;

	public ActionItem(int actionId, String title, Drawable icon) {
		this.actionId = actionId;
		this.title = title;
		this.icon = icon;
	}
}
