/*
 * Hands the formats list and Android's simple_spinner_item row layout straight to ArrayAdapter,
 * which shows each string as one spinner row.
 */
package com.alnezo.musiceditorpro.mp3converter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * The format spinner's names. textViewResourceId 0 takes the whole row view as the text view.
 */
public class FormatAdapter extends ArrayAdapter<String> {

	public FormatAdapter(Context context, ArrayList<String> formats, int textViewResourceId) {
		// A nonzero textViewResourceId must name a TextView inside that row layout; otherwise
		// ArrayAdapter throws when it draws a row.
		super(context, android.R.layout.simple_spinner_item, textViewResourceId, formats);
	}
}
