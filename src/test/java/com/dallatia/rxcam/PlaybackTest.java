/*
 * Checks the playback flow against a recording device: saving it, opening Playback from the menu,
 * picking a channel through ChannelSetActivity, searching a month on the calendar, then tapping a
 * day and driving RemoteVideoPlayActivity. The helpers must run in order: openPlayback sets
 * playback, pickChannel(group, channel) delivers the picker's result and sets layout and calendar,
 * showMay waits for the month's marks, and tap plus start opens the player, which @After tears
 * down. SCDevice reports play times in microseconds, and TimeBarUtil.getTimeInMillis turns them
 * into the bar's local milliseconds for comparison. The device answers on its own threads, so
 * checks poll with waitFor and measure speeds against the wall clock.
 */
package com.dallatia.rxcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.dallatia.rxcam.activity.ChannelSetActivity;
import com.dallatia.rxcam.activity.MainActivity;
import com.dallatia.rxcam.activity.PlaybackVideosActivity;
import com.dallatia.rxcam.activity.RemoteVideoPlayActivity;
import com.dallatia.rxcam.calview.CalendarLayout;
import com.dallatia.rxcam.calview.CalendarView;
import com.dallatia.rxcam.calview.Cell;
import com.dallatia.rxcam.db.ApplicationAttr;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.timebar.TimeBarUtil;
import com.dallatia.rxcam.util.RalayStopTimerTask;
import com.dallatia.rxcam.util.TimerTaskManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Map;

/** Issue 8: month search on the calendar and day playback on the time bar, against dvr1 of the stand-in. */
public class PlaybackTest extends AppTestBase {
    /** 2025-05-20 00:10:00, the first recording of channel 1 that day, in the stand-in's microseconds. */
    private static final long MAY20_FIRST = LocalDateTime.of(2025, 5, 20, 0, 10).toEpochSecond(ZoneOffset.UTC) * 1000000;

    /**
     * Set by openPlayback; it is paused and stopped while the picker is in front, as a covered
     * activity would be.
     */
    private ActivityController<PlaybackVideosActivity> playback;
    /**
     * Both are looked up again after every channel pick, so they always refer to the views on
     * screen after the result arrived.
     */
    private CalendarLayout layout;
    private CalendarView calendar;
    /**
     * Only set once a day is tapped; closePlayer releases it after each test.
     */
    private ActivityController<RemoteVideoPlayActivity> player;

    /**
     * Pausing, stopping and destroying the player ends its playback before the next test builds a
     * new one.
     */
    @After
    public void closePlayer() {
        if (player != null) {
            player.pause().stop().destroy();
        }
    }

    /** Saves dvr1, opens Playback from the menu and picks the channel (0-based) with the device button. */
    private void pickChannel(int channel) throws Exception {
        saveDvr1("dvr1");
        openPlayback();
        pickChannel(0, channel);
        // the current month has no recordings: its search ends with the toast
        waitFor(() -> ShadowToast.getLatestToast() != null);
        // Clearing the toast lets later waits react only to toasts shown after this point.
        ShadowToast.reset();
    }

    /** Opens Playback from the menu once the saved devices are logged in. */
    private void openPlayback() throws Exception {
        MainActivity menu = openMenu();
        // The row is opened only after every saved device reports logged in, so the channel picker
        // lists them all.
        waitFor(() -> Arrays.stream(DevicesManager.getInstance(menu).getAllDevices()).allMatch(EyeHomeDevice::isLogined));
        playback = openRow(menu, R.drawable.menu_playback, PlaybackVideosActivity.class);
    }

    /** Picks the channel (0-based) of the picker's device group with the device button. */
    private void pickChannel(int group, int channel) throws Exception {
        // The device button starts ChannelSetActivity for a result, and start() takes that
        // activity as the next one launched.
        playback.get().findViewById(R.id.playback_deviceinfo_btn).performClick();
        ChannelSetActivity picker = start(playback.get(), ChannelSetActivity.class).get();
        playback.pause().stop();
        ExpandableListView list = (ExpandableListView) picker.findViewById(R.id.playbacklistview);
        list.expandGroup(group);
        shadowOf(list).populateItems();
        // The flat position counts group headers as well as children, e.g. group 0, channel 0 maps
        // to flat position 1, just under the header.
        int pos = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, channel));
        list.performItemClick(list.getChildAt(pos), pos, 0);
        // Robolectric does not pass results between activities, so the request the playback screen
        // made is paired with the picker's result code and intent by hand.
        Intent request = shadowOf(playback.get()).getNextStartedActivityForResult().intent;
        shadowOf(playback.get()).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Restart and resume bring Playback back in front, where the new channel's month search
        // begins.
        playback.restart().resume();
        layout = (CalendarLayout) playback.get().findViewById(R.id.mycalendar);
        calendar = layout.getMainView();
    }

    /** Goes from the current month back to May 2025 and waits for the marks. */
    private void showMay(String marked) throws Exception {
        // Months are counted as year*12+month with a 1-based month, so the difference is the
        // number of steps to move; starting two months later in the same year gives -2, two steps
        // back.
        calendar.addMonth(2025 * 12 + 5 - calendar.getYear() * 12 - calendar.getMonth());
        // The month search answers asynchronously, so the marks are polled until they match
        // exactly.
        waitFor(() -> flagged().equals(marked));
    }

    /** Channel 1: taps May 20 and waits for its playback to run. */
    private RemoteVideoPlayActivity playMay20() throws Exception {
        pickChannel(0);
        showMay("6 20 ");
        tap(20);
        player = start(playback.get(), RemoteVideoPlayActivity.class);
        // Playback counts as running once the device reports a time at or after the day's first
        // recording.
        waitFor(() -> playTime() >= MAY20_FIRST);
        return player.get();
    }

    private static long playTime() {
        // Reads dvr id 1, channel index 0; the device reports -1 there once the playback has
        // stopped.
        return SCDevice.getInstance().getPlayTime(1, 0);
    }

    /** The time the bar shows, as the stand-in's playback time is read on the bar (local ms). */
    private static long barTime(RemoteVideoPlayActivity activity) {
        // The bar helper is a private field, so it is read by reflection.
        return ((TimeBarUtil) ReflectionHelpers.getField(activity, "mTimeBarUtil")).getSelectTime().getTimeInMillis();
    }

    /** How far (ms) playback moves during about two seconds, from a frame sent after the last click. */
    private static long playedIn2s() throws Exception {
        // The first half second is skipped so frames sent before a button click don't count toward
        // the new speed.
        long w = System.currentTimeMillis();
        waitFor(() -> System.currentTimeMillis() - w > 500);
        long t0 = playTime(), w0 = System.currentTimeMillis();
        waitFor(() -> System.currentTimeMillis() - w0 > 2000);
        // Microseconds become milliseconds and are scaled to exactly two seconds; e.g. 4,100,000
        // µs over 2050 ms gives 4100 * 2000 / 2050 = 4000 ms.
        return (playTime() - t0) / 1000 * 2000 / (System.currentTimeMillis() - w0);
    }

    private String flagged() {
        StringBuilder sb = new StringBuilder();
        // The cells are private, so reflection reads them; each flagged day adds "day " in grid
        // order, so days 6 and 20 give "6 20 ".
        for (Cell cell : (Cell[]) ReflectionHelpers.getField(calendar, "mCells")) {
            sb.append(cell.getFlag() ? cell.getDayOfMonth() + " " : "");
        }
        return sb.toString();
    }

    private void tap(int day) {
        Calendar c = Calendar.getInstance();
        c.set(calendar.getYear(), calendar.getMonth() - 1, 1);
        // DAY_OF_WEEK is 1 for Sunday, so the index is the 1st's column plus day-1; if the 1st
        // falls on a Thursday (5), day 20 gives 4 + 19 = 23.
        int idx = c.get(Calendar.DAY_OF_WEEK) - 1 + day - 1;
        // Index 23 gives column 23 % 7 = 2 and row 23 / 7 = 3, so the tap lands at x = 2.5/7 of
        // the width and y = 4.5/7 of the height; the extra row offset skips the row above the
        // days.
        float x = (idx % 7 + 0.5f) * calendar.getWidth() / 7, y = (idx / 7 + 1.5f) * calendar.getHeight() / 7;
        // A lone ACTION_UP at that point is enough for the calendar to take it as a tap on the
        // day.
        calendar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void marksOnlyTheDaysWithRecordings() throws Exception {
        pickChannel(0);
        showMay("6 20 ");
        // The device button shows the picked device and channel.
        assertEquals("dvr1-Channel1", ((TextView) playback.get().findViewById(R.id.playback_deviceinfo_btn)).getText());
    }

    @Test
    public void nextMonthWithoutRecordingsShowsItsToast() throws Exception {
        pickChannel(0);
        showMay("6 20 ");
        ((ViewGroup) layout.getChildAt(0)).getChildAt(2).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("No recordings were found", ShadowToast.getTextOfLatestToast());
        // The calendar moves to the next month even when that month has nothing recorded, and it
        // marks no days.
        assertEquals(6, calendar.getMonth());
        assertEquals("", flagged());
        // back to May: the cached result marks the days again
        ((ViewGroup) layout.getChildAt(0)).getChildAt(0).performClick();
        // Going back shows the previous month's marks again.
        waitFor(() -> flagged().equals("6 20 "));
        // To June and back before its answer (a tap a few ms later): the answer leaves May's marks
        ShadowToast.reset();
        ((ViewGroup) layout.getChildAt(0)).getChildAt(2).performClick();
        // The short pause puts the second click ahead of the next month's answer, so that answer
        // arrives while the earlier month is on screen.
        Thread.sleep(5);
        ((ViewGroup) layout.getChildAt(0)).getChildAt(0).performClick();
        long t = System.currentTimeMillis();
        // Half a second gives the late answer time to arrive before the marks and toasts are
        // checked.
        waitFor(() -> System.currentTimeMillis() - t > 500);
        assertEquals("6 20 ", flagged());
        // The late answer neither clears the marks nor shows the no-recordings toast.
        assertNull(ShadowToast.getLatestToast());
    }

    /** Channel 34 of dvr3's 40 marks its own days, not those of channel 2 (bit 33 of an int wraps to bit 1). */
    @Test
    public void channelAbove32MarksItsOwnDays() throws Exception {
        // A second device is saved with no push id; the picker lists it as group 0.
        DBhelper.getInstance(RuntimeEnvironment.getApplication()).getSqlDB().execSQL(
                "insert into dvr_usr values(null,'dvr3','127.0.0.5','34567','admin','123456','0','','0','','0','0'); ");
        openPlayback();
        // Channel index 33 is channel 34, which needs bit 33 of the month's day mask.
        pickChannel(0, 33);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        // Only day 12 may be marked, not the days of channel 2.
        showMay("12 ");
    }

    @Test
    public void tappedDayPlaysFromItsFirstRecording() throws Exception {
        RemoteVideoPlayActivity activity = playMay20();
        // Playback starts within two seconds (2,000,000 µs) of the first recording.
        assertTrue(playTime() < MAY20_FIRST + 2000000);
        assertTrue(Screen.text(activity).contains("dvr1 Channel 1"));
        // the day's two recordings are the runs the time bar draws
        assertEquals(2, activity.getmVideoOneDayInfoList().get(0).getVideoHourOfDayInfoList().size());
        // The bar follows the played time within two seconds.
        waitFor(() -> Math.abs(barTime(activity) - TimeBarUtil.getTimeInMillis(playTime())) < 2000);
    }

    @Test
    public void fourTimesSpeedPlaysFourTimesAsFast() throws Exception {
        RemoteVideoPlayActivity activity = playMay20();
        long x1 = playedIn2s();
        // Two clicks on the fast button go up to the x4 speed, which the screen shows.
        activity.findViewById(R.id.playback_play_fast_btn_layout).performClick();
        activity.findViewById(R.id.playback_play_fast_btn_layout).performClick();
        assertTrue(Screen.text(activity).contains("x4"));
        long x4 = playedIn2s();
        // The bounds leave room for timing jitter around the expected factor of four.
        assertTrue(x4 > 2.7 * x1 && x4 < 5.5 * x1);
        waitFor(() -> Math.abs(barTime(activity) - TimeBarUtil.getTimeInMillis(playTime())) < 3000);
    }

    @Test
    public void pauseHoldsThePlayTimeAndResumeGoesOn() throws Exception {
        RemoteVideoPlayActivity activity = playMay20();
        View pause = activity.findViewById(R.id.playback_pause_btn_layout);
        pause.performClick();
        assertEquals(0, playedIn2s());
        pause.performClick();
        assertTrue(playedIn2s() > 1000);
    }

    @Test
    public void dragToALaterHourPlaysFromThere() throws Exception {
        RemoteVideoPlayActivity activity = playMay20();
        ViewGroup bar = (ViewGroup) activity.findViewById(R.id.playback_progressbar_layout);
        View scroll = ((ViewGroup) bar.getChildAt(0)).getChildAt(0);
        float x = scroll.getWidth() / 2f, y = scroll.getHeight() / 2f;
        // Three hours in pixels, as the bar's width per second times 10800 seconds; dragging left
        // by that much moves the bar later.
        float dx = 3 * 3600 * ((TimeBarUtil) ReflectionHelpers.getField(activity, "mTimeBarUtil")).getOneSecWidth();
        long t = SystemClock.uptimeMillis();
        // The finger goes down, moves, stays still until one second has passed, then lifts, so the
        // release is not taken as a fling.
        scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x - dx, y, 0));
        scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, x - dx, y, 0));
        scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, x - dx, y, 0));
        long target = barTime(activity);
        // The drag must land more than an hour past the day's first recording.
        assertTrue(target > TimeBarUtil.getTimeInMillis(MAY20_FIRST) + 3600000);
        waitFor(() -> Math.abs(TimeBarUtil.getTimeInMillis(playTime()) - target) < 3000);
        // x16 counts more than 10 large jumps after the seek; Stop and Play start over
        // at 00:10 with the bar at 00:00, and the bar still catches up
        for (int i = 0; i < 4; i++) {
            activity.findViewById(R.id.playback_play_fast_btn_layout).performClick();
        }
        long w = System.currentTimeMillis();
        waitFor(() -> System.currentTimeMillis() - w > 4000);
        // Stop ends playback, and the pause button then starts it again from the day's first
        // recording.
        activity.findViewById(R.id.playback_stop_btn_layout).performClick();
        activity.findViewById(R.id.playback_pause_btn_layout).performClick();
        // The restart must begin within five seconds of the first recording.
        waitFor(() -> playTime() >= MAY20_FIRST && playTime() < MAY20_FIRST + 5000000);
        waitFor(() -> Math.abs(barTime(activity) - TimeBarUtil.getTimeInMillis(playTime())) < 2000);
    }

    @Test
    public void snapshotAndRecordLeaveFilesAndRows() throws Exception {
        RemoteVideoPlayActivity activity = playMay20();
        // A snapshot is taken, then recording runs for at least one second of play time before it
        // is stopped.
        activity.findViewById(R.id.playback_snapshot_btn_layout).performClick();
        View record = activity.findViewById(R.id.playback_record_btn_layout);
        record.performClick();
        long t = playTime();
        waitFor(() -> playTime() > t + 1000000);
        record.performClick();
        SQLiteDatabase db = DBhelper.getInstance(activity).getSqlDB();
        // Each query returns the first matching row, one saved image and one recorded video for
        // dvr1 channel 1.
        String image = DatabaseUtils.stringForQuery(db, "select path from images where devname='dvr1' and channel=1", null);
        String video = DatabaseUtils.stringForQuery(db, "select file from videos where devname='dvr1' and channel=1", null);
        assertTrue(new File(ApplicationAttr.getSnapshotImageDir() + image).length() > 0);
        // The recorded file must exceed 64 bytes, and the image file must not be empty.
        assertTrue(new File(ApplicationAttr.getRecordVideoDir() + video).length() > 64);
    }

    /** Issue 17: a day played over dvr2's relay link warns and arms its 10-minute stop, which Stop cancels; dvr1 arms none. */
    @Test
    public void relayLinkWarnsAndItsTimerStopsThePlayback() throws Exception {
        saveDvr1("dvr1");
        saveDvr2("dvr2", "ABC123456");
        openPlayback();
        String warning = playback.get().getString(R.string.relay_mode_connection);
        // The timer map is read by reflection; it is keyed by the serial given to saveDvr2.
        Map<String, RalayStopTimerTask> timers = ReflectionHelpers.getField(TimerTaskManager.getInstance(), "mTasks");
        pickChannel(0, 0);
        showMay("6 20 ");
        tap(20);
        player = start(playback.get(), RemoteVideoPlayActivity.class);
        waitFor(() -> playTime() >= MAY20_FIRST);
        // dvr1 plays first: no relay warning and no timer.
        assertFalse(ShadowToast.showedToast(warning));
        assertTrue(timers.isEmpty());
        // dvr2's id is needed to read its own play time.
        int dvr2 = DevicesManager.getInstance(playback.get()).getEyeHomeDeviceByDevName("dvr2").getDvrId();
        // The first round fires the timer directly and the second presses Stop; both must stop
        // playback and remove the timer.
        for (int play = 0; play < 2; play++) {
            // The previous player is destroyed before dvr2's channel is picked from group 1.
            player.pause().stop().destroy();
            pickChannel(1, 0);
            showMay("6 ");
            tap(6);
            player = start(playback.get(), RemoteVideoPlayActivity.class);
            waitFor(() -> SCDevice.getInstance().getPlayTime(dvr2, 0) > 0);
            assertTrue(ShadowToast.showedToast(warning));
            assertEquals(Collections.singleton("ABC123456"), timers.keySet());
            if (play == 0) {
                timers.get("ABC123456").run();
                // Idling runs the work the timer posted to the main thread before the playback
                // state is checked.
                shadowOf(Looper.getMainLooper()).idle();
            } else {
                player.get().findViewById(R.id.playback_stop_btn_layout).performClick();
            }
            // A play time of -1 means dvr2's playback has stopped.
            assertEquals(-1, SCDevice.getInstance().getPlayTime(dvr2, 0));
            assertTrue(timers.isEmpty());
        }
    }

    @Test
    public void channelWithoutPlaybackRightShowsItsToast() throws Exception {
        // Channel index 1 of dvr1 has day 6 marked but no playback right, so tapping it shows a
        // toast and opens no player.
        pickChannel(1);
        showMay("6 ");
        tap(6);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("You have no right to view this channel", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(playback.get()).getNextStartedActivity());
    }
}
