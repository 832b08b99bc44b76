/*
 * Creates all MAX_MINIVIEW_COUNT tiles up front and returns the same object for a slot every time.
 * Because convertView is ignored, a tile's state follows its slot across pages and redraws.
 */
package com.dallatia.rxcam.customadapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dallatia.rxcam.activity.LiveActivity;
import com.dallatia.rxcam.customwidget.VideoViewerLayout;

/**
 * Owns the video tiles of the live view, one per slot 0..31. The pages take their tiles from here,
 * so a slot keeps its tile whatever the split mode.
 */
public class DragGridViewAdapter extends BaseAdapter {
	private final VideoViewerLayout[] mViews = new VideoViewerLayout[LiveActivity.MAX_MINIVIEW_COUNT];

	/** The touch listener goes to each tile's "+" button; the handler gets the PTZ arrow messages. */
	public DragGridViewAdapter(Context context, View.OnTouchListener plusTouchListener, Handler handler) {
		for (int i = 0; i < LiveActivity.MAX_MINIVIEW_COUNT; i++) {
			mViews[i] = new VideoViewerLayout(context, plusTouchListener, handler);
		}
	}

	@Override
	public int getCount() {
		return LiveActivity.MAX_MINIVIEW_COUNT;
	}

	@Override
	public Object getItem(int slot) {
		return mViews[slot];
	}

	@Override
	public long getItemId(int slot) {
		return slot;
	}

	@Override
	public View getView(int slot, View convertView, ViewGroup parent) {
		// convertView is ignored because recycling would hand one slot's tile to another slot.
		// slot must be within 0 to MAX_MINIVIEW_COUNT - 1, or the array access throws.
		return mViews[slot];
	}
}
