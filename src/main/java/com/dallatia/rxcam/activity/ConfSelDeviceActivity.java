package com.dallatia.rxcam.activity;

/** Declared in the manifest, but no menu row leads here. */
public class ConfSelDeviceActivity extends AppBaseActivity {
}
