/*
 * Checks the snapshot and recording list screens. One test makes files with the live view's tools
 * and then reads both lists; the other opens both lists with nothing stored. list() populates a
 * screen's rows so that rows can be read through getChildAt. playing() walks the view tree to
 * count live tiles that have drawn, which is how the first test knows all four channels are on
 * screen before using the tools.
 */
package com.dallatia.rxcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dallatia.rxcam.activity.ChannelSetActivity;
import com.dallatia.rxcam.activity.LiveActivity;
import com.dallatia.rxcam.activity.MainActivity;
import com.dallatia.rxcam.activity.RecordManagerActivity;
import com.dallatia.rxcam.activity.SnapShotManagerActivity;
import com.dallatia.rxcam.customwidget.OpenGLSurfaceView;
import com.dallatia.rxcam.db.DevicesManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/** The Records and Images screens of the main menu. */
public class ListsTest extends AppTestBase {

    /** Two live snapshots and two live recordings (views 1 then 2) are listed newest first. */
    @Test
    public void listsShowLiveSnapshotsAndRecordings() throws Exception {
        // Storage is reported as mounted before the live view opens, as in LiveToolsTest's setup
        // for the same tools.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        saveDvr1("Shop");
        MainActivity menu = openMenu();
        // The live view can only play Shop's channels once the device is logged in.
        waitFor(() -> DevicesManager.getInstance(menu).getEyeHomeDeviceByDevName("Shop").isLogined());
        Activity live = openRow(menu, R.drawable.menu_live, LiveActivity.class).get();
        live.findViewById(R.id.liveplaylist_layout).performClick();
        // The list button asks for ChannelSetActivity. The test checks that intent and then
        // answers it itself instead of running the picker.
        Intent picker = shadowOf(live).getNextStartedActivity();
        assertEquals(ChannelSetActivity.class.getName(), picker.getComponent().getClassName());
        int dvrId = DevicesManager.getInstance(menu).getEyeHomeDeviceByDevName("Shop").getDvrId();
        // The result selects Shop's dvr id in sel_list, which plays the device's channels. The
        // wait below then expects all four tiles to draw.
        shadowOf(live).receiveResult(picker, 4, new Intent().putExtra("devicename", "").putExtra("channel", 0)
                .putIntegerArrayListExtra("sel_list", new ArrayList<Integer>(Arrays.asList(dvrId))));
        waitFor(() -> playing(live.getWindow().getDecorView()) == 4);
        live.findViewById(R.id.liveplayscreenshot_layout).performClick();
        View tool = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // One snapshot each of view 1 and view 2, giving the two images listed below.
        tool.findViewById(R.id.live_snapshot_view1_btn).performClick();
        tool.findViewById(R.id.live_snapshot_view2_btn).performClick();
        live.findViewById(R.id.liveplaysrecord_layout).performClick();
        tool = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Each record button is clicked twice, first to start and then to stop. In this order both
        // recordings overlap, and two videos result.
        for (int id : new int[] { R.id.live_record_view1_btn, R.id.live_record_view2_btn,
                R.id.live_record_view1_btn, R.id.live_record_view2_btn }) {
            tool.findViewById(id).performClick();
        }
        // The live view is finished before the list screens are opened from the menu.
        live.finish();

        ListView images = list(openRow(menu, R.drawable.menu_image, SnapShotManagerActivity.class).get());
        // Newest first: the view-2 snapshot of Channel 2 is above the view-1 snapshot of Channel
        // 1.
        assertEquals(2, images.getChildCount());
        assertTrue(text(images, 0, R.id.snapshot_text).startsWith("Shop Channel 2\nIMAGE_"));
        assertTrue(text(images, 1, R.id.snapshot_text).startsWith("Shop Channel 1\nIMAGE_"));
        ImageView thumb = (ImageView) images.getChildAt(0).findViewById(R.id.snapshot_thumb);
        // The thumbnail loads asynchronously, so the test waits until a bitmap replaces whatever
        // the row showed first.
        waitFor(() -> thumb.getDrawable() instanceof BitmapDrawable);
        assertEquals(64, ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth());

        ListView records = list(openRow(menu, R.drawable.menu_record, RecordManagerActivity.class).get());
        assertEquals(2, records.getChildCount());
        assertTrue(text(records, 0, android.R.id.text1).startsWith("Shop Channel 2\nVIDEO_"));
        assertTrue(text(records, 1, android.R.id.text1).startsWith("Shop Channel 1\nVIDEO_"));
    }

    /** With nothing stored, both lists are empty. */
    @Test
    public void listsAreEmptyWithoutRows() {
        MainActivity menu = openMenu();
        // getCount reads the adapter, which is 0 when no row is stored, whether or not any rows
        // are laid out.
        assertEquals(0, list(openRow(menu, R.drawable.menu_image, SnapShotManagerActivity.class).get()).getCount());
        assertEquals(0, list(openRow(menu, R.drawable.menu_record, RecordManagerActivity.class).get()).getCount());
    }

    /**
     * Both screens use the manager_listview id. Populating lays out rows so getChildAt returns
     * them.
     */
    private static ListView list(Activity screen) {
        ListView list = (ListView) screen.findViewById(R.id.manager_listview);
        shadowOf(list).populateItems();
        return list;
    }

    private static String text(ListView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    /** The number of live tiles that have drawn a frame. */
    private static int playing(View v) {
        // A view counts 1 if it is an OpenGLSurfaceView with at least one frame. The loop then
        // adds its children's counts and stops at once for views that are not ViewGroups.
        int n = v instanceof OpenGLSurfaceView && ((OpenGLSurfaceView) v).getFrameCount() > 0 ? 1 : 0;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            n += playing(((ViewGroup) v).getChildAt(i));
        }
        return n;
    }
}
