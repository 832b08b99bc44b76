/*
 * Tracks the time range and cursor of a scrollable, zoomable time bar, and converts between pixel
 * offsets and times. Four Calendars hold the state. firstTime is the earliest time the cursor may
 * take, startTime is the origin that pixel offsets are measured from, stopTime is the end of the
 * range, and selectTime is the cursor, which setSelectTime and setStartCalendar clamp into
 * [firstTime, stopTime]. A zoom code from 0 to 4 picks the slot length, and setTimeBarWidth splits
 * the visible width into six slots to derive pixels per slot and per second; a zoom change only
 * reaches the pixel math once that method runs again. Padding of remainCount slots widens the
 * drawn bar, and static helpers format, parse and pad dates through shared SimpleDateFormat
 * instances.
 */
package com.dallatia.rxcam.timebar;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeBarUtil {
    private static final String TAG = "TimeBarUtil";
    /**
     * Slot lengths in milliseconds for each zoom level. getAllCount and getOneDayCount divide time
     * spans by these, while the pixel math repeats the same lengths in seconds (15*60 up to
     * 4*60*60), so changing a slot length means editing both places.
     */
    public static final long ONE_MIN_MSEC = 1000L * 60;
    public static final long TWO_HOUR_MSEC = 1000L * 60 * 60 * 2;
    public static final long FOUR_HOUR_MSEC = 1000L * 60 * 60 * 4;
    public static final long ONE_HOUR_MSEC = 1000L * 60 * 60;
    public static final long HALF_HOUR_MSEC = 1000L * 60 * 30;
    public static final long FIF_MIN_MSEC = 1000L * 60 * 15;
    /**
     * Zoom codes run from 0 (15 minutes per slot) to 4 (4 hours per slot) in order of slot length,
     * and getNextType and getPreviousType step through them by one, so the order must stay
     * ascending. Any other value takes the one-hour default branch of every switch.
     */
    public static final int TWO_HOUR_TYPE = 3;
    public static final int FOUR_HOUR_TYPE = 4;
    public static final int ONE_HOUR_TYPE = 2;
    public static final int HALF_HOUR_TYPE = 1;
    public static final int FIF_MIN_TYPE = 0;

    /**
     * Shared formatters in the default locale and the default time zone they were built with.
     * Every static helper below formats or parses through one of these, so fields such as hour or
     * minute are read in the formatter's zone, not in the zone of the Calendar passed in.
     */
    public static final DateFormat mDateTimeFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    public static final DateFormat mDateFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm", Locale.getDefault());
    public static final DateFormat mDayFormat = new SimpleDateFormat(
            "yyyy-MM-dd", Locale.getDefault());
    public static final DateFormat mTimeFormat = new SimpleDateFormat("HH:mm:ss",
            Locale.getDefault());
    public static final DateFormat mTimeOfMinuteFormat = new SimpleDateFormat("HH:mm",
            Locale.getDefault());
    public static final DateFormat mTimeOfHourFormat = new SimpleDateFormat(
            "HH", Locale.getDefault());
    public static final DateFormat mTimeOfDayFormat = new SimpleDateFormat(
            "dd", Locale.getDefault());
    public static final DateFormat mMinuteFormat = new SimpleDateFormat(
            "mm", Locale.getDefault());
    public static final DateFormat mSecondFormat = new SimpleDateFormat(
            "ss", Locale.getDefault());
    public static final DateFormat mAlarmTimeFormat = new SimpleDateFormat(
            "yyyyMMddHHmmss", Locale.getDefault());

    //选择的时间类型，是一天还是几天，默认部分
    private int mUseDay = 3;//1为一天的回放
    //需要显示的时间段总共的数量，默认6个时间段
    private int mOneScreenShowCount = 6;
    //开始时间
    private Calendar startTime = Calendar.getInstance();
    //当前选择的时间，是游标指向的时间
    private Calendar selectTime = Calendar.getInstance();
    //时间轴滑到最前面时，时间轴的位置，此位置是在 ScreenShowCount为1时，此一个圆点时间所在的位置
    private Calendar firstTime = Calendar.getInstance();
    //记录结束时间
    private Calendar stopTime = Calendar.getInstance();
    //建议初始为一小时
    private int mUseType = 2;//默认为一小时
    private final int mOneDaySpace = 30;//一天的间距

    //扩大分秒显示时间轴的个数，当放大为1小时时,remainCount时间轴开始显示
    private int remainCount = 3;
    /**
     * Only getCurrFirstTime and setCurrFirstTime touch this; they store and return the same
     * object, and no other method reads it.
     */
    private Calendar currFirstTime = Calendar.getInstance();
    //最开始单个1秒显示的宽度
    private float mOneSecondWidth;
    //显示时间点时的间隔时间所占的尺寸
    private float mOneTimeWidth;
    /**
     * Full pixel length of all slots from getDrawFirstTime to getDrawStopTime; only
     * setTimeBarWidth sets it.
     */
    private float mTimeBarWidth;

    /**
     * Last DateInfo given to setSelectCalendars, kept only for getDateInfo.
     */
    private DateInfo dateInfo;

    /**
     * init must run first so initDateTime sees the new mUseDay. startTime and stopTime both begin
     * at the moment of construction, so in multi-day mode the range runs from mUseDay days before
     * now up to now.
     */
    public TimeBarUtil(int useDay, int useType) {
        init(useDay, useType);
        initDateTime();
    }

    public void init(int useDay, int useType) {

        this.mUseDay = useDay;
        this.mUseType = useType;
        // With six visible slots this is 3: the padding slots drawn before firstTime in multi-day
        // mode and after stopTime. Calling init also resets a remainCount that getDrawStopTime may
        // have raised to 6.
        remainCount = mOneScreenShowCount / 2;
    }

    /**
     * 设置当前选择日期
     *
     * @param time Calendar
     */
    public void setStartDate(Calendar time) {
        startTime.setTimeInMillis(time.getTimeInMillis());
        initDateTime();
    }

    /**
     * One-day mode (mUseDay == 1) snaps startTime to 00:00:00 and makes first, select and stop
     * cover exactly that day. Any other value moves startTime back mUseDay days from its current
     * value and leaves stopTime as it was. For example, setStartDate with mUseDay 3 and a time on
     * the 10th yields a start on the 7th.
     */
    private void initDateTime() {
        if (mUseDay == 1) {//1为一天的回放
            startTime.set(Calendar.HOUR_OF_DAY, 0);
            startTime.set(Calendar.MINUTE, 0);
            startTime.set(Calendar.SECOND, 0);
            selectTime.setTimeInMillis(startTime.getTimeInMillis());
            firstTime.setTimeInMillis(startTime.getTimeInMillis());
            stopTime.setTimeInMillis(startTime.getTimeInMillis());
            stopTime.add(Calendar.DAY_OF_MONTH, 1);
        } else {
            startTime.add(Calendar.DAY_OF_MONTH, -mUseDay);
            firstTime.setTimeInMillis(startTime.getTimeInMillis());
            selectTime.setTimeInMillis(startTime.getTimeInMillis());
        }
    }

    public float getOneSecWidth() {
        return mOneSecondWidth;
    }

    public float getOneTimeWidth() {
        return mOneTimeWidth;
    }

    public float getmTimeBarWidth() {
        return mTimeBarWidth;
    }

    /**
     * Changes the stored zoom before returning it and stops at FOUR_HOUR_TYPE, so repeated calls
     * stay at 4. Widths are not recomputed here; setTimeBarWidth does that.
     */
    public int getNextType() {
        mUseType++;
        if (mUseType > FOUR_HOUR_TYPE) {
            mUseType = FOUR_HOUR_TYPE;
        }
        return mUseType;
    }

    /**
     * Mirror of getNextType, stopping at FIF_MIN_TYPE (0).
     */
    public int getPreviousType() {
        mUseType--;
        if (mUseType < FIF_MIN_TYPE) {
            mUseType = FIF_MIN_TYPE;
        }
        return mUseType;
    }

    /**
     * 设置时间轴的宽度，所有时间轴的真实宽度
     *
     * @param timeBarWidth
     */
    public void setTimeBarWidth(float timeBarWidth) {
        // Slot width is the visible width over six slots, and the total width multiplies it by
        // getAllCount, which in one-day mode also sets remainCount to 6. Example: 600 px visible
        // at ONE_HOUR_TYPE gives 100 px per slot and 100 / 3600 ≈ 0.028 px per second.
        mTimeBarWidth = timeBarWidth / mOneScreenShowCount * getAllCount();
        mOneTimeWidth = timeBarWidth / mOneScreenShowCount;
        switch (mUseType) {
            case FIF_MIN_TYPE:
                mOneSecondWidth = mOneTimeWidth / (15 * 60);
                break;
            case HALF_HOUR_TYPE:
                mOneSecondWidth = mOneTimeWidth / (30 * 60);
                break;
            case TWO_HOUR_TYPE:
                mOneSecondWidth = mOneTimeWidth / (2 * 60 * 60);
                break;
            case FOUR_HOUR_TYPE:
                mOneSecondWidth = mOneTimeWidth / (4 * 60 * 60);
                break;
            default:
                mOneSecondWidth = mOneTimeWidth / (60 * 60);
                break;
        }
    }

    /**
     * 开始时间在时间轴上的位置
     *
     * @return
     */
    public float getStarTimePosition() {
        // One-day mode puts the start at a fixed 30 px. Otherwise the start sits remainCount slots
        // in from the left, e.g. 3 × 100 px = 300 px, matching the slots getDrawFirstTime adds
        // before firstTime.
        if (mUseDay == 1) {
            return 30.0F;
        } else {
            return (mOneTimeWidth * remainCount);
        }
    }

    /**
     * 获取第一个真实显示时间的初始时间
     *
     * @return Calendar:
     */
    public Calendar getDrawFirstTime() {
        // Works on a copy so firstTime is not moved. In multi-day mode it steps back remainCount
        // slots, e.g. 3 slots at TWO_HOUR_TYPE is 6 hours before firstTime; in one-day mode the
        // bar starts exactly at firstTime.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(firstTime.getTimeInMillis());

        if (mUseDay != 1) {
            switch (mUseType) {
                case FIF_MIN_TYPE:
                    calendar.add(Calendar.MINUTE, -(remainCount * 15));
                    break;
                case HALF_HOUR_TYPE:
                    calendar.add(Calendar.MINUTE, -(remainCount * 30));
                    break;
                case TWO_HOUR_TYPE:
                    calendar.add(Calendar.HOUR_OF_DAY, -(remainCount * 2));
                    break;
                case FOUR_HOUR_TYPE:
                    calendar.add(Calendar.HOUR_OF_DAY, -(remainCount * 4));
                    break;
                default:
                    calendar.add(Calendar.HOUR_OF_DAY, -remainCount);
                    break;
            }
        }
        return calendar;
    }

    /**
     * 获取最后一个显示时间的结束时间
     *
     * @return Calendar
     */
    public Calendar getDrawStopTime() {
        // Copies stopTime so the padding added below leaves the range end untouched.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(stopTime.getTimeInMillis());

        // In one-day mode remainCount is overwritten with 6 and keeps that value for later calls
        // to getStarTimePosition and getDrawFirstTime until init runs. Padding is added in both
        // modes, e.g. 6 × 15 min = 90 min past stopTime at FIF_MIN_TYPE.
        if (mUseDay == 1) {
            remainCount = 6;
        }
        switch (mUseType) {
            case FIF_MIN_TYPE:
                calendar.add(Calendar.MINUTE, (remainCount * 15));
                break;
            case HALF_HOUR_TYPE:
                calendar.add(Calendar.MINUTE, (remainCount * 30));
                break;
            case TWO_HOUR_TYPE:
                calendar.add(Calendar.HOUR_OF_DAY, (remainCount * 2));
                break;
            case FOUR_HOUR_TYPE:
                calendar.add(Calendar.HOUR_OF_DAY, (remainCount * 4));
                break;
            default:
                calendar.add(Calendar.HOUR_OF_DAY, remainCount);
                break;
        }

        return calendar;
    }

    /**
     * 获取第一个时间到下一个时间所剩余的宽度
     *
     * @return float
     */
    public float getRemainOneTimeWidth() {
        float tempWidth;
        // Width from firstTime to the next slot boundary: the slot length minus the seconds
        // already used in the current slot, times mOneSecondWidth. Example at FIF_MIN_TYPE with
        // firstTime at 10:07:30: 7 % 15 × 60 + 30 = 450 s used, so 900 − 450 = 450 s remain.
        if (mUseDay != 1) {
            int _minute = getMinuteCalendar2Int(firstTime);
            int _second = getSecondCalendar2Int(firstTime);
            switch (mUseType) {
                case FIF_MIN_TYPE:
                    tempWidth = mOneSecondWidth * (15 * 60 -
                            (_minute % 15 * 60 + _second));
                    break;
                case HALF_HOUR_TYPE:
                    tempWidth = mOneSecondWidth * (30 * 60 -
                            (_minute % 30 * 60 + _second));
                    break;
                case TWO_HOUR_TYPE:
                    tempWidth = mOneSecondWidth * (2 * 60 * 60 -
                            (_minute * 60 + _second));
                    break;
                case FOUR_HOUR_TYPE:
                    tempWidth = mOneSecondWidth * (4 * 60 * 60 -
                            (_minute * 60 + _second));
                    break;
                default:
                    tempWidth = mOneSecondWidth * (60 * 60 - (_minute * 60
                            + _second));
                    break;
            }
        } else {
            // Same fixed 30 px that getStarTimePosition uses for one-day mode.
            tempWidth = 30.0F;
        }
        return tempWidth;
    }

    /**
     * 获得当前所选择类型的时间轴需要显示数据的总个数，一个固定的值
     * real total drawFirstTime to stopTime
     *
     * @return
     */
    public int getAllCount() {
        // Counts whole slots from getDrawFirstTime to getDrawStopTime; integer division drops any
        // partial slot. In one-day mode at ONE_HOUR_TYPE this is 24 hours plus 6 padding slots,
        // giving 30. In multi-day mode with three days between firstTime and stopTime it is 3 + 72
        // + 3 = 78. The bounds are copies, though getDrawStopTime may still change remainCount.
        int count = 0;
        switch (mUseType) {
            case FIF_MIN_TYPE:
                count = (int) ((getDrawStopTime().getTimeInMillis() - getDrawFirstTime().getTimeInMillis()) / FIF_MIN_MSEC);
                break;
            case HALF_HOUR_TYPE:
                count = (int) ((getDrawStopTime().getTimeInMillis() - getDrawFirstTime().getTimeInMillis()) / HALF_HOUR_MSEC);
                break;
            case TWO_HOUR_TYPE:
                count = (int) ((getDrawStopTime().getTimeInMillis() - getDrawFirstTime().getTimeInMillis()) / TWO_HOUR_MSEC);
                break;
            case FOUR_HOUR_TYPE:
                count = (int) ((getDrawStopTime().getTimeInMillis() - getDrawFirstTime().getTimeInMillis()) / FOUR_HOUR_MSEC);
                break;
            default:
                count = (int) ((getDrawStopTime().getTimeInMillis() - getDrawFirstTime().getTimeInMillis()) / ONE_HOUR_MSEC);
                break;
        }
        return count;
    }

    /**
     * 获得单天的总个数，
     * available total drawFirstTime to stopTime
     *
     * @return
     */
    public int getOneDayCount() {
        // Like getAllCount but ends at stopTime itself, leaving out the trailing padding. The
        // leading padding from getDrawFirstTime still counts, so three days at ONE_HOUR_TYPE give
        // 3 + 72 = 75, and one day gives 24.
        int count = 0;
        switch (mUseType) {
            case FIF_MIN_TYPE:
                count = (int) ((getStopCalendar().getTimeInMillis()
                        - getDrawFirstTime().getTimeInMillis()) / FIF_MIN_MSEC);
                break;
            case HALF_HOUR_TYPE:
                count = (int) ((getStopCalendar().getTimeInMillis()
                        - getDrawFirstTime().getTimeInMillis()) / HALF_HOUR_MSEC);
                break;
            case TWO_HOUR_TYPE:
                count = (int) ((getStopCalendar().getTimeInMillis()
                        - getDrawFirstTime().getTimeInMillis()) / TWO_HOUR_MSEC);
                break;
            case FOUR_HOUR_TYPE:
                count = (int) ((getStopCalendar().getTimeInMillis()
                        - getDrawFirstTime().getTimeInMillis()) / FOUR_HOUR_MSEC);
                break;
            default:
                count = (int) ((getStopCalendar().getTimeInMillis()
                        - getDrawFirstTime().getTimeInMillis()) / ONE_HOUR_MSEC);
                break;
        }
        return count;
    }

    /**
     * Minute label for the i-th tick within an hour. At HALF_HOUR_TYPE, indexes 0 and 1 give "00"
     * and "30"; at FIF_MIN_TYPE, indexes 0 to 3 give "00", "15", "30" and "45". Other indexes in
     * those two modes return an empty string, and coarser zooms always return "00".
     */
    public String getMinStr(int i) {
        String minStr = "";
        switch (mUseType) {
            case HALF_HOUR_TYPE:
                if (i == 0) {
                    minStr = pad(0);
                } else if (i == 1) {
                    minStr = pad(30);
                }
                break;
            case FIF_MIN_TYPE:
                if (i == 0) {
                    minStr = pad(0);
                } else if (i == 1) {
                    minStr = pad(15);
                } else if (i == 2) {
                    minStr = pad(30);
                } else if (i == 3) {
                    minStr = pad(45);
                }
                break;
            default:
                minStr = pad(0);
                break;
        }
        return minStr;
    }

    /**
     * 通过移动的距离，来重新设置开始时间，同时更新对应的游标的位置
     *
     * @param startX
     */
    public void setStartCalendar(float startX) {
        // Turns a scroll offset in pixels into selectTime: pixels over mOneSecondWidth give
        // seconds past startTime. For example, 50 px at 100/3600 px per second is 1800 s, so
        // startTime plus 30 minutes. mOneSecondWidth must already be set by setTimeBarWidth or
        // setmOneSecondWidth.
        if (startX > 0) {
            float lastWidth = (getOneDayCount() * mOneTimeWidth - startX) / 60f;

            // The remaining width is getOneDayCount slots minus the offset, divided by 60. When it
            // drops below two seconds' worth of pixels, the cursor snaps to one second before
            // stopTime.
            if (lastWidth < mOneSecondWidth * 2) {
                selectTime.setTimeInMillis(stopTime.getTimeInMillis() - 1000);
            } else {
                selectTime.setTimeInMillis((long) (startTime.getTimeInMillis()
                        + (startX / mOneSecondWidth * 1000)));
            }

        } else {
            // A zero or negative offset puts the cursor on firstTime.
            selectTime.setTimeInMillis(firstTime.getTimeInMillis());
        }
        // Whichever branch ran, this final clamp keeps selectTime within [firstTime, stopTime].
        if (selectTime.getTimeInMillis() < firstTime.getTimeInMillis()) {
            selectTime.setTimeInMillis(firstTime.getTimeInMillis());
        } else if (selectTime.getTimeInMillis() > getStopCalendar().getTimeInMillis()) {
            selectTime.setTimeInMillis(getStopCalendar().getTimeInMillis());
        }
    }

    /**
     * Returns the live internal Calendar, not a copy, as getStartTime, getSelectTime and
     * getFirstTime also do; changing it changes the state every method here reads.
     */
    public Calendar getStopCalendar() {
        return stopTime;
    }

    public void setStopCalendar(Calendar stopCalendar) {
        // Copies only the instant, so the caller's Calendar stays separate; selectTime is not
        // re-clamped against the new end.
        stopTime.setTimeInMillis(stopCalendar.getTimeInMillis());
    }

    public Calendar getStartTime() {
        return startTime;
    }

    public Calendar getSelectTime() {
        return selectTime;
    }

    public void setSelectTime(Calendar time) {
        // Copies the instant, then clamps it, so a time before firstTime becomes firstTime and one
        // after stopTime becomes stopTime.
        selectTime.setTimeInMillis(time.getTimeInMillis());
        if (selectTime.getTimeInMillis() < firstTime.getTimeInMillis()) {
            selectTime.setTimeInMillis(firstTime.getTimeInMillis());
        } else if (selectTime.getTimeInMillis() > getStopCalendar().getTimeInMillis()) {
            selectTime.setTimeInMillis(getStopCalendar().getTimeInMillis());
        }
    }

    public void setSelectCalendars(DateInfo info) {
        // Replaces the whole range from info in one step, with firstTime made equal to the start
        // date. Unlike setSelectTime, the select date is taken as given, without clamping.
        dateInfo = info;
        startTime.setTimeInMillis(info.getmStartDate().getTimeInMillis());
        selectTime.setTimeInMillis(info.getmSelectDate().getTimeInMillis());
        firstTime.setTimeInMillis(startTime.getTimeInMillis());
        stopTime.setTimeInMillis(info.getmEndDate().getTimeInMillis());
    }

    /**
     * 获取下一天的开始时间
     *
     * @return Calendar:
     */
    public static Calendar getNextStartTime(Calendar startTime) {
        Calendar time = Calendar.getInstance();
        // Builds 00:00:00 of the following day. Calendar.getInstance is lenient by default, so a
        // day past the month's end rolls over, e.g. day 31 + 1 in a 31-day month becomes day 1 of
        // the next month. Milliseconds are cleared separately because set(...) leaves them alone.
        time.set(startTime.get(Calendar.YEAR),
                startTime.get(Calendar.MONTH),
                startTime.get(Calendar.DAY_OF_MONTH) + 1, 0, 0, 0);
        time.set(Calendar.MILLISECOND, 0);
        return time;
    }

    public Calendar getFirstTime() {
        return firstTime;
    }

    public void setFirstTime(Calendar calendar) {
        // Stores the caller's object itself, so later changes on either side are shared. Anyone
        // still holding an earlier getFirstTime result keeps the previous object.
        this.firstTime = calendar;
    }

    public void setmOneSecondWidth(float mOneSecondWidth) {
        // Direct override; the next setTimeBarWidth call overwrites it.
        this.mOneSecondWidth = mOneSecondWidth;
    }

    public long getStartTimeInMillis() {
        // Truncates startTime to the start of its hour by formatting its fields and parsing them
        // back, e.g. 14:37:12 becomes 14:00:00. Calendar.MONTH is zero-based, hence the +1 for the
        // text form. Returns 0 if parsing fails.
        Calendar calendar = getDateTimeStr2Calendar(startTime.get(Calendar.YEAR),
                (startTime.get(Calendar.MONTH) + 1),
                startTime.get(Calendar.DAY_OF_MONTH),
                startTime.get(Calendar.HOUR_OF_DAY), 0, 0);
        if (calendar != null) {
            return calendar.getTimeInMillis();
        }
        return 0;
    }

    public long getStopTimeInMillis() {
        // Moves stopTime to the last second of its hour, e.g. 14:05:00 becomes 14:59:59; returns 0
        // if parsing fails.
        Calendar calendar = getDateTimeStr2Calendar(stopTime.get(Calendar.YEAR),
                (stopTime.get(Calendar.MONTH) + 1),
                stopTime.get(Calendar.DAY_OF_MONTH),
                stopTime.get(Calendar.HOUR_OF_DAY), 59, 59);
        if (calendar != null) {
            return calendar.getTimeInMillis();
        }
        return 0;
    }

    public DateInfo getDateInfo() {
        return dateInfo;
    }

    public int getUseType() {
        return mUseType;
    }

    public int getUseDay() {
        return mUseDay;
    }

    /**
     * 将将字符串转日历
     *
     * @param dateString String
     * @return Calendar
     */
    public static Calendar getStr2Calendar(String dateString) {
        Calendar calendar = Calendar.getInstance();
        try {
            // Expects "yyyy-MM-dd HH:mm". On a parse failure the exception is ignored and the
            // Calendar keeps the time it was created with.
            calendar.setTime(mDateFormat.parse(dateString));
        } catch (ParseException e) {
        }
        return calendar;
    }

    /**
     * 将日历转字符串
     *
     * @param date Calendar
     * @return String
     */
    public static String getDateTime2Str(Calendar date) {
        return (mDateTimeFormat.format(date.getTime()));
    }

    /**
     * 将字符串转日期
     *
     * @param dateString String
     * @return Date
     */
    public static Date getStr2DateTime(String dateString) {
        try {
            // Needs seconds in the text; returns null when parsing fails.
            return mDateTimeFormat.parse(dateString);
        } catch (ParseException e) {
        }
        return null;
    }

    /**
     * @param year
     * @param month
     * @param day
     * @param hour
     * @param min
     * @param sec
     * @return Calendar
     */
    public static Calendar getDateTimeStr2Calendar(int year, int month, int day, int hour,
    int min, int sec) {
        // The text has no zero padding, which parses because SimpleDateFormat accepts fewer digits
        // in separated numeric fields, e.g. a month of "3". The month here is one-based.
        // DateFormat is lenient by default, so out-of-range values roll into the next field.
        // Returns null, not a Calendar, when parsing fails.
        String dateString = year + "-" + month + "-" + day + " " + hour + ":" + min + ":" + sec;
        Date date = null;
        try {
            date = mDateTimeFormat.parse(dateString);
        } catch (ParseException e) {
        }
        Calendar calendar = null;
        if (date != null) {
            calendar = Calendar.getInstance();
            calendar.setTimeInMillis(date.getTime());
        }
        return calendar;
    }

    public static String getCalendar2Str(Calendar date) {
        return (mDateFormat.format(date.getTime()));
    }


    public static String getDayOfCalendar2Str(Calendar date) {
        return (mDayFormat.format(date.getTime()));
    }


    public static String getTimeOfCalendar2Str(Calendar date) {
        return (mTimeFormat.format(date.getTime()));
    }


    public static String getTimeOfMinuteCalendar2Str(Calendar date) {
        return (mTimeOfMinuteFormat.format(date.getTime()));
    }

    public static int getMinuteCalendar2Int(Calendar date) {
        // Minute 0–59, found by formatting through mMinuteFormat and parsing the text back to an
        // int. The helpers below do the same for second, hour of day (0–23) and day of month.
        return Integer.valueOf(mMinuteFormat.format(date.getTime()));
    }

    public static int getSecondCalendar2Int(Calendar date) {
        return Integer.valueOf(mSecondFormat.format(date.getTime()));
    }

    public static int getTimeOfHourCalendar2Int(Calendar date) {
        return Integer.valueOf(mTimeOfHourFormat.format(date.getTime()));
    }

    public static int getTimeOfDayCalendar2Int(Calendar date) {
        return Integer.valueOf(mTimeOfDayFormat.format(date.getTime()));
    }

    /**
     * Single-digit values get a leading "0" (7 → "07"); 10 and above pass through unchanged.
     */
    public static String pad(int n) {
        String s;
        if (n >= 10) {
            s = String.valueOf(n);
        } else {
            s = "0" + String.valueOf(n);
        }
        return s;
    }

    /**
     * 将增量时间转相对时间
     *
     * @param time
     */
    public static long getTimeInMillis(long time) {
        // Divides the input by 1000 before using it as epoch milliseconds. Its clock fields are
        // read in UTC and set again in the default zone, so the result shows the same clock
        // reading locally: in a UTC+8 zone, 12:00 UTC comes back as 12:00 local, an instant 8
        // hours earlier.
        Calendar tempToday = Calendar.getInstance();
        Date date = new Date();
        date.setTime(time / 1000);

        tempToday.setTimeZone(TimeZone.getTimeZone("UTC"));
        tempToday.setTime(date);

        Calendar today = Calendar.getInstance();
        today.set(tempToday.get(Calendar.YEAR), tempToday.get(Calendar.MONTH),
                tempToday.get(Calendar.DAY_OF_MONTH),
                tempToday.get(Calendar.HOUR_OF_DAY),
                tempToday.get(Calendar.MINUTE),
                tempToday.get(Calendar.SECOND));
        return today.getTimeInMillis();
    }

    //获取当前第一个时间位置
    public Calendar getCurrFirstTime() {
        return currFirstTime;
    }

    public void setCurrFirstTime(Calendar currFirstTime) {
        this.currFirstTime = currFirstTime;
    }

    /**
     * 通过移动的距离，来重新设置选择的时间
     *
     * @param scrollStart
     */
    public void setSelectTime(float scrollStart) {
        // Same offset-to-time mapping, end snap and clamp as setStartCalendar.
        if (scrollStart > 0) {
            float lastWidth = (getOneDayCount() * mOneTimeWidth - scrollStart) / 60f;
            if (lastWidth < mOneSecondWidth * 2) {
                selectTime.setTimeInMillis(stopTime.getTimeInMillis() - 1000);
            } else {
                selectTime.setTimeInMillis((long) (startTime.getTimeInMillis()
                        + (scrollStart / mOneSecondWidth * 1000)));
            }

        } else {
            selectTime.setTimeInMillis(firstTime.getTimeInMillis());
        }
        if (selectTime.getTimeInMillis() < firstTime.getTimeInMillis()) {
            selectTime.setTimeInMillis(firstTime.getTimeInMillis());
        } else if (selectTime.getTimeInMillis() > getStopCalendar().getTimeInMillis()) {
            selectTime.setTimeInMillis(getStopCalendar().getTimeInMillis());
        }
    }

    public void setmUseType(int mUseType) {
        this.mUseType = mUseType;
    }

    public void setDate(long first, long start, long stop, long select) {
        // Sets all four calendars with no order check or clamping, so select can end up outside
        // [first, stop].
        firstTime.setTimeInMillis(first);
        startTime.setTimeInMillis(start);
        stopTime.setTimeInMillis(stop);
        selectTime.setTimeInMillis(select);
    }

    public void resetSelectTime() {
        // Moves selectTime to 00:00:00 of its own day without clamping, so in multi-day mode it
        // can land before firstTime.
        selectTime.set(Calendar.HOUR_OF_DAY, 0);
        selectTime.set(Calendar.MINUTE, 0);
        selectTime.set(Calendar.SECOND, 0);
    }

    public static int getSecondes(int hour, int min, int sec) {
        // Seconds from midnight for a clock time, e.g. 1, 2, 3 gives 3600 + 120 + 3 = 3723.
        return hour * 60 * 60 + min * 60 + sec;
    }
}
