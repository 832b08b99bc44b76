/*
 * Shared steps for the screen tests: saving devices straight into the database, getting past the
 * policy screen, clicking menu rows, starting whatever activity the previous one asked for, and
 * driving the live view's tiles and channel picker. Every screen started through start() is
 * recorded, so the cleanup can close screens before it tears down the SDK, the database and the
 * device list.
 */
package com.dallatia.rxcam;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.dallatia.rxcam.activity.ChannelSetActivity;
import com.dallatia.rxcam.activity.CompulsoryPrivacyPolicyActivity;
import com.dallatia.rxcam.activity.LiveActivity;
import com.dallatia.rxcam.activity.MainActivity;
import com.dallatia.rxcam.customwidget.Intents;
import com.dallatia.rxcam.customwidget.MultiViewLayout;
import com.dallatia.rxcam.customwidget.OpenGLSurfaceView;
import com.dallatia.rxcam.customwidget.VideoViewerLayout;
import com.dallatia.rxcam.db.ApplicationAttr;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.service.NotificationService;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

/**
 * Base of the tests that drive the app as a user does: from the launcher, through the main menu, to
 * the screens it opens. After each test the process-wide state is released the way MainActivity's
 * destoryInit does it (without its System.exit), so the next test starts like a new process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Every controller that start() built, in start order; the cleanup walks it to close the
     * screens a test left open.
     */
    private final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();

    @After
    public void releaseProcessState() {
        // Screens still open are left as a user leaves them, so none keeps observing the SDK.
        for (ActivityController<?> controller : started) {
            if (!controller.get().isDestroyed()) {
                try {
                    controller.pause().stop().destroy();
                } catch (RuntimeException alreadyPausedOrStopped) {
                    // When the pause and stop steps cannot be replayed on a screen, it is still
                    // destroyed so it stops observing.
                    controller.destroy();
                }
            }
        }
        android.content.Context context = RuntimeEnvironment.getApplication();
        // The SDK is shut down only after no screen observes it; then the database, device objects
        // and saved devices go, and isInitLib is reset so the next test initialises the library
        // again.
        SCDevice.getInstance().deInitP2P();
        DBhelper.getInstance(context).destroy();
        SCDevice.destroyAll();
        DevicesManager.getInstance(context).deleteAllDevices();
        Intents.isInitLib = false;
        // The alarm list is static, so without this the alarms of one test would show up in the
        // next.
        NotificationService.mAlarmInfoList.clear();
    }

    /** The storage folders are process-wide too: the next test's database opens in its own folder. */
    @After
    public void forgetStorageFolders() {
        ApplicationAttr.setEyehomedbdir(null);
    }

    /** Saves the stand-in's dvr1 under the name with the add form's SQL, as if added earlier. */
    protected static void saveDvr1(String name) {
        DBhelper.getInstance(RuntimeEnvironment.getApplication()).getSqlDB().execSQL("insert into dvr_usr values(null,'"
                + name + "','127.0.0.1','34567','admin','123456','0','','0','','0','0'); ");
    }

    /** Saves the stand-in's dvr2 by its DDNS id under the name and push id with the add form's SQL. */
    protected static void saveDvr2(String name, String pushId) {
        // The two ? placeholders are bound in order from the array: the DDNS id first, then the
        // push id.
        DBhelper.getInstance(RuntimeEnvironment.getApplication()).getSqlDB().execSQL("insert into dvr_usr values(null,'"
                + name + "','','0','admin','abc123','0',?,'1',?,'0','0'); ", new Object[] { "ABC123456", pushId });
    }

    /** Starts the launcher; with the policy agreed it goes on to the main menu, which is returned. */
    protected MainActivity openMenu() {
        Activity launcher = Robolectric.buildActivity(CompulsoryPrivacyPolicyActivity.class).setup().get();
        // The launcher finishes at once when the policy was agreed earlier; otherwise agreeing
        // here lets it go on to the menu.
        if (!launcher.isFinishing()) {
            ((CompulsoryPrivacyPolicyActivity) launcher).onAgree(null);
        }
        return start(launcher, MainActivity.class).get();
    }

    /** Clicks the main menu row whose icon is the given drawable and starts the screen it opens. */
    protected <T extends Activity> ActivityController<T> openRow(MainActivity menu, int iconRes, Class<T> screen) {
        ListView list = (ListView) menu.findViewById(R.id.mainmenulistview);
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows carry their icon's drawable id as view id; populateItems above is needed before
            // the ListView has child views to search.
            if (list.getChildAt(i).getId() == iconRes) {
                list.performItemClick(list.getChildAt(i), i, i);
                return start(menu, screen);
            }
        }
        throw new AssertionError("no menu row with icon " + iconRes);
    }

    /** Starts, as a live activity, the next activity that the given one started, checking its class. */
    protected <T extends Activity> ActivityController<T> start(Activity from, Class<T> screen) {
        // getNextStartedActivity takes the Intent off the queue, so each started screen can be
        // started here only once; pickInLive peeks first for that reason.
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !screen.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + screen.getSimpleName() + " to start, got " + next);
        }
        // The screen gets the very Intent the app sent, extras included, and setup takes it
        // through create, start and resume.
        ActivityController<T> controller = Robolectric.buildActivity(screen, next).setup();
        started.add(controller);
        return controller;
    }

    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        Screen.waitFor(condition, 10000);
    }

    /** Clicks the view of the activity whose text is the given string (a button's android:onClick runs). */
    protected static void clickText(Activity activity, int strRes) {
        java.util.ArrayList<android.view.View> found = new java.util.ArrayList<android.view.View>();
        // FIND_VIEWS_WITH_TEXT also matches views that merely contain the text, ignoring case, so
        // the loop keeps only an exact match; each match is taken to be a TextView.
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(strRes),
                android.view.View.FIND_VIEWS_WITH_TEXT);
        for (android.view.View view : found) {
            if (activity.getString(strRes).equals(((android.widget.TextView) view).getText().toString())) {
                view.performClick();
                return;
            }
        }
        throw new AssertionError("nothing shows " + activity.getString(strRes));
    }

    /** The live view that openLiveView() opened. */
    protected ActivityController<LiveActivity> liveView;

    /** Saves dvr1 with the add form's SQL, opens the menu (which logs it in) and from it the live view. */
    protected LiveActivity openLiveView() throws Exception {
        saveDvr1("dvr1");
        MainActivity menu = openMenu();
        waitFor(() -> DevicesManager.getInstance(menu).getEyeHomeDeviceByDevName("dvr1").isLogined());
        liveView = openRow(menu, R.drawable.menu_live, LiveActivity.class);
        return liveView.get();
    }

    /** The live view's tile of the slot (0..31). */
    protected VideoViewerLayout liveTile(int slot) {
        android.view.View port = liveView.get().findViewById(R.id.pager_layout);
        // Portrait layouts hold pager_layout and landscape ones liveview_pager_land; the pager is
        // that view's first child, and the first page's MultiViewLayout is the pager's first
        // child.
        ViewGroup pager = (ViewGroup) ((ViewGroup) (port != null ? port
                : liveView.get().findViewById(R.id.liveview_pager_land))).getChildAt(0);
        return ((MultiViewLayout) pager.getChildAt(0)).obtainView(slot);
    }

    /** The frames the slot's tile drew since its picture was last wiped. */
    protected int liveFrames(int slot) {
        // Child 0 of a tile is its OpenGLSurfaceView; child 1 is the + button that playInLive
        // presses.
        return ((OpenGLSurfaceView) liveTile(slot).getChildAt(0)).getFrameCount();
    }

    /** Runs the picker the live view started: action acts on its list, its result goes back as the platform hands it. */
    protected void pickInLive(Consumer<ExpandableListView> action) throws Exception {
        ShadowActivity shadow = shadowOf(liveView.get());
        // The request is peeked before start() removes it, since receiveResult needs that same
        // request to route the result back.
        Intent request = shadow.peekNextStartedActivityForResult().intent;
        ActivityController<ChannelSetActivity> picker = start(liveView.get(), ChannelSetActivity.class);
        // The live view is paused and stopped, as when the picker covers it.
        liveView.pause().stop();
        ExpandableListView list = picker.get().findViewById(R.id.playbacklistview);
        shadowOf(list).populateItems();
        action.accept(list);
        // A picker that took a channel finishes itself; one still open gave no result.
        if (!picker.get().isFinishing()) {
            throw new AssertionError("the picker gave no result");
        }
        // The result reaches the live view while it is stopped; then the picker is destroyed and
        // the live view restarted and resumed.
        shadow.receiveResult(request, shadowOf(picker.get()).getResultCode(), shadowOf(picker.get()).getResultIntent());
        picker.pause().stop().destroy();
        liveView.restart().start().resume();
    }

    /** Presses the "+" of the slot's empty tile, picks dvr1's channel (0-based) there and waits for its frames. */
    protected void playInLive(int slot, int channel) throws Exception {
        playInLive(slot, 0, channel);
    }

    /** The same with the channel of the picker's device group (0-based, in the order the devices were saved). */
    protected void playInLive(int slot, int group, int channel) throws Exception {
        android.view.View plus = liveTile(slot).getChildAt(1);
        long t = SystemClock.uptimeMillis();
        // A touch down and, 50 ms later, up at (1, 1) on the button, so the tap goes through its
        // touch handling rather than through performClick.
        plus.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        plus.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        pickInLive(list -> {
            list.expandGroup(group);
            // Expanding adds the channel rows, so the list is laid out again before a row is
            // clicked.
            shadowOf(list).populateItems();
            // Example: with group 0 first and expanded, channel 2 sits at flat position 3, after
            // the header and channels 0 and 1.
            int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, channel));
            list.performItemClick(list.getChildAt(flat), flat, channel);
        });
        // More than one frame, not just the first, shows the stream keeps arriving.
        waitFor(() -> liveFrames(slot) > 1);
    }
}
