/*
 * Reads what an activity shows by walking its view tree from the window's decor view, and drives
 * the main looper until a condition holds. Both work on Robolectric's main looper, and the text
 * reflects only what has already been laid out or posted there.
 */
package com.dallatia.rxcam;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.concurrent.Callable;

/** Test helpers: the visible text of a screen, and waiting for the stand-in's asynchronous answers. */
public final class Screen {

    private Screen() {
    }

    /** The texts of the visible TextViews (buttons and edits included), one per line. */
    public static String text(Activity activity) {
        StringBuilder sb = new StringBuilder();
        collect(activity.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        // A hidden or gone view ends the walk for its whole subtree, so visible children of a
        // hidden parent are not collected either.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped, so blank fields add no empty lines. A group's own text comes
        // before its children's texts, and children come in index order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), sb);
            }
        }
    }

    /** Runs the main looper until the condition holds, for at most the given real time. */
    public static void waitFor(Callable<Boolean> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            // Runs every main-looper task that is due, so results posted from other threads are
            // delivered before the condition is tested.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // The condition is always tested at least once, even with millis 0. The test fails
            // only once the deadline has passed and the condition is still false.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in " + millis + " ms");
            }
            Thread.sleep(20);
            // Under Robolectric this moves the simulated clock forward, so messages posted with a
            // delay become due at the next idle. Thread.sleep above gives real time to background
            // threads.
            SystemClock.sleep(20);
        }
    }
}
