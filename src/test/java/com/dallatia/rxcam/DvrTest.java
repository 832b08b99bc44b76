/*
 * Checks that saved devices log in when the main menu opens, and that answers from NetSdk reach
 * the app. These answers are seen through the edit forms, the playback channel picker, month and
 * day searches made through SCDevice, and disconnect notices. loggedIn stores both devices and
 * waits until DevicesManager reports each of them logged in. Tests then issue SCDevice calls and
 * collect, in seen, what their DataUpdater observer or the main-looper handler receives. Observers
 * are unregistered and the play handler is reset to null at the end of each test, because
 * DataUpdater and DevicesManager are reached through getInstance.
 */
package com.dallatia.rxcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.dallatia.rxcam.activity.ChannelSetActivity;
import com.dallatia.rxcam.activity.DeviceAddActivity;
import com.dallatia.rxcam.activity.DeviceManagerActivity;
import com.dallatia.rxcam.activity.MainActivity;
import com.dallatia.rxcam.activity.PlaybackVideosActivity;
import com.dallatia.rxcam.customwidget.DataUpdater;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.mediamanager.PlaybackVideoViewerManager;
import com.dallatia.rxcam.network.PlayInfo;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.network.SearchChannelObject;
import com.dallatia.rxcam.util.DataObserver;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import dvrsdk.NetSdk;

/** Saved devices logging in through DevicesManager and SCDevice, and the SDK's answers reaching the app's observers. */
public class DvrTest extends AppTestBase {
    /**
     * Strings recorded by the handler and the observers; waitFor polls them while callbacks add to
     * them. A CopyOnWriteArrayList lets the polling read never collide with an add.
     */
    private final List<String> seen = new CopyOnWriteArrayList<String>();

    /** Saves dvr1 by address and dvr2 by id with the add form's SQL, then opens the menu, which logs them in. */
    private MainActivity loggedIn() throws Exception {
        saveDvr1("Home");
        saveDvr2("Office", "ABC123456");
        MainActivity menu = openMenu();
        DevicesManager manager = DevicesManager.getInstance(menu);
        waitFor(() -> manager.getEyeHomeDeviceByDvrID(1).isLogined() && manager.getEyeHomeDeviceByDvrID(2).isLogined());
        return menu;
    }

    /**
     * Records each message as its what, then its arg1, plus " obj" when it carries an object. The
     * day search test waits on the resulting strings "208 0 obj" and "125 1".
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            seen.add(msg.what + " " + msg.arg1 + (msg.obj == null ? "" : " obj"));
        }
    };

    @Test
    public void savedDevicesLogInAndShowChannelCount() throws Exception {
        // Opens each row's edit form in turn. The status and channel count come from the logged-in
        // device: 4 for row 0 and 2 for the device added by id.
        ActivityController<DeviceManagerActivity> list = openRow(loggedIn(), R.drawable.menu_device, DeviceManagerActivity.class);
        for (int row = 0; row < 2; row++) {
            ((ListView) list.get().findViewById(R.id.manager_listview)).performItemClick(null, row, row);
            DeviceAddActivity edit = start(list.get(), DeviceAddActivity.class).get();
            assertEquals("Connect success", ((TextView) edit.findViewById(R.id.dev_connect_status_text)).getText().toString());
            assertEquals(row == 0 ? "4" : "2", ((TextView) edit.findViewById(R.id.dev_chnum_text)).getText().toString());
        }
    }

    @Test
    public void loginEndingWhilePickerOpenShowsChannelsOnline() throws Exception {
        saveDvr1("Home");
        ChannelSetActivity picker;
        // Holding the NetSdk class lock until the picker has started makes the login end while the
        // picker is already open, so the picker has to refresh itself.
        synchronized (NetSdk.class) { // the recorder answers the login only once the picker is open
            PlaybackVideosActivity playback = openRow(openMenu(), R.drawable.menu_playback, PlaybackVideosActivity.class).get();
            playback.findViewById(R.id.playback_deviceinfo_btn).performClick();
            picker = start(playback, ChannelSetActivity.class).get();
        }
        ExpandableListView list = (ExpandableListView) picker.findViewById(R.id.playbacklistview);
        // The first group reaching 4 children shows that the picker took in the late login.
        waitFor(() -> list.getExpandableListAdapter().getChildrenCount(0) == 4);
        list.expandGroup(0);
        // Populating lays out the rows so that getChildAt works. The group header is at index 0,
        // so channels 1 to 4 sit at indexes 1 to 4.
        shadowOf(list).populateItems();
        for (int i = 1; i <= 4; i++) {
            assertTrue("channel " + i, list.getChildAt(i).isEnabled());
        }
    }

    @Test
    public void monthSearchMarksRecordingDaysOfAskedTypes() throws Exception {
        loggedIn();
        // Records only month-search results, with errorcode as a binary mask, then the dvr id from
        // param2, the channel, and the flag. The flag echoes the request's seventh argument (11 to
        // 15), which tells the answers apart.
        DataObserver observer = new DataObserver() {
            public void viewUpdate(int type, int errorcode, long param) {
            }

            public void viewInfoUpdate(int type, int errorcode, int param1, int param2, int channel, long flag) {
                if (type == PlayInfo.NetMsgSearchMonthDone.getValue()) {
                    seen.add(Integer.toBinaryString(errorcode) + " dvr" + param2 + " ch" + channel + " flag" + flag);
                }
            }
        };
        DataUpdater.getInstance().registerObserver(observer);
        SCDevice sc = SCDevice.getInstance();
        // The second argument selects channels by bit: 1 means channel 0 and 1 << 2 means channel
        // 2, as the "ch2" of the third answer shows. 0xff asks for every type, while 2 narrows the
        // mask to one of the bits set in the all-types answer.
        sc.searchMonth(1, 1, 2025, 5, 0xff, 11, 0);
        sc.searchMonth(1, 1, 2025, 5, 2, 12, 0);
        sc.searchMonth(1, 1 << 2, 2025, 5, 0xff, 13, 0);
        sc.searchMonth(1, 1, 2025, 6, 0xff, 14, 0);
        sc.searchMonth(2, 1, 2025, 5, 0xff, 15, 0);
        // Five requests give five answers, listed in request order. The other month answers 0, and
        // dvr2 answers with a single bit.
        waitFor(() -> seen.size() == 5);
        assertEquals("[10000000000000100000 dvr1 ch0 flag11, 100000 dvr1 ch0 flag12, 100000000000 dvr1 ch2 flag13,"
                + " 0 dvr1 ch0 flag14, 100000 dvr2 ch0 flag15]", seen.toString());
        DataUpdater.getInstance().unRegisterObserver(observer);
    }

    @Test
    public void daySearchSegmentsAndDisconnectReachPlayHandler() throws Exception {
        // The viewer manager and DevicesManager both send to the same handler, so day results and
        // the disconnect notice land in seen together.
        DevicesManager manager = DevicesManager.getInstance(loggedIn());
        PlaybackVideoViewerManager observer = new PlaybackVideoViewerManager(handler);
        DataUpdater.getInstance().registerObserver(observer);
        manager.setPlayHandler(handler);
        SCDevice sc = SCDevice.getInstance();
        // Asks dvr 1, channel 0, for a day with every type; the result message carries an object.
        sc.searchDay(1, 0, 2025, 5, 6, 0xff, 21, 0);
        waitFor(() -> seen.contains("208 0 obj"));
        StringBuilder segs = new StringBuilder();
        for (SearchChannelObject s : sc.searchDayDetail(1, 0)) {
            segs.append(s.type).append(' ').append(s.startHour).append(':').append(s.startMin).append(':').append(s.startSec)
                    .append('-').append(s.endHour).append(':').append(s.endMin).append(':').append(s.endSec).append(',');
        }
        // Segments come back in start-time order. Each one has its type bit (1, 4, 2, 8) and its
        // start and end times.
        assertEquals("1 8:0:0-9:30:0,4 9:30:1-10:0:0,2 13:0:0-14:0:0,8 20:0:0-21:0:0,", segs.toString());
        // Type 4 on another day leaves a single segment, which starts at hour 18.
        sc.searchDay(1, 0, 2025, 5, 20, 4, 22, 0);
        waitFor(() -> seen.size() == 2);
        assertEquals(1, sc.searchDayDetail(1, 0).size());
        assertEquals(18, sc.searchDayDetail(1, 0).get(0).startHour);
        sc.searchDay(1, 0, 2025, 5, 7, 0xff, 23, 0);
        waitFor(() -> seen.size() == 3);
        // A day without recordings leaves the detail null rather than an empty list.
        assertNull(sc.searchDayDetail(1, 0));
        // The disconnect reaches the play handler, marks dvr 1 logged out and clears its stored
        // login response.
        NetSdk.disconnect("dvr1");
        waitFor(() -> seen.contains("125 1"));
        assertEquals(false, manager.getEyeHomeDeviceByDvrID(1).isLogined());
        assertNull(sc.getLoginRsp(1));
        DataUpdater.getInstance().unRegisterObserver(observer);
        manager.setPlayHandler(null);
    }
}
