/*
 * Starts the app the way a launcher would, by resolving the launcher activity from the merged
 * manifest, and prints its screen. It then clicks the agree button and checks the main menu rows
 * and the storage folders. The menu rows exist only after the shadow ListView is populated, so the
 * population step must come before any row is read.
 */
package com.dallatia.rxcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dallatia.rxcam.activity.MainActivity;
import com.dallatia.rxcam.db.ApplicationAttr;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * Starts the app from the manifest's launcher activity and prints what its screen shows, then
 * agrees to the policy and prints the main menu it opens.
 */
public class StartAppTest extends AppTestBase {

    @Test
    public void startsFromLauncher() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        // Takes the first matching activity. If the manifest declares no launcher activity, get(0)
        // throws instead.
        ResolveInfo info = context.getPackageManager().queryIntentActivities(main, 0).get(0);
        // activityInfo.name is the fully qualified class name. asSubclass throws if that class is
        // not an Activity.
        Class<? extends Activity> launcher = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        // setup() drives create, start, resume and makes the activity visible, so its views exist
        // before the text is read.
        Activity activity = Robolectric.buildActivity(launcher, main).setup().get();
        String screen = Screen.text(activity);
        System.out.println("Launcher " + launcher.getSimpleName() + " shows:\n" + screen);
        assertTrue(screen.contains(context.getString(R.string.agree)));

        clickText(activity, R.string.agree);
        MainActivity menu = start(activity, MainActivity.class).get();
        ListView list = (ListView) menu.findViewById(R.id.mainmenulistview);
        // Robolectric does no layout pass, so the list has no child rows until this builds them
        // from its adapter.
        shadowOf(list).populateItems();
        System.out.println("After Agree, MainActivity shows:\n" + Screen.text(menu));
        // The icons and titles arrays are parallel: index i of each describes row i. Both must
        // keep the menu's order, and the last row pairs the about icon with the help title.
        int[] icons = { R.drawable.menu_live, R.drawable.menu_playback, R.drawable.menu_record,
                R.drawable.menu_image, R.drawable.menu_device, R.drawable.menu_alarm, R.drawable.menu_about };
        int[] titles = { R.string.menu_live_title, R.string.menu_playback_title, R.string.menu_record_title,
                R.string.menu_images_title, R.string.menu_device_title, R.string.menu_alarm_title,
                R.string.menu_help_title };
        assertEquals(icons.length, list.getChildCount());
        for (int i = 0; i < icons.length; i++) {
            View row = list.getChildAt(i);
            ImageView icon = (ImageView) row.findViewById(R.id.icon);
            // Drawables cannot be compared directly, so the check uses the resource id the
            // drawable was loaded from.
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
            assertEquals(context.getString(titles[i]), ((TextView) row.findViewById(R.id.text)).getText().toString());
        }
        // The folders the snapshots, recordings, crash log and database go to.
        for (String dir : new String[] { ApplicationAttr.getSnapshotImageDir(), ApplicationAttr.getRecordVideoDir(),
                ApplicationAttr.getCrashLogSaveDir(), ApplicationAttr.getEyehomedbdir() }) {
            // The path is the assertion message, so a failure names the folder that is missing
            // after startup.
            assertTrue(dir, new File(dir).isDirectory());
        }
    }
}
