/*
 * Makes every page change run for DURATION milliseconds. The interpolator passed to the
 * constructor still shapes the motion.
 */
package com.dallatia.rxcam.customwidget;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * Scroller for the live pager: every page change takes the same time, however far it goes.
 */
public class FixedScroller extends Scroller {
	private static final int DURATION = 400;

	public FixedScroller(Context context, Interpolator interpolator) {
		super(context, interpolator);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		// The requested duration is dropped, so a one-page swipe and a jump across several pages
		// both take 400 ms.
		super.startScroll(startX, startY, dx, dy, DURATION);
	}
}
