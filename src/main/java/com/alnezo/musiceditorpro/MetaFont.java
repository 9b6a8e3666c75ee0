/*
 * A TextView subclass with no added behavior; the attribute-set constructor lets layouts inflate
 * it.
 */
package com.alnezo.musiceditorpro;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text view used as the send button of the enterfilename dialog.
 */
public class MetaFont extends TextView {

	public MetaFont(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
