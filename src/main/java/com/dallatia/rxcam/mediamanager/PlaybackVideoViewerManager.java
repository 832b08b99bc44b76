/*
 * Relays the SDK's playback and day-search events to one Handler for the playback screen.
 */
package com.dallatia.rxcam.mediamanager;

import android.os.Handler;

import com.dallatia.rxcam.network.PlayInfo;
import com.dallatia.rxcam.util.DataObserver;
import com.dallatia.rxcam.viewdata.PlayVideoData;

/**
 * Turns the SDK's playback events into playback handler messages: 26 playing, 27 failed,
 * 109 frame, 208 day search done; obj is a PlayVideoData with the dvrId, channel and flag of the
 * request.
 */
public class PlaybackVideoViewerManager implements DataObserver {
	private final Handler mHandler;

	public PlaybackVideoViewerManager(Handler handler) {
		mHandler = handler;
	}

	/**
	 * Disconnects sent through viewUpdate are ignored here.
	 */
	@Override
	public void viewUpdate(int type, int errorcode, long param) {
	}

	@Override
	public void viewInfoUpdate(int type, int errorcode, int param1, int param2, int channel, long flag) {
		int what;
		if (type == PlayInfo.NetMsgPlaybackSuccess.getValue()) {
			what = 26;
		} else if (type == PlayInfo.NetMsgPlaybackFail.getValue()) {
			what = 27;
		} else if (type == PlayInfo.NetMsgPlaybackFrame.getValue()) {
			what = 109;
		} else if (type == PlayInfo.NetMsgSearchDayDone.getValue()) {
			what = 208;
		} else {
			// Month search results (NetMsgSearchMonthDone) and live events end here and are not
			// forwarded.
			return;
		}
		PlayVideoData data = new PlayVideoData();
		// SCDevice sends the dvrId in param2; errorcode and param1 are not passed on.
		data.setDvrId(param2);
		data.setChannel(channel);
		data.setFlag(flag);
		mHandler.obtainMessage(what, data).sendToTarget();
	}
}
