/*
 * Loads the images table once in onCreate into pairs of display text and stored path, then binds
 * them to snapshot_item rows. Each row's thumbnail is requested from the universal image loader by
 * a file URI built from the snapshot folder and the path, and the loader fills the ImageView
 * asynchronously.
 */
package com.dallatia.rxcam.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.db.ApplicationAttr;
import com.dallatia.rxcam.db.DBhelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored snapshots (images table), newest first: device name, channel and file, with the
 * picture as a thumbnail loaded by the ImageLoader that MainActivity sets up.
 */
public class SnapShotManagerActivity extends AppBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.managerlist);
		initHead(R.id.manager_head, R.string.menu_images_title, 0);
		// Each row holds its text and the file name, which is relative to the snapshot folder.
		List<String[]> rows = new ArrayList<String[]>();
		Cursor cursor = DBhelper.getInstance(this).getSqlDB()
				.rawQuery("select devname, channel, path from images order by id desc", null);
		while (cursor.moveToNext()) {
			// Element 0 is the shown text, which includes the path. Element 1 is the path alone,
			// used to build the image URI.
			rows.add(new String[] { cursor.getString(0) + " " + getString(R.string.channel) + " "
					+ cursor.getString(1) + "\n" + cursor.getString(2), cursor.getString(2) });
		}
		cursor.close();
		((ListView) findViewById(R.id.manager_listview)).setAdapter(
				new ArrayAdapter<String[]>(this, R.layout.snapshot_item, R.id.snapshot_text, rows) {
					@Override
					public View getView(int position, View convertView, ViewGroup parent) {
						View view = super.getView(position, convertView, parent);
						((TextView) view.findViewById(R.id.snapshot_text)).setText(getItem(position)[0]);
						ImageLoader.getInstance().displayImage(
								"file://" + ApplicationAttr.getSnapshotImageDir() + getItem(position)[1],
								(ImageView) view.findViewById(R.id.snapshot_thumb));
						return view;
					}
				});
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
