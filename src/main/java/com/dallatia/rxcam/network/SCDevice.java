/*
 * Keeps one process-wide instance that maps each dvrId to an SDK session and caches the LoginRsp
 * read at login. login closes any old session, opens a new one and fills both maps; logoutDevice
 * and a disconnect event empty them again. Every other call turns its dvrId into a session through
 * session() and forwards it to NetSdk. The callback registered by init turns the SDK's session
 * back into a dvrId before it reports to the DataUpdater.
 */
package com.dallatia.rxcam.network;

import com.dallatia.rxcam.customwidget.DataUpdater;
import com.dallatia.rxcam.viewdata.LoginRsp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import dvrsdk.NetSdk;

/**
 * The app's wrapper around the recorder's network SDK. Devices are known by dvrId; the SDK's
 * results come back on its own thread and are handed to the DataUpdater as PlayInfo types, with
 * param2 = dvrId and the channel and flag of the request.
 */
public class SCDevice {
	/**
	 * Created on the first getInstance call and kept after destroyAll, which only clears its maps.
	 */
	private static SCDevice sInstance;

	private DataUpdater mDataUpdater = DataUpdater.getInstance();
	/** dvrId -> SDK session */
	private final Map<Integer, Integer> mSessions = new ConcurrentHashMap<Integer, Integer>();
	/**
	 * Maps dvrId to the LoginRsp built in login; an entry is removed together with its session.
	 */
	private final Map<Integer, LoginRsp> mLoginRsps = new ConcurrentHashMap<Integer, LoginRsp>();

	/**
	 * Runs on the SDK's thread, which is why both maps are concurrent.
	 */
	private final NetSdk.Callback mCallback = new NetSdk.Callback() {
		@Override
		public void onEvent(int event, int session, int channel, long value, long flag) {
			int dvrId = -1;
			// Finds the dvrId by scanning the map. An event whose session is no longer mapped, for
			// example after logout, keeps dvrId -1 and is dropped.
			for (Map.Entry<Integer, Integer> e : mSessions.entrySet()) {
				if (e.getValue() == session) {
					dvrId = e.getKey();
				}
			}
			// Read once so that the null check and the call below use the same hub even if
			// setDataUpdater runs meanwhile.
			DataUpdater updater = mDataUpdater;
			if (dvrId < 0 || updater == null) {
				return;
			}
			switch (event) {
			case NetSdk.EV_DISCONNECT:
				// Entries are removed before listeners hear of the disconnect, so a listener that
				// calls getLoginRsp gets null.
				mSessions.remove(dvrId);
				mLoginRsps.remove(dvrId);
				updater.viewUpdate(PlayInfo.NetMsgDisconnect.getValue(), 0, dvrId);
				break;
			case NetSdk.EV_SEARCH_MONTH: // errorcode = the days, channel = first channel of the mask
				// For recordings on days 1 and 3 the value is 0b101, so errorcode is 5.
				updater.viewInfoUpdate(PlayInfo.NetMsgSearchMonthDone.getValue(), (int) value, 0, dvrId,
						channel, flag);
				break;
			default:
				// Frames report 0 as errorcode; other events pass the SDK value.
				boolean frame = event == NetSdk.EV_LIVE_FRAME || event == NetSdk.EV_PLAY_FRAME;
				// EVENTS turns the SDK number into a PlayInfo code: event 2 gives
				// NetMsgLivePlaySuccess, so the type is 21.
				updater.viewInfoUpdate(EVENTS[event].getValue(), frame ? 0 : (int) value, 0, dvrId, channel, flag);
			}
		}
	};

	/** Indexed by the SDK's EV_ numbers. */
	private static final PlayInfo[] EVENTS = { null, PlayInfo.NetMsgLiveConnecting, PlayInfo.NetMsgLivePlaySuccess,
			PlayInfo.NetMsgLivePlayFail, PlayInfo.NetMsgLiveFrame, PlayInfo.NetMsgPlaybackSuccess,
			PlayInfo.NetMsgPlaybackFail, PlayInfo.NetMsgPlaybackFrame, null, PlayInfo.NetMsgSearchDayDone };

	public static synchronized SCDevice getInstance() {
		if (sInstance == null) {
			sInstance = new SCDevice();
		}
		return sInstance;
	}

	/** Logs every device out and releases the SDK; the next init starts it afresh. */
	public static synchronized void destroyAll() {
		if (sInstance != null) {
			sInstance.mSessions.clear();
			sInstance.mLoginRsps.clear();
		}
		NetSdk.cleanup();
	}

	public static void snapshotCapture() {
		NetSdk.capture(true);
	}

	public static void releaseSnapshotCapture() {
		NetSdk.capture(false);
	}

	/** Saves the channel's current picture at path; > 0 when saved. mode 1 = batch, 0 = single. */
	public static int snapshot(int dvrId, int channel, String path, int mode) {
		// A dvrId with no session passes session 0 to the SDK.
		return NetSdk.snapshot(getInstance().session(dvrId), channel, path, mode);
	}

	/**
	 * Must run before any event can arrive, since it hands mCallback to the SDK; AppUtil.init
	 * calls it.
	 */
	public void init() {
		NetSdk.init(mCallback);
	}

	public void deInitP2P() {
		NetSdk.deinitP2P();
	}

	public void setDataUpdater(DataUpdater dataUpdater) {
		mDataUpdater = dataUpdater;
	}

	/**
	 * Logs the device in by DDNS id or by address and port, replacing any earlier session.
	 * Returns 0, or the PlayInfo value of the failure.
	 */
	public int login(int dvrId, String ip, int port, String ddnsid, boolean useDDNSid, String user, String password) {
		// The earlier session is closed first, so a failed login leaves the device with no session
		// and no LoginRsp.
		logoutDevice(dvrId);
		// ip and port are always passed; the DDNS id is passed only when useDDNSid is set, else
		// null.
		int session = NetSdk.login(ip, port, useDDNSid ? ddnsid : null, user, password);
		// Known SDK errors map to their PlayInfo codes (connect 2, user 5, password 4); any other
		// value of 0 or less gives 3.
		if (session == NetSdk.ERR_CONNECT) {
			return PlayInfo.NetMsgConnectFail.getValue();
		} else if (session == NetSdk.ERR_USER) {
			return PlayInfo.NetMsgLoginNoUserName.getValue();
		} else if (session == NetSdk.ERR_PASSWORD) {
			return PlayInfo.NetMsgLoginPasswordError.getValue();
		} else if (session <= 0) {
			return PlayInfo.NetMsgLoginFail.getValue();
		}
		int[] info = NetSdk.deviceInfo(session);
		int[] streams = NetSdk.channelStreams(session);
		int pageControl = 0;
		// For streams {1, 3}, 3 & 2 is nonzero, so pageControl becomes 1 << 11 = 2048. One such
		// channel is enough.
		for (int s : streams) {
			if ((s & 2) != 0) {
				pageControl = 1 << 11; // sub stream supported
			}
		}
		mLoginRsps.put(dvrId, new LoginRsp(info[0], info[1], pageControl, info[2],
				info[3] == 1 ? PlayInfo.NetTypeP2PRelay.getValue() : 0, streams));
		// The session is stored last, so the callback maps events to this dvrId only after its
		// LoginRsp is in place.
		mSessions.put(dvrId, session);
		return 0;
	}

	/** null when the device is not logged in. */
	public LoginRsp getLoginRsp(int dvrId) {
		return mLoginRsps.get(dvrId);
	}

	/** Fills out; < 0 when the rights cannot be read. */
	public int getUserRight(int dvrId, UserRightParam out) {
		long[] r = NetSdk.userRight(session(dvrId));
		if (r == null) {
			return -1;
		}
		out.UserPreview = (int) r[0];
		out.UserPlayBack = (int) r[1];
		// Masks stay long. Each EX array gets the same mask in word 0, which is its only word.
		out.PreviewChannel = r[2];
		out.PreviewChannelEX[0] = r[2];
		out.PlayBackChannel = r[3];
		out.PlayBackChannelEX[0] = r[3];
		out.PtzControlChannel = r[4];
		out.PtzControlChannelEX[0] = r[4];
		return 0;
	}

	public void logoutDevice(int dvrId) {
		// For a dvrId that was never logged in this only clears map entries; the SDK is called
		// only for a stored session.
		Integer session = mSessions.remove(dvrId);
		mLoginRsps.remove(dvrId);
		if (session != null) {
			NetSdk.logout(session);
		}
	}

	/** Stream type 0 main, 1 sub, 2 fluent. The flag comes back with every event of the stream. */
	public void liveStart(int dvrId, int channel, int streamType, long flag) {
		NetSdk.liveStart(session(dvrId), channel, streamType, flag);
	}

	public void liveStop(int dvrId, int channel) {
		// The boolean picks live (false) or playback (true); mute, recordStart and recordStop use
		// the same flag.
		NetSdk.stop(session(dvrId), channel, false);
	}

	/** v: 0 sound on, -1 mute. */
	public void liveMute(int dvrId, int channel, int v) {
		// Any nonzero v mutes, so -1 mutes and 0 unmutes.
		NetSdk.mute(session(dvrId), channel, false, v != 0);
	}

	public void liveStartRecord(int dvrId, int channel, String path) {
		NetSdk.recordStart(session(dvrId), channel, false, path);
	}

	public void liveStopRecord(int dvrId, int channel) {
		NetSdk.recordStop(session(dvrId), channel, false);
	}

	/** One bit per channel being watched. */
	public void sendVideoActiveReq(int dvrId, long activeChannelMask) {
		// Watching channels 0 and 2 gives the mask 0b101 = 5.
		NetSdk.activeChannels(session(dvrId), activeChannelMask);
	}

	/** The result comes as NetMsgSearchMonthDone with the day mask (bit d-1 = day d) as errorcode. */
	public void searchMonth(int dvrId, long channelMask, int year, int month, int recType, long flag, int streamType) {
		NetSdk.searchMonth(session(dvrId), channelMask, year, month, recType, flag);
	}

	/** The result comes as NetMsgSearchDayDone; searchDayDetail then reads the segments. */
	public void searchDay(int dvrId, int channel, int y, int m, int d, int recType, long flag, int streamType) {
		NetSdk.searchDay(session(dvrId), channel, y, m, d, recType, flag);
	}

	/** The segments of the last day search, or null when there is none. */
	public ArrayList<SearchChannelObject> searchDayDetail(int dvrId, int channel) {
		List<int[]> list = NetSdk.dayResult(session(dvrId), channel);
		// No segments gives null, not an empty list, so callers must check for null.
		if (list == null || list.isEmpty()) {
			return null;
		}
		ArrayList<SearchChannelObject> result = new ArrayList<SearchChannelObject>();
		for (int[] r : list) {
			SearchChannelObject obj = new SearchChannelObject();
			// Row layout: [0] type, [1..3] start h/m/s, [4..6] end h/m/s.
			obj.type = r[0];
			obj.startHour = r[1];
			obj.startMin = r[2];
			obj.startSec = r[3];
			obj.endHour = r[4];
			obj.endMin = r[5];
			obj.endSec = r[6];
			result.add(obj);
		}
		return result;
	}

	public void playStart(int dvrId, int ch, int y, int m, int d, int sh, int sm, int ss, int eh, int em, int es,
			boolean reserved, long flag, int streamType) {
		NetSdk.playStart(session(dvrId), ch, streamType, y, m, d, sh, sm, ss, eh, em, es, flag);
	}

	public void playSeek(int dvrId, int ch, int y, int m, int d, int h, int mi, int s, int eh, int em, int es,
			boolean reserved) {
		NetSdk.playSeek(session(dvrId), ch, y, m, d, h, mi, s, eh, em, es);
	}

	public void playStop(int dvrId, int channel, boolean reserved) {
		NetSdk.stop(session(dvrId), channel, true);
	}

	public void playPause(int dvrId, int channel) {
		// playPause uses playControl mode 0, playResume mode 1, playSingleFrame mode 2 and playFF
		// mode 3. Only playFF passes a speed.
		NetSdk.playControl(session(dvrId), channel, 0, 0);
	}

	public void playResume(int dvrId, int channel) {
		NetSdk.playControl(session(dvrId), channel, 1, 0);
	}

	public void playSingleFrame(int dvrId, int channel) {
		NetSdk.playControl(session(dvrId), channel, 2, 0);
	}

	/** speed: 1, 2, 4, 8, 16 times, or -2 ... -16 for 1/2 ... 1/16. */
	public void playFF(int dvrId, int channel, int speed) {
		NetSdk.playControl(session(dvrId), channel, 3, speed);
	}

	/** v: 0 sound on, 1 mute. */
	public void playMute(int dvrId, int channel, int v) {
		NetSdk.mute(session(dvrId), channel, true, v != 0);
	}

	public void playRecordStart(int dvrId, int channel, String path) {
		NetSdk.recordStart(session(dvrId), channel, true, path);
	}

	public void playRecordStop(int dvrId, int channel) {
		NetSdk.recordStop(session(dvrId), channel, true);
	}

	/** The play position in microseconds (wall clock read as UTC), < 0 when nothing plays. */
	public long getPlayTime(int dvrId, int channel) {
		return NetSdk.playTime(session(dvrId), channel);
	}

	/** PTZ command with action 1 press / 0 release; < 0 when refused. */
	int ptzControl(int dvrId, int channel, String cmd, int speed, int action) {
		return NetSdk.ptz(session(dvrId), channel, cmd, speed, action);
	}

	/** cmd "GOTO" or "SET"; < 0 when refused. */
	int ptzPreset(int dvrId, int channel, String cmd, int point) {
		return NetSdk.preset(session(dvrId), channel, cmd, point);
	}

	private int session(int dvrId) {
		Integer session = mSessions.get(dvrId);
		// login treats a session of 0 or less as a failure, so 0 means no session. Every SDK call
		// gets 0 for an unknown or logged-out dvrId.
		return session == null ? 0 : session;
	}
}
