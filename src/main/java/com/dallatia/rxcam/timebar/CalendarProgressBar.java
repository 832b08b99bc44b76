/*
 * Draws a time ruler and recorded-video bars for one dvrId and channel pair. onDraw reads every
 * scale value from a TimeBarUtil held in a static field, so all instances share the one set
 * through setmTimeBarUtil. A first pass draws count time labels with a yellow tick under each,
 * stepping the clock by the scale type and counting the days it crosses. A second pass, enabled by
 * setHasVideoTime, walks those days from the util's first time and lays out each day's
 * VideoHourOfDayInfo segments left to right as coloured bars, accumulating x positions from second
 * offsets.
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
import java.util.List;

public class CalendarProgressBar extends ImageView {
    private static String TAG = "CalendarProgressBar";
    /**
     * Kept as given by init, not copied; onDraw searches it for the entry matching dvrId, channel
     * and the day being drawn.
     */
    private List<VideoOneDayInfo> mVideoOneDayInfoList;
    /**
     * Static, so setting it on one instance changes what every CalendarProgressBar draws; onDraw
     * draws nothing while it is null.
     */
    private static TimeBarUtil mTimeBarUtil;
    private Paint mPaint = new Paint();
    private Calendar startTime = Calendar.getInstance();
    private int mLayoutWidth;
    private int mLayoutHeight;
    /**
     * Pixels per second, used to turn second offsets into x distances.
     */
    private float secondWidth;
    /**
     * Pixels between two adjacent labels.
     */
    private float oneTimeWidth;
    /**
     * 开始日期天
     */
    private int startDay;
    /**
     * 结束天
     */
    private int stopDay;
    /**
     * Hour and minute of the first label; hour is advanced as labels are drawn and wraps at 24.
     */
    private int hour;
    private int min;
    private Calendar drawTime;
    private int lineTop;
    /**
     * 时间下面线的位置
     */
    private int lineBottom;
    private int hourTop;
    /**
     * Stays false until setHasVideoTime(true); only then are recording bars drawn.
     */
    private boolean hasVideoTime = false;
    //默认给-1,不要给0
    private int dvrId = -1;
    private int channel = -1;
    /**
     * Reused for every label and emptied before each one, so no new buffer is built per label.
     */
    private StringBuffer strBuffer;
    /**
     * X offset of the first label, added to every label and tick position.
     */
    private float remainMinuteWidth;
    private Rect mRect = new Rect();
    /**
     * Record types are compared by equality, so a combined value such as 3 matches none of them
     * and its bar keeps the paint's previous colour.
     */
    private static final int NORMAL_RECORD_TYPE = 1;
    private static final int ALARM_RECORD_TYPE = 2;
    private static final int MOTION_RECORD_TYPE = 4;
    private static final int IO_RECORD_TYPE = 8;

    public CalendarProgressBar(Context context) {
        super(context);
        strBuffer = new StringBuffer();
    }

    public CalendarProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        strBuffer = new StringBuffer();
    }

    /**
     * Sets the dvrId and channel that bars are filtered on; until this is called both stay -1 and
     * the list is null, so no bars appear. No redraw is requested here.
     */
    public void init(int dvrId, int channel, List<VideoOneDayInfo> mVideoInfomanager) {
        this.dvrId = dvrId;
        this.channel = channel;
        mVideoOneDayInfoList = mVideoInfomanager;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mLayoutWidth = getMeasuredWidth();
        mLayoutHeight = getMeasuredHeight();
        // Rows stack upward from three quarters of the height: for a height of 80, lineBottom is
        // 54, the tick runs from 51 to 54 and the label baseline is 48.
        lineBottom = mLayoutHeight * 3 / 4 - 6;
        lineTop = lineBottom - 3;
        hourTop = lineTop - 3;
        if (mTimeBarUtil == null) {
            return;
        }
        startTime.setTimeInMillis(mTimeBarUtil.getSelectTime().getTimeInMillis());

        secondWidth = mTimeBarUtil.getOneSecWidth();
        oneTimeWidth = mTimeBarUtil.getOneTimeWidth();
        drawTime = mTimeBarUtil.getDrawFirstTime();
        startDay = TimeBarUtil.getTimeOfDayCalendar2Int(mTimeBarUtil.getStartTime());
        stopDay = TimeBarUtil.getTimeOfDayCalendar2Int(mTimeBarUtil.getStopCalendar());
        hour = TimeBarUtil.getTimeOfHourCalendar2Int(drawTime);
        min = TimeBarUtil.getMinuteCalendar2Int(drawTime);
        remainMinuteWidth = mTimeBarUtil.getRemainOneTimeWidth();
        // oneDayCount times the label spacing, plus the first offset, gives xEnd, the right edge
        // beyond which bars are cut.
        int count = mTimeBarUtil.getAllCount();
        int oneDayCount = mTimeBarUtil.getOneDayCount();

        int index;
        // day counts the calendar days the labels reach; it starts at 1 and later sets how many
        // days of recordings are scanned.
        int day = 1;
        // Labels begin at drawTime's hour and minute, taken down to a tick of the scale.
        int minuteTemp = min - min % (mTimeBarUtil.getUseType() == TimeBarUtil.HALF_HOUR_TYPE ? 30 : 15);
        for (index = 0; index < count; index++) {
            // Colour and text size are reset on every pass because the tick below switches the
            // paint to yellow; the size is a quarter of the height, e.g. 20 px for an 80 px view.
            mPaint.setColor(Color.GRAY);
            mPaint.setTextSize(mLayoutHeight / 4);
            strBuffer.delete(0, strBuffer.length());
            //绘制时间
            switch (mTimeBarUtil.getUseType()) {
                case TimeBarUtil.FIF_MIN_TYPE:
                    strBuffer.append(TimeBarUtil.pad(hour)).append(":").append(TimeBarUtil.pad(minuteTemp));
                    mPaint.getTextBounds(strBuffer.toString(), 0, strBuffer.length(), mRect);
                    // Half the measured text width, subtracted so each label is centred on its
                    // tick; every case below repeats this.
                    float textWidth = (mRect.right - mRect.left) / 2f;
                    canvas.drawText(strBuffer.toString(), remainMinuteWidth + oneTimeWidth * index - textWidth, hourTop,
                            mPaint);
                    // Steps 15 minutes per label and advances the hour on the 45 to 0 step: from
                    // 10:30 the labels read 10:30, 10:45, 11:00, 11:15.
                    if (minuteTemp == 15) {
                        minuteTemp = 30;
                    } else if (minuteTemp == 30) {
                        minuteTemp = 45;
                    } else if (minuteTemp == 45) {
                        minuteTemp = 0;
                        hour++;
                    } else if (minuteTemp == 0) {
                        minuteTemp = 15;
                    }
                    // Crossing midnight resets hour to 0 and counts a new day only while startDay
                    // is below stopDay, so day grows by at most the difference between the two.
                    if (minuteTemp == 0 && hour == 24) {
                        hour = hour % 24;
                        if (startDay < stopDay) {
                            day++;
                            startDay++;
                        }
                    }
                    break;
                case TimeBarUtil.HALF_HOUR_TYPE:
                    strBuffer.append(TimeBarUtil.pad(hour)).append(":").append(TimeBarUtil.pad(minuteTemp));
                    mPaint.getTextBounds(strBuffer.toString(), 0, strBuffer.length(), mRect);
                    textWidth = (mRect.right - mRect.left) / 2f;
                    canvas.drawText(strBuffer.toString(), remainMinuteWidth + oneTimeWidth * index - textWidth, hourTop,
                            mPaint);
                    // Alternates between :00 and :30, advancing the hour on each :30 to :00 step.
                    if (minuteTemp == 30) {
                        minuteTemp = 0;
                        hour++;
                    } else {
                        minuteTemp = 30;
                    }
                    if (minuteTemp == 0 && hour == 24) {
                        hour = hour % 24;
                        if (startDay < stopDay) {
                            day++;
                            startDay++;
                        }
                    }
                    break;
                // One label per hour; minuteTemp is unused and each label shows :00. Java matches
                // case labels regardless of order, so the two cases after default are still
                // reached.
                default:
                    strBuffer.append(TimeBarUtil.pad(hour)).append(":").append(TimeBarUtil.pad(0));
                    mPaint.getTextBounds(strBuffer.toString(), 0, strBuffer.length(), mRect);
                    textWidth = (mRect.right - mRect.left) / 2f;
                    canvas.drawText(strBuffer.toString(), remainMinuteWidth + oneTimeWidth * index - textWidth, hourTop,
                            mPaint);
                    hour++;
                    if (hour == 24) {
                        hour %= 24;
                        if (startDay < stopDay) {
                            day++;
                            startDay++;
                        }
                    }
                    break;
                case TimeBarUtil.TWO_HOUR_TYPE:
                    strBuffer.append(TimeBarUtil.pad(hour)).append(":").append(TimeBarUtil.pad(0));
                    mPaint.getTextBounds(strBuffer.toString(), 0, strBuffer.length(), mRect);
                    textWidth = (mRect.right - mRect.left) / 2f;
                    canvas.drawText(strBuffer.toString(), remainMinuteWidth + oneTimeWidth * index - textWidth, hourTop,
                            mPaint);
                    // Adds two hours per label and wraps with modulo, keeping the start hour's
                    // parity: after 23 the next hour is 1.
                    hour += 2;
                    if (hour >= 24) {
                        hour %= 24;
                        if (startDay < stopDay) {
                            day++;
                            startDay++;
                        }
                    }
                    break;
                case TimeBarUtil.FOUR_HOUR_TYPE:
                    strBuffer.append(TimeBarUtil.pad(hour)).append(":").append(TimeBarUtil.pad(0));
                    mPaint.getTextBounds(strBuffer.toString(), 0, strBuffer.length(), mRect);
                    textWidth = (mRect.right - mRect.left) / 2f;
                    canvas.drawText(strBuffer.toString(), remainMinuteWidth + oneTimeWidth * index - textWidth, hourTop,
                            mPaint);
                    // Same as the two-hour scale with a step of four: 22 is followed by 2.
                    hour += 4;
                    if (hour >= 24) {
                        hour %= 24;
                        if (startDay < stopDay) {
                            day++;
                            startDay++;
                        }
                    }
                    break;
            }
            //绘制时间下面的线
            mPaint.setColor(Color.YELLOW);
            // A 1 px tick from lineTop to lineBottom at the label's unshifted x, so the text above
            // is centred over it.
            canvas.drawRect(oneTimeWidth * index + remainMinuteWidth, lineTop, oneTimeWidth * index
                    + remainMinuteWidth + 1, lineBottom, mPaint);
        }
        if (hasVideoTime) {
            float xStart = 0, xStop = 0;
            // Bars are cut at xEnd, and a bar starting at or past it is not drawn.
            float xEnd = oneTimeWidth * oneDayCount + remainMinuteWidth;
            Calendar calendarTemp = Calendar.getInstance();
            // Works on a separate Calendar so the days added below leave the util's own instance
            // unchanged.
            calendarTemp.setTimeInMillis(mTimeBarUtil.getFirstTime().getTimeInMillis());
            int year = calendarTemp.get(Calendar.YEAR);
            int month = calendarTemp.get(Calendar.MONTH) + 1;
            int dayTemp = calendarTemp.get(Calendar.DAY_OF_MONTH);
            //得到当前的秒数
            int timeTemp = TimeBarUtil.getSecondes(calendarTemp.get(Calendar.HOUR_OF_DAY), calendarTemp.get(Calendar
                    .MINUTE), calendarTemp.get(Calendar.SECOND));
            // stop limits only the last day scanned. In multi-day mode it is the first time's
            // second of day, so the last day ends at the clock time where the first began; with
            // getUseDay() equal to 1 it is 23:59:59.
            int stop = -1;
            if (mTimeBarUtil.getUseDay() != 1) {
                stop = TimeBarUtil.getSecondes(calendarTemp.get(Calendar.HOUR_OF_DAY), calendarTemp.get(Calendar
                        .MINUTE), calendarTemp.get(Calendar.SECOND));
            } else {
                stop = TimeBarUtil.getSecondes(23, 59, 59);
            }
            int videoSize = 0;
            int videoInfoTemp = -1;
            if (mVideoOneDayInfoList != null) {
                videoSize = mVideoOneDayInfoList.size();
            }
            VideoHourOfDayInfo hourOfDayInfo = null;
            int day2 = 1;
            // With a one-day scale only the first day is scanned; otherwise every day the labels
            // crossed.
            if (mTimeBarUtil.getUseDay() == 1) {
                day2 = 1;
            } else {
                day2 = day;
            }
            boolean isFirst = true;
            //上一段录像的结束秒数
            int lastEnd = -1;
            // xStart and xStop accumulate across all days and segments: each bar is placed after
            // the previous xStop by its gap in seconds times secondWidth.
            for (int j = 0; j < day2; j++) {
                if (j != 0) {
                    // After the first day the calendar moves forward one day; add rolls month and
                    // year over, which is why year and month are read again.
                    calendarTemp.add(Calendar.DAY_OF_MONTH, 1);
                    year = calendarTemp.get(Calendar.YEAR);
                    month = calendarTemp.get(Calendar.MONTH) + 1;
                    dayTemp = calendarTemp.get(Calendar.DAY_OF_MONTH);
                }
                boolean hasInfo = false;
                //只考虑一天有一条记录的情况
                for (int i = 0; i < videoSize; i++) {
                    VideoOneDayInfo tempInfo = mVideoOneDayInfoList.get(i);
                    if (tempInfo == null || tempInfo.getVideoHourOfDayInfoList().size() <= 0) {
                        continue;
                    }
                    // The first entry matching dvrId, channel and date wins; later duplicates for
                    // the same day are ignored.
                    if (tempInfo.getDvrId() == dvrId && tempInfo.getChannel() == channel) {
                        if (tempInfo.getYear() == year && tempInfo.getMonth() == month && tempInfo.getDay() == dayTemp) {
                            hasInfo = true;
                            videoInfoTemp = i;
                            break;
                        }
                    }
                }
                // The || short-circuits, so with no match the list is never read at videoInfoTemp,
                // which may still be -1 or a previous day's index. A day without recordings only
                // pushes xStop forward by the seconds left until 23:59:59, e.g. 7199 s from
                // 22:00:00, about 72 px at 0.01 px per second. Later days then start from second
                // 0.
                if (!hasInfo || mVideoOneDayInfoList.get(videoInfoTemp).getVideoHourOfDayInfoList().size() <= 0) {
                    xStop = xStop + (TimeBarUtil.getSecondes(23, 59, 59) - timeTemp) * secondWidth;
                    timeTemp = 0;
                    continue;
                }
                List<VideoHourOfDayInfo> videoHourOfDayInfoList = mVideoOneDayInfoList.get(videoInfoTemp)
                        .getVideoHourOfDayInfoList();
                int videoHourOfDayInfoSize = videoHourOfDayInfoList.size();
                int timeStart = -1;
                int timeTempEnd = -1;
                for (int i = 0; i < videoHourOfDayInfoSize; i++) {
                    hourOfDayInfo = videoHourOfDayInfoList.get(i);
                    // The first bar is placed relative to getStarTimePosition(); segments that
                    // ended before timeTemp are passed over and leave isFirst set.
                    if (isFirst) {
                        // timeTemp inside the segment cuts the bar to begin at timeTemp: a segment
                        // from 3600 to 7200 with timeTemp 5400 at 0.02 px per second gives a 36 px
                        // bar at the start position.
                        if (timeTemp >= hourOfDayInfo.getStartSeconds() && timeTemp <= hourOfDayInfo.getEndSeconds()) {
                            isFirst = false;
                            xStart = xStop + mTimeBarUtil.getStarTimePosition();
                            xStop = xStart + (hourOfDayInfo.getEndSeconds() - timeTemp) * secondWidth;
                            timeTempEnd = hourOfDayInfo.getEndSeconds();
                        } else if (timeTemp < hourOfDayInfo.getStartSeconds()) {
                            isFirst = false;
                            xStart = xStop + mTimeBarUtil.getStarTimePosition() + (hourOfDayInfo
                                    .getStartSeconds() -
                                    timeTemp) * secondWidth;
                            xStop = xStart + (hourOfDayInfo.getEndSeconds() - hourOfDayInfo.getStartSeconds()) *
                                    secondWidth;
                            timeTempEnd = hourOfDayInfo.getEndSeconds();
                        } else {
                            timeTempEnd = lastEnd;
                        }
                    } else {
                        timeStart = hourOfDayInfo.getStartSeconds();
                        timeTempEnd = hourOfDayInfo.getEndSeconds();
                        // On the last day, a segment starting after stop ends the loop and one
                        // spanning stop is cut at it.
                        if (j == day2 - 1) {
                            if (stop < timeStart) {
                                break;
                            } else if (stop > timeStart && stop < timeTempEnd) {
                                timeTempEnd = stop;
                            }
                        }
                        if (lastEnd != -1) {
                            // A gap of more than one second leaves empty space: lastEnd 3600 and
                            // timeStart 3700 at 0.5 px per second put xStart 50 px after the
                            // previous xStop. A segment starting at lastEnd + 1 or earlier is
                            // drawn flush against the previous bar.
                            if (lastEnd < timeStart && lastEnd + 1 != timeStart) {
                                xStart = xStop + (timeStart - lastEnd) * secondWidth;
                                xStop = xStart + (timeTempEnd - timeStart) * secondWidth;
                            } else {
                                xStart = xStop;
                                xStop = xStop + (timeTempEnd - timeStart) * secondWidth;
                                // Reset to the segment's full end, so lastEnd ignores any cut to
                                // stop made above.
                                timeTempEnd = hourOfDayInfo.getEndSeconds();
                            }
                        } else {
                            timeTempEnd = lastEnd;
                        }
                    }
                    if (hourOfDayInfo.getType() == NORMAL_RECORD_TYPE) {
                        mPaint.setColor(getResources().getColor(R.color.timebar_time_color_normal));
                    } else if (hourOfDayInfo.getType() == ALARM_RECORD_TYPE) {
                        mPaint.setColor(getResources().getColor(R.color.timebar_time_color_alarm));
                    } else if (hourOfDayInfo.getType() == MOTION_RECORD_TYPE) {
                        mPaint.setColor(getResources().getColor(R.color.timebar_time_color_motion));
                    } else if (hourOfDayInfo.getType() == IO_RECORD_TYPE) {
                        mPaint.setColor(getResources().getColor(R.color.timebar_time_color_io));
                    }
                    //绘制录像时间线
                    if (xStart < xEnd) {
                        if (xStop > xEnd) {
                            canvas.drawRect(xStart, lineBottom + 3, xEnd, lineBottom + 25, mPaint);
                        } else {
                            canvas.drawRect(xStart, lineBottom + 3, xStop, lineBottom + 25, mPaint);
                        }
                    }
                    // lastEnd carries into the next segment and the next day, so the gap test
                    // measures from the previous segment processed.
                    lastEnd = timeTempEnd;
                }
            }
        }
    }

    /**
     * No redraw is requested; the change shows on the next draw.
     */
    public void setHasVideoTime(boolean hasVideoTime) {
        this.hasVideoTime = hasVideoTime;
    }


    public TimeBarUtil getmTimeBarUtil() {
        return mTimeBarUtil;
    }

    /**
     * Writes the static field, so every instance uses the new util. No redraw is requested here.
     */
    public void setmTimeBarUtil(TimeBarUtil mTimeBarUtil) {
        CalendarProgressBar.mTimeBarUtil = mTimeBarUtil;
    }
}
