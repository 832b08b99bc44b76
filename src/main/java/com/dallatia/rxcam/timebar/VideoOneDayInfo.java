/*
 * Groups one channel's recording runs for one date. The key fields are fixed at construction,
 * while the run list starts empty and is filled through its getter.
 */
package com.dallatia.rxcam.timebar;

import java.util.ArrayList;
import java.util.List;

/** The recording runs of one channel on one day (month 1-based). */
public class VideoOneDayInfo {
    private final int dvrId;
    private final int channel;
    private final int year;
    /**
     * 1-based, unlike Calendar.MONTH, so a month read from a Calendar needs 1 added.
     */
    private final int month;
    private final int day;
    private final List<VideoHourOfDayInfo> videoHourOfDayInfoList = new ArrayList<VideoHourOfDayInfo>();

    public VideoOneDayInfo(int dvrId, int channel, int year, int month, int day) {
        this.dvrId = dvrId;
        this.channel = channel;
        this.year = year;
        this.month = month;
        this.day = day;
    }

    /**
     * Returns the internal list itself, so runs a caller adds become part of this day.
     */
    public List<VideoHourOfDayInfo> getVideoHourOfDayInfoList() {
        return videoHourOfDayInfoList;
    }

    public int getDvrId() {
        return dvrId;
    }

    public int getChannel() {
        return channel;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }
}
