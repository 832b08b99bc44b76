/*
 * Supplies the page count and a drawable resource id for each page index.
 */
package com.dallatia.rxcam.viewpage;

/**
 * A pager adapter that gives an icon for each page.
 */
public interface IconPagerAdapter {

	int getIconResId(int index);

	int getCount();
}
