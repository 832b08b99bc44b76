/*
 * Draws the selected time from a TimeBarUtil and a vertical marker line over the time bar. With
 * getUseDay() equal to 1, a single date-time string and the marker sit at the util's start-time
 * position. Otherwise the day text ends 5 px left of the horizontal centre, the time text begins 2
 * px right of it and the marker is drawn at the centre. Nothing is drawn until setMTimeBarUtil
 * supplies a util.
 */
package com.dallatia.rxcam.timebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dallatia.rxcam.R;

import java.util.Calendar;

public class ShowTimeProgressBar extends ImageView {
    private static final String TAG = "ShowTimeProgressBar";
    private TimeBarUtil mTimeBarUtil;
    private int mLayoutWidth;
    private int mLayoutHeight;
    private Paint mPaint = new Paint();
    private Calendar startTime = Calendar.getInstance();
    private Rect mRect = new Rect();

    public ShowTimeProgressBar(Context context) {
        super(context);
    }

    public ShowTimeProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mTimeBarUtil == null) {
            return;
        }
        mLayoutWidth = getMeasuredWidth();
        mLayoutHeight = getMeasuredHeight();
        // Copies the selected time into this view's own Calendar, so formatting leaves the util's
        // instance untouched.
        startTime.setTimeInMillis(mTimeBarUtil.getSelectTime().getTimeInMillis());
        //绘制时间
        mPaint.setColor(Color.RED);
        mPaint.setTextSize(mLayoutHeight / 4);
        if (mTimeBarUtil.getUseDay() == 1) {
            String str = TimeBarUtil.getDateTime2Str(startTime);
            mPaint.getTextBounds(str, 0, str.length(), mRect);
            canvas.drawText(str, mTimeBarUtil.getStarTimePosition() + 2, mLayoutHeight / 4, mPaint);
        } else {
            String dayTemp = TimeBarUtil.getDayOfCalendar2Str(startTime);
            mPaint.getTextBounds(dayTemp, 0, dayTemp.length(), mRect);
            // mRect holds the day text's bounds, so subtracting its width right-aligns the day
            // against the centre; the baseline is fixed at 13 px.
            canvas.drawText(dayTemp, mLayoutWidth / 2 - mRect.width() - 5, 13, mPaint);
            String timeTemp = TimeBarUtil.getTimeOfCalendar2Str(startTime);
            canvas.drawText(timeTemp, mLayoutWidth / 2 + 2, 13, mPaint);
        }

        // 绘制中间线
        mPaint.setColor(getResources().getColor(R.color.show_timebar_time_color));
        if (mTimeBarUtil.getUseDay() == 1) {
            canvas.drawRect(mTimeBarUtil.getStarTimePosition() - 1, 0, mTimeBarUtil.getStarTimePosition(),
                    mLayoutHeight, mPaint);
        } else {
            canvas.drawRect(mLayoutWidth / 2 - 1, 0, mLayoutWidth / 2, mLayoutHeight, mPaint);
        }
    }

    /**
     * No redraw is requested; the new util is used on the next draw.
     */
    public void setMTimeBarUtil(TimeBarUtil mTimeBarUtil) {
        this.mTimeBarUtil = mTimeBarUtil;
    }
}
