/*
 * A centred strip of icons mirroring a ViewPager: setViewPager takes over the pager's page-change
 * listener and builds one ImageView per page from the adapter, and from then on onPageSelected
 * moves the highlight. Scroll and state events pass straight through to the listener given by
 * setOnPageChangeListener, which is how other code still hears the pager.
 */
package com.dallatia.rxcam.viewpage;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A row of one icon per page; the current page's icon is selected and shown fully opaque.
 */
public class IconPageIndicator extends LinearLayout implements PageIndicator {
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;

	public IconPageIndicator(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
	}

	@Override
	public void setViewPager(ViewPager view) {
		mViewPager = view;
		view.setOnPageChangeListener(this);
		notifyDataSetChanged();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		removeAllViews();
		// setViewPager must have run first, and the pager's adapter must implement
		// IconPagerAdapter for this cast to work.
		IconPagerAdapter adapter = (IconPagerAdapter) mViewPager.getAdapter();
		// Four density-independent pixels: at density 2.0 each side gets 8 px of padding.
		int pad = (int) (4 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < adapter.getCount(); i++) {
			ImageView icon = new ImageView(getContext());
			icon.setImageResource(adapter.getIconResId(i));
			icon.setPadding(pad, pad, pad, pad);
			addView(icon);
		}
		// The rebuilt icons all start unselected, so the pager's current page is marked again.
		setCurrentItem(mViewPager.getCurrentItem());
	}

	private void setCurrentItem(int item) {
		for (int i = 0; i < getChildCount(); i++) {
			View icon = getChildAt(i);
			icon.setSelected(i == item);
			// An item outside 0..count-1 leaves every icon dimmed to 0.3.
			icon.setAlpha(i == item ? 1f : 0.3f);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		setCurrentItem(position);
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}
}
