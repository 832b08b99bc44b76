/*
 * Passes a button's press and release to a listener while ImageButton still handles the touch as
 * usual.
 */
package com.dallatia.rxcam.customwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageButton;
import android.widget.ImageView;

/**
 * Image button that reports press (start true) and release (start false) to its listener, so a
 * command can run for as long as the button is held.
 */
public class RepeatingImageButton extends ImageButton {

	public interface RepeatListener {
		void onRepeat(ImageView button, boolean start);
	}

	private RepeatListener mListener;

	public RepeatingImageButton(Context context) {
		super(context);
	}

	public RepeatingImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setRepeatListener(RepeatListener listener) {
		mListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mListener != null) {
			int action = event.getActionMasked();
			if (action == MotionEvent.ACTION_DOWN) {
				mListener.onRepeat(this, true);
			} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				mListener.onRepeat(this, false);
			}
		}
		// The base handling always runs, so pressed state and click listeners behave as usual.
		return super.onTouchEvent(event);
	}
}
