package com.dallatia.rxcam;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.dallatia.rxcam.activity.CompulsoryPrivacyPolicyActivity;
import com.dallatia.rxcam.activity.MainActivity;
import com.dallatia.rxcam.customwidget.Intents;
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

import java.util.concurrent.Callable;

/**
 * Base of the tests that drive the app as a user does: from the launcher, through the main menu, to
 * the screens it opens. After each test the process-wide state is released the way MainActivity's
 * destoryInit does it (without its System.exit), so the next test starts like a new process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @After
    public void releaseProcessState() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        SCDevice.getInstance().deInitP2P();
        DBhelper.getInstance(context).destroy();
        SCDevice.destroyAll();
        DevicesManager.getInstance(context).deleteAllDevices();
        Intents.isInitLib = false;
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

    /** Starts the launcher; with the policy agreed it goes on to the main menu, which is returned. */
    protected MainActivity openMenu() {
        Activity launcher = Robolectric.buildActivity(CompulsoryPrivacyPolicyActivity.class).setup().get();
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
            if (list.getChildAt(i).getId() == iconRes) {
                list.performItemClick(list.getChildAt(i), i, i);
                return start(menu, screen);
            }
        }
        throw new AssertionError("no menu row with icon " + iconRes);
    }

    /** Starts, as a live activity, the next activity that the given one started, checking its class. */
    protected <T extends Activity> ActivityController<T> start(Activity from, Class<T> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !screen.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + screen.getSimpleName() + " to start, got " + next);
        }
        return Robolectric.buildActivity(screen, next).setup();
    }

    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        Screen.waitFor(condition, 10000);
    }

    /** Clicks the view of the activity whose text is the given string (a button's android:onClick runs). */
    protected static void clickText(Activity activity, int strRes) {
        java.util.ArrayList<android.view.View> found = new java.util.ArrayList<android.view.View>();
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
}
