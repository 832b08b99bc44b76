/*
 * Edits one password. The head's right button builds the result from the typed text plus the
 * devicename and channel extras the screen was started with, so the caller can tell which device
 * and channel the password belongs to. Back goes through initHead's finish without calling
 * setResult, so the caller gets the default canceled result.
 */
package com.dallatia.rxcam.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.dallatia.rxcam.R;

/**
 * Asks for a device's new password. Save returns result 200 with "passwd" and the "devicename"
 * and "channel" it was started with; back returns nothing.
 */
public class UpdatePasswdActivity extends AppBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.updatepasswd);
		initHead(R.id.passwd_head, R.string.update_passwd_title, R.string.save);
		final EditText passwdText = (EditText) findViewById(R.id.passwd_edit);
		mHead.next_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				// An empty field still returns 200 with an empty string; the text is not checked
				// here.
				data.putExtra("passwd", passwdText.getText().toString());
				data.putExtra("devicename", getIntent().getStringExtra("devicename"));
				data.putExtra("channel", getIntent().getIntExtra("channel", 0));
				setResult(200, data);
				finish();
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
