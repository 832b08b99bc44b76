/*
 * Scroll view behind the time bar that turns its horizontal scroll offset into a time on a
 * TimeBarUtil and redraws the ShowTimeProgressBar showing it. After the finger lifts,
 * ProcessHandler polls the offset until two polls read the same value, then message 1001 goes to
 * the play handler; any move sends 1002. setRefresh(true) stops scrolling from updating the util
 * until a touch or the settle message clears it.
 */
package com.dallatia.rxcam.timebar;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import java.lang.ref.WeakReference;

public class TimeBarHorizontalScrollView extends HorizontalScrollView {
    private static final String TAG = "TimeBarHorizontalScrollView";
    private Handler mPlayHandler;
    private TimeBarUtil mTimeBarUtil;
    private ShowTimeProgressBar mShowTimeProgressBar;
    private boolean isRefresh = false;
    private Handler mScrollHandler;
    /**
     * Static, so lastX, syncDownX and syncUpX are shared by every instance; lastX is the offset
     * read on the previous poll.
     */
    private static int lastX;
    public static float syncDownX, syncUpX;
    private boolean isOnTouchDown = false;

    public TimeBarHorizontalScrollView(Context context) {
        super(context);
        init();
    }

    public TimeBarHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TimeBarHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                if (ev.getAction() == MotionEvent.ACTION_UP) {
                    isOnTouchDown = false;
                    syncUpX = ev.getX();
                    // Removing pending 405 messages first keeps a single poll running; the first
                    // check comes 10 ms after lift.
                    if (mScrollHandler != null) {//发送刷新消息
                        mScrollHandler.removeMessages(405);
                        mScrollHandler.sendEmptyMessageDelayed(405, 10);
                    }
                } else if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                    syncDownX = ev.getX();
                    isRefresh = false;
                    isOnTouchDown = true;
                } else {
                    // Any action other than down or up, such as a move, sends 1002.
                    if (mPlayHandler != null) {
                        mPlayHandler.sendEmptyMessage(1002);
                    }
                    isRefresh = false;
                }
                // Returning false lets the scroll view handle the event itself, so scrolling and
                // flinging still work.
                return false;
            }
        });
        mScrollHandler = new ProcessHandler(this);
    }

    private void sendOverScrolledEvent() {
        if (mPlayHandler != null) {
            mPlayHandler.sendEmptyMessage(1001);
        }
        isRefresh = false;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The three-argument init must run first, because the redraw uses the ShowTimeProgressBar
        // it stores; while isRefresh is true, offset changes leave the selected time alone.
        if (!isRefresh && mTimeBarUtil != null) {
            mTimeBarUtil.setStartCalendar(l);
            // 刷新时间轴
            mShowTimeProgressBar.invalidate();
        }
    }

    public void init(ShowTimeProgressBar mTimeBar, Handler mainHandler, TimeBarUtil mTimeBarUtil) {
        this.mShowTimeProgressBar = mTimeBar;
        this.mPlayHandler = mainHandler;
        this.mTimeBarUtil = mTimeBarUtil;
    }

    @Override
    public void fling(int velocityX) {
        super.fling(velocityX);
    }

    public boolean isRefresh() {
        return isRefresh;
    }

    public void setRefresh(boolean isRefresh) {
        this.isRefresh = isRefresh;
    }

    public void setmTimeBarUtil(TimeBarUtil mTimeBarUtil) {
        this.mTimeBarUtil = mTimeBarUtil;
    }

    /**
     * Holds the view weakly so pending delayed messages do not keep it alive; messages arriving
     * after it is collected are dropped.
     */
    static class ProcessHandler extends Handler {
        WeakReference<TimeBarHorizontalScrollView> mWeakReference;

        public ProcessHandler(TimeBarHorizontalScrollView scrollView) {
            mWeakReference = new WeakReference<>(scrollView);
        }

        @Override
        public void handleMessage(Message msg) {
            TimeBarHorizontalScrollView scrollView = mWeakReference.get();
            if (scrollView == null) {
                return;
            }
            switch (msg.what) {
                case 405:
                    // Settled when the offset matches the previous poll and the finger moved
                    // between down and up. E.g. on a lift at offset 500 with lastX 0, 500 is
                    // recorded, checked again 800 ms later, and 1001 is sent if it is still 500. A
                    // tap with no movement keeps repolling until the next touch down.
                    if (lastX == scrollView.getScrollX() && (syncUpX - syncDownX) != 0) {
                        scrollView.sendOverScrolledEvent();
                    } else {
                        lastX = scrollView.getScrollX();
                        if (scrollView.mScrollHandler != null && !scrollView.isOnTouchDown) {
                            scrollView.mScrollHandler.sendEmptyMessageDelayed(405, 800);
                        }
                    }
                    break;
            }
        }
    }
}
