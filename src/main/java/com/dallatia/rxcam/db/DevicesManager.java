/*
 * Keeps the device list in memory and runs each device's login through SCDevice on its own thread,
 * reporting progress to whichever handlers are set. It also observes DataUpdater, so a disconnect
 * event marks the device logged out and notifies both handlers. The list is copy-on-write and the
 * handler fields are volatile, so login threads read them while the UI thread replaces them.
 */
package com.dallatia.rxcam.db;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dallatia.rxcam.customwidget.DataUpdater;
import com.dallatia.rxcam.network.PlayInfo;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.network.UserRightParam;
import com.dallatia.rxcam.util.DataObserver;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Owns the saved devices and logs each in on its own thread. Login results go to the add-device
 * handler: 602 with NetMsgConnectStart when the login starts, then 601 with "res" 1 on success or
 * 602 with the PlayInfo value of the failure (arg2 = dvrId). A dropped connection goes to the play
 * handler as 125 (arg1 = dvrId) and to the add-device handler as 602 with NetMsgDisconnect.
 */
public class DevicesManager implements DataObserver {
	private static DevicesManager sInstance;

	public SCDevice scDevice;
	/**
	 * Copy-on-write lets the loops here run while another thread adds or removes devices; each
	 * loop walks a snapshot.
	 */
	private final List<EyeHomeDevice> mDevices = new CopyOnWriteArrayList<EyeHomeDevice>();
	private volatile Handler mPlayHandler;
	private volatile Handler mAddDevHandler;

	private DevicesManager() {
		scDevice = SCDevice.getInstance();
		// Registering in the constructor means the single instance receives viewUpdate for every
		// network event from then on.
		DataUpdater.getInstance().registerObserver(this);
	}

	public static synchronized DevicesManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new DevicesManager();
		}
		return sInstance;
	}

	public void setPlayHandler(Handler handler) {
		mPlayHandler = handler;
	}

	public void setAddDevHandler(Handler handler) {
		mAddDevHandler = handler;
	}

	/** A device with the same dvrId is replaced. */
	public void insertDevice(EyeHomeDevice dev) {
		// Replacement keeps dvrId unique in the list, and the new device goes to the end.
		EyeHomeDevice old = getEyeHomeDeviceByDvrID(dev.getDvrId());
		if (old != null) {
			mDevices.remove(old);
		}
		mDevices.add(dev);
	}

	public EyeHomeDevice[] getAllDevices() {
		return mDevices.toArray(new EyeHomeDevice[0]);
	}

	public EyeHomeDevice getEyeHomeDeviceByDvrID(int dvrId) {
		for (EyeHomeDevice dev : mDevices) {
			if (dev.getDvrId() == dvrId) {
				return dev;
			}
		}
		return null;
	}

	public EyeHomeDevice getEyeHomeDeviceByDevName(String devName) {
		for (EyeHomeDevice dev : mDevices) {
			if (dev.getDeviceName().equals(devName)) {
				return dev;
			}
		}
		return null;
	}

	/** Logs every device out and forgets them. */
	public void deleteAllDevices() {
		for (EyeHomeDevice dev : mDevices) {
			// The stop flag is set first, so a login that is still running logs its own session
			// out instead of reporting success.
			dev.setLoginThreadStop(true);
			deviceLogout(dev.getDvrId(), dev.isUseDDNSid(), dev.getP2pType(), dev.getDdnsid(), false);
		}
		mDevices.clear();
	}

	/**
	 * Starts the login thread of the device. Returns its dvrId, or -1 while an earlier login
	 * thread of the device still runs.
	 */
	public int deviceLogin(final EyeHomeDevice dev) {
		// The check and the set both happen under the device's lock, so two callers cannot both
		// start a thread.
		synchronized (dev) {
			if (dev.mLoginThreadRunning) {
				return -1;
			}
			dev.mLoginThreadRunning = true;
		}
		// Cleared here so a stop requested before this call does not cancel the new login.
		dev.mLoginThreadStop = false;
		new Thread("login-" + dev.getDvrId()) {
			@Override
			public void run() {
				int dvrId = dev.getDvrId();
				dev.setLogined(false);
				// The bundle is null here, so no close flag is sent and the wait dialog stays
				// open.
				sendAddDevMessage(602, PlayInfo.NetMsgConnectStart.getValue(), dvrId, null);
				int ret = scDevice.login(dvrId, dev.getDeviceIP(), dev.getDevicePort(), dev.getDdnsid(),
						dev.isUseDDNSid(), dev.getUsrName(), dev.getUsrPassword());
				// A stop requested during the blocking login wins: a successful session is logged
				// out and nothing is reported.
				if (dev.mLoginThreadStop) {
					if (ret == 0) {
						scDevice.logoutDevice(dvrId);
					}
				} else if (ret == 0) {
					dev.setLoginRsp(scDevice.getLoginRsp(dvrId));
					dev.setChannelNum(dev.getLoginRsp().getChannelNum());
					UserRightParam right = new UserRightParam();
					// A negative result from getUserRight leaves the user rights null.
					dev.setUsrRight(scDevice.getUserRight(dvrId, right) < 0 ? null : right);
					dev.setLogined(true);
					Bundle data = new Bundle();
					data.putInt("res", 1);
					sendAddDevMessage(601, 0, dvrId, data);
				} else {
					// A failure reports the login's return value as arg1, with an empty bundle so
					// the close flag is added.
					sendAddDevMessage(602, ret, dvrId, new Bundle());
				}
				// Cleared on every path, so a later deviceLogin can start a new thread.
				dev.mLoginThreadRunning = false;
			}
		}.start();
		return dev.getDvrId();
	}

	public void deviceLogout(int dvrId, boolean useDDNSid, int p2pType, String ddnsid, boolean unused) {
		scDevice.logoutDevice(dvrId);
		EyeHomeDevice dev = getEyeHomeDeviceByDvrID(dvrId);
		if (dev != null) {
			dev.setLogined(false);
		}
	}

	/** True when the logged-in device reports the channel online. */
	public boolean checkChannleIsOnline(int dvrId, int channel) {
		return channelStatus(dvrId, channel) != 0;
	}

	/** streamType 0 main, 1 sub, 2 fluent. */
	public boolean checkSupportStreamType(int dvrId, int channel, int streamType) {
		// Tests bit streamType of the status value. For example, status 5 (binary 101) supports
		// main and fluent but not sub.
		return (channelStatus(dvrId, channel) >> streamType & 1) != 0;
	}

	private int channelStatus(int dvrId, int channel) {
		EyeHomeDevice dev = getEyeHomeDeviceByDvrID(dvrId);
		if (dev == null || !dev.isLogined()) {
			return 0;
		}
		List<Integer> status = dev.getChnStatusList();
		// Channels out of range, and devices that are unknown or logged out, read as status 0:
		// offline, with no stream types.
		return channel >= 0 && channel < status.size() ? status.get(channel) : 0;
	}

	/** data non-null also carries "close", which dismisses the add-device wait dialog. */
	private void sendAddDevMessage(int what, int arg1, int dvrId, Bundle data) {
		Handler handler = mAddDevHandler;
		if (handler != null) {
			Message msg = handler.obtainMessage(what, arg1, dvrId);
			if (data != null) {
				// The flag is added to the caller's bundle, which then becomes the message data.
				data.putBoolean("close", true);
				msg.setData(data);
			}
			handler.sendMessage(msg);
		}
	}

	@Override
	public void viewUpdate(int type, int errorcode, long param) {
		if (type != PlayInfo.NetMsgDisconnect.getValue()) {
			return;
		}
		// The long param carries the dvrId and is narrowed to int.
		int dvrId = (int) param;
		EyeHomeDevice dev = getEyeHomeDeviceByDvrID(dvrId);
		if (dev != null) {
			dev.setLogined(false);
		}
		Handler handler = mPlayHandler;
		if (handler != null) {
			handler.obtainMessage(125, dvrId, 0).sendToTarget();
		}
		sendAddDevMessage(602, PlayInfo.NetMsgDisconnect.getValue(), dvrId, null);
	}

	@Override
	public void viewInfoUpdate(int type, int errorcode, int param1, int param2, int channel, long flag) {
	}
}
