/*
 * Decides on each touch whether ViewPager may page. isPagingOff combines the setNoScroll flag with
 * the current page's isScaledToFull, and both intercept and touch handling return false while it
 * holds.
 */
package com.dallatia.rxcam.customwidget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

import java.util.List;

/**
 * Pager of the live pages. Touch paging is off while setNoScroll(true) holds, and while the
 * current page shows a tile full screen (that page then moves between its tiles itself).
 */
public class VideoViewPager extends ViewPager {
	private boolean mNoScroll;
	private List<MultiViewLayout> mPageViews;

	public VideoViewPager(Context context) {
		super(context);
	}

	public void setNoScroll(boolean noScroll) {
		mNoScroll = noScroll;
	}

	public void initVideoPageView(List<MultiViewLayout> pageViews) {
		mPageViews = pageViews;
	}

	private boolean isPagingOff() {
		// initVideoPageView must supply a list indexed like the pager's items before any touch
		// arrives, because the current item is looked up in it.
		return mNoScroll || mPageViews.get(getCurrentItem()).isScaledToFull;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return !isPagingOff() && super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return !isPagingOff() && super.onTouchEvent(event);
	}
}
