package com.dallatia.rxcam.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opens UpdatePasswdActivity for the current device; a result of 200 saves the new password and
 * logs in again.
 */
class DeviceAddActivity$11 implements DialogInterface.OnClickListener {
    final DeviceAddActivity activity;

    DeviceAddActivity$11(DeviceAddActivity deviceaddactivity)
    {
        activity = deviceaddactivity;
    }

    public void onClick(DialogInterface dialoginterface, int i)
    {
        Intent intent = new Intent(activity, UpdatePasswdActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("dvrId", activity.mCurrDevice.getDvrId());
        bundle.putInt("pwdReqCode", 200);
        bundle.putInt("playReqCode", 0);
        bundle.putString("devicename", activity.mCurrDevice.getDeviceName());
        bundle.putInt("channel", 0);
        intent.putExtras(bundle);
        // 200 matches UPDATE_PASSWORD; onActivityResult checks the result code, not this request
        // code.
        activity.startActivityForResult(intent, 200);
    }
}
