/*
 * Handles a dialog button for DeviceAddActivity. It packs the current device's dvr id and name,
 * channel 0, playReqCode 0 and the activity's UPDATE_PASSWORD code into extras, then starts
 * UpdatePasswdActivity for a result.
 */
package com.dallatia.rxcam.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opens UpdatePasswdActivity for the current device; a result of 200 saves the new password and
 * logs in again.
 */
class DeviceAddActivityDialogClickListener implements DialogInterface.OnClickListener {
    /**
     * The owning screen; its mCurrDevice must be non-null whenever the button is pressed, because
     * onClick reads the id and name from it.
     */
    final DeviceAddActivity activity;

    DeviceAddActivityDialogClickListener(DeviceAddActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        Intent intent = new Intent(activity, UpdatePasswdActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("dvrId", activity.mCurrDevice.getDvrId());
        bundle.putInt("pwdReqCode", activity.UPDATE_PASSWORD);
        bundle.putInt("playReqCode", 0);
        bundle.putString("devicename", activity.mCurrDevice.getDeviceName());
        bundle.putInt("channel", 0);
        intent.putExtras(bundle);
        // onActivityResult checks the result code, not this request code.
        activity.startActivityForResult(intent, activity.UPDATE_PASSWORD);
    }
}
