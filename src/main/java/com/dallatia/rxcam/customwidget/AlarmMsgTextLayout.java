/*
 * Adds one ButtonFloatText child built in code. Callers set the count through
 * getButtonFloatText().getTextView(), and the badge shows whatever string they put there.
 */
package com.dallatia.rxcam.customwidget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Badge with the count of unread alarms: a red round button whose text is the count.
 */
public class AlarmMsgTextLayout extends FrameLayout {
	private final ButtonFloatText mButtonFloatText;

	public AlarmMsgTextLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mButtonFloatText = new ButtonFloatText(context);
		addView(mButtonFloatText);
	}

	public ButtonFloatText getButtonFloatText() {
		return mButtonFloatText;
	}

	/** The red round button holding the count text. */
	public static class ButtonFloatText extends FrameLayout {
		private final TextView mTextView;

		ButtonFloatText(Context context) {
			super(context);
			// The red oval is drawn in code, so the badge needs no drawable resource.
			GradientDrawable circle = new GradientDrawable();
			circle.setShape(GradientDrawable.OVAL);
			circle.setColor(Color.RED);
			setBackground(circle);
			mTextView = new TextView(context);
			mTextView.setTextColor(Color.WHITE);
			// The int form of setTextSize is in sp, so the 12 scales with the user's font size
			// setting.
			mTextView.setTextSize(12);
			mTextView.setGravity(Gravity.CENTER);
			// 24dp converted to pixels; at density 3.0 the text box is 72 x 72 px.
			int size = (int) (24 * getResources().getDisplayMetrics().density);
			addView(mTextView, new LayoutParams(size, size));
		}

		public TextView getTextView() {
			return mTextView;
		}
	}
}
