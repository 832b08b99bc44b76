/*
 * Drives alarm pushes end to end: each test saves a device with a push id, opens the menu, waits
 * for login, and then feeds alarm Intents straight into NotificationService as the push client
 * would. Results are read from what a user sees: the unread count on the Alarm row, the latest
 * dialog, the alarm list, and the play time the SDK reports once the player opens the alarm's
 * recording. JUnit runs a subclass's @After methods first, so closePlayer runs before
 * AppTestBase's cleanup.
 */
package com.dallatia.rxcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dallatia.rxcam.activity.MainActivity;
import com.dallatia.rxcam.activity.PushNotificationsActivity;
import com.dallatia.rxcam.activity.RemoteVideoPlayActivity;
import com.dallatia.rxcam.customwidget.AlarmMsgTextLayout;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.service.NotificationService;
import com.dallatia.rxcam.timebar.TimeBarUtil;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.Calendar;

/** Issue 10: alarms of dvr2 (saved by DDNS id) arriving at NotificationService, the badge, the dialog, the list and the alarm's video. */
public class AlarmTest extends AppTestBase {
    /**
     * The push id saved with dvr2; alarms that carry it are matched to that device, while an id
     * that was never saved is dropped, as unknownPushIdAddsNothing checks.
     */
    private static final String PUSH_ID = "PUSH-ABC123456";

    private MainActivity menu;
    /**
     * Set only by the tests that open the player; start() also records it, but the base cleanup
     * finds it destroyed already and skips it.
     */
    private ActivityController<RemoteVideoPlayActivity> player;

    @After
    public void closePlayer() {
        if (player != null) {
            player.pause().stop().destroy();
        }
    }

    /** Saves dvr2 by DDNS id with the add form's SQL and opens the menu, which logs it in. */
    private void openMenuWithDvr2() throws Exception {
        saveDvr2("dvr2", PUSH_ID);
        menu = openMenu();
        // dvr2 is the only saved device, so index 0 is it; the alarms are sent only after it has
        // logged in.
        waitFor(() -> DevicesManager.getInstance(menu).getAllDevices()[0].isLogined());
    }

    /** The Intent the push client delivers to the service for an alarm on 2025-05-06 at hh:mm (local time). */
    private static void alarm(String pushId, int channel, int type, int hour, int min) throws Exception {
        alarm(pushId, channel, type, Calendar.MAY, 6, hour, min);
    }

    /** The same on another day of 2025 (month as Calendar counts it). */
    private static void alarm(String pushId, int channel, int type, int month, int day, int hour, int min) throws Exception {
        Calendar time = Calendar.getInstance();
        time.set(2025, month, day, hour, min, 0);
        // The set call above keeps the current millisecond, which is zeroed so the alarm time is
        // whole seconds, as the dialog prints them with :00.
        time.set(Calendar.MILLISECOND, 0);
        // Channel is 0-based: the tests expect channel 0 to show as Channel 1. Type 2 shows as
        // Alarm input and type 4 as Motion detection.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotificationService.class).putExtra("pushid", pushId)
                .putExtra("channel", channel).putExtra("type", type).putExtra("time", time.getTimeInMillis());
        Robolectric.buildService(NotificationService.class, intent).create().startCommand(0, 1);
        waitFor(() -> true);
    }

    /** The two alarms of the jobs: channel 1 alarm input at 12:10, then channel 2 motion at 12:20. */
    private void twoAlarms() throws Exception {
        openMenuWithDvr2();
        alarm(PUSH_ID, 0, 2, 12, 10);
        alarm(PUSH_ID, 1, 4, 12, 20);
    }

    /** The unread count the menu's Alarm row shows, "" when its badge is hidden. */
    private String badge() {
        ListView list = (ListView) menu.findViewById(R.id.mainmenulistview);
        // populateItems lays out the rows so findViewById can reach them; a row is found by a view
        // id equal to its icon drawable.
        shadowOf(list).populateItems();
        AlarmMsgTextLayout icon = (AlarmMsgTextLayout) list.findViewById(R.drawable.menu_alarm).findViewById(R.id.alarm_msg_count_icon);
        return icon.getVisibility() == View.VISIBLE ? icon.getButtonFloatText().getTextView().getText().toString() : "";
    }

    /** Waits for the player to play channel 1 from 2025-05-06 hh:mm of dvr2's recording. */
    private static void waitForPlayFrom(int hour, int min) throws Exception {
        waitForPlayFrom(LocalDateTime.of(2025, 5, 6, hour, min));
    }

    private static void waitForPlayFrom(LocalDateTime at) throws Exception {
        // Seconds times 1,000,000 gives the microsecond scale of getPlayTime; the alarm was built
        // in local time but is read here as UTC, so the expected play time carries the alarm's own
        // clock digits.
        long from = at.toEpochSecond(ZoneOffset.UTC) * 1000000;
        waitFor(() -> SCDevice.getInstance().getPlayTime(1, 0) >= from);
        // Playback must start within 3,000,000 microseconds of the alarm, not just somewhere after
        // it: an alarm at 12:10:00 accepts up to 12:10:02.999999.
        assertTrue(SCDevice.getInstance().getPlayTime(1, 0) < from + 3000000);
    }

    /** Presses Play in the latest alarm dialog. */
    private static void pressPlay() throws Exception {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
    }

    @Test
    public void twoAlarmsShowTheBadgeAndTheDialog() throws Exception {
        twoAlarms();
        // Two unread alarms give 2, and the latest dialog is for the newer one, channel index 1
        // shown as Channel 2.
        assertEquals("2", badge());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("dvr2 Channel 2\nMotion detection\n2025-05-06 12:20:00", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void listShowsBothNewestFirst() throws Exception {
        twoAlarms();
        PushNotificationsActivity alarms = openRow(menu, R.drawable.menu_alarm, PushNotificationsActivity.class).get();
        ListView list = (ListView) alarms.findViewById(R.id.manager_listview);
        shadowOf(list).populateItems();
        assertEquals(2, list.getChildCount());
        assertEquals("[Unread] dvr2 Channel 2\nMotion detection\n2025-05-06 12:20:00", ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals("[Unread] dvr2 Channel 1\nAlarm input\n2025-05-06 12:10:00", ((TextView) list.getChildAt(1)).getText().toString());
    }

    @Test
    public void tappedAlarmPlaysItsRecordingAndLeavesOneUnread() throws Exception {
        twoAlarms();
        PushNotificationsActivity alarms = openRow(menu, R.drawable.menu_alarm, PushNotificationsActivity.class).get();
        ListView list = (ListView) alarms.findViewById(R.id.manager_listview);
        shadowOf(list).populateItems();
        // Row 1 holds the older alarm, channel index 0 at 12:10, because the list is newest first;
        // opening it marks it read, so the badge drops from 2 to 1.
        list.performItemClick(list.getChildAt(1), 1, 1);
        player = start(alarms, RemoteVideoPlayActivity.class);
        waitForPlayFrom(12, 10);
        assertTrue(Screen.text(player.get()).contains("dvr2 Channel 1"));
        assertEquals("1", badge());
    }

    @Test
    public void dialogPlayOnTheShowingPlayerSwitchesToTheAlarm() throws Exception {
        openMenuWithDvr2();
        alarm(PUSH_ID, 0, 2, 12, 10);
        pressPlay();
        player = start(menu, RemoteVideoPlayActivity.class);
        waitForPlayFrom(12, 10);
        alarm(PUSH_ID, 0, 2, 12, 25);
        pressPlay();
        waitForPlayFrom(12, 25);
        // No new activity was started from the menu: the alarm at 12:25 replaced the playback in
        // the showing player, and both dialog alarms now count as read.
        assertNull(shadowOf(menu).getNextStartedActivity());
        assertEquals("", badge());
        // An alarm of another day moves the time bar to that day, where it follows the playback
        alarm(PUSH_ID, 0, 2, Calendar.JUNE, 3, 12, 10);
        pressPlay();
        waitForPlayFrom(LocalDateTime.of(2025, 6, 3, 12, 10));
        // The time bar is a private field, read by reflection; its selected time must come within
        // 2000 ms of the play time as TimeBarUtil.getTimeInMillis converts it.
        TimeBarUtil bar = ReflectionHelpers.getField(player.get(), "mTimeBarUtil");
        waitFor(() -> Math.abs(bar.getSelectTime().getTimeInMillis()
                - TimeBarUtil.getTimeInMillis(SCDevice.getInstance().getPlayTime(1, 0))) < 2000);
    }

    @Test
    public void unknownPushIdAddsNothing() throws Exception {
        openMenuWithDvr2();
        alarm("PUSH-UNKNOWN", 0, 2, 12, 10);
        // mAlarmInfoList is static, and the base class clears it after every test, so a count of 0
        // here belongs to this test alone.
        assertEquals(0, NotificationService.mAlarmInfoList.size());
        assertEquals("", badge());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
