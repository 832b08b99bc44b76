/*
 * Keeps one Calendar on the first day of the shown month and one Cell per day built from it.
 * buildCells must rerun whenever the month changes, so that the cells, their count and
 * mFirstColumn stay in step. The grid has seven equal rows: row 0 for weekday names and rows 1 to
 * 6 for weeks. Drawing and touch lookup both derive positions from the day index plus
 * mFirstColumn. Video marks arrive as a bit mask through setMonthData and are stored on the cells,
 * and a release records the touched cell before calling the day listener.
 */
package com.dallatia.rxcam.calview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.dallatia.rxcam.R;

import java.text.DateFormatSymbols;
import java.util.Calendar;

/**
 * Month grid: a row of weekday names (Sunday first), then up to six weeks of day cells. A day
 * with video is filled, the touched day is outlined.
 */
public class CalendarView extends View {

    public interface OnMonthChangeListener {
        void onMonthChanged();
    }

    /**
     * Seven equal rows are the weekday header plus six weeks, the most a month can span. Six weeks
     * are needed for a 31-day month starting on Friday or Saturday, or a 30-day month starting on
     * Saturday.
     */
    private static final int ROWS = 7;

    /** First day of the shown month. */
    private Calendar mCalendar = Calendar.getInstance();
    private Cell[] mCells;
    /** Column of day 1, 0 = Sunday. */
    private int mFirstColumn;
    private Cell mTouchedCell;
    private OnMonthChangeListener mMonthChangeListener;
    CalendarLayout.OnDayClickListener mDayClickListener;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String[] mWeekdays = DateFormatSymbols.getInstance().getShortWeekdays();

    public CalendarView(Context context) {
        super(context);
        // Pinning the day to 1 makes DAY_OF_WEEK give day 1's column. It also stops add(MONTH)
        // from clamping: a calendar on the 31st moved one month could otherwise land on the 28th
        // and stay there.
        mCalendar.set(Calendar.DAY_OF_MONTH, 1);
        buildCells();
    }

    private void buildCells() {
        // getActualMaximum gives 28 to 31 for the shown month, so cell i is day i + 1.
        mCells = new Cell[mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)];
        for (int i = 0; i < mCells.length; i++) {
            mCells[i] = new Cell(getYear(), getMonth(), i + 1);
        }
        // DAY_OF_WEEK runs from SUNDAY = 1 to SATURDAY = 7, so subtracting SUNDAY gives 0 to 6; a
        // month starting on Wednesday gets column 3.
        mFirstColumn = mCalendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
    }

    /**
     * Moves the shown month by the given number of months (the header arrows pass -1 and 1). The
     * marks and the touched cell go with the old month.
     */
    public void addMonth(int months) {
        mCalendar.add(Calendar.MONTH, months);
        buildCells();
        mTouchedCell = null;
        invalidate();
        // Runs after buildCells, so a listener that calls setMonthData marks the new month's cells
        // rather than the old ones.
        if (mMonthChangeListener != null) {
            mMonthChangeListener.onMonthChanged();
        }
    }

    public void setMonthChangeListener(OnMonthChangeListener listener) {
        mMonthChangeListener = listener;
    }

    public int getYear() {
        return mCalendar.get(Calendar.YEAR);
    }

    /** 1-based month. */
    public int getMonth() {
        return mCalendar.get(Calendar.MONTH) + 1;
    }

    /**
     * Marks the days with video from the month search result: bit d-1 set means day d has video,
     * so 0 clears every mark.
     */
    public void setMonthData(int days) {
        for (Cell cell : mCells) {
            // For example, days = 0b101 marks days 1 and 3. Day 31 uses bit 30, which is still
            // within an int.
            cell.mFlag = ((days >> (cell.getDayOfMonth() - 1)) & 1) != 0;
        }
        invalidate();
    }

    public Cell getmTouchedCell() {
        return mTouchedCell;
    }

    public void setmTouchedCell(Cell cell) {
        mTouchedCell = cell;
        invalidate();
    }

    /** The cell under a point, or null when the point is on the weekday row or an empty slot. */
    private Cell getCellAt(float x, float y) {
        // Example on a 700 x 700 view with mFirstColumn 3: a tap at (250, 150) gives column 2, row
        // 1 and index -1, an empty slot before day 1, so null. A tap at (450, 150) gives column 4
        // and index 1, which is day 2.
        int column = (int) (x * 7 / getWidth());
        int row = (int) (y * ROWS / getHeight());
        int index = (row - 1) * 7 + column - mFirstColumn;
        // Column 7 comes from x at or past the width. Rows below the sixth week give indexes past
        // the last day, and both cases are rejected here.
        if (row < 1 || column < 0 || column > 6 || index < 0 || index >= mCells.length) {
            return null;
        }
        return mCells[index];
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the release is handled, and the listener fires even when the touched cell is null,
        // so it must read getmTouchedCell and handle null.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            setmTouchedCell(getCellAt(event.getX(), event.getY()));
            if (mDayClickListener != null) {
                mDayClickListener.onDayClick();
            }
        }
        // Returning true claims the gesture from ACTION_DOWN onward, which is what lets the
        // ACTION_UP event reach this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellWidth = getWidth() / 7f;
        float cellHeight = getHeight() / (float) ROWS;
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(cellHeight / 3);
        // Shifts the baseline down by about half the glyph height so the text sits roughly centred
        // on its row's middle.
        float textOffset = (mPaint.getTextSize() - mPaint.descent()) / 2;
        mPaint.setColor(getResources().getColor(R.color.item_text_color));
        for (int i = 0; i < 7; i++) {
            // getShortWeekdays is indexed by the Calendar day constants with index 0 unused, so
            // SUNDAY + i walks from Sunday to Saturday.
            canvas.drawText(mWeekdays[Calendar.SUNDAY + i], (i + 0.5f) * cellWidth, cellHeight / 2 + textOffset, mPaint);
        }
        for (int i = 0; i < mCells.length; i++) {
            Cell cell = mCells[i];
            // Day index i sits at slot mFirstColumn + i: slot % 7 is the column and slot / 7 + 1
            // is the row below the header. For example, with first column 3, day 10 (i = 9) is
            // slot 12: column 5, week row 2.
            float cx = ((mFirstColumn + i) % 7 + 0.5f) * cellWidth;
            float cy = ((mFirstColumn + i) / 7 + 1.5f) * cellHeight;
            float radius = Math.min(cellWidth, cellHeight) * 0.4f;
            // The fill is drawn first, then the outline, then the number, so the digits stay on
            // top of both circles.
            if (cell.mFlag) {
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(getResources().getColor(R.color.timebar_time_color_normal));
                canvas.drawCircle(cx, cy, radius, mPaint);
            }
            if (cell == mTouchedCell) {
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setStrokeWidth(3);
                mPaint.setColor(getResources().getColor(R.color.live_type_btn_sel));
                canvas.drawCircle(cx, cy, radius, mPaint);
            }
            mPaint.setStyle(Paint.Style.FILL);
            // A filled day draws its number in live_type_btn_def instead of the normal item
            // colour.
            mPaint.setColor(getResources().getColor(cell.mFlag ? R.color.live_type_btn_def : R.color.item_text_color));
            canvas.drawText(String.valueOf(cell.getDayOfMonth()), cx, cy + textOffset, mPaint);
        }
    }
}
