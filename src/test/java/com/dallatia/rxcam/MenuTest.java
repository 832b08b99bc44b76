/*
 * Walks the app from its privacy-policy launcher into the main menu and checks consent, row
 * navigation, the alarm badge and the About screen under Robolectric. Every test goes through
 * launch(), which builds a fresh consent activity, so only what the app saved on an earlier launch
 * decides whether the policy is shown again. The menu's rows are found by view ids equal to their
 * icon drawable ids, which is how openRow and badge() reach a given row. badge() forces the list
 * to lay out its children before it reads the Alarm row.
 */
package com.dallatia.rxcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ListView;

import com.dallatia.rxcam.activity.AboutActivity;
import com.dallatia.rxcam.activity.CompulsoryPrivacyPolicyActivity;
import com.dallatia.rxcam.activity.DeviceManagerActivity;
import com.dallatia.rxcam.activity.LiveActivity;
import com.dallatia.rxcam.activity.MainActivity;
import com.dallatia.rxcam.activity.PlaybackVideosActivity;
import com.dallatia.rxcam.activity.PushNotificationsActivity;
import com.dallatia.rxcam.activity.RecordManagerActivity;
import com.dallatia.rxcam.activity.SnapShotManagerActivity;
import com.dallatia.rxcam.customwidget.AlarmMsgTextLayout;
import com.dallatia.rxcam.customwidget.HeadLayout;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.service.NotificationService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The policy consent at the start, the main menu's rows, its alarm badge and rotation, and About. */
public class MenuTest extends AppTestBase {

    /**
     * setup() runs create, start and resume, so the returned activity has already decided whether
     * to show the policy or to finish at once.
     */
    private static Activity launch() {
        return Robolectric.buildActivity(CompulsoryPrivacyPolicyActivity.class).setup().get();
    }

    /** Disagree closes without the menu and the policy is asked again; once agreed, a start skips it. */
    @Test
    public void policyIsAskedUntilAgreed() {
        Activity first = launch();
        WebView web = (WebView) first.findViewById(R.id.policy_webview);
        // The web view must have loaded the bundled policy page before either button is pressed.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/privacy_policy.html"));
        clickText(first, R.string.disagree);
        assertTrue(first.isFinishing());
        // Disagreeing only finishes; no MainActivity or any other screen is launched.
        assertNull(shadowOf(first).getNextStartedActivity());

        // A fresh launch after disagreeing must show the policy again, so disagreeing saved no
        // consent.
        Activity second = launch();
        assertFalse(second.isFinishing());
        clickText(second, R.string.agree);
        assertTrue(second.isFinishing());
        // After agreeing, the launcher finishes and MainActivity must be the activity it started.
        start(second, MainActivity.class);

        Activity third = launch();
        assertTrue(third.isFinishing());
        // With consent saved, the launcher finishes during setup without ever inflating the policy
        // view, so the lookup returns null.
        assertNull(third.findViewById(R.id.policy_webview));
        start(third, MainActivity.class);
    }

    /** Each row opens its screen, also a recycled one; Help opens About with the name and version, and its back closes it. */
    @Test
    public void rowsOpenTheirScreens() {
        MainActivity menu = openMenu();
        openRow(menu, R.drawable.menu_live, LiveActivity.class);
        openRow(menu, R.drawable.menu_playback, PlaybackVideosActivity.class);
        openRow(menu, R.drawable.menu_record, RecordManagerActivity.class);
        openRow(menu, R.drawable.menu_image, SnapShotManagerActivity.class);
        openRow(menu, R.drawable.menu_device, DeviceManagerActivity.class);
        openRow(menu, R.drawable.menu_alarm, PushNotificationsActivity.class);
        // The controller's activity is taken so its whole on-screen text can be compared line by
        // line.
        Activity about = openRow(menu, R.drawable.menu_about, AboutActivity.class).get();
        // The expected text is the head's back label, the title, the app name and the version
        // string formatted with "1.0", each followed by a newline in screen order.
        assertEquals(about.getString(R.string.undo) + "\n" + about.getString(R.string.menu_help_title) + "\n"
                + about.getString(R.string.app_name) + "\n" + about.getString(R.string.about_version, "1.0") + "\n",
                Screen.text(about));
        ((HeadLayout) about.findViewById(R.id.about_head)).undo_layout.performClick();
        // The head layout's back area must finish About on its own.
        assertTrue(about.isFinishing());

        ListView list = (ListView) menu.findViewById(R.id.mainmenulistview);
        // Passing the first child, Live's row, as the convert view makes the adapter rebind a
        // reused row; the click must then open Records, not Live.
        View recycled = list.getAdapter().getView(2, list.getChildAt(0), list); // Live's row scrolled to Records
        list.performItemClick(recycled, 2, 2);
        start(menu, RecordManagerActivity.class);
    }

    /** An alarm of a saved device shows the unread count on the Alarm row, also in the menu rotation rebuilt. */
    @Test
    public void alarmBadgeSurvivesRotation() {
        // A device row is written straight into the table with push id P1, the same id the alarm
        // below carries, so the alarm belongs to a saved device.
        DBhelper.getInstance(RuntimeEnvironment.getApplication()).getSqlDB().execSQL("insert into dvr_usr values(null,"
                + "'Shop','127.0.0.1','34567','admin','123456','4','','0','P1','0','0'); ");
        Activity launcher = launch();
        clickText(launcher, R.string.agree);
        ActivityController<MainActivity> menu = start(launcher, MainActivity.class);
        // No alarm has arrived yet, so the badge is hidden.
        assertNull(badge(menu.get()));

        // The service is started once with the push id and type extras, using flags 0 and start id
        // 1.
        Robolectric.buildService(NotificationService.class, new Intent().putExtra("pushid", "P1").putExtra("type", 4))
                .create().startCommand(0, 1);
        // Idling the main looper runs the UI updates the service posted, so the badge can be read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", badge(menu.get()));

        RuntimeEnvironment.setQualifiers("+land");
        // Applies the landscape qualifier to the running menu; menu.get() is read again afterwards
        // in case the activity was rebuilt.
        menu.configurationChange();
        // In landscape the menu window must carry the fullscreen flag.
        assertTrue((menu.get().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals("1", badge(menu.get()));
    }

    /** The Alarm row's badge text, or null when it is hidden; the menu must hold its seven rows. */
    private static String badge(MainActivity menu) {
        ListView list = (ListView) menu.findViewById(R.id.mainmenulistview);
        // Without populateItems the ListView has no child rows, and the row lookups below would
        // find nothing.
        shadowOf(list).populateItems();
        // Seven rows, one for each screen opened in rowsOpenTheirScreens.
        assertEquals(7, list.getChildCount());
        // The Alarm row is found by the drawable id it uses as its view id.
        AlarmMsgTextLayout badge = (AlarmMsgTextLayout) list.findViewById(R.drawable.menu_alarm)
                .findViewById(R.id.alarm_msg_count_icon);
        return badge.getVisibility() == View.VISIBLE ? badge.getButtonFloatText().getTextView().getText().toString() : null;
    }
}
