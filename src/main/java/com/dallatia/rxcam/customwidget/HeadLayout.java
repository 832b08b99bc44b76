/*
 * Builds a title bar in code. The constructor places the left text, the centred title, a hidden
 * alarm badge anchored to the title's right, and a right group of icon plus text, all vertically
 * centred. setTitle then shows or hides each part by resource id. refreshAlarmIcon reads the
 * unread count from NotificationService to drive the badge.
 */
package com.dallatia.rxcam.customwidget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.service.NotificationService;

/**
 * Title bar: a left part (undo_layout), the title with the unread-alarm badge beside it, and a
 * right part (next_layout) with an optional icon. The parts are filled by setTitle.
 */
public class HeadLayout extends RelativeLayout {
	public View undo_layout;
	public View next_layout;
	private TextView mLeftText;
	private TextView mTitleText;
	private TextView mRightText;
	private ImageView mRightIcon;
	private AlarmMsgTextLayout mAlarmIcon;

	public HeadLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(getResources().getColor(R.color.mainbg));
		// 12 dp converted to pixels; for example, at density 2.0 the padding on each side is 24
		// px.
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		setPadding(pad, pad, pad, pad);

		mLeftText = newText(context, 16);
		undo_layout = mLeftText;
		addView(undo_layout, params(ALIGN_PARENT_LEFT, 0));

		mTitleText = newText(context, 20);
		// The title needs an id because the badge's RIGHT_OF rule refers to it; without one the
		// badge would have no anchor.
		mTitleText.setId(View.generateViewId());
		addView(mTitleText, params(CENTER_IN_PARENT, 0));

		mAlarmIcon = new AlarmMsgTextLayout(context, null);
		mAlarmIcon.setVisibility(GONE);
		addView(mAlarmIcon, params(RIGHT_OF, mTitleText.getId()));

		LinearLayout right = new LinearLayout(context);
		right.setGravity(Gravity.CENTER_VERTICAL);
		mRightIcon = new ImageView(context);
		right.addView(mRightIcon);
		mRightText = newText(context, 16);
		right.addView(mRightText);
		next_layout = right;
		addView(next_layout, params(ALIGN_PARENT_RIGHT, 0));
	}

	private static TextView newText(Context context, int sp) {
		TextView text = new TextView(context);
		text.setTextColor(Color.WHITE);
		text.setTextSize(sp);
		return text;
	}

	private static LayoutParams params(int verb, int anchor) {
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Parent-relative verbs such as ALIGN_PARENT_LEFT take TRUE as their subject, while
		// RIGHT_OF needs the anchor view's id. An anchor of 0 therefore selects the boolean form.
		lp.addRule(verb, anchor == 0 ? TRUE : anchor);
		lp.addRule(CENTER_VERTICAL);
		return lp;
	}

	/** Each argument is a resource id; 0 leaves that part out. The icon goes in the right part. */
	public void setTitle(int leftStrRes, int titleStrRes, int rightStrRes, int iconRes) {
		setText(mLeftText, leftStrRes);
		setText(mTitleText, titleStrRes);
		setText(mRightText, rightStrRes);
		mRightIcon.setVisibility(iconRes == 0 ? GONE : VISIBLE);
		if (iconRes != 0) {
			mRightIcon.setImageResource(iconRes);
		}
		// The right group is hidden only when both its text and its icon are absent, so an icon on
		// its own still keeps the group visible.
		next_layout.setVisibility(rightStrRes == 0 && iconRes == 0 ? GONE : VISIBLE);
	}

	private static void setText(TextView text, int strRes) {
		text.setVisibility(strRes == 0 ? GONE : VISIBLE);
		if (strRes != 0) {
			text.setText(strRes);
		}
	}

	/** Shows the badge with the count of unread alarms, or hides it when there is none. */
	public void refreshAlarmIcon() {
		int count = NotificationService.getAlarmListNotSel();
		mAlarmIcon.setVisibility(count > 0 ? VISIBLE : GONE);
		// The count text is written even when the badge is hidden, so it is already current when
		// the badge next appears.
		mAlarmIcon.getButtonFloatText().getTextView().setText(String.valueOf(count));
	}
}
