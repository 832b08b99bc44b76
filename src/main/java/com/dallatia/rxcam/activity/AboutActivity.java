/*
 * Shows the head bar with the help title and one line holding this package's version name,
 * formatted into the about_version string. Like the other screens, it joins the application's
 * activity list on resume and leaves it on destroy.
 */
package com.dallatia.rxcam.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.dallatia.rxcam.R;

/** The app's name and version. */
public class AboutActivity extends AppBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		initHead(R.id.about_head, R.string.menu_help_title, 0);
		try {
			String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			((TextView) findViewById(R.id.about_version)).setText(getString(R.string.about_version, version));
		} catch (PackageManager.NameNotFoundException e) {
			// The app's own package is always installed.
		}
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
