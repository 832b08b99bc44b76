/*
 * Backs the adapter with the NotificationService.mAlarmInfoList object itself, so showing new or
 * changed alarms only needs notifyDataSetChanged. Each row is getAlarmText with an unread prefix.
 * A tap goes through playAlarm, whose refresh broadcast comes back here and redraws the marks.
 */
package com.dallatia.rxcam.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.service.NotificationService;
import com.dallatia.rxcam.service.NotificationService.AlarmInfo;

/** The received alarms, newest first, unread ones marked; a tap plays the alarm's recording. */
public class PushNotificationsActivity extends AppBaseActivity {
	private ArrayAdapter<AlarmInfo> mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.managerlist);
		initHead(R.id.manager_head, R.string.menu_alarm_title, 0);
		mAdapter = new ArrayAdapter<AlarmInfo>(this, android.R.layout.simple_list_item_1,
				NotificationService.mAlarmInfoList) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// simple_list_item_1 is a single TextView, so the cast holds; the text super sets
				// from the item is replaced on the next line.
				TextView view = (TextView) super.getView(position, convertView, parent);
				AlarmInfo alarm = getItem(position);
				view.setText((alarm.read ? "" : getString(R.string.alarm_unread) + " ") + getAlarmText(alarm));
				return view;
			}
		};
		ListView listView = (ListView) findViewById(R.id.manager_listview);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				playAlarm(mAdapter.getItem(position));
			}
		});
	}

	@Override
	protected void onResume() {
		application.addActivity(this);
		initBroadcastReceiver();
		// Needed on resume because alarms may have arrived or been read while another screen was
		// in front and this receiver was unregistered.
		refreshAlarms();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		application.removeActivity(this);
		super.onDestroy();
	}

	@Override
	protected void refreshAlarms() {
		super.refreshAlarms();
		mAdapter.notifyDataSetChanged();
	}
}
