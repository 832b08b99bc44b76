/*
 * Keeps a reference to the ChannelSetActivity it is built for and serves as a DialogInterface
 * button-click listener.
 */
package com.dallatia.rxcam.activity;

import android.content.DialogInterface;

class ChannelSetActivityDialogClickListener implements android.content.DialogInterface.OnClickListener{

	final ChannelSetActivity activity;

	ChannelSetActivityDialogClickListener(final ChannelSetActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
