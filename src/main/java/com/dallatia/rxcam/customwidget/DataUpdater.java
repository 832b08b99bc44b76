/*
 * Creates a single shared instance on first request and passes each viewUpdate and viewInfoUpdate
 * call to every registered observer, in registration order.
 */
package com.dallatia.rxcam.customwidget;

import com.dallatia.rxcam.util.DataObserver;

import java.util.concurrent.CopyOnWriteArrayList;

/** Hands every SDK result from SCDevice to all registered observers, on the SDK's thread. */
public class DataUpdater implements DataObserver {
	private static DataUpdater sInstance;
	/**
	 * Copy-on-write lets an observer register or unregister from inside a callback, or from
	 * another thread, while a loop is running. Each loop keeps the snapshot it started with, so an
	 * observer removed mid-loop may still get that one call.
	 */
	private final CopyOnWriteArrayList<DataObserver> mObservers = new CopyOnWriteArrayList<DataObserver>();

	public static synchronized DataUpdater getInstance() {
		if (sInstance == null) {
			sInstance = new DataUpdater();
		}
		return sInstance;
	}

	public void registerObserver(DataObserver observer) {
		// addIfAbsent keeps an observer registered twice from being called twice per update.
		mObservers.addIfAbsent(observer);
	}

	public void unRegisterObserver(DataObserver observer) {
		mObservers.remove(observer);
	}

	@Override
	public void viewUpdate(int type, int errorcode, long param) {
		for (DataObserver observer : mObservers) {
			observer.viewUpdate(type, errorcode, param);
		}
	}

	@Override
	public void viewInfoUpdate(int type, int errorcode, int param1, int param2, int channel, long flag) {
		for (DataObserver observer : mObservers) {
			observer.viewInfoUpdate(type, errorcode, param1, param2, channel, flag);
		}
	}
}
