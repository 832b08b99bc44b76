/*
 * Lays out one page of video tiles taken from a shared adapter and turns touches on them into
 * actions. resizeDragItem pulls the page's tiles from the adapter starting at mCurrPageIndex, and
 * onMeasure and onLayout place them through tileRect. onTouchEvent turns still touches into taps
 * and horizontal drags into full-screen swipes. Taps reach the listener as absolute slots, while
 * full-screen changes go to the handler. So setAdapter, setOnDragMultiViewListener and setmHandler
 * must all run before the page receives touches.
 */
package com.dallatia.rxcam.customwidget;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.dallatia.rxcam.customadapter.DragGridViewAdapter;
import com.dallatia.rxcam.viewdata.PlayVideoData;

import java.util.ArrayList;

/**
 * One page of the live pager: the showViews tiles from slot pageIndex * showViews on. A tap
 * selects a tile; a double tap shows it full screen (119) and back (120). In full screen a
 * horizontal swipe moves to the next or previous tile (150), and past the page's last or first
 * tile to the next or previous page.
 */
public class MultiViewLayout extends ViewGroup {

	public interface OnDragMultiViewListener {
		void itemPositionClick(int position);

		void itemsCountChange(int count);
	}

	public boolean isClickPlusImageBtn;
	/**
	 * Public and read by VideoViewPager to switch paging off while a tile fills the page. Change
	 * it through the resize methods so a new layout is requested.
	 */
	public boolean isScaledToFull;
	/**
	 * Set when full screen leaves this page for another: 0 towards the previous page, 2 towards the
	 * next one. LiveActivity sets 1 on the page it arrives at.
	 */
	public int mNextView = 1;

	private final int mPageIndex;
	private int mShowViews;
	private int mCurrPageIndex;
	// the page-relative tile shown in full screen
	private int mFullView;
	private final ArrayList<PlayVideoData> mPlayVideoDataList;
	private DragGridViewAdapter mAdapter;
	private OnDragMultiViewListener mListener;
	private Handler mHandler;
	private boolean mScrolling;
	private final int mTouchSlop;
	private float mDownX;
	private float mDownY;
	private int mLastTapView = -1;
	private long mLastTapTime;
	private final Rect mRect = new Rect();

	public MultiViewLayout(Context context, int pageIndex, int showViews, ArrayList<PlayVideoData> playVideoDataList) {
		super(context);
		mPageIndex = pageIndex;
		mShowViews = showViews;
		// First slot = page × tiles per page; for example, page 2 in 4-view mode starts at slot 8.
		mCurrPageIndex = pageIndex * showViews;
		mPlayVideoDataList = playVideoDataList;
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setAdapter(DragGridViewAdapter adapter) {
		mAdapter = adapter;
		// Builds the tiles at once, so the adapter must already cover slots mCurrPageIndex to
		// mCurrPageIndex + mShowViews - 1.
		resizeDragItem(mShowViews);
	}

	public void setOnDragMultiViewListener(OnDragMultiViewListener listener) {
		mListener = listener;
	}

	public void setmHandler(Handler handler) {
		mHandler = handler;
	}

	/** The first slot of this page. */
	public int getCurrPageIndex() {
		return mCurrPageIndex;
	}

	public boolean isScaledToFull() {
		return isScaledToFull;
	}

	public VideoViewerLayout obtainView(int slot) {
		return (VideoViewerLayout) mAdapter.getItem(slot);
	}

	/** Whether the page-relative tile plays a channel. */
	public boolean isUseVideoView(int focusView) {
		// focusView is page-relative; adding mCurrPageIndex gives its index in the shared play
		// list.
		return mPlayVideoDataList.get(mCurrPageIndex + focusView).isUsed();
	}

	/** While the pager scrolls, touches on the page are no taps. */
	public void setViewPageScrolling(boolean scrolling) {
		mScrolling = scrolling;
	}

	/** Takes this page's tiles for a split mode of viewsPerPage tiles. */
	public void resizeDragItem(int viewsPerPage) {
		mShowViews = viewsPerPage;
		mCurrPageIndex = mPageIndex * viewsPerPage;
		// Reset to 0 so the full-screen tile stays within the new, possibly smaller, tile count.
		mFullView = 0;
		removeAllViews();
		for (int i = 0; i < viewsPerPage; i++) {
			addView(obtainView(mCurrPageIndex + i));
		}
	}

	/** Shows the full-screen tile alone; notify posts 119 with its slot. */
	public void resizeDragItemByFullScreen(boolean notify) {
		isScaledToFull = true;
		requestLayout();
		if (notify) {
			// arg1 is the absolute slot of the full-screen tile, not its index on the page.
			mHandler.obtainMessage(119, mCurrPageIndex + mFullView, 0).sendToTarget();
		}
	}

	public void resizeDragItemByNormalScreen() {
		isScaledToFull = false;
		requestLayout();
	}

	/** Selects the page-relative tile. */
	public void videoViewClick(int viewIndex) {
		mListener.itemPositionClick(mCurrPageIndex + viewIndex);
	}

	/** Makes the page-relative tile the one shown in full screen. */
	public void setViewPagerCurrentItem(int viewIndex) {
		mFullView = viewIndex;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(w, h);
		for (int i = 0; i < getChildCount(); i++) {
			tileRect(i, w, h);
			// Each child is measured exactly to its tileRect. In full screen the other tiles get 0
			// × 0.
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(mRect.width(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(mRect.height(), MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			tileRect(i, r - l, b - t);
			getChildAt(i).layout(mRect.left, mRect.top, mRect.right, mRect.bottom);
		}
	}

	// 4, 9 and 16 tiles are even grids; with 6 and 8 the first tile takes 2x2 of 3x3 or 3x3 of 4x4
	// cells and the others fill the rest. In full screen only the full tile has room.
	private void tileRect(int index, int w, int h) {
		if (isScaledToFull) {
			if (index == mFullView) {
				mRect.set(0, 0, w, h);
			} else {
				mRect.setEmpty();
			}
			return;
		}
		// n is the grid side: 3 for 6 views, 4 for 8, otherwise the square root, so 4, 9 and 16
		// give 2, 3 and 4. big is the first tile's side in cells: 1 for even grids, n - 1
		// otherwise. For 6 views, n = 3 and big = 2. Tile 0 then covers the top-left 2 × 2 cells,
		// and the five cells in row 2 or column 2 become tiles 1 to 5 in row order.
		int n = mShowViews == 6 ? 3 : mShowViews == 8 ? 4 : (int) Math.sqrt(mShowViews);
		int big = n * n == mShowViews ? 1 : n - 1;
		// Integer division can leave up to n - 1 pixels unused at the right and bottom. For
		// example, width 1000 with n = 3 gives 333 px cells that end at 999.
		int cw = w / n;
		int ch = h / n;
		if (index == 0) {
			mRect.set(0, 0, big * cw, big * ch);
			return;
		}
		int k = 0;
		for (int cell = 0; cell < n * n; cell++) {
			int row = cell / n;
			int col = cell % n;
			// k counts only cells outside the big block. Because && short-circuits, the increment
			// runs only for those cells, so the index-th such cell is the one returned.
			if ((row >= big || col >= big) && ++k == index) {
				mRect.set(col * cw, row * ch, (col + 1) * cw, (row + 1) * ch);
				return;
			}
		}
	}

	// The tile under the point, clamped into the page; -1 if none.
	// A point past the tiles (the grid's remainder pixels) counts as the nearest tile.
	private int indexAt(float x, float y) {
		int right = 0;
		int bottom = 0;
		for (int i = 0; i < getChildCount(); i++) {
			right = Math.max(right, getChildAt(i).getRight());
			bottom = Math.max(bottom, getChildAt(i).getBottom());
		}
		// The point is clamped to the tiles' combined bounds, so a touch in the leftover strip
		// maps to the adjacent tile. With no children, right is 0, px becomes -1 and the result is
		// -1. In full screen the empty tiles have zero bounds, so only the full tile can match.
		int px = (int) Math.min(Math.max(x, 0), right - 1);
		int py = (int) Math.min(Math.max(y, 0), bottom - 1);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (px >= child.getLeft() && px < child.getRight() && py >= child.getTop() && py < child.getBottom()) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While the pager is moving, the page refuses the gesture and drops any pending "+"
		// hand-off.
		if (mScrolling) {
			isClickPlusImageBtn = false;
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			mDownY = event.getY();
			if (isClickPlusImageBtn) {
				// LiveActivity passes on the press of an empty tile's "+", placed at the button; the
				// button keeps the touch, so the tile is selected now.
				isClickPlusImageBtn = false;
				int index = indexAt(mDownX, mDownY);
				if (index >= 0) {
					videoViewClick(index);
				}
				return false;
			}
			// Returning true on down is what lets this view receive the move and up events that
			// follow.
			return true;
		case MotionEvent.ACTION_UP:
			float dx = event.getX() - mDownX;
			float dy = event.getY() - mDownY;
			// Movement under the touch slop on both axes counts as a tap. Otherwise, in full
			// screen, a mostly horizontal drag is a swipe, and a leftward drag (dx < 0) means
			// next.
			if (Math.abs(dx) < mTouchSlop && Math.abs(dy) < mTouchSlop) {
				onTap(indexAt(event.getX(), event.getY()), event.getEventTime());
			} else if (isScaledToFull && Math.abs(dx) > Math.abs(dy)) {
				showNextFullView(dx < 0);
			}
			return true;
		default:
			return true;
		}
	}

	private void onTap(int index, long time) {
		if (index < 0) {
			return;
		}
		// A second tap on the same tile within the double-tap timeout toggles full screen.
		// Resetting mLastTapView means a third tap starts a new pair rather than toggling back.
		// Any other tap only selects the tile.
		if (index == mLastTapView && time - mLastTapTime <= ViewConfiguration.getDoubleTapTimeout()) {
			mLastTapView = -1;
			if (isScaledToFull) {
				resizeDragItemByNormalScreen();
				mHandler.sendEmptyMessage(120);
				// The full-screen tile alone kept playing: the page's other channels play again.
				for (int i = 0; i < mShowViews; i++) {
					PlayVideoData data = mPlayVideoDataList.get(mCurrPageIndex + i);
					// Only tiles whose data is marked played but not in use are restarted. Each
					// gets a 163 message carrying its absolute slot and its data.
					if (i != mFullView && data.isPlayed() && !data.isUsed()) {
						mHandler.obtainMessage(163, mCurrPageIndex + i, 0, data).sendToTarget();
					}
				}
			} else {
				mFullView = index;
				resizeDragItemByFullScreen(true);
			}
		} else {
			mLastTapView = index;
			mLastTapTime = time;
			videoViewClick(index);
		}
	}

	private void showNextFullView(boolean next) {
		int index = mFullView + (next ? 1 : -1);
		// Within the page, the old and new absolute slots go out as arg1 and arg2 of 150. For
		// example, page 1 in 4-view mode moving from tile 2 to tile 3 sends 150 with 6 and 7.
		if (index >= 0 && index < mShowViews) {
			int prePlayPos = mCurrPageIndex + mFullView;
			setViewPagerCurrentItem(index);
			videoViewClick(index);
			mHandler.obtainMessage(150, prePlayPos, mCurrPageIndex + index).sendToTarget();
		} else {
			// At the page's edge the parent, which must be a ViewPager with an adapter, moves one
			// page, and mNextView records the direction for the arriving page. On the first or
			// last page nothing happens.
			ViewPager pager = (ViewPager) getParent();
			int page = pager.getCurrentItem() + (next ? 1 : -1);
			if (page >= 0 && page < pager.getAdapter().getCount()) {
				mNextView = next ? 2 : 0;
				pager.setCurrentItem(page);
			}
		}
	}
}
