/*
 * Bundles three Calendar objects by reference. No copy is made, so a change to a Calendar passed
 * in, or returned by a getter, shows through every holder.
 */
package com.dallatia.rxcam.timebar;

import java.util.Calendar;

/** The start, selected and end times that TimeBarUtil.setSelectCalendars copies. */
public class DateInfo {
    private final Calendar mStartDate;
    private final Calendar mSelectDate;
    private final Calendar mEndDate;

    public DateInfo(Calendar startDate, Calendar selectDate, Calendar endDate) {
        mStartDate = startDate;
        mSelectDate = selectDate;
        mEndDate = endDate;
    }

    public Calendar getmStartDate() {
        return mStartDate;
    }

    public Calendar getmSelectDate() {
        return mSelectDate;
    }

    public Calendar getmEndDate() {
        return mEndDate;
    }
}
