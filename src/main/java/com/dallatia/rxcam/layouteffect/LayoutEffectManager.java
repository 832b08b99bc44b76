/*
 * Gives a tool bar item a short pressed state and asks the screen's handler to undo it later. init
 * must run first, since the handler it stores is used on every press.
 */
package com.dallatia.rxcam.layouteffect;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Press effect of the tool bar items: a pressed item (a LinearLayout whose first child is its icon)
 * shows the pressed colour, hides its icon and takes no clicks for a moment. Message 10004 (arg1 0,
 * obj the item) then lets the screen's handler restore it. Other views are left as they are.
 */
public class LayoutEffectManager {
	private static final long RESTORE_DELAY = 300;
	private static final int COLOR_PRESSED = 0xFF455A64;

	private Handler mHandler;

	public void init(Handler handler, Activity activity) {
		mHandler = handler;
	}

	public void delayTimeAndHideIcon(View view) {
		if (!(view instanceof LinearLayout) || !(((LinearLayout) view).getChildAt(0) instanceof ImageView)) {
			return;
		}
		// Disabling clicks blocks a second press until the 10004 message is handled.
		view.setClickable(false);
		view.setBackgroundColor(COLOR_PRESSED);
		((LinearLayout) view).getChildAt(0).setVisibility(View.INVISIBLE);
		// Posted 300 ms later, with the view as obj so the handler knows which item to restore.
		mHandler.sendMessageDelayed(mHandler.obtainMessage(10004, 0, 0, view), RESTORE_DELAY);
	}
}
