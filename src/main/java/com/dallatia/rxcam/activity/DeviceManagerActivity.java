/*
 * Lists each saved device as two lines: its name, and a connected or disconnected text taken from
 * isLogined. The adapter rows are added in mDevices order, so a row position indexes straight into
 * mDevices. The login-finish receiver is registered from onCreate to onDestroy, unlike the base
 * alarm receiver, so the list also updates while this screen is hidden.
 */
package com.dallatia.rxcam.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;

/**
 * The saved devices with their login state. "Add" opens DeviceAddActivity without extras, a tap
 * on a row opens it with the row's "devicename". The list is rebuilt on resume and when
 * DeviceAddActivity broadcasts "DeviceLoginFinishAction".
 */
public class DeviceManagerActivity extends AppBaseActivity {
	/**
	 * Holds the last array returned by DevicesManager. refreshDevices replaces it and the adapter
	 * rows together, which keeps click positions aligned with devices.
	 */
	private EyeHomeDevice[] mDevices;
	private ArrayAdapter<String> mAdapter;

	private final BroadcastReceiver mLoginFinishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refreshDevices();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.managerlist);
		initHead(R.id.manager_head, R.string.menu_device_title, R.string.device_add);
		mHead.next_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(DeviceManagerActivity.this, DeviceAddActivity.class));
			}
		});
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		ListView listView = (ListView) findViewById(R.id.manager_listview);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				startActivity(new Intent(DeviceManagerActivity.this, DeviceAddActivity.class)
						.putExtra("devicename", mDevices[position].getDeviceName()));
			}
		});
		// Registered through the application context's manager and removed in onDestroy using the
		// same receiver object.
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mLoginFinishReceiver,
				new IntentFilter("DeviceLoginFinishAction"));
	}

	private void refreshDevices() {
		mDevices = DevicesManager.getInstance(this).getAllDevices();
		mAdapter.clear();
		// A null array from DevicesManager leaves the list empty rather than failing in the loop.
		if (mDevices != null) {
			for (EyeHomeDevice dev : mDevices) {
				mAdapter.add(dev.getDeviceName() + "\n"
						+ getString(dev.isLogined() ? R.string.connect_success : R.string.disconnect));
			}
		}
	}

	@Override
	protected void onResume() {
		application.addActivity(this);
		initBroadcastReceiver();
		// Runs on every resume, so devices added or changed in DeviceAddActivity show up when the
		// user comes back.
		refreshDevices();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		application.removeActivity(this);
		LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mLoginFinishReceiver);
		super.onDestroy();
	}
}
