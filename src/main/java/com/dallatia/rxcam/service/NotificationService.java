/*
 * Runs once per pushed alarm: it matches the intent's push id against the saved devices, records
 * one AlarmInfo and then stops itself. The alarm list is static, so activities read and mark it
 * directly without binding, and onBind returns null.
 */
package com.dallatia.rxcam.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives a recorder's alarms. The push client delivers each alarm as the Intent that starts this
 * service, with the extras:
 * "pushid" (String) the push id of the device, "channel" (int) the channel, 0-based,
 * "type" (int) the record type of the alarm (2 alarm input, 4 motion, 8 I/O),
 * "time" (long) the alarm time in ms.
 * An alarm of a saved device is kept unread in mAlarmInfoList, newest first, and announced with
 * REFRESH_ALARM_MSG and SHOW_ALARM_DIALOG; an unknown push id is dropped.
 */
public class NotificationService extends Service {
	public static final String ACTION_REFRESH_ALARM_MSG = "com.dallatia.intent.action.REFRESH_ALARM_MSG";
	public static final String ACTION_SHOW_ALARM_DIALOG = "com.dallatia.intent.action.SHOW_ALARM_DIALOG";

	/**
	 * Static, so it lives as long as the process, not as long as the service.
	 */
	public static List<AlarmInfo> mAlarmInfoList = new ArrayList<AlarmInfo>();

	/** One received alarm. */
	public static class AlarmInfo {
		public String devName;
		public int channel;
		public int type;
		public long time;
		public boolean read;

		/** Adds the push extras that RemoteVideoPlayActivity reads to play the alarm's recording. */
		public Intent putExtras(Intent intent) {
			// The time is stored under the key "play_tiem"; a reader must use that exact spelling.
			return intent.putExtra("push", true).putExtra("devicename", devName).putExtra("channel", channel)
					.putExtra("type", type).putExtra("play_tiem", time);
		}
	}

	/** The number of unread alarms. */
	public static int getAlarmListNotSel() {
		// With alarms [unread, read, unread] the count is 2.
		int count = 0;
		for (AlarmInfo alarm : mAlarmInfoList) {
			if (!alarm.read) {
				count++;
			}
		}
		return count;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String pushId = intent.getStringExtra("pushid");
		// A null array means no match, and the alarm is dropped.
		EyeHomeDevice[] devices = DevicesManager.getInstance(this).getAllDevices();
		if (devices != null) {
			for (EyeHomeDevice dev : devices) {
				// A missing "pushid" extra gives null, which equals no stored id.
				if (dev.getPushId() != null && dev.getPushId().equals(pushId)) {
					AlarmInfo alarm = new AlarmInfo();
					alarm.devName = dev.getDeviceName();
					alarm.channel = intent.getIntExtra("channel", 0);
					alarm.type = intent.getIntExtra("type", 0);
					// Without a "time" extra the alarm is stamped with the current time.
					alarm.time = intent.getLongExtra("time", System.currentTimeMillis());
					// Inserting at index 0 keeps the list newest first.
					mAlarmInfoList.add(0, alarm);
					LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
					manager.sendBroadcast(new Intent(ACTION_REFRESH_ALARM_MSG));
					manager.sendBroadcast(alarm.putExtras(new Intent(ACTION_SHOW_ALARM_DIALOG)));
					// Only the first device with this push id gets the alarm.
					break;
				}
			}
		}
		// stopSelf(startId) stops the service only if no later start is pending, so alarms that
		// arrive together are each handled.
		stopSelf(startId);
		// If the service is killed it is not restarted; the next alarm starts it again.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
