package com.dallatia.rxcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dallatia.rxcam.activity.ChannelSetActivity;
import com.dallatia.rxcam.activity.LiveActivity;
import com.dallatia.rxcam.activity.MainActivity;
import com.dallatia.rxcam.customwidget.MultiViewLayout;
import com.dallatia.rxcam.customwidget.OpenGLSurfaceView;
import com.dallatia.rxcam.customwidget.VideoViewerLayout;
import com.dallatia.rxcam.db.ApplicationAttr;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import dvrsdk.NetSdk;

@Config(qualifiers = "w360dp-h640dp")
/** The live view's tools (snapshot, record, PTZ, stream type, favourites) with two channels of dvr1 playing. */
public class LiveToolsTest extends AppTestBase {
    private ActivityController<LiveActivity> live;

    private LiveActivity openLive() throws Exception {
        DBhelper.getInstance(RuntimeEnvironment.getApplication()).getSqlDB().execSQL("insert into dvr_usr values(null,'dvr1',"
                + "'127.0.0.1','34567','admin','123456','4','','0','','0','0'); ");
        MainActivity menu = openMenu();
        waitFor(() -> DevicesManager.getInstance(menu).getEyeHomeDeviceByDevName("dvr1").isLogined());
        live = openRow(menu, R.drawable.menu_live, LiveActivity.class);
        return live.get();
    }

    private VideoViewerLayout tile(int slot) {
        FrameLayout pager = live.get().findViewById(R.id.pager_layout);
        return ((MultiViewLayout) ((android.view.ViewGroup) pager.getChildAt(0)).getChildAt(0)).obtainView(slot);
    }

    private int frames(int slot) {
        return ((OpenGLSurfaceView) tile(slot).getChildAt(0)).getFrameCount();
    }

    private static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Runs the picker the live view started, acts on its list and hands its result back. */
    private void pick(java.util.function.Consumer<ExpandableListView> action) throws Exception {
        ShadowActivity shadow = shadowOf(live.get());
        Intent request = shadow.peekNextStartedActivityForResult().intent;
        ActivityController<ChannelSetActivity> picker = start(live.get(), ChannelSetActivity.class);
        live.pause().stop();
        ExpandableListView list = picker.get().findViewById(R.id.playbacklistview);
        shadowOf(list).populateItems();
        action.accept(list);
        assertTrue(picker.get().isFinishing());
        shadow.receiveResult(request, shadowOf(picker.get()).getResultCode(), shadowOf(picker.get()).getResultIntent());
        picker.pause().stop().destroy();
        live.restart().start().resume();
    }

    /** Presses the "+" of the empty tile and picks dvr1's channel (0-based) for it. */
    private void play(int slot, int channel) throws Exception {
        tap(tile(slot).getChildAt(1));
        pick(list -> {
            list.expandGroup(0);
            shadowOf(list).populateItems();
            int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, channel));
            list.performItemClick(list.getChildAt(flat), flat, channel);
        });
        waitFor(() -> frames(slot) > 1);
    }

    /** Live view with dvr1's channels ch0 and ch1 (0-based) playing in tiles 0 and 1; tile 1 is selected. */
    private LiveActivity openLivePlaying(int ch0, int ch1) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        openLive();
        play(0, ch0);
        play(1, ch1);
        return live.get();
    }

    /** Taps the tile on its page, which selects it. */
    private void select(int slot) {
        VideoViewerLayout t = tile(slot);
        long time = SystemClock.uptimeMillis();
        float x = t.getLeft() + t.getWidth() / 2f, y = t.getTop() + t.getHeight() / 2f;
        View page = (View) t.getParent();
        page.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void press(View v, int action) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 1, 1, 0));
    }

    private static View popup(int id) {
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(window.isShowing());
        return window.getContentView().findViewById(id);
    }

    private static int rows(String table) {
        Cursor c = DBhelper.getInstance(RuntimeEnvironment.getApplication()).getSqlDB()
                .rawQuery("select count(*) from " + table, null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    private static int background(View v) {
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    @Test
    public void snapshotOneTileAndAll() throws Exception {
        LiveActivity activity = openLivePlaying(0, 1);
        activity.findViewById(R.id.liveplayscreenshot_layout).performClick();
        popup(R.id.live_snapshot_view1_btn).performClick();
        File dir = new File(ApplicationAttr.getSnapshotImageDir());
        assertEquals(1, dir.list().length);
        assertEquals(1, rows("images"));
        assertEquals("Snapshot saved", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        popup(R.id.live_snapshot_all_btn).performClick();
        waitFor(() -> "Snapshot saved".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, dir.list().length);
        assertEquals(3, rows("images"));
    }

    @Test
    public void recordTwoSeconds() throws Exception {
        LiveActivity activity = openLivePlaying(0, 1);
        activity.findViewById(R.id.liveplaysrecord_layout).performClick();
        View button = popup(R.id.live_record_view1_btn);
        button.performClick();
        assertEquals(R.drawable.live_record_view_a2_1, background(button));
        long start = System.currentTimeMillis();
        waitFor(() -> System.currentTimeMillis() - start >= 2000);
        button.performClick();
        assertEquals(R.drawable.live_record_view_a_1, background(button));
        File[] files = new File(ApplicationAttr.getRecordVideoDir()).listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].length() > 64 * 4);
        assertEquals(1, rows("videos"));
    }

    @Test
    public void ptzReachesTheChannelOnlyWithTheRight() throws Exception {
        LiveActivity activity = openLivePlaying(0, 2);
        activity.findViewById(R.id.liveplaycloud_layout).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.liveplay_cloudtool).getVisibility());
        View up = activity.findViewById(R.id.cloud_arrow_up_btn);
        press(up, MotionEvent.ACTION_DOWN);
        press(up, MotionEvent.ACTION_UP);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("You have no right to view this channel", ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.emptyList(), NetSdk.commands("dvr1", 2));
        select(0);
        press(up, MotionEvent.ACTION_DOWN);
        press(up, MotionEvent.ACTION_UP);
        activity.findViewById(R.id.cloudset_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.pointset_text)).setText("3");
        dialog.findViewById(R.id.ptzset_call).performClick();
        assertEquals(Arrays.asList("UP 1 50", "UP 0 50", "GOTO 3"), NetSdk.commands("dvr1", 0));
    }

    @Test
    public void fluentStreamReplaysTheTileAndIsNotOfferedWhereMissing() throws Exception {
        LiveActivity activity = openLivePlaying(0, 2);
        activity.findViewById(R.id.playtype_layout).performClick();
        assertEquals(View.GONE, popup(R.id.live_fluent_button).getVisibility());
        activity.findViewById(R.id.playtype_layout).performClick();
        activity.findViewById(R.id.allplaytype_layout).performClick();
        popup(R.id.live_fluent_button).performClick();
        assertEquals("This stream type is not supported", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.allplaytype_layout).performClick();
        select(0);
        activity.findViewById(R.id.playtype_layout).performClick();
        Button fluent = (Button) popup(R.id.live_fluent_button);
        fluent.performClick();
        int selected = activity.getResources().getColor(R.color.live_type_btn_sel);
        waitFor(() -> frames(0) > 1 && fluent.getCurrentTextColor() == selected);
    }

    @Test
    public void favouriteAddedPlayedFromThePickerAndRemoved() throws Exception {
        LiveActivity activity = openLivePlaying(0, 1);
        DBhelper db = DBhelper.getInstance(activity);
        activity.findViewById(R.id.favorite_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Added to favourites", ShadowToast.getTextOfLatestToast());
        assertTrue(db.isFavorite("dvr1", 1));
        activity.findViewById(R.id.liveplaylist_layout).performClick();
        pick(list -> list.expandGroup(list.getExpandableListAdapter().getGroupCount() - 1));
        TextView msg = activity.findViewById(R.id.liveplay_msg_textview);
        waitFor(() -> frames(0) > 1 && frames(1) == 0);
        select(0);
        assertEquals("dvr1-Channel 2", msg.getText().toString());
        activity.findViewById(R.id.favorite_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Removed from favourites", ShadowToast.getTextOfLatestToast());
        assertFalse(db.isFavorite("dvr1", 1));
    }
}
