/*
 * Holds a finished recording run whose fields cannot change after construction.
 */
package com.dallatia.rxcam.timebar;

/**
 * One recording run of a day: its type (1 normal, 2 alarm, 4 motion, 8 IO) and its start and end
 * as seconds of the day. The time bar reads only these; the h/m/s arguments are the same times.
 */
public class VideoHourOfDayInfo {
    private final int type;
    private final int startSeconds;
    private final int endSeconds;

    /**
     * Only type and the two second counts are kept, so the caller must work out startSeconds and
     * endSeconds: 01:30:00 gives 1 * 3600 + 30 * 60 = 5400.
     */
    public VideoHourOfDayInfo(int type, int startHour, int startMin, int startSec, int endHour, int endMin, int endSec,
            int startSeconds, int endSeconds) {
        this.type = type;
        this.startSeconds = startSeconds;
        this.endSeconds = endSeconds;
    }

    public int getType() {
        return type;
    }

    public int getStartSeconds() {
        return startSeconds;
    }

    public int getEndSeconds() {
        return endSeconds;
    }
}
