/*
 * An Application that holds each activity passed to addActivity at most once, in the order added,
 * until removeActivity takes it out again.
 */
package com.dallatia.rxcam.util;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

/** Keeps the list of open activities. */
public class CrashApplication extends Application {
	private final List<Activity> mActivityList = new ArrayList<Activity>();

	public void addActivity(Activity activity) {
		if (!mActivityList.contains(activity)) {
			mActivityList.add(activity);
		}
	}

	public void removeActivity(Activity activity) {
		mActivityList.remove(activity);
	}
}
