/*
 * An implementation is bound once through setViewPager and rebuilt through notifyDataSetChanged;
 * as a page-change listener itself, it gets the pager's scroll and selection calls directly.
 */
package com.dallatia.rxcam.viewpage;

import android.support.v4.view.ViewPager;

/**
 * A page indicator bound to a ViewPager. It listens to the pager itself and passes the pager's
 * events on to the listener given by setOnPageChangeListener.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {

	void setViewPager(ViewPager view);

	void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

	/** Rebuilds the indicator after the pager's page count changed. */
	void notifyDataSetChanged();
}
