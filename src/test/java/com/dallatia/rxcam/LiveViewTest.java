/*
 * Drives the live view screen: picking channels, playing a whole device, favourites, relay timers,
 * split modes, paging, full screen, stop and replay, sound, leaving and returning, and landscape.
 * Tests open it through the base class or from the menu, and read state through helpers.
 * liveTile(slot) is a tile; its parent is a MultiViewLayout page, whose parent is the
 * VideoViewPager. A visible child 1 marks an empty slot. waitDrawing waits until frame counts rise
 * twice, so a stream is known to be running and not just started. Taps are built from MotionEvents
 * in page coordinates, so they hit tiles by position.
 */
package com.dallatia.rxcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.dallatia.rxcam.activity.ChannelSetActivity;
import com.dallatia.rxcam.activity.LiveActivity;
import com.dallatia.rxcam.activity.MainActivity;
import com.dallatia.rxcam.customwidget.MultiViewLayout;
import com.dallatia.rxcam.customwidget.VideoViewPager;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.util.RalayStopTimerTask;
import com.dallatia.rxcam.util.TimerTaskManager;
import com.dallatia.rxcam.viewdata.GroupInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Collections;
import java.util.Map;

import dvrsdk.NetSdk;

/** The live view from the menu, with dvr1 (4 channels) logged in; dvr2's channel 2 has no preview right. */
public class LiveViewTest extends AppTestBase {

    /** The pager, parent of the page that holds slot 0. */
    private VideoViewPager pager() {
        // Relies on the nesting from tile to page to pager.
        return (VideoViewPager) liveTile(0).getParent().getParent();
    }

    /** The pager's current page. */
    private MultiViewLayout page() {
        // Takes the pager's child at the current item index, assuming the children are kept in
        // page order.
        return (MultiViewLayout) pager().getChildAt(pager().getCurrentItem());
    }

    private boolean empty(int slot) {
        // Child 1 of a tile is the "+" placeholder, which is visible while the slot plays nothing.
        return liveTile(slot).getChildAt(1).getVisibility() == View.VISIBLE;
    }

    /** Waits until the tile of each slot has drawn two more frames. */
    private void waitDrawing(int... slots) throws Exception {
        // Each round snapshots every slot's count and then waits until all of them differ. Two
        // rounds need at least two new frames per slot, and a slot stuck at its count keeps
        // waitFor polling.
        for (int round = 0; round < 2; round++) {
            int[] seen = new int[slots.length];
            for (int i = 0; i < slots.length; i++) {
                seen[i] = liveFrames(slots[i]);
            }
            waitFor(() -> {
                for (int i = 0; i < slots.length; i++) {
                    if (liveFrames(slots[i]) == seen[i]) {
                        return false;
                    }
                }
                return true;
            });
        }
    }

    private void click(int id) {
        liveView.get().findViewById(id).performClick();
        // The main looper is run so that work posted by the click is done before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int background(int id) {
        return shadowOf(liveView.get().findViewById(id).getBackground()).getCreatedFromResId();
    }

    /** A tap (down and up 50 ms apart) at the centre of the view, in its own coordinates. */
    private static void tap(View v, View in) {
        int[] at = new int[2];
        int[] base = new int[2];
        v.getLocationInWindow(at);
        in.getLocationInWindow(base);
        // The centre of v in in's coordinates is v's window position minus in's, plus half its
        // size. For example, v at window (200, 300) with size 100 by 80 and in at (0, 100) gives x
        // = 250 and y = 240.
        float x = at[0] - base[0] + v.getWidth() / 2f, y = at[1] - base[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        in.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        in.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list button: the picker with dvr1's group, whose expansion plays the device's channels. */
    private void playDevice() throws Exception {
        click(R.id.liveplaylist_layout);
        // Expanding dvr1's group plays its channels, which fill tiles 0 to 3.
        pickInLive(list -> list.expandGroup(0));
    }

    @Test
    public void pickedChannelPlaysInSelectedTile() throws Exception {
        openLiveView();
        // Slot 1 gets channel index 1, labelled "Channel 2", and slot 0 stays empty.
        playInLive(1, 1);
        assertTrue(empty(0));
        assertTrue(Screen.text(liveView.get()).contains("dvr1-Channel 2"));
    }

    @Test
    public void deviceChannelsPlayInTheirTiles() throws Exception {
        openLiveView();
        playDevice();
        waitDrawing(0, 1, 2, 3);
        // Tapping tile 3 selects it, so the message names Channel 4.
        tap(liveTile(3), page());
        assertTrue(Screen.text(liveView.get()).contains("dvr1-Channel 4"));
    }

    /** dvr2, saved by DDNS id, may not preview its channel 2. */
    @Test
    public void forbiddenChannelShowsItsToast() throws Exception {
        saveDvr2("dvr2", "ABC123456");
        MainActivity menu = openMenu();
        waitFor(() -> DevicesManager.getInstance(menu).getEyeHomeDeviceByDevName("dvr2").isLogined());
        liveView = openRow(menu, R.drawable.menu_live, LiveActivity.class);
        View plus = liveTile(0).getChildAt(1);
        // Tapping a tile's "+" opens the picker for that tile.
        tap(plus, plus);
        pickInLive(list -> {
            list.expandGroup(0);
            shadowOf(list).populateItems();
            // The flat position counts the group header, so child 1 of group 0 is at flat position
            // 2.
            int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1));
            list.performItemClick(list.getChildAt(flat), flat, 1);
        });
        waitFor(() -> ShadowToast.showedToast(liveView.get().getString(R.string.channel_authority_limited)));
        assertTrue(empty(0));
    }

    /** Saves dvr1 and, by its DDNS id, dvr2 (picker groups 0 and 1), and opens the live view once both are logged in. */
    private void openLiveViewWithDvr1AndDvr2() throws Exception {
        saveDvr1("dvr1");
        saveDvr2("dvr2", "ABC123456");
        MainActivity menu = openMenu();
        DevicesManager devices = DevicesManager.getInstance(menu);
        waitFor(() -> devices.getEyeHomeDeviceByDevName("dvr1").isLogined() && devices.getEyeHomeDeviceByDevName("dvr2").isLogined());
        liveView = openRow(menu, R.drawable.menu_live, LiveActivity.class);
    }

    /** dvr2 is reached through a relay: its play warns and arms a stop for its DDNS id, which stops only its tile; dvr1's arms none. */
    @Test
    public void relayLinkWarnsAndItsTimerStopsThePlay() throws Exception {
        openLiveViewWithDvr1AndDvr2();
        String warning = liveView.get().getString(R.string.relay_mode_connection);
        // TimerTaskManager's private mTasks map, keyed by DDNS id, is read by reflection to see
        // which stops are armed.
        Field field = TimerTaskManager.class.getDeclaredField("mTasks");
        field.setAccessible(true);
        @SuppressWarnings("unchecked")
        Map<String, RalayStopTimerTask> timers = (Map<String, RalayStopTimerTask>) field.get(TimerTaskManager.getInstance());
        // In the three-argument form the values are slot, picker group and channel, as the uses
        // here show: group 0 is dvr1 and group 1 is dvr2.
        playInLive(0, 0, 0);
        assertFalse(ShadowToast.showedToast(warning));
        assertTrue(timers.isEmpty());
        playInLive(1, 1, 0);
        assertTrue(ShadowToast.showedToast(warning));
        assertEquals(Collections.singleton("ABC123456"), timers.keySet());
        // The armed task is run directly instead of waiting for it. It empties only tile 1 and
        // removes itself from the map.
        timers.get("ABC123456").run();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(empty(1));
        assertFalse(empty(0));
        assertTrue(timers.isEmpty());
    }

    /** With dvr1's channel 2 offline its three channels fill tiles 1 to 3, and tile 4, which played dvr2, is emptied. */
    @Test
    public void deviceWithAnOfflineChannelEmptiesTheTileItLeaves() throws Exception {
        File conf = File.createTempFile("dvr", ".conf");
        conf.deleteOnExit();
        // Copies stubs/dvr.conf without the "stream.2=0,1,2" line. This leaves channel 2 without
        // streams, so it is offline.
        Files.write(conf.toPath(), Files.readString(Paths.get("stubs/dvr.conf")).replace("stream.2=0,1,2\n", "").getBytes());
        System.setProperty("dvr.standin", conf.getPath());
        try {
            openLiveViewWithDvr1AndDvr2();
            // dvr2 plays in slot 3 first. dvr1's three online channels then fill slots 0 to 2, and
            // slot 3 is emptied.
            playInLive(3, 1, 0);
            playDevice();
            waitDrawing(0, 1, 2);
            assertTrue(empty(3));
        } finally {
            // The property is cleared even on failure, so later tests read the unchanged
            // configuration.
            System.clearProperty("dvr.standin");
        }
    }

    /** The picker lists dvr1 with its channels and login state; a playing channel can't be picked again. */
    @Test
    public void pickerListsChannelsAndDeviceState() throws Exception {
        openLiveView();
        playInLive(0, 1);
        // Tapping tile 1's "+" opens the picker. Channel 2 already plays in tile 0, so its row at
        // flat position 2 is disabled, and clicking it leaves the picker open.
        tap(liveTile(1).getChildAt(1), liveTile(1).getChildAt(1));
        ActivityController<ChannelSetActivity> controller = start(liveView.get(), ChannelSetActivity.class);
        ChannelSetActivity picker = controller.get();
        ExpandableListView list = picker.findViewById(R.id.playbacklistview);
        list.expandGroup(0);
        shadowOf(list).populateItems();
        assertTrue(Screen.text(picker).endsWith("\ndvr1 - Connect success\nChannel 1\nChannel 2\nChannel 3\nChannel 4\n"));
        assertFalse(list.getChildAt(2).isEnabled());
        list.performItemClick(list.getChildAt(2), 2, 1);
        assertFalse(picker.isFinishing());
        NetSdk.disconnect("dvr1");
        // After the disconnect the group line reads "Disconnected", and no channel rows follow it.
        waitFor(() -> Screen.text(picker).endsWith("\ndvr1 - Disconnected\n"));
        controller.pause().stop().destroy();
    }

    /** Request 4 lists the favourites after the devices; expanding them plays each in its own stream. */
    @Test
    public void favouritesGroupPlaysTheFavourites() throws Exception {
        openLiveView();
        // channel 3 lacks the fluent stream that channel 1 has
        DBhelper.getInstance(liveView.get()).saveFavorite("dvr1", 2);
        // The favourites are stored in the order channel index 2, then 0. Expanding group 1 plays
        // them in tiles 0 and 1.
        DBhelper.getInstance(liveView.get()).saveFavorite("dvr1", 0);
        click(R.id.liveplaylist_layout);
        pickInLive(list -> {
            assertEquals("Favourites", ((GroupInfo) list.getExpandableListAdapter().getGroup(1)).getDeviceName());
            list.expandGroup(1);
        });
        waitDrawing(0, 1);
        assertTrue(Screen.text(liveView.get()).contains("dvr1-Channel 3"));
    }

    private ViewGroup indicator() {
        // The page indicator's dots are children of the first child of the portrait indicator
        // layout, one dot per page.
        return (ViewGroup) ((ViewGroup) liveView.get().findViewById(R.id.indicator_layout_port)).getChildAt(0);
    }

    private void chooseMode(int index) {
        click(R.id.viewsmode_layout);
        ViewGroup modes = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The popup lists the modes in order: index 0 is four views and index 3 is nine views.
        modes.getChildAt(index).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void splitModeNineAndBackToFour() throws Exception {
        openLiveView();
        playDevice();
        chooseMode(3);
        assertEquals(9, page().getChildCount());
        // 4 slots per page over 8 pages make 32 slots, while 9 per page over 3 pages make 27. So
        // nine-view mode shows 3 dots and four-view mode shows 8.
        assertEquals(3, indicator().getChildCount());
        waitDrawing(0, 1, 2, 3);
        chooseMode(0);
        assertEquals(4, page().getChildCount());
        assertEquals(8, indicator().getChildCount());
        waitDrawing(0, 1, 2, 3);
    }

    /** Nine views have 27 slots: a tile played in slot 28 of the four-view layout stops. */
    @Test
    @Config(qualifiers = "h800dp") // a portrait pager as wide as the screen, as on a phone
    public void splitModeNineStopsTheSlotsItLacks() throws Exception {
        openLiveView();
        // Page 7 of the four-view layout holds slots 28 to 31. Slot 28 is beyond nine-view mode's
        // slots 0 to 26, so it is stopped.
        swipeTo(7);
        playInLive(28, 0);
        chooseMode(3);
        assertTrue(empty(28));
    }

    /** A finished swipe: the smooth page change that ends when the pager's scroll goes idle. */
    private void swipeTo(int item) {
        pager().setCurrentItem(item);
        // Idling 500 ms lets the smooth page change run before the scroll is ended by hand.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // the first call ends the scroll, the second finds it ended and goes idle
        pager().computeScroll();
        pager().computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void swipeToSecondPageAndBack() throws Exception {
        openLiveView();
        playDevice();
        waitDrawing(0, 1, 2, 3);
        swipeTo(1);
        assertTrue(indicator().getChildAt(1).isSelected());
        // The second four-view page starts at slot 4. Its slots are empty because only page 0
        // played.
        assertEquals(4, page().getCurrPageIndex());
        assertTrue(empty(0) && empty(1) && empty(2) && empty(3));
        swipeTo(0);
        waitDrawing(0, 1, 2, 3);
    }

    /** Two taps on the tile, 300 ms apart at most: full screen or back. */
    private void doubleTap(int slot) {
        MultiViewLayout page = page();
        tap(liveTile(slot), page);
        // Each tap takes 50 ms and the two follow each other at once, well inside the 300 ms
        // window.
        tap(liveTile(slot), page);
    }

    private void swipeFullScreenToNext() {
        MultiViewLayout page = page();
        float y = page.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A 50 ms drag from 80% to 20% of the page width moves full screen on to the next tile.
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, page.getWidth() * 0.8f, y, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, page.getWidth() * 0.2f, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tileToFullScreenAndBack() throws Exception {
        openLiveView();
        playDevice();
        waitDrawing(0, 1, 2, 3);
        doubleTap(1);
        assertEquals(page().getWidth(), liveTile(1).getWidth());
        // In full screen the chosen tile takes the page's width, and the other tiles drop to 0.
        assertEquals(0, liveTile(0).getWidth());
        // only the full-screen tile's stream runs
        int others = liveFrames(0) + liveFrames(2) + liveFrames(3);
        waitDrawing(1);
        // The other three counts stay unchanged while tile 1 draws two more frames.
        assertEquals(others, liveFrames(0) + liveFrames(2) + liveFrames(3));
        swipeFullScreenToNext();
        assertEquals(page().getWidth(), liveTile(2).getWidth());
        waitDrawing(2);
        // The tile that was left is stopped, and only the newly shown tile plays.
        assertTrue(empty(1));
        doubleTap(2);
        // The second double tap returns to the grid, where a tile is half the page wide.
        assertEquals(page().getWidth() / 2, liveTile(2).getWidth());
        waitDrawing(0, 1, 2, 3);
    }

    @Test
    public void stopOneAndAllThenReplay() throws Exception {
        openLiveView();
        playDevice();
        waitDrawing(0, 1, 2, 3);
        // Stopping acts on the selected tile 0 and switches the button to its replay image; a
        // second click replays.
        click(R.id.liveplaystop_layout);
        assertTrue(empty(0));
        assertEquals(R.drawable.livestopbtn_replay, background(R.id.liveplaystop));
        click(R.id.liveplaystop_layout);
        waitDrawing(0);
        assertEquals(R.drawable.livestopbtn, background(R.id.liveplaystop));
        click(R.id.liveplayallstop_layout);
        assertTrue(empty(0) && empty(1) && empty(2) && empty(3));
        assertEquals(R.drawable.livestopallbtn_replay, background(R.id.liveplaystopall));
        click(R.id.liveplayallstop_layout);
        waitDrawing(0, 1, 2, 3);
        assertEquals(R.drawable.livestopallbtn, background(R.id.liveplaystopall));
    }

    @Test
    public void soundFollowsSelectedTile() throws Exception {
        openLiveView();
        playDevice();
        waitDrawing(0, 1);
        // Only the selected tile is heard. Toggling sound mutes or unmutes that tile, and moving
        // the selection mutes the previous one and unmutes the new one, as the asserts trace for
        // tiles 0 and 1.
        assertEquals(false, NetSdk.muted("dvr1", 0));
        click(R.id.liveplaysound_layout);
        assertEquals(true, NetSdk.muted("dvr1", 0));
        assertEquals(R.drawable.sound_off, background(R.id.liveplaysound));
        tap(liveTile(1), page());
        assertEquals(true, NetSdk.muted("dvr1", 1));
        click(R.id.liveplaysound_layout);
        assertEquals(false, NetSdk.muted("dvr1", 1));
        tap(liveTile(0), page());
        assertEquals(true, NetSdk.muted("dvr1", 1));
        assertEquals(false, NetSdk.muted("dvr1", 0));
    }

    @Test
    public void leavingAndReturningPlaysTheSameChannels() throws Exception {
        openLiveView();
        playInLive(1, 1);
        // Pausing and stopping the screen empties the tile. Restarting replays the same channel in
        // the same slot.
        liveView.pause().stop();
        assertTrue(empty(1));
        liveView.restart().start().resume();
        waitDrawing(1);
        assertTrue(empty(0));
        assertTrue(Screen.text(liveView.get()).contains("dvr1-Channel 2"));
    }

    /** Landscape shows the full-screen layout, whose menu hides itself after 8 s. */
    @Test
    public void landscapeMenuHidesItself() throws Exception {
        openLiveView();
        playDevice();
        RuntimeEnvironment.setQualifiers("+land");
        // Adding the land qualifier and passing the new configuration rebuilds the screen with the
        // landscape layout, which has no pager_layout.
        liveView.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        View menu = liveView.get().findViewById(R.id.liveview_menu_land);
        assertTrue(menu.isShown());
        assertTrue(liveView.get().findViewById(R.id.pager_layout) == null);
        waitDrawing(0, 1, 2, 3);
        // Eight seconds of looper time pass, after which the menu hides itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertFalse(menu.isShown());
    }
}
