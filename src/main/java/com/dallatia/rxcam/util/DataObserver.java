/*
 * A listener for SDK results, in a short form with one long and a detailed per-channel form.
 */
package com.dallatia.rxcam.util;

/** Receives the SDK results that DataUpdater forwards; types are PlayInfo values. */
public interface DataObserver {
	void viewUpdate(int type, int errorcode, long param);

	void viewInfoUpdate(int type, int errorcode, int param1, int param2, int channel, long flag);
}
