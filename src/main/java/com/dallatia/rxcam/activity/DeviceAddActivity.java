/*
 * Runs the form for adding a new device or editing a saved one, then saves it and logs in to it.
 * onCreate builds the views. If the start intent carries extras, initDeviceInfo loads the named
 * device from DevicesManager into mCurrDevice and copies it into the mOldEyeHomeDevice snapshot.
 * The save button runs saveDeviceInfo: checkDataCorrect validates the form, duplicate checks query
 * the dvr_usr table and the device list taken in onResume, and the dvr_usr and channelinfo rows
 * are written. loginDevice then starts a background login thread. Results come back as numbered
 * messages to ProcessHandler, which updates the status text and, on success, opens LiveActivity.
 * After the first save isFromDevice stays true, so later saves update the same row.
 */
package com.dallatia.rxcam.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customwidget.HeadLayout;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.network.PlayInfo;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.viewdata.LoginRsp;

import java.lang.ref.WeakReference;
import java.util.Calendar;

/**
 * Owns the form's state. mCurrDevice is the device being saved and logged in, and
 * mOldEyeHomeDevice holds the last saved values that each save compares against.
 */
public class DeviceAddActivity extends AppBaseActivity {
	private static final String TAG = "DeviceAddActivity";
	/**
	 * Device list fetched again on every onResume. The id and address duplicate checks compare
	 * against it, not against the database.
	 */
	private EyeHomeDevice[] allDevices;

	/**
	 * Matched against the result code, not the request code, in onActivityResult.
	 */
	public final int UPDATE_PASSWORD = 200;

	private boolean isPasswordChanged;
	private boolean onPasswordChanging;
	/**
	 * Set by a save and cleared by onActivityResult. When it is true, a successful login opens the
	 * live page and closes this screen.
	 */
	private boolean toLivePlayPage;
	private TextView mDevConnStatusText;
	private CheckBox mShowPasswordCheckBox;
	private ProgressDialog mWaitDialog;
	private DevicesManager mDevManager;
	private DBhelper mDBhelper;
	private boolean isFromDevice = false; // True when an existing device is edited, false when a new one is added

	/**
	 * Follows the login-mode spinner: position 0 is address mode and any other position is DDNS
	 * mode. It decides which address field is validated and stored.
	 */
	private boolean isDDNSMode = false;

	private String mDeviceName = "";
	private String mDevicePushID;
	private String mDeviceDDNSID;
	private String mDeviceMAC = "";
	private Spinner mLoginModeSpinner = null;
	private EditText mDeviceNameText;
	private EditText mDeviceDDNSidText;
	private EditText mDeviceIPText;
	private EditText mDeviceMacText;
	private TableRow mLoginAddressRow;
	private TableRow mLoginDDNSIdRow;
	private TableRow mLoginPortRow;
	private EditText mDevicePortText;
	private EditText mDevicePushIdText;
	private EditText mUsrNameText;
	private EditText mUsrPasswordText;
	private EditText mChnumText;
	private String mDeviceIP = "";
	/**
	 * Parsed from the port field only when the mode needs a port. With DDNS p2p types 0 and 2 it
	 * keeps its previous value, which starts at 0.
	 */
	private int mDevicePort = 0;
	/**
	 * Read from the "devices_count" preferences. It sets the numeric suffix of the default device
	 * name.
	 */
	private int mDevicesCount;
	private String mUsrName = "", mUsrPassword = "";
	/**
	 * Channel count written to dvr_usr and used to build the channelinfo rows. It is filled from
	 * the loaded device or, in edit mode, from a successful login.
	 */
	private int mChnum = 0;
	private ArrayAdapter<String> mLoginModeSpinnerAdapter = null;
	private Handler mLocalHandler = null;
	private boolean isMACAddMode = false;

	/**
	 * Time of the last accepted save click, used for a 3000 ms debounce.
	 */
	private long mBeforeClickTime = 0;

	private TableRow mLoginPushIDRow;
	private TableRow mLoginPushIdRow;
	private TableRow mLoginMacAddressRow;

	private SCDevice mSCDevice;
	/**
	 * Database row id of the device. It comes from the loaded device or from getDeviceDBid after
	 * an insert.
	 */
	private int mCurrDvrId;
	/**
	 * The device object passed to the login threads. ProcessHandler matches its dvr id against
	 * incoming message ids.
	 */
	EyeHomeDevice mCurrDevice;
	/**
	 * Snapshot of the last saved values. Saves compare against it so that name, id and address
	 * duplicate checks run only for changed values.
	 */
	private EyeHomeDevice mOldEyeHomeDevice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // Hide title bar
		setContentView(R.layout.deviceadd);

		// Both helpers come from getInstance, and each is fetched only if not yet set.
		if (mDBhelper == null) {
			mDBhelper = DBhelper.getInstance(this);
		}
		if (mDevManager == null) {
			mDevManager = DevicesManager.getInstance(this);
		}
		// initView must run before initDeviceInfo, because initDeviceInfo writes into the views it
		// looks up.
		initView();
		mLocalHandler = new ProcessHandler(this);
		setHeadListener();
		Bundle extraBundle = getIntent().getExtras();
		// Created before initDeviceInfo, which fills it with the loaded device's values.
		mOldEyeHomeDevice = new EyeHomeDevice();

		// Any extras bundle switches to edit mode, whether or not it holds a "devicename" key.
		if (extraBundle != null) {
			isFromDevice = true;
			// Access as Edit Device Name
			mDeviceName = extraBundle.getString("devicename");
			initDeviceInfo(mDeviceName);

		}

		mSCDevice = SCDevice.getInstance();
		// The SCDevice singleton is initialised each time this screen is created.
		mSCDevice.init();
		if (isFromDevice == false) {
			// Access as Add New Device
			mCurrDevice = new EyeHomeDevice();
		}
		// disable the play handler
		mDevManager.setPlayHandler(null);
	}

	protected void onResume() {
		application.addActivity(this);
		initBroadcastReceiver();
		// Paired with onStop, which sets the add-device handler back to null.
		mDevManager.setAddDevHandler(mLocalHandler);

		// Refreshed here so the duplicate checks also see devices added since the screen was last
		// shown.
		allDevices = mDevManager.getAllDevices();

		super.onResume();

	}

	protected void onStop() {
		mDevManager.setAddDevHandler(null);
		super.onStop();
	}

	/**
	 * Shows or hides the port row from the DDNS id's p2p type. Empty ids and one-character ids
	 * take the else branch and keep the port row visible. For example, id "A" shows the port row
	 * and leaves the stored p2p type unchanged.
	 */
	private void resetPortText(String devId) {
		if (!devId.equals("") && devId.length() >= 2) {
			// Connection Mode was DDNS
			int p2pType = AppUtil.checkDDNSIDType(devId);

			// P2P types 0 and 2 need no port
			if (p2pType == 0 || p2pType == 2) {
				// The port is cleared only when the row is actually hidden, so later keystrokes in
				// the id leave it alone.
				if (mLoginPortRow.getVisibility() == View.VISIBLE) {
					mDevicePortText.setText("");
					mLoginPortRow.setVisibility(View.GONE);
				}
			} else {
				if (mLoginPortRow.getVisibility() == View.GONE) {
					// The 9000 default is applied only when adding. When editing, the stored port
					// stays in the field.
					if (!isFromDevice) {
						mDevicePortText.setText("9000");
					}

					mLoginPortRow.setVisibility(View.VISIBLE);
				}
			}

			// checkDataCorrect and loginDevice read this type later to decide whether a port is
			// needed and which login path to take.
			mCurrDevice.setP2pType(p2pType);

		} else {
			if (mLoginPortRow.getVisibility() == View.GONE) {
				if (!isFromDevice) {
					mDevicePortText.setText("9000");
				}

				mLoginPortRow.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * callback when the Intent was finished
	 */
	@SuppressWarnings("static-access")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// update device from the data returned
		if (UPDATE_PASSWORD == resultCode) {
			// Assumes the returned intent carries "passwd" and "devicename" whenever the result
			// code matches.
			Bundle extras = data.getExtras();
			String newPwd = extras.getString("passwd");
			String devName = extras.getString("devicename");
			String escapedPwd = AppUtil.sqliteEscape(newPwd);
			String escapedName = AppUtil.sqliteEscape(devName);
			// Writes the new password by device name, with both values escaped through
			// AppUtil.sqliteEscape. The form, the field and mCurrDevice are then updated so the
			// next login uses the new password.
			mDBhelper.getSqlDB().execSQL("update dvr_usr set usrpwd='" + escapedPwd + "' where devicename='" + escapedName + "'");
			mUsrPasswordText.setText(newPwd);
			mUsrPassword = newPwd;
			mCurrDevice.setUsrPassword(newPwd);
			isPasswordChanged = true;
			onPasswordChanging = false;
			// toLivePlayPage is cleared just below, before this asynchronous login can finish. A
			// success from here therefore updates the status but does not open the live page.
			loginDevice();
		} else {
			// Any other result ends a pending password change without marking it done.
			if (onPasswordChanging) {
				isPasswordChanged = false;
				onPasswordChanging = false;
			}
		}
		toLivePlayPage = false;
		super.onActivityResult(requestCode, resultCode, data);
	}

	// as to head view event,eg, save the device
	private void setHeadListener() {
		mHead = (HeadLayout) findViewById(R.id.deviceadd_head);
		mHead.setTitle(R.string.undo, R.string.menu_device_title, R.string.save, 0);
		mHead.undo_layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		mHead.next_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Debounce: a click within 3000 ms of the last accepted click is ignored. For
				// example, with an accepted click at 10000 ms, a click at 12500 is dropped and one
				// at 13001 runs. The timestamp moves even when the save fails validation.
				long clickTime = Calendar.getInstance().getTimeInMillis();
				if (clickTime - mBeforeClickTime > 3000) {
					// The status is reset before each attempt, so a failed validation leaves
					// "disconnected" showing.
					mDevConnStatusText.setText(R.string.disconnect);
					doSaveDevice();
					mBeforeClickTime = clickTime;
				}
			}
		});
	}

	/**
	 * Save device information
	 */
	private void doSaveDevice() {
		// saveDeviceInfo returns -1 after a validation or duplicate failure, which it has already
		// reported with a toast. Otherwise it returns 0 and the login starts with the live-page
		// flag set.
		int reVal = saveDeviceInfo();
		if (-1 != reVal) {
			toLivePlayPage = true;
			loginDevice();
		}
	}

	/**
	 * desc: set the show mode of dialog to dns mode
	 */
	private void showDDNS() {
		mLoginDDNSIdRow.setVisibility(View.VISIBLE);
		mLoginAddressRow.setVisibility(View.GONE);
		mLoginMacAddressRow.setVisibility(View.GONE);

		// With no id typed yet, the port row is shown. Otherwise the id's p2p type decides.
		if (mDeviceDDNSidText != null && !"".equals(mDeviceDDNSidText.getText().toString().trim())) {
			resetPortText(mDeviceDDNSidText.getText().toString().trim());

		} else {
			mLoginPortRow.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * desc:set the show mode of dialog to ip mode
	 */
	private void showDevIP() {
		mLoginDDNSIdRow.setVisibility(View.GONE);
		mLoginMacAddressRow.setVisibility(View.GONE);
		mLoginAddressRow.setVisibility(View.VISIBLE);
		mLoginPortRow.setVisibility(View.VISIBLE);
	}

	/**
	 * desc:set the show mode of dialog to mac address mode
	 */
	private void showMacAddress() {
		mLoginDDNSIdRow.setVisibility(View.GONE);
		mLoginAddressRow.setVisibility(View.GONE);
		mLoginMacAddressRow.setVisibility(View.VISIBLE);
		mLoginPortRow.setVisibility(View.VISIBLE);

	}

	/**
	 * desc: the main interface widget initialization
	 */
	@SuppressWarnings("deprecation")
	private void initView() {
		mDeviceNameText = (EditText) findViewById(R.id.dev_name_text);
		SharedPreferences countSp = getSharedPreferences("devices_count", Context.MODE_PRIVATE);
		mDevicesCount = countSp.getInt("count", 0);
		// For example, a stored count of 2 gives the default name plus "3". saveDeviceInfo raises
		// the count only when that exact name is saved.
		String defDevName = getString(R.string.dvr_def_name) + (mDevicesCount + 1);
		mDeviceNameText.setText(defDevName);

		mLoginModeSpinner = (Spinner) findViewById(R.id.dev_login_mode_spinner);
		// The user cannot change the mode. initDeviceInfo selects it for an edited device, and a
		// new device stays at position 0.
		mLoginModeSpinner.setEnabled(false);
		mLoginModeSpinnerAdapter = new CustomArrayAdapter<String>(this, getResources().getStringArray(R.array.loginModeArray));
		mLoginModeSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mLoginModeSpinner.setAdapter(mLoginModeSpinnerAdapter);
		mLoginModeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
				case 0:
					showDevIP();
					isDDNSMode = false;
					break;
				default:
					showDDNS();
					isDDNSMode = true;
					break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// Do Nothing
			}
		});

		mLoginDDNSIdRow = (TableRow) findViewById(R.id.login_ddns_id_row);
		mLoginAddressRow = (TableRow) findViewById(R.id.dev_ip_text_row);
		mLoginPortRow = (TableRow) findViewById(R.id.dev_port_text_row);

		mDeviceDDNSidText = (EditText) findViewById(R.id.dev_ddns_id_text);
		mDeviceDDNSidText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String devId = s.toString();
				resetPortText(devId);

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		mLoginPushIDRow = (TableRow) findViewById(R.id.login_push_id_row);

		mDevicePushIdText = (EditText) findViewById(R.id.dev_push_id_text);

		mLoginPushIDRow.setVisibility(View.GONE);

		mDeviceIPText = (EditText) findViewById(R.id.dev_ip_text);
		mDevicePortText = (EditText) findViewById(R.id.dev_port_text);

		// This default is set before initDeviceInfo, which replaces it with the stored port or
		// with an empty string when the stored port is 0.
		mDevicePortText.setText("9000");
		mDevicePortText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String devPort = s.toString();
				if (devPort.equals("")) {
					return;
				}
				// Values above 65535 only trigger a warning; the text is kept. More than five digits
				// after leading zeros are above it, and may not fit an int.
				if (devPort.replaceFirst("^0+", "").length() > 5 || Integer.parseInt(devPort) > 65535) {
					Toast.makeText(DeviceAddActivity.this, R.string.device_port_incorrect, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		mUsrNameText = (EditText) findViewById(R.id.dev_username_text);
		mUsrPasswordText = (EditText) findViewById(R.id.dev_passwd_text);
		mChnumText = (EditText) findViewById(R.id.dev_chnum_text);

		mDevConnStatusText = (TextView) findViewById(R.id.dev_connect_status_text);

		// The dialog cannot be cancelled by the user. It is dismissed by progressLoginSuccessful
		// and by handler codes 605 and 606, and also by 602 and 611 when their "close" flag is
		// set.
		mWaitDialog = new ProgressDialog(this);
		mWaitDialog.setMessage(getResources().getString(R.string.wait_check_passwd_right));
		mWaitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mWaitDialog.setCancelable(false);
		mWaitDialog.setCanceledOnTouchOutside(false);

		mLoginMacAddressRow = (TableRow) findViewById(R.id.dev_mac_text_row);
		mDeviceMacText = (EditText) findViewById(R.id.dev_mac_text);
	}

	/**
	 * desc: login the device
	 */
	private void loginDevice() {
		// The channel field is cleared to its hint until a successful login writes the real count.
		mChnumText.setHint(R.string.eight);
		mChnumText.setText("");
		mChnumText.setTextColor(getResources().getColor(R.color.mainbg));
		// DDNS devices of p2p type 0 take the first branch. It clears the stop flag before logging
		// in and treats only -1 as failure. The other branch treats any negative result as
		// failure.
		if (isDDNSMode && mCurrDevice.getP2pType() == 0) {
			new Thread() {
				public void run() {

					// Asks any earlier login thread for this device to stop and polls once a
					// second. The new login waits until the earlier one has ended.
					while (mCurrDevice.isLoginThreadRunning()) {
						mCurrDevice.setLoginThreadStop(true);
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
						}
					}
					// Clears the stop request so the new login is not told to stop at once.
					mCurrDevice.setLoginThreadStop(false);
					int ret = mDevManager.deviceLogin(mCurrDevice);

					if (ret == -1) {

						Handler handler = mLocalHandler; // onDestroy may clear the field meanwhile
						if (handler != null) {
							Message msg = handler.obtainMessage();
							// Code 602 carries the failure reason in arg1 and the device id in
							// arg2. ProcessHandler shows connect_fail when the id matches the
							// current device.
							msg.what = 602; // connect result
							msg.arg1 = PlayInfo.NetMsgLoginFail.getValue();
							msg.arg2 = mCurrDevice.getDvrId();
							handler.sendMessage(msg);
						}
					}
				}
			}.start();
		} else {
			new Thread() {
				public void run() {

					while (mCurrDevice.isLoginThreadRunning()) {
						mCurrDevice.setLoginThreadStop(true);
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
						}
					}

					int ret = mDevManager.deviceLogin(mCurrDevice);

					if (ret < 0) {

						Handler handler = mLocalHandler; // onDestroy may clear the field meanwhile
						if (handler != null) {
							Message msg = handler.obtainMessage();
							msg.what = 602; // connect result
							msg.arg1 = PlayInfo.NetMsgLoginFail.getValue();
							msg.arg2 = mCurrDevice.getDvrId();
							handler.sendMessage(msg);
						}
					}
				}
			}.start();
		}
		// Runs on the UI thread straight away. The thread's outcome arrives later as handler
		// messages.
		mDevConnStatusText.setText(R.string.connect_start);
	}

	/**
	 * desc:show the login successful interface
	 * 
	 * @param dvrId
	 */
	private void progressLoginSuccessful(int dvrId) {
		// Ignores success messages meant for a device other than the one on this form.
		if (mCurrDevice.getDvrId() != dvrId) {
			return;
		}
		if (mWaitDialog.isShowing()) {
			mWaitDialog.dismiss();
		}

		mDevConnStatusText.setText(R.string.connect_success);
		// If the device has no login response yet, it is fetched from SCDevice by mCurrDvrId. The
		// channel count is then taken from it when one exists.
		if (mCurrDevice.getLoginRsp() == null) {
			LoginRsp rsp = mSCDevice.getLoginRsp(mCurrDvrId);
			mCurrDevice.setLoginRsp(rsp);
		}
		if (mCurrDevice.getLoginRsp() != null)
			mCurrDevice.setChannelNum(mCurrDevice.getLoginRsp().getChannelNum());

		// With a channel count of 0 the field keeps the hint set by loginDevice.
		if (mCurrDevice.getChannelNum() > 0) {
			// In edit mode the snapshot and the count to save take the logged-in channel count, so
			// the next save keeps it.
			if (isFromDevice) {// from device info page
				mChnum = mCurrDevice.getChannelNum();
				mOldEyeHomeDevice.setChannelNum(mCurrDevice.getChannelNum());
				mOldEyeHomeDevice.setDvrId(mCurrDvrId);
				mOldEyeHomeDevice.setDeviceName(mCurrDevice.getDeviceName());
				mOldEyeHomeDevice.setLogined(mCurrDevice.isLogined());
			}
			mChnumText.setText(String.valueOf(mCurrDevice.getChannelNum()));
			mChnumText.setTextColor(getResources().getColor(R.color.item_text_color));

		}

		if (!isPasswordChanged && !onPasswordChanging) {
		}

		// Only a login started by a save, with no password change pending, broadcasts
		// "DeviceLoginFinishAction", opens LiveActivity with the device's name and channel count,
		// and closes this screen.
		if (!onPasswordChanging && toLivePlayPage) {
			Intent broadcastIntent = new Intent();
			broadcastIntent.setAction("DeviceLoginFinishAction");
			LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(broadcastIntent);

			Intent intent = new Intent(this, LiveActivity.class);

			Bundle bundle = new Bundle();
			bundle.putString("name", mCurrDevice.getDeviceName());
			bundle.putInt("count", mCurrDevice.getChannelNum());
			intent.putExtras(bundle);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Copies the form into the member fields in this order: name, address, push id, port, user
	 * name, password. It returns -1 with a toast at the first failing check, otherwise 0.
	 */
	private int checkDataCorrect() {// validate the user input
		mDeviceName = mDeviceNameText.getText().toString().trim();
		// A blank name, or "ERROR" in any letter case, is rejected.
		if ("".equals(mDeviceName) || "ERROR".equalsIgnoreCase(mDeviceName)) {
			Toast.makeText(DeviceAddActivity.this, R.string.device_name_incorrect, Toast.LENGTH_SHORT).show();
			return -1;
		}
		if (isDDNSMode) {
			mDeviceDDNSID = mDeviceDDNSidText.getText().toString().trim();
			// In DDNS mode the id must be non-empty and must pass AppUtil.checkStrIsNumChar.
			if ((mDeviceDDNSID.length() == 0) || (AppUtil.checkStrIsNumChar(mDeviceDDNSID) == false)) {
				Toast.makeText(DeviceAddActivity.this, R.string.id_error_msg, Toast.LENGTH_SHORT).show();
				return -1;
			}
		} else {
			mDeviceIP = mDeviceIPText.getText().toString().trim();
			if (mDeviceIP.length() == 0) {
				Toast.makeText(DeviceAddActivity.this, R.string.device_ip_incorrect, Toast.LENGTH_SHORT).show();
				return -1;
			}
		}
		// In address mode the DDNS id may never have been set. It becomes "" so later equals calls
		// and SQL text do not see null.
		if (mDeviceDDNSID == null) {
			mDeviceDDNSID = "";
		}
		mDevicePushID = mDevicePushIdText.getText().toString().trim();
		// In DDNS mode the push id is always the DDNS id. In address mode the field's value is
		// used, or the DDNS id (normally "") when the field is empty.
		if (isDDNSMode) {
			mDevicePushID = mDeviceDDNSID;
		}

		if (mDevicePushID == null || "".equals(mDevicePushID)) {
			mDevicePushID = mDeviceDDNSID;
		}

		String portStr = mDevicePortText.getText().toString().trim();
		if (isDDNSMode) {
			// DDNS p2p types 0 and 2 need no port. An empty port is accepted for them, any typed
			// port is ignored, and mDevicePort keeps its value.
			if ("".equals(portStr) && mCurrDevice.getP2pType() != 0
					&& mCurrDevice.getP2pType() != 2) {
				Toast.makeText(DeviceAddActivity.this, R.string.device_port_incorrect, Toast.LENGTH_SHORT).show();
				return -1;
			} else {
				if (mCurrDevice.getP2pType() != 0
						&& mCurrDevice.getP2pType() != 2) {
					try {
						// parseInt also throws on text that is not a number, and that case takes
						// the same error path.
						mDevicePort = Integer.parseInt(portStr);
					} catch (NumberFormatException e) { // more digits than an int holds
						Toast.makeText(DeviceAddActivity.this, R.string.device_port_incorrect, Toast.LENGTH_SHORT).show();
						return -1;
					}
				}
			}
		} else {
			if ("".equals(portStr)) {
				Toast.makeText(DeviceAddActivity.this, R.string.device_port_incorrect, Toast.LENGTH_SHORT).show();
				return -1;
			} else {
				try {
					mDevicePort = Integer.parseInt(portStr);
				} catch (NumberFormatException e) { // more digits than an int holds
					Toast.makeText(DeviceAddActivity.this, R.string.device_port_incorrect, Toast.LENGTH_SHORT).show();
					return -1;
				}
			}
		}

		// The user name must be non-empty after trimming. An empty password passes.
		mUsrName = mUsrNameText.getText().toString().trim();
		if ("".equals(mUsrName)) {
			Toast.makeText(DeviceAddActivity.this, R.string.device_username_incorrect, Toast.LENGTH_SHORT).show();
			return -1;
		}

		mUsrPassword = mUsrPasswordText.getText().toString().trim();
		if (mUsrPassword == null) {
			showPasswdError();
			return -1;
		}
		return 0;
	}

	private void showPasswdError() {
		// The message places the number 6 between two string resources.
		Toast.makeText(
				DeviceAddActivity.this,
				new StringBuffer().append(getString(R.string.limit_password_length_before))
						.append(6).append(getString(R.string.limit_password_length_after)).toString(), Toast.LENGTH_SHORT)
				.show();
	}

	/**
	 * Counts dvr_usr rows with exactly this name, escaped. On a match it posts 603, which shows
	 * the duplicate-name toast, and returns true. A query that throws leaves the cursor null and
	 * counts as not duplicate.
	 */
	private boolean isDeviceNameDuplicate(String devName) {
		String sqlString = "select count(*) from dvr_usr where devicename='" + AppUtil.sqliteEscape(devName) + "'";
		Cursor cursor = null;
		try {
			cursor = mDBhelper.getSqlDB().rawQuery(sqlString, null);
		} catch (Exception e) {

		}
		if (cursor != null && cursor.getCount() >= 1) {
			cursor.moveToFirst();
			if (cursor.getInt(0) >= 1) {
				cursor.close();
				if (mLocalHandler != null) {
					mLocalHandler.sendEmptyMessage(603); // name duplicate
				}
				return true;
			}
		}
		if (cursor != null)
			cursor.close();
		return false;
	}

	/*******************************************************************************
	 * Function Desc: check DDNS id duplicate
	 *******************************************************************************
	 */
	private boolean isDevicIdDuplicate(String devId) {
		if (allDevices != null && allDevices.length > 0) {
			for (EyeHomeDevice dev : allDevices) {

				if (!devId.equals("") && devId.equals(dev.getDdnsid())) {
					if (mLocalHandler != null) {
						mLocalHandler.sendEmptyMessage(612); // id duplicate
					}
					return true;
				}
			}
		}
		return false;
	}

	/*******************************************************************************
	 * Function Desc: check ip and port duplicate
	 *******************************************************************************
	 */
	private boolean isDevicIpPortDuplicate(String ip, int port) {
		if (allDevices != null && allDevices.length > 0) {
			for (EyeHomeDevice dev : allDevices) {

				if (!ip.equals("") && ip.equals(dev.getDeviceIP()) && port == dev.getDevicePort()) {
					if (mLocalHandler != null) {
						mLocalHandler.sendEmptyMessage(613); // ip duplicate
					}
					return true;
				}
			}
		}
		return false;
	}

	/*******************************************************************************
	 * Function Desc: check MACAddress duplicate
	 *******************************************************************************
	 */
	private boolean isDevicMACDuplicate(String mac) {

		if (allDevices != null && allDevices.length > 0) {
			for (EyeHomeDevice dev : allDevices) {

				if (!mac.equals("") && mac.equals(dev.getMacAddress())) {
					if (mLocalHandler != null) {
						mLocalHandler.sendEmptyMessage(614); // mac duplicate
					}
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns the id column of the first dvr_usr row with this name, or -1 when there is none. The
	 * name check before an insert keeps this to one row.
	 */
	private int getDeviceDBid(String devName) {
		int devId = -1;
		devName = AppUtil.sqliteEscape(devName);
		String sql_getDBid = "select id from dvr_usr where devicename='" + devName + "'";
		Cursor cursor = mDBhelper.getSqlDB().rawQuery(sql_getDBid, null);
		if (cursor != null && cursor.getCount() >= 1) {
			cursor.moveToFirst();
			devId = cursor.getInt(0);
		}
		if (cursor != null)
			cursor.close();
		return devId;
	}

	/**
	 * Validates the form, checks for duplicates, then writes the device. Editing updates the row
	 * by dvr id. Adding inserts a row and registers the device with DevicesManager. Either way
	 * mCurrDevice and the snapshot take the saved values, and the method returns 0, or -1 without
	 * writing anything.
	 */
	private int saveDeviceInfo() {
		if (checkDataCorrect() == -1) {
			return -1;
		}
		// These escaped copies go into the SQL text. In the DDNS branches the DDNS id and push id
		// are passed as bind arguments instead.
		String devName = AppUtil.sqliteEscape(mDeviceName);
		String devUsrName = AppUtil.sqliteEscape(mUsrName);
		String devUserPwd = AppUtil.sqliteEscape(mUsrPassword);
		if (isFromDevice) {// Edit Existing Device
			// The name is checked only when it changed. Otherwise the device's own row would count
			// as a duplicate.
			if (!mDeviceName.equals(mOldEyeHomeDevice.getDeviceName())) {
				if (isDeviceNameDuplicate(mDeviceName)) {
					return -1;
				}
			}

			String sql_update_dev = "";
			Object[] sql_update_args = new Object[0];
			if (isDDNSMode) {
				// update ddns addr
				if (!mDeviceDDNSID.equals(mOldEyeHomeDevice.getDdnsid())) {
					if (isDevicIdDuplicate(mDeviceDDNSID)) {
						return -1;
					}
				}

				sql_update_dev = "update dvr_usr set devicename='" + devName + "',deviceport=" + mDevicePort + ",usrname='" + devUsrName + "',usrpwd='"
						+ devUserPwd + "',chnum=" + mChnum + ",ddnsid=?,pushid=?,useddnsid=1 where id='"
						+ mCurrDevice.getDvrId() + "'";
				sql_update_args = new Object[] { mDeviceDDNSID, mDevicePushID };
				mCurrDevice.setDdnsid(mDeviceDDNSID);
				mCurrDevice.setUseDDNSid(true);

			} else {
				if (!mDeviceIP.equals(mOldEyeHomeDevice.getDeviceIP()) || mDevicePort != mOldEyeHomeDevice.getDevicePort()) {
					if (isDevicIpPortDuplicate(mDeviceIP, mDevicePort)) {
						return -1;
					}
				}

				// update ip addr
				sql_update_dev = "update dvr_usr set devicename='" + devName + "',deviceip='" + AppUtil.sqliteEscape(mDeviceIP) + "',deviceport=" + mDevicePort + ",usrname='"
						+ devUsrName + "',usrpwd='" + devUserPwd + "',chnum=" + mChnum + ", ddnsid='',useddnsid=0 ,pushid='" + AppUtil.sqliteEscape(mDevicePushID)
						+ "' where id='" + mCurrDevice.getDvrId() + "'";
				mCurrDevice.setDeviceIP(mDeviceIP);
				mCurrDevice.setUseDDNSid(false);
			}

			// The address-mode branch leaves the argument array empty because its values are all
			// in the text.
			mDBhelper.getSqlDB().execSQL(sql_update_dev, sql_update_args);
			// Delete Original Channel Info If Device Name or Channel Num Changed
			if (!mDeviceName.equals(mOldEyeHomeDevice.getDeviceName()) || mChnum != mOldEyeHomeDevice.getChannelNum()) {
				mDBhelper.getSqlDB().execSQL("delete from channelinfo where devicename='" + AppUtil.sqliteEscape(mOldEyeHomeDevice.getDeviceName()) + "';");
				for (int i = 1; i <= mChnum; i++) {
					mDBhelper.getSqlDB().execSQL(
							"insert into channelinfo values(null,'" + devName + "', '" + i + "', '" + i + "', '','','','','','');");
				}
			}

			// Compares the just-updated address fields with the snapshot. Favorites are renamed
			// when the address is unchanged, and deleted under the old name otherwise.
			if (mCurrDevice.getDeviceIP().equals(mOldEyeHomeDevice.getDeviceIP())
					&& mCurrDevice.getDdnsid().equals(mOldEyeHomeDevice.getDdnsid())
					&& mCurrDevice.getMacAddress().equals(mOldEyeHomeDevice.getMacAddress())) {// IP, DDNS id and MAC not changed
				mDBhelper.updateFavorite(mDeviceName, mOldEyeHomeDevice.getDeviceName());
			} else {
				mDBhelper.deleteAllFavorites(mOldEyeHomeDevice.getDeviceName());
			}

			isFromDevice = true;
			mCurrDevice.setPushId(mDevicePushID);
			mCurrDevice.setDeviceName(mDeviceName);
			mCurrDevice.setDevicePort(mDevicePort);
			mCurrDevice.setUsrName(mUsrName);
			mCurrDevice.setUsrPassword(mUsrPassword);
			mCurrDevice.setChannelNum(mChnum);
			mCurrDevice.setMacAddress(mDeviceMAC);

			// The snapshot takes the saved values, so a second save compares against them.
			mOldEyeHomeDevice.setDeviceName(mDeviceName);
			mOldEyeHomeDevice.setChannelNum(mChnum);
			mOldEyeHomeDevice.setDvrId(mCurrDvrId);
			mOldEyeHomeDevice.setPushId(mDevicePushID);
			mOldEyeHomeDevice.setDeviceIP(mCurrDevice.getDeviceIP());
			mOldEyeHomeDevice.setDevicePort(mDevicePort);
			mOldEyeHomeDevice.setDdnsid(mCurrDevice.getDdnsid());
			mOldEyeHomeDevice.setMacAddress(mCurrDevice.getMacAddress());

		} else {
			// add a new device
			if (isDeviceNameDuplicate(mDeviceName)) {
				return -1;
			}

			String sql_insert_dev = "";
			Object[] sql_insert_args = new Object[0];
			// Column order matches the update statements. The DDNS insert leaves the address
			// column empty and sets the use-DDNS flag to "1". The address insert leaves the DDNS
			// id empty and sets the flag to "0".
			if (isDDNSMode) {
				if (isDevicIdDuplicate(mDeviceDDNSID)) {
					return -1;
				}
				sql_insert_dev = "insert into dvr_usr values(null,'" + devName + "','','" + mDevicePort + "','" + devUsrName + "','" + devUserPwd
						+ "','" + mChnum + "',?,'" + "1" + "',?,'0','0'); ";
				sql_insert_args = new Object[] { mDeviceDDNSID, mDevicePushID };

				mCurrDevice.setDdnsid(mDeviceDDNSID);
				mCurrDevice.setUseDDNSid(true);
			} else {
				if (isDevicIpPortDuplicate(mDeviceIP, mDevicePort)) {
					return -1;
				}

				sql_insert_dev = "insert into dvr_usr values(null,'" + devName + "','" + AppUtil.sqliteEscape(mDeviceIP) + "','" + mDevicePort + "','" + devUsrName + "','"
						+ devUserPwd + "','" + mChnum + "','','" + "0" + "','" + AppUtil.sqliteEscape(mDevicePushID) + "','0','0'); ";
				mCurrDevice.setDeviceIP(mDeviceIP);
				mCurrDevice.setUseDDNSid(false);
			}
			// If the insert throws, AppUtil.copyDatabase is called and the insert is tried once
			// more. A second failure is not caught here.
			try {
				mDBhelper.getSqlDB().execSQL(sql_insert_dev, sql_insert_args);
			} catch (Exception e) {
				AppUtil.copyDatabase(DeviceAddActivity.this, true);
				mDBhelper.getSqlDB().execSQL(sql_insert_dev, sql_insert_args);
			}

			// Removes any channel rows left under this name before inserting mChnum new ones. With
			// mChnum at 0 the loop inserts nothing.
			mDBhelper.getSqlDB().execSQL("delete from channelinfo where devicename='" + devName + "';");

			for (int i = 1; i <= mChnum; i++) {
				mDBhelper.getSqlDB().execSQL("insert into channelinfo values(null,'" + devName + "', '" + i + "', '" + i + "', '','','','','','');");
			}

			mCurrDevice.setPushId(mDevicePushID);
			mCurrDevice.setDeviceName(mDeviceName);
			mCurrDevice.setDevicePort(mDevicePort);
			mCurrDevice.setUsrName(mUsrName);
			mCurrDevice.setUsrPassword(mUsrPassword);

			// The channel count starts at 0, and progressLoginSuccessful fills it after login.
			mCurrDevice.setChannelNum(0);
			// The id column was inserted as null, so the new row's id is read back by name. A
			// result of -1 leaves the device's dvr id unchanged.
			mCurrDvrId = getDeviceDBid(mDeviceName);
			if (mCurrDvrId != -1) {
				mCurrDevice.setDvrId(mCurrDvrId);
			}
			// The new device is registered with the manager before loginDevice runs.
			mDevManager.insertDevice(mCurrDevice);

			// Further saves from this screen take the edit path and update this row instead of
			// inserting it again.
			isFromDevice = true;

			mOldEyeHomeDevice.setDeviceName(mDeviceName);
			mOldEyeHomeDevice.setChannelNum(0);
			mOldEyeHomeDevice.setDvrId(mCurrDvrId);
			mOldEyeHomeDevice.setPushId(mDevicePushID);
			mOldEyeHomeDevice.setDeviceIP(mCurrDevice.getDeviceIP());
			mOldEyeHomeDevice.setDevicePort(mDevicePort);
			mOldEyeHomeDevice.setDdnsid(mCurrDevice.getDdnsid());

			// The counter moves only when the saved name equals the dvr or nvr default with the
			// current suffix. For example, with count 2, saving the default name plus "3" stores
			// 3, while a custom name leaves 2.
			if (mDeviceName.equals(getString(R.string.dvr_def_name) + (mDevicesCount + 1))
					|| mDeviceName.equals(getString(R.string.nvr_def_name) + (mDevicesCount + 1))) {
				// If Using Default Device Name and the Name Hasn't Exists
				// Then Add Devices Count
				SharedPreferences countSp = getSharedPreferences("devices_count", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = countSp.edit();
				editor.putInt("count", mDevicesCount + 1);
				editor.commit();
			}
		}
		return 0;
	}

	/**
	 * desc:get the device information
	 */
	private void initDeviceInfo(String devName) {
		if (isFromDevice) {

			mCurrDevice = mDevManager.getEyeHomeDeviceByDevName(devName);
			mCurrDvrId = mCurrDevice.getDvrId();

			mDeviceNameText.setText(mCurrDevice.getDeviceName());
			if (mCurrDevice.isUseDDNSid()) {
				isDDNSMode = true;
				// Sets the mode programmatically, since the spinner is disabled for the user.
				mLoginModeSpinner.setSelection(1);

				if (!"".equals(mCurrDevice.getDdnsid())) {
					// Setting this text fires the id watcher, which records the device's p2p type
					// through resetPortText.
					mDeviceDDNSidText.setText(mCurrDevice.getDdnsid());
				}
				showDDNS();
			} else {
				isDDNSMode = false;
				mLoginModeSpinner.setSelection(0);
				mDeviceIPText.setText(mCurrDevice.getDeviceIP());
				showDevIP();
			}

			mDevicePushIdText.setText(mCurrDevice.getPushId());

			// A stored port of 0 shows as an empty field.
			if (mCurrDevice.getDevicePort() != 0) {
				mDevicePortText.setText(String.valueOf(mCurrDevice.getDevicePort()));
			} else {
				mDevicePortText.setText("");
			}
			mUsrNameText.setText(mCurrDevice.getUsrName());
			mUsrPasswordText.setText(mCurrDevice.getUsrPassword());

			mChnumText.setText(String.valueOf(mCurrDevice.getChannelNum()));
			mChnumText.setTextColor(getResources().getColor(R.color.item_text_color));
			// The field cannot be edited: a save keeps the count it shows.
			mChnum = mCurrDevice.getChannelNum();
			// The form has no MAC field: a save keeps the device's MAC.
			mDeviceMAC = mCurrDevice.getMacAddress();

			//Origin Device Info
			mOldEyeHomeDevice.setDeviceName(devName);
			mOldEyeHomeDevice.setChannelNum(mCurrDevice.getChannelNum());
			mOldEyeHomeDevice.setDvrId(mCurrDevice.getDvrId());
			mOldEyeHomeDevice.setPushId(mCurrDevice.getPushId());
			mOldEyeHomeDevice.setDeviceIP(mCurrDevice.getDeviceIP());
			mOldEyeHomeDevice.setDevicePort(mCurrDevice.getDevicePort());

			mOldEyeHomeDevice.setDdnsid(mCurrDevice.getDdnsid());
			mOldEyeHomeDevice.setUsrName(mCurrDevice.getUsrName());
			mOldEyeHomeDevice.setUsrPassword(mCurrDevice.getUsrPassword());

			mOldEyeHomeDevice.setMacAddress(mCurrDevice.getMacAddress());

			// The status reflects the device's current login flag before any new attempt.
			if (mCurrDevice.isLogined()) {
				mDevConnStatusText.setText(R.string.connect_success);
			} else {
				mDevConnStatusText.setText(R.string.disconnect);
			}

		}
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onDestroy() {
		application.removeActivity(this);
		// Login threads copy this field into a local before sending. Once it is null they skip
		// posting results.
		mLocalHandler = null;
		super.onDestroy();
	}

	/**
	 * Builds drop-down rows with getView, so they use the same layout as the closed spinner but
	 * with white text.
	 */
	class CustomArrayAdapter<T> extends ArrayAdapter<T> {
		public CustomArrayAdapter(Context context, T[] objects) {
			super(context, android.R.layout.simple_spinner_dropdown_item, objects);
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			TextView textView = (TextView) view.findViewById(android.R.id.text1);
			textView.setTextColor(Color.WHITE);
			return view;
		}
	}

	/**
	 * Holds the activity only weakly, so queued messages do not keep it in memory. Messages that
	 * arrive after the activity is collected are dropped.
	 */
	static class ProcessHandler extends Handler {
		WeakReference<DeviceAddActivity> mWeakReference;

		public ProcessHandler(DeviceAddActivity activity) {
			mWeakReference = new WeakReference<DeviceAddActivity>(activity);
		}

		@Override
		public void handleMessage(final Message msg) {
			final DeviceAddActivity mDeviceAddActivity = mWeakReference.get();

			if (mDeviceAddActivity == null) {
				return;
			}
			// The "close" flag in the message data decides whether codes 602 and 611 dismiss the
			// wait dialog.
			boolean isCommBack = msg.getData().getBoolean("close", false);
			switch (msg.what) {
			// Translates the "res" result into follow-up messages on a new thread. 1 marks the
			// device logged in and posts 604. 2 or 3 posts 605. 4 posts 611. Anything else posts
			// 602 with NetMsgLoginFail.
			case 601: // password check result
				final int dvrId = msg.arg2;
				final int resultCode = msg.getData().getInt("res");
				new Thread() {
					@Override
					public void run() {
						Handler handler = mDeviceAddActivity.mLocalHandler; // onDestroy may clear the field meanwhile
						if (resultCode == 1) {
							EyeHomeDevice dev = mDeviceAddActivity.mDevManager.getEyeHomeDeviceByDvrID(dvrId);
							if (dev != null) {
								dev.setLogined(true);
							}
							if (handler != null) {
								Message loginSuccessful = handler.obtainMessage();
								loginSuccessful.what = 604;
								loginSuccessful.arg2 = dvrId;
								handler.sendMessage(loginSuccessful);
							}
						} else if (resultCode == 2 || resultCode == 3) {
							if (handler != null) {
								Message loginPasswordError = handler.obtainMessage();
								loginPasswordError.what = 605;
								loginPasswordError.arg2 = dvrId;
								handler.sendMessage(loginPasswordError);
							}
						} else if (resultCode == 4) {
							if (handler != null) {
								Message loginPasswordError = handler.obtainMessage();
								loginPasswordError.what = 611;
								loginPasswordError.arg2 = dvrId;
								handler.sendMessage(loginPasswordError);
							}
						} else {
							if (handler != null) {
								Message loginFail = handler.obtainMessage();
								loginFail.what = 602;
								loginFail.arg1 = PlayInfo.NetMsgLoginFail.getValue();
								loginFail.arg2 = dvrId;
								handler.sendMessage(loginFail);
							}
						}
						super.run();
					}
				}.start();
				break;
			case 602: // connect result
				if (isCommBack) {
					if (mDeviceAddActivity.mWaitDialog != null && mDeviceAddActivity.mWaitDialog.isShowing()) {
						mDeviceAddActivity.mWaitDialog.dismiss();
					}
				}
				// Looks up the device by the id in arg2, and the result may be null. The status
				// text changes only when arg2 is the current device's id.
				EyeHomeDevice dev = mDeviceAddActivity.mDevManager.getEyeHomeDeviceByDvrID(msg.arg2);
				// Password errors, an unknown user name and too many users also log the device
				// out. The other reasons only update the status text.
				if (msg.arg1 == PlayInfo.NetMsgLoginPasswordError.getValue()) {
					if (dev != null) {
						mDeviceAddActivity.mDevManager.deviceLogout(dev.getDvrId(), dev.isUseDDNSid(), dev.getP2pType(), dev.getDdnsid(), false);
					}
					if (mDeviceAddActivity.mCurrDevice.getDvrId() == msg.arg2) {
						mDeviceAddActivity.mDevConnStatusText.setText(R.string.connect_password_err);
					}
				} else if (msg.arg1 == PlayInfo.NetMsgLoginNoUserName.getValue()) {
					if (dev != null) {
						mDeviceAddActivity.mDevManager.deviceLogout(dev.getDvrId(), dev.isUseDDNSid(), dev.getP2pType(), dev.getDdnsid(), false);
					}
					if (mDeviceAddActivity.mCurrDevice.getDvrId() == msg.arg2)
						mDeviceAddActivity.mDevConnStatusText.setText(R.string.connect_usrname_err);
				} else if (msg.arg1 == PlayInfo.NetMsgLoginFail.getValue()) {
					if (mDeviceAddActivity.mCurrDevice.getDvrId() == msg.arg2) {
						mDeviceAddActivity.mDevConnStatusText.setText(R.string.connect_fail);
					}
				} else if (msg.arg1 == PlayInfo.NetMsgOverMaxUser.getValue()) {
					if (dev != null) {
						mDeviceAddActivity.mDevManager.deviceLogout(dev.getDvrId(), dev.isUseDDNSid(), dev.getP2pType(), dev.getDdnsid(), false);
					}
					if (mDeviceAddActivity.mCurrDevice.getDvrId() == msg.arg2)
						mDeviceAddActivity.mDevConnStatusText.setText(R.string.over_max_user);
				} else if (msg.arg1 == PlayInfo.NetMsgConnectStart.getValue()) {
					if (mDeviceAddActivity.mCurrDevice.getDvrId() == msg.arg2) {
						mDeviceAddActivity.mDevConnStatusText.setText(R.string.connect_start);
					}
				} else if (msg.arg1 == PlayInfo.NetMsgConnectFail.getValue()) {
					if (mDeviceAddActivity.mCurrDevice.getDvrId() == msg.arg2) {
						mDeviceAddActivity.mDevConnStatusText.setText(R.string.connect_fail);
					}
				} else if (msg.arg1 == PlayInfo.NetMsgLoginNoRight.getValue()) {
					if (mDeviceAddActivity.mCurrDevice.getDvrId() == msg.arg2) {
						mDeviceAddActivity.mDevConnStatusText.setText(R.string.connect_no_permission);
					}
				}
				// Every 602 message marks the device not logged in and records arg1 as its connect
				// status, NetMsgConnectStart included.
				if (dev != null) {
					dev.setLogined(false);
					dev.setConnectStatus(msg.arg1);
				}
				break;
			case 604: // login success
				mDeviceAddActivity.progressLoginSuccessful(msg.arg2);
				break;
			// Password rejected: the dialog is dismissed whatever the flag says, the device is
			// logged out and marked not logged in with status -1, and the status text shows
			// no_passwd_right.
			case 605:
				if (mDeviceAddActivity.mWaitDialog != null && mDeviceAddActivity.mWaitDialog.isShowing()) {
					mDeviceAddActivity.mWaitDialog.dismiss();
				}

				EyeHomeDevice rejectedDev = mDeviceAddActivity.mDevManager.getEyeHomeDeviceByDvrID(msg.arg2);
				if (rejectedDev != null) {
					mDeviceAddActivity.mDevManager.deviceLogout(rejectedDev.getDvrId(), rejectedDev.isUseDDNSid(), rejectedDev.getP2pType(), rejectedDev.getDdnsid(), false);
				}
				if (rejectedDev != null) {
					rejectedDev.setLogined(false);
					rejectedDev.setConnectStatus(-1);
				}
				if (mDeviceAddActivity.mCurrDevice.getDvrId() == msg.arg2) {
					mDeviceAddActivity.mDevConnStatusText.setText(R.string.no_passwd_right);

				}

				break;

			// Codes 603, 612, 613 and 614 come from the duplicate checks and only show a long
			// toast.
			case 603:
				Toast.makeText(mDeviceAddActivity, R.string.duplicate_name, Toast.LENGTH_LONG).show();
				break;
			case 613:
				Toast.makeText(mDeviceAddActivity, R.string.duplicate_ip, Toast.LENGTH_LONG).show();
				break;
			case 612:
				Toast.makeText(mDeviceAddActivity, R.string.duplicate_id, Toast.LENGTH_LONG).show();
				break;
			case 614:
				Toast.makeText(mDeviceAddActivity, R.string.duplicate_mac, Toast.LENGTH_LONG).show();
				break;
			case 606: // clear the wait dialog
				if (mDeviceAddActivity.mWaitDialog != null && mDeviceAddActivity.mWaitDialog.isShowing()) {
					mDeviceAddActivity.mWaitDialog.dismiss();
				}
				break;

			// Invalid login changes the status text only for the current device.
			case 611: // invalid login
				if (isCommBack) {
					if (mDeviceAddActivity.mWaitDialog != null && mDeviceAddActivity.mWaitDialog.isShowing()) {
						mDeviceAddActivity.mWaitDialog.dismiss();
					}
				}

				if (mDeviceAddActivity.mCurrDevice.getDvrId() == msg.arg2) {
					mDeviceAddActivity.mDevConnStatusText.setText(R.string.invalid_login);
				}
				break;

			}
		}
	}
}
