/*
 * Reads every row of the videos table once in onCreate, highest id first, and shows each as device
 * name, channel and file name in a plain list. The list is not reloaded on resume, so recordings
 * added later appear only when the screen is opened again.
 */
package com.dallatia.rxcam.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.db.DBhelper;

import java.util.ArrayList;
import java.util.List;

/** The stored recordings (videos table): device name, channel and file, newest first. */
public class RecordManagerActivity extends AppBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.managerlist);
		initHead(R.id.manager_head, R.string.menu_record_title, 0);
		List<String> rows = new ArrayList<String>();
		Cursor cursor = DBhelper.getInstance(this).getSqlDB()
				.rawQuery("select devname, channel, file from videos order by id desc", null);
		while (cursor.moveToNext()) {
			// The channel column is printed as stored, without the +1 that getAlarmText applies to
			// alarm channels.
			rows.add(cursor.getString(0) + " " + getString(R.string.channel) + " " + cursor.getString(1) + "\n"
					+ cursor.getString(2));
		}
		// The cursor can be closed before the adapter is built because every row has already been
		// copied into a string.
		cursor.close();
		((ListView) findViewById(R.id.manager_listview))
				.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
	}

	@Override
	protected void onResume() {
		application.addActivity(this);
		initBroadcastReceiver();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		application.removeActivity(this);
		super.onDestroy();
	}
}
