/*
 * Adds no behavior to EditText. The two-argument constructor is the one layout inflation calls for
 * views declared in XML.
 */
package com.alnezo.musiceditorpro;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The file-name field of the enterfilename dialog.
 */
public class CustomEditText extends EditText {

	public CustomEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
