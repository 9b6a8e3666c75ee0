/*
 * Builds a popup menu one row at a time. Each addActionItem call appends the item to items and a
 * matching TextView to itemList, so a list index and a child index always name the same entry. The
 * listener is read only when a row is tapped, so it may be set before or after items are added.
 * Tapping any row closes the window, whether or not a listener is set.
 */
package com.alnezo.musiceditorpro;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A popup window under its anchor that lists the added items, each with its icon and title. A tap
 * on an item calls the listener with that item's position and action id, then closes the popup.
 */
public class ActionPopup {

	public interface ActionListener {
		void onItemClick(ActionPopup source, int pos, int actionId);
	}

	private final Context context;
	private final LinearLayout itemList;
	private final PopupWindow window;
	private final ArrayList<ActionItem> items = new ArrayList<ActionItem>();
	private ActionListener listener;

	/** orientation is LinearLayout's: 0 lays the items in a row, 1 in a column. */
	public ActionPopup(Context context, int orientation) {
		this.context = context;
		itemList = new LinearLayout(context);
		itemList.setOrientation(orientation);
		// The last argument makes the window focusable, so it takes key input such as Back while
		// it is shown.
		window = new PopupWindow(itemList, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, true);
		window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
	}

	public void addActionItem(final ActionItem item) {
		// pos is taken before the add, so the first item reports 0 and the second reports 1. That
		// matches its index in items and its child index in itemList, which is what
		// getActionItem(pos) and the listener's pos rely on.
		final int pos = items.size();
		items.add(item);
		TextView itemView = new TextView(context);
		itemView.setText(item.title);
		itemView.setTextColor(Color.BLACK);
		itemView.setCompoundDrawablesWithIntrinsicBounds(item.icon, null, null, null);
		itemView.setCompoundDrawablePadding(8);
		itemView.setPadding(16, 16, 16, 16);
		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no listener set, a tap still dismisses the popup and reports nothing.
				if (listener != null) {
					listener.onItemClick(ActionPopup.this, pos, item.actionId);
				}
				window.dismiss();
			}
		});
		itemList.addView(itemView);
	}

	public void setOnActionItemClickListener(ActionListener listener) {
		this.listener = listener;
	}

	public ActionItem getActionItem(int pos) {
		// A pos that was never added throws IndexOutOfBoundsException, as ArrayList.get does.
		return items.get(pos);
	}

	public void show(View anchor) {
		window.showAsDropDown(anchor);
	}
}
