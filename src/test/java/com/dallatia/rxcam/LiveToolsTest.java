/*
 * Tests the live view's tools on a phone-sized screen with two dvr1 channels playing, covering
 * snapshot, record, PTZ, stream type and favourites. openLivePlaying starts every test: it marks
 * storage as mounted, opens the live view and plays the two channels into tiles 0 and 1 through
 * the base class. The tests then click toolbar controls, popups and dialogs. They check the files
 * in ApplicationAttr's directories, the row counts of images and videos, toasts, button
 * backgrounds and the commands NetSdk recorded per channel. select hits a tile by its position, so
 * it depends on the layout that the Config qualifier fixes.
 */
package com.dallatia.rxcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dallatia.rxcam.activity.LiveActivity;
import com.dallatia.rxcam.customwidget.VideoViewerLayout;
import com.dallatia.rxcam.db.ApplicationAttr;
import com.dallatia.rxcam.db.DBhelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import dvrsdk.NetSdk;

/**
 * The live view's tools (snapshot, record, PTZ, stream type, favourites) with two channels of dvr1
 * playing. The screen is phone-sized: the "+" of a tile selects the tile at its screen position,
 * which the default 320x470 screen shifts, as there the square pager is centred and narrower.
 */
@Config(qualifiers = "w360dp-h640dp")
public class LiveToolsTest extends AppTestBase {
    /** Live view with dvr1's channels ch0 and ch1 (0-based) playing in tiles 0 and 1; tile 1 is selected. */
    private LiveActivity openLivePlaying(int ch0, int ch1) throws Exception {
        // Storage is marked as mounted before the live view opens, and snapshots and recordings
        // are then looked for in ApplicationAttr's directories.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        LiveActivity activity = openLiveView();
        playInLive(0, ch0);
        playInLive(1, ch1);
        return activity;
    }

    /** Taps the tile on its page, which selects it. */
    private void select(int slot) {
        // The tile's left and top are offsets inside its page, so the centre point is sent to the
        // page. A down and an up 50 ms apart make a tap there.
        VideoViewerLayout t = liveTile(slot);
        long time = SystemClock.uptimeMillis();
        float x = t.getLeft() + t.getWidth() / 2f, y = t.getTop() + t.getHeight() / 2f;
        View page = (View) t.getParent();
        page.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Sends a single event at (1, 1) in the view's own coordinates. Tests pair DOWN with UP,
     * because the PTZ buttons send a command on each, e.g. "UP 1 50" then "UP 0 50".
     */
    private static void press(View v, int action) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 1, 1, 0));
    }

    /**
     * Fails the test if the latest popup is not showing, so a click that closed the popup is
     * caught before its button is used.
     */
    private static View popup(int id) {
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(window.isShowing());
        return window.getContentView().findViewById(id);
    }

    /**
     * Counts the rows of a named table in the app database.
     */
    private static int rows(String table) {
        Cursor c = DBhelper.getInstance(RuntimeEnvironment.getApplication()).getSqlDB()
                .rawQuery("select count(*) from " + table, null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    /**
     * Gives the resource id the background drawable was created from, which shows which
     * record-button image is current.
     */
    private static int background(View v) {
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    @Test
    public void snapshotOneTileAndAll() throws Exception {
        LiveActivity activity = openLivePlaying(0, 1);
        activity.findViewById(R.id.liveplayscreenshot_layout).performClick();
        popup(R.id.live_snapshot_view1_btn).performClick();
        File dir = new File(ApplicationAttr.getSnapshotImageDir());
        // Snapshotting view 1 writes one file and one images row, and shows its toast before the
        // click returns.
        assertEquals(1, dir.list().length);
        assertEquals(1, rows("images"));
        assertEquals("Snapshot saved", ShadowToast.getTextOfLatestToast());
        // The toast from the first snapshot is cleared, so the wait below can only match the
        // snapshot-all toast.
        ShadowToast.reset();
        popup(R.id.live_snapshot_all_btn).performClick();
        waitFor(() -> "Snapshot saved".equals(ShadowToast.getTextOfLatestToast()));
        // Snapshotting all views adds one file per playing tile: 1 + 2 = 3.
        assertEquals(3, dir.list().length);
        assertEquals(3, rows("images"));
    }

    @Test
    public void recordTwoSeconds() throws Exception {
        LiveActivity activity = openLivePlaying(0, 1);
        activity.findViewById(R.id.liveplaysrecord_layout).performClick();
        View button = popup(R.id.live_record_view1_btn);
        button.performClick();
        // While recording, the button shows the a2 image, and it goes back to the a image once
        // stopped.
        assertEquals(R.drawable.live_record_view_a2_1, background(button));
        long start = System.currentTimeMillis();
        waitFor(() -> System.currentTimeMillis() - start >= 2000);
        button.performClick();
        assertEquals(R.drawable.live_record_view_a_1, background(button));
        File[] files = new File(ApplicationAttr.getRecordVideoDir()).listFiles();
        assertEquals(1, files.length);
        // At one frame every 250 ms, two seconds give about 8 frames. More than 256 bytes means
        // more than four frames were written.
        assertTrue(files[0].length() > 64 * 4); // 64 bytes a frame, one every 250 ms
        assertEquals(1, rows("videos"));
    }

    @Test
    public void ptzReachesTheChannelOnlyWithTheRight() throws Exception {
        // Tile 1, which is selected, plays channel index 2. The first up-arrow press is refused
        // for that channel and nothing is sent to it.
        LiveActivity activity = openLivePlaying(0, 2);
        View panel = activity.findViewById(R.id.liveplaycloud_layout);
        panel.performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.liveplay_cloudtool).getVisibility());
        View up = activity.findViewById(R.id.cloud_arrow_up_btn);
        press(up, MotionEvent.ACTION_DOWN);
        press(up, MotionEvent.ACTION_UP);
        // The toast is posted, so the main looper is run before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("You have no right to view this channel", ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.emptyList(), NetSdk.commands("dvr1", 2));
        // Two taps on tile 0 act as a double tap. The commands from here on go to channel 0.
        select(0);
        select(0); // a double tap: full screen, where the panel brings the tile's arrow tool
        shadowOf(Looper.getMainLooper()).idle();
        panel.performClick();
        panel.performClick();
        // Child 3 of a tile is its arrow group, and the group's first child sends "UP" at the
        // default speed of 50.
        ViewGroup arrows = (ViewGroup) liveTile(0).getChildAt(3);
        assertEquals(View.VISIBLE, arrows.getVisibility());
        press(arrows.getChildAt(0), MotionEvent.ACTION_DOWN);
        press(arrows.getChildAt(0), MotionEvent.ACTION_UP);
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.cloudset_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.pointset_text)).setText("3");
        dialog.findViewById(R.id.ptzset_call).performClick();
        activity.findViewById(R.id.cloudspeex_btn).performClick();
        SeekBar speed = ShadowDialog.getLatestDialog().findViewById(R.id.ptzspeexseek);
        // The speed is set to 20 and applied on stop of tracking, so every later command carries
        // 20 in place of 50.
        shadowOf(speed).getOnSeekBarChangeListener().onProgressChanged(speed, 20, true);
        shadowOf(speed).getOnSeekBarChangeListener().onStopTrackingTouch(speed);
        press(up, MotionEvent.ACTION_DOWN);
        press(up, MotionEvent.ACTION_UP);
        View irisOpen = activity.findViewById(R.id.cloudaperture_on_btn);
        press(irisOpen, MotionEvent.ACTION_DOWN);
        press(irisOpen, MotionEvent.ACTION_UP);
        // The toolbar's up arrow and iris button both act on the selected full-screen channel 0,
        // each sending a pair of commands with 1 on press and 0 on release.
        assertEquals(Arrays.asList("UP 1 50", "UP 0 50", "GOTO 3", "UP 1 20", "UP 0 20", "IRIS_OPEN 1 20", "IRIS_OPEN 0 20"),
                NetSdk.commands("dvr1", 0));
    }

    @Test
    public void fluentStreamReplaysTheTileAndIsNotOfferedWhereMissing() throws Exception {
        // Tile 1, which is selected, plays channel index 2, which has no fluent stream. Its own
        // popup hides the fluent button, and the all-tiles popup offers it but refuses it with a
        // toast.
        LiveActivity activity = openLivePlaying(0, 2);
        View one = activity.findViewById(R.id.playtype_layout), all = activity.findViewById(R.id.allplaytype_layout);
        one.performClick();
        assertEquals(View.GONE, popup(R.id.live_fluent_button).getVisibility());
        one.performClick();
        all.performClick();
        popup(R.id.live_fluent_button).performClick();
        assertEquals("This stream type is not supported", ShadowToast.getTextOfLatestToast());
        all.performClick();
        // After tile 0 (channel 0) is selected, each stream change shows the loading view and then
        // resumes drawing.
        select(0);
        one.performClick();
        // Child 2 of a tile is its loading view.
        View loading = liveTile(0).getChildAt(2);
        for (int id : new int[] { R.id.live_balance_button, R.id.live_fluent_button }) { // the channel's default is fluent
            popup(id).performClick();
            assertEquals(View.VISIBLE, loading.getVisibility());
            waitFor(() -> loading.getVisibility() == View.GONE && liveFrames(0) > 1);
        }
        one.performClick();
        one.performClick();
        // Reopening the popup shows the current type, fluent, in the selected text colour.
        int selected = activity.getResources().getColor(R.color.live_type_btn_sel);
        assertEquals(selected, ((Button) popup(R.id.live_fluent_button)).getCurrentTextColor());
    }

    @Test
    public void favouriteAddedPlayedFromThePickerAndRemoved() throws Exception {
        // Tile 1 is selected with channel index 2, so the favourite is stored as ("dvr1", 2).
        LiveActivity activity = openLivePlaying(0, 2); // channel 3 has no fluent stream: favourites play in one it has
        DBhelper db = DBhelper.getInstance(activity);
        activity.findViewById(R.id.favorite_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Added to favourites", ShadowToast.getTextOfLatestToast());
        assertTrue(db.isFavorite("dvr1", 2));
        activity.findViewById(R.id.liveplaylist_layout).performClick();
        // The last picker group holds the favourites. Expanding it plays the single favourite in
        // tile 0, while tile 1's placeholder shows it empty.
        pickInLive(list -> list.expandGroup(list.getExpandableListAdapter().getGroupCount() - 1));
        TextView msg = activity.findViewById(R.id.liveplay_msg_textview);
        waitFor(() -> liveFrames(0) > 1 && liveTile(1).getChildAt(1).getVisibility() == View.VISIBLE);
        select(0);
        // Channel index 2 is labelled "Channel 3".
        assertEquals("dvr1-Channel 3", msg.getText().toString());
        // Tile 0 now plays the favourite, so the same button removes it.
        activity.findViewById(R.id.favorite_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Removed from favourites", ShadowToast.getTextOfLatestToast());
        assertFalse(db.isFavorite("dvr1", 2));
    }
}
