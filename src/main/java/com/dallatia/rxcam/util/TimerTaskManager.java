/*
 * A lazily created process-wide registry that maps each DDNS id to its RalayStopTimerTask. Every
 * method locks the one instance, so inserts, lookups and removals from different threads do not
 * interleave. Removing one id or clearing all also cancels the tasks, so a task dropped from the
 * map no longer runs on its Timer.
 */
package com.dallatia.rxcam.util;

import java.util.HashMap;
import java.util.Map;

/** The relay timer tasks that are scheduled, one per DDNS id. */
public class TimerTaskManager {
	private static TimerTaskManager instance;
	private final Map<String, RalayStopTimerTask> mTasks = new HashMap<String, RalayStopTimerTask>();

	public static synchronized TimerTaskManager getInstance() {
		if (instance == null) {
			instance = new TimerTaskManager();
		}
		return instance;
	}

	public synchronized void insertTimerTask(RalayStopTimerTask task) {
		mTasks.put(task.getDdnsid(), task);
	}

	public synchronized boolean isTimerTaskExist(String ddnsid) {
		return mTasks.containsKey(ddnsid);
	}

	/** Cancels the task of the id and forgets it. */
	public synchronized void removeTimerTask(String ddnsid) {
		RalayStopTimerTask task = mTasks.remove(ddnsid);
		if (task != null) {
			task.cancel();
		}
	}

	public synchronized void clearTimerTask() {
		for (RalayStopTimerTask task : mTasks.values()) {
			task.cancel();
		}
		mTasks.clear();
	}
}
