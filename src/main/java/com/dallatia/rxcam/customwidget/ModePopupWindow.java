/*
 * Builds a vertical popup with one item per split mode. Tapping an item closes the popup and sends
 * message 101 to the given handler, with that mode's tile count in arg1. showWindow measures the
 * content first so the popup can open upward from the anchor.
 */
package com.dallatia.rxcam.customwidget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dallatia.rxcam.R;

/**
 * Menu of the split modes; a choice closes it and posts 101 with the number of views in arg1.
 */
public class ModePopupWindow extends PopupWindow {
	/**
	 * Tile counts offered. Each must be a count MultiViewLayout can lay out: 4, 9 and 16 as even
	 * grids, 6 and 8 with a large first tile.
	 */
	private static final int[] MODES = { 4, 6, 8, 9, 16 };

	public ModePopupWindow(Context context, final Handler handler) {
		super(context);
		LinearLayout list = new LinearLayout(context);
		list.setOrientation(LinearLayout.VERTICAL);
		list.setBackgroundResource(R.color.mainbg);
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		for (final int mode : MODES) {
			TextView item = new TextView(context);
			item.setText(context.getString(R.string.split_mode_views, mode));
			item.setTextColor(Color.WHITE);
			item.setPadding(pad, pad, pad, pad);
			item.setBackgroundResource(R.drawable.imagebutton);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					handler.obtainMessage(101, mode, 0).sendToTarget();
				}
			});
			list.addView(item);
		}
		setContentView(list);
		setWidth(LayoutParams.WRAP_CONTENT);
		setHeight(LayoutParams.WRAP_CONTENT);
	}

	/** Shows the menu just above the anchor, moved xoff pixels to the side. */
	public void showWindow(View anchor, int xoff) {
		View content = getContentView();
		content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		// A drop-down opens below the anchor, so the y offset lifts it by the anchor's height plus
		// the menu's measured height. For example, a 48 px anchor and a 300 px menu give -348,
		// which puts the menu's bottom at the anchor's top.
		showAsDropDown(anchor, xoff, -(anchor.getHeight() + content.getMeasuredHeight()));
	}
}
