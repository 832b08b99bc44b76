/*
 * Gives every screen the CrashApplication, a head bar whose back part finishes the screen, and a
 * receiver for NotificationService's two alarm actions. A refresh action updates the head bar's
 * alarm icon. A show action looks up the matching alarm in the shared list and offers to play it.
 * Playing marks the alarm read and broadcasts a refresh so every registered screen updates its
 * count. It then hands the alarm to an open playback screen or starts a new one.
 */
package com.dallatia.rxcam.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customwidget.HeadLayout;
import com.dallatia.rxcam.service.NotificationService;
import com.dallatia.rxcam.service.NotificationService.AlarmInfo;
import com.dallatia.rxcam.util.CrashApplication;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Base of every activity: the application, the head bar and the local receiver of the alarm
 * broadcasts. The receiver is registered by initBroadcastReceiver (called from onResume) and
 * dropped on pause, so only the screen in front shows the alarm dialog.
 */
public class AppBaseActivity extends Activity {
	/**
	 * Set in onCreate, so subclasses can use it only after calling super.onCreate.
	 */
	protected CrashApplication application;
	/**
	 * Stays null until initHead runs; refreshAlarms checks for this because a screen that never
	 * called initHead still receives the refresh broadcast.
	 */
	protected HeadLayout mHead;
	/**
	 * True while mBroadcastReceiver is registered, so repeated onResume calls register it once and
	 * onPause unregisters only what was registered.
	 */
	protected boolean isRegister;
	protected BroadcastReceiver mBroadcastReceiver;
	protected IntentFilter mIntentFilter;
	protected LocalBroadcastManager mLocalBroadcastManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (CrashApplication) getApplication();
	}

	/** Sets up the head bar with the given id: back on the left, the title and the right part. */
	protected void initHead(int headId, int titleStrRes, int rightStrRes) {
		mHead = (HeadLayout) findViewById(headId);
		mHead.setTitle(R.string.undo, titleStrRes, rightStrRes, 0);
		mHead.undo_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onPause() {
		unregisterReceiver();
		super.onPause();
	}

	/**
	 * The receiver, filter and manager are built on the first call and reused on later resumes.
	 * Any action other than refresh is treated as show-dialog, which holds because the filter
	 * admits only those two actions.
	 */
	protected void initBroadcastReceiver() {
		if (!isRegister) {
			if (mBroadcastReceiver == null) {
				mBroadcastReceiver = new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						if (NotificationService.ACTION_REFRESH_ALARM_MSG.equals(intent.getAction())) {
							refreshAlarms();
						} else {
							showNotificationDialog(intent);
						}
					}
				};
			}
			if (mIntentFilter == null) {
				mIntentFilter = new IntentFilter(NotificationService.ACTION_REFRESH_ALARM_MSG);
				mIntentFilter.addAction(NotificationService.ACTION_SHOW_ALARM_DIALOG);
			}
			if (mLocalBroadcastManager == null) {
				mLocalBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
			}
			mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, mIntentFilter);
			isRegister = true;
		}
	}

	/**
	 * Does nothing when isRegister is false, for example when a screen pauses without ever having
	 * called initBroadcastReceiver.
	 */
	protected void unregisterReceiver() {
		if (isRegister) {
			mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);
			isRegister = false;
		}
	}

	/** REFRESH_ALARM_MSG: the unread count has changed. */
	protected void refreshAlarms() {
		if (mHead != null) {
			mHead.refreshAlarmIcon();
		}
	}

	/** SHOW_ALARM_DIALOG: the intent holds the push extras of the listed alarm to show. */
	public void showNotificationDialog(Intent intent) {
		// Scans the shared list in order and shows a dialog for the first alarm whose time,
		// channel, type and device name all equal the extras. Missing number extras default to 0,
		// and a missing device name never matches. When nothing matches, no dialog appears.
		for (final AlarmInfo alarm : NotificationService.mAlarmInfoList) {
			if (alarm.time == intent.getLongExtra("play_tiem", 0) && alarm.channel == intent.getIntExtra("channel", 0)
					&& alarm.type == intent.getIntExtra("type", 0)
					&& alarm.devName.equals(intent.getStringExtra("devicename"))) {
				// The loop variable is final so the play button's listener can pass that same
				// AlarmInfo object to playAlarm.
				new AlertDialog.Builder(this).setTitle(R.string.menu_alarm_title).setMessage(getAlarmText(alarm))
						.setPositiveButton(R.string.alarm_play, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								playAlarm(alarm);
							}
						}).setNegativeButton(android.R.string.cancel, null).show();
				return;
			}
		}
	}

	/** Device, channel, type and time of the alarm, one per line. */
	protected String getAlarmText(AlarmInfo alarm) {
		// Type 4 selects the motion text and 8 the I/O text; every other value falls back to the
		// generic alarm text.
		int type = alarm.type == 4 ? R.string.alarm_type_motion
				: alarm.type == 8 ? R.string.alarm_type_io : R.string.alarm_type_alarm;
		// The channel is printed 1-based. For example, devName "Cam", channel 2 and type 8 give
		// "Cam", the channel word and 3 on the first line, then the I/O text, then alarm.time
		// (epoch milliseconds) in the default locale as yyyy-MM-dd HH:mm:ss.
		return alarm.devName + " " + getString(R.string.channel) + " " + (alarm.channel + 1) + "\n"
				+ getString(type) + "\n"
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(alarm.time));
	}

	/**
	 * Marks the alarm read and plays its recording: a playback screen in front takes it by
	 * PLAY_ALARM_VIDEO, otherwise one is opened with the push extras.
	 */
	protected void playAlarm(AlarmInfo alarm) {
		// Set before the refresh broadcast so every receiver that recounts unread alarms already
		// sees this one as read.
		alarm.read = true;
		LocalBroadcastManager manager = LocalBroadcastManager.getInstance(getApplicationContext());
		manager.sendBroadcast(new Intent(NotificationService.ACTION_REFRESH_ALARM_MSG));
		// isOnLine is a static flag on RemoteVideoPlayActivity. When it is set, the broadcast goes
		// to the open screen instead of starting a second one.
		if (RemoteVideoPlayActivity.isOnLine) {
			manager.sendBroadcast(alarm.putExtras(new Intent("com.dallatia.intent.action.PLAY_ALARM_VIDEO")));
		} else {
			startActivity(alarm.putExtras(new Intent(this, RemoteVideoPlayActivity.class)));
		}
	}
}
