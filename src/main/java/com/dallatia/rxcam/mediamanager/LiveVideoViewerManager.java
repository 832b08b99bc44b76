/*
 * Relays the SDK's live-view events to one Handler, where the live screen receives them as
 * messages.
 */
package com.dallatia.rxcam.mediamanager;

import android.os.Handler;

import com.dallatia.rxcam.network.PlayInfo;
import com.dallatia.rxcam.util.DataObserver;
import com.dallatia.rxcam.viewdata.PlayVideoData;

/**
 * Turns the SDK's live events into live-view handler messages: 16 connecting, 15 playing,
 * 109 frame, 110 failed; obj is a PlayVideoData with the dvrId, channel and flag of the request.
 */
public class LiveVideoViewerManager implements DataObserver {
	private final Handler mHandler;

	public LiveVideoViewerManager(Handler handler) {
		mHandler = handler;
	}

	/**
	 * Disconnects, which SCDevice sends through this method, are ignored by this observer.
	 */
	@Override
	public void viewUpdate(int type, int errorcode, long param) {
	}

	@Override
	public void viewInfoUpdate(int type, int errorcode, int param1, int param2, int channel, long flag) {
		int what;
		if (type == PlayInfo.NetMsgLiveConnecting.getValue()) {
			what = 16;
		} else if (type == PlayInfo.NetMsgLivePlaySuccess.getValue()) {
			what = 15;
		} else if (type == PlayInfo.NetMsgLiveFrame.getValue()) {
			what = 109;
		} else if (type == PlayInfo.NetMsgLivePlayFail.getValue()) {
			what = 110;
		} else {
			// Every other type, such as playback events, is dropped, so the handler sees only
			// these four codes.
			return;
		}
		PlayVideoData data = new PlayVideoData();
		// SCDevice puts the dvrId in param2, so it is read from there; errorcode and param1 are
		// not passed on.
		data.setDvrId(param2);
		data.setChannel(channel);
		data.setFlag(flag);
		mHandler.obtainMessage(what, data).sendToTarget();
	}
}
