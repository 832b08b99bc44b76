/*
 * Holds the fixed date of one calendar day plus a video flag that CalendarView writes directly in
 * setMonthData.
 */
package com.dallatia.rxcam.calview;

/**
 * One day of the month shown by CalendarView. The flag marks a day that has video.
 */
public class Cell {
    private final int mYear;
    private final int mMonth;
    private final int mDayOfMonth;
    /**
     * Package-private, so only CalendarView and others in this package set it; outside code reads
     * it through getFlag.
     */
    boolean mFlag;

    Cell(int year, int month, int dayOfMonth) {
        mYear = year;
        mMonth = month;
        mDayOfMonth = dayOfMonth;
    }

    public boolean getFlag() {
        return mFlag;
    }

    public int getYear() {
        return mYear;
    }

    /** 1-based month. */
    public int getMonth() {
        return mMonth;
    }

    public int getDayOfMonth() {
        return mDayOfMonth;
    }
}
