/*
 * Builds its children in code: a fixed-height header row with two arrow buttons around a
 * stretching spacer, then a CalendarView that takes the remaining height. The arrows call addMonth
 * on the view. setDayClickListener stores the listener directly on the view, where the view's
 * touch handling calls it.
 */
package com.dallatia.rxcam.calview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * A header with the previous/next month arrows above a CalendarView. The middle of the header is
 * left free for a month title laid over it.
 */
public class CalendarLayout extends LinearLayout {

    public interface OnDayClickListener {
        void onDayClick();
    }

    private CalendarView mMainView;

    public CalendarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // 48dp converted to pixels; at density 2.0, the header and each square arrow are 96 px.
        int headHeight = (int) (48 * getResources().getDisplayMetrics().density);
        LinearLayout head = new LinearLayout(context);
        head.addView(createArrow(context, "<", -1), new LayoutParams(headHeight, headHeight));
        // Width 0 with weight 1 makes the spacer take all the width left between the two arrows.
        head.addView(new View(context), new LayoutParams(0, headHeight, 1));
        head.addView(createArrow(context, ">", 1), new LayoutParams(headHeight, headHeight));
        addView(head, new LayoutParams(LayoutParams.MATCH_PARENT, headHeight));
        mMainView = new CalendarView(context);
        // Height 0 with weight 1 gives the calendar all the height below the header.
        addView(mMainView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    private Button createArrow(Context context, String text, final int months) {
        Button arrow = new Button(context);
        arrow.setText(text);
        arrow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mMainView.addMonth(months);
            }
        });
        return arrow;
    }

    public CalendarView getMainView() {
        return mMainView;
    }

    public void setDayClickListener(OnDayClickListener listener) {
        // Writes the package-private field directly; a later call replaces the earlier listener.
        mMainView.mDayClickListener = listener;
    }
}
