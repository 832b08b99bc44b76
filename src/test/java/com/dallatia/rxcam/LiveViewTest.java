package com.dallatia.rxcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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
import com.dallatia.rxcam.customwidget.OpenGLSurfaceView;
import com.dallatia.rxcam.customwidget.VideoViewPager;
import com.dallatia.rxcam.customwidget.VideoViewerLayout;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.viewdata.GroupInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.Consumer;

import dvrsdk.NetSdk;

/** The live view from the menu, with dvr1 (4 channels; channel 4 without preview right) logged in. */
public class LiveViewTest extends AppTestBase {
    private ActivityController<LiveActivity> live;

    /** Saves dvr1 with the add form's SQL, opens the menu (which logs it in) and the live view. */
    private void openLive() throws Exception {
        DBhelper.getInstance(RuntimeEnvironment.getApplication()).getSqlDB().execSQL("insert into dvr_usr values(null,'dvr1',"
                + "'127.0.0.1','34567','admin','123456','4','','0','','0','0'); ");
        MainActivity menu = openMenu();
        waitFor(() -> DevicesManager.getInstance(menu).getEyeHomeDeviceByDevName("dvr1").isLogined());
        live = openRow(menu, R.drawable.menu_live, LiveActivity.class);
    }

    /** The pager sits in pager_layout in portrait, in liveview_pager_land in landscape. */
    private VideoViewPager pager() {
        View port = live.get().findViewById(R.id.pager_layout);
        return (VideoViewPager) ((ViewGroup) (port != null ? port : live.get().findViewById(R.id.liveview_pager_land))).getChildAt(0);
    }

    private MultiViewLayout page() {
        return (MultiViewLayout) pager().getChildAt(pager().getCurrentItem());
    }

    private VideoViewerLayout tile(int slot) {
        return page().obtainView(slot);
    }

    private boolean empty(int slot) {
        return tile(slot).getChildAt(1).getVisibility() == View.VISIBLE;
    }

    private int frames(int slot) {
        return ((OpenGLSurfaceView) tile(slot).getChildAt(0)).getFrameCount();
    }

    /** Waits until the tile of each slot has drawn two more frames. */
    private void waitDrawing(int... slots) throws Exception {
        for (int round = 0; round < 2; round++) {
            int[] seen = new int[slots.length];
            for (int i = 0; i < slots.length; i++) {
                seen[i] = frames(slots[i]);
            }
            waitFor(() -> {
                for (int i = 0; i < slots.length; i++) {
                    if (frames(slots[i]) == seen[i]) {
                        return false;
                    }
                }
                return true;
            });
        }
    }

    private void click(int id) {
        live.get().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int background(int id) {
        return shadowOf(live.get().findViewById(id).getBackground()).getCreatedFromResId();
    }

    /** A tap (down and up 50 ms apart) at the centre of the view, in its own coordinates. */
    private static void tap(View v, View in) {
        int[] at = new int[2];
        int[] base = new int[2];
        v.getLocationInWindow(at);
        in.getLocationInWindow(base);
        float x = at[0] - base[0] + v.getWidth() / 2f, y = at[1] - base[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        in.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        in.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the picker the live view started: pick acts on its list, its result goes back as the platform hands it. */
    private void pick(Consumer<ExpandableListView> pick) throws Exception {
        ShadowActivity shadow = shadowOf(live.get());
        Intent request = shadow.peekNextStartedActivityForResult().intent;
        ActivityController<ChannelSetActivity> picker = start(live.get(), ChannelSetActivity.class);
        live.pause().stop();
        ExpandableListView list = picker.get().findViewById(R.id.playbacklistview);
        shadowOf(list).populateItems();
        pick.accept(list);
        assertTrue(picker.get().isFinishing());
        shadow.receiveResult(request, shadowOf(picker.get()).getResultCode(), shadowOf(picker.get()).getResultIntent());
        picker.pause().stop().destroy();
        live.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks channel (0-based) of dvr1 in the picker the "+" of the tile opens. */
    private void playChannel(int slot, int channel) throws Exception {
        tap(tile(slot).getChildAt(1), tile(slot).getChildAt(1));
        pick(list -> {
            list.expandGroup(0);
            shadowOf(list).populateItems();
            int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, channel));
            list.performItemClick(list.getChildAt(flat), flat, channel);
        });
    }

    /** The list button: the picker with dvr1's group, whose expansion plays the device's channels. */
    private void playDevice() throws Exception {
        click(R.id.liveplaylist_layout);
        pick(list -> list.expandGroup(0));
    }

    @Test
    public void pickedChannelPlaysInSelectedTile() throws Exception {
        openLive();
        playChannel(1, 1);
        waitDrawing(1);
        assertTrue(empty(0));
        assertTrue(Screen.text(live.get()).contains("dvr1-Channel 2"));
    }

    @Test
    public void deviceChannelsPlayInTheirTiles() throws Exception {
        openLive();
        playDevice();
        waitDrawing(0, 1, 2);
        // channel 4 has no preview right
        assertTrue(empty(3));
        tap(tile(2), page());
        assertTrue(Screen.text(live.get()).contains("dvr1-Channel 3"));
    }

    @Test
    public void forbiddenChannelShowsItsToast() throws Exception {
        openLive();
        playChannel(0, 3);
        waitFor(() -> ShadowToast.showedToast(live.get().getString(R.string.channel_authority_limited)));
        assertTrue(empty(0));
    }

    /** The picker lists dvr1 with its channels and login state; a playing channel can't be picked again. */
    @Test
    public void pickerListsChannelsAndDeviceState() throws Exception {
        openLive();
        playChannel(0, 1);
        waitDrawing(0);
        tap(tile(1).getChildAt(1), tile(1).getChildAt(1));
        ActivityController<ChannelSetActivity> controller = start(live.get(), ChannelSetActivity.class);
        ChannelSetActivity picker = controller.get();
        ExpandableListView list = picker.findViewById(R.id.playbacklistview);
        list.expandGroup(0);
        shadowOf(list).populateItems();
        assertTrue(Screen.text(picker).endsWith("\ndvr1 - Connect success\nChannel 1\nChannel 2\nChannel 3\nChannel 4\n"));
        assertFalse(list.getChildAt(2).isEnabled());
        list.performItemClick(list.getChildAt(2), 2, 1);
        assertFalse(picker.isFinishing());
        NetSdk.disconnect("dvr1");
        waitFor(() -> Screen.text(picker).endsWith("\ndvr1 - Disconnected\n"));
        controller.pause().stop().destroy();
    }

    /** Request 4 lists the favourites after the devices; expanding them plays each in its own stream. */
    @Test
    public void favouritesGroupPlaysTheFavourites() throws Exception {
        openLive();
        // channel 3 lacks the fluent stream that channel 1 has
        DBhelper.getInstance(live.get()).saveFavorite("dvr1", 2);
        DBhelper.getInstance(live.get()).saveFavorite("dvr1", 0);
        click(R.id.liveplaylist_layout);
        pick(list -> {
            assertEquals("Favourites", ((GroupInfo) list.getExpandableListAdapter().getGroup(1)).getDeviceName());
            list.expandGroup(1);
        });
        waitDrawing(0, 1);
        assertTrue(Screen.text(live.get()).contains("dvr1-Channel 3"));
    }

    private ViewGroup indicator() {
        return (ViewGroup) ((ViewGroup) live.get().findViewById(R.id.indicator_layout_port)).getChildAt(0);
    }

    private void chooseMode(int index) {
        click(R.id.viewsmode_layout);
        ViewGroup modes = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        modes.getChildAt(index).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void splitModeNineAndBackToFour() throws Exception {
        openLive();
        playDevice();
        chooseMode(3);
        assertEquals(9, page().getChildCount());
        assertEquals(3, indicator().getChildCount());
        waitDrawing(0, 1, 2);
        chooseMode(0);
        assertEquals(4, page().getChildCount());
        assertEquals(8, indicator().getChildCount());
        waitDrawing(0, 1, 2);
    }

    /** A finished swipe: the smooth page change that ends when the pager's scroll goes idle. */
    private void swipeTo(int item) {
        pager().setCurrentItem(item);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // the first call ends the scroll, the second finds it ended and goes idle
        pager().computeScroll();
        pager().computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void swipeToSecondPageAndBack() throws Exception {
        openLive();
        playDevice();
        waitDrawing(0, 1, 2);
        swipeTo(1);
        assertTrue(indicator().getChildAt(1).isSelected());
        assertEquals(4, page().getCurrPageIndex());
        assertTrue(empty(0) && empty(1) && empty(2));
        swipeTo(0);
        waitDrawing(0, 1, 2);
    }

    /** Two taps on the tile, 300 ms apart at most: full screen or back. */
    private void doubleTap(int slot) {
        MultiViewLayout page = page();
        tap(tile(slot), page);
        tap(tile(slot), page);
    }

    private void swipeFullScreenToNext() {
        MultiViewLayout page = page();
        float y = page.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, page.getWidth() * 0.8f, y, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, page.getWidth() * 0.2f, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tileToFullScreenAndBack() throws Exception {
        openLive();
        playDevice();
        waitDrawing(0, 1, 2);
        doubleTap(1);
        assertEquals(page().getWidth(), tile(1).getWidth());
        assertEquals(0, tile(0).getWidth());
        // only the full-screen tile's stream runs
        int others = frames(0) + frames(2);
        waitDrawing(1);
        assertEquals(others, frames(0) + frames(2));
        swipeFullScreenToNext();
        assertEquals(page().getWidth(), tile(2).getWidth());
        waitDrawing(2);
        assertTrue(empty(1));
        doubleTap(2);
        assertEquals(page().getWidth() / 2, tile(2).getWidth());
        waitDrawing(0, 1, 2);
    }

    @Test
    public void stopOneAndAllThenReplay() throws Exception {
        openLive();
        playDevice();
        waitDrawing(0, 1, 2);
        click(R.id.liveplaystop_layout);
        assertTrue(empty(0));
        assertEquals(R.drawable.livestopbtn_replay, background(R.id.liveplaystop));
        click(R.id.liveplaystop_layout);
        waitDrawing(0);
        assertEquals(R.drawable.livestopbtn, background(R.id.liveplaystop));
        click(R.id.liveplayallstop_layout);
        assertTrue(empty(0) && empty(1) && empty(2));
        assertEquals(R.drawable.livestopallbtn_replay, background(R.id.liveplaystopall));
        click(R.id.liveplayallstop_layout);
        waitDrawing(0, 1, 2);
        assertEquals(R.drawable.livestopallbtn, background(R.id.liveplaystopall));
    }

    @Test
    public void soundFollowsSelectedTile() throws Exception {
        openLive();
        playDevice();
        waitDrawing(0, 1);
        assertEquals(false, NetSdk.muted("dvr1", 0));
        click(R.id.liveplaysound_layout);
        assertEquals(true, NetSdk.muted("dvr1", 0));
        assertEquals(R.drawable.sound_off, background(R.id.liveplaysound));
        tap(tile(1), page());
        assertEquals(true, NetSdk.muted("dvr1", 1));
        click(R.id.liveplaysound_layout);
        assertEquals(false, NetSdk.muted("dvr1", 1));
        tap(tile(0), page());
        assertEquals(true, NetSdk.muted("dvr1", 1));
        assertEquals(false, NetSdk.muted("dvr1", 0));
    }

    @Test
    public void leavingAndReturningPlaysTheSameChannels() throws Exception {
        openLive();
        playChannel(1, 1);
        waitDrawing(1);
        live.pause().stop();
        assertTrue(empty(1));
        live.restart().start().resume();
        waitDrawing(1);
        assertTrue(empty(0));
        assertTrue(Screen.text(live.get()).contains("dvr1-Channel 2"));
    }

    /** Landscape shows the full-screen layout, whose menu hides itself after 8 s. */
    @Test
    public void landscapeMenuHidesItself() throws Exception {
        openLive();
        playDevice();
        RuntimeEnvironment.setQualifiers("+land");
        live.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        View menu = live.get().findViewById(R.id.liveview_menu_land);
        assertTrue(menu.isShown());
        assertTrue(live.get().findViewById(R.id.pager_layout) == null);
        waitDrawing(0, 1, 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertFalse(menu.isShown());
    }
}
