/*
 * Lists each known device as an expandable group with its channels as children, and hands the
 * caller's choice back through setResult before closing. The caller passes a mode in
 * "requestCode", a "fetchDevice" flag and a list of channels already playing. onResume gets the
 * device manager, rebuilds the groups and attaches the list listeners. Expanding a group or
 * tapping a channel returns a device name, channel and favourite flag. ProcessHandler runs on the
 * main thread and takes device online/offline events, the end of a login after a password change,
 * and a redraw message that a timer posts every two seconds.
 */
package com.dallatia.rxcam.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customadapter.ExpandableAdapter;
import com.dallatia.rxcam.customwidget.DataUpdater;
import com.dallatia.rxcam.customwidget.HeadLayout;
import com.dallatia.rxcam.db.ApplicationAttr;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.viewdata.ChildInfo;
import com.dallatia.rxcam.viewdata.GroupInfo;
import com.dallatia.rxcam.viewdata.PlayVideoData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ChannelSetActivity extends AppBaseActivity {
	private static final String TAG = "ChannelSetActivity";
	private List<GroupInfo> groupList = new ArrayList<GroupInfo>();
	private ExpandableListView exListView = null;
	private ExpandableAdapter exAdapter = null;
	private Handler handler;
	/**
	 * Mode chosen by the caller, and also the result code given to setResult. Value 4 adds the
	 * favourites group and returns on group expand; values 2 and 5 let a channel tap return when
	 * isFetch is 1.
	 */
	private int requestCode = -1;
	/**
	 * Only the value 1 enables returning a channel from a child click.
	 */
	private int isFetch = -1;
	public SCDevice scDevice;
	private DevicesManager devManager = null;
	/**
	 * Filled from the manager only on the first initDevice call; later resumes rebuild the groups
	 * from this same array.
	 */
	private EyeHomeDevice[] devices = null;
	private DataUpdater mDataUpdater;
	private SQLiteDatabase db = null;
	private DBhelper dbhelper = null;
	/**
	 * resultCode that a child activity returns to report a changed password.
	 */
	private final int UPDATE_PASSWORD = 200;
	private Timer refreshConnStatusTimer;
	/**
	 * Channels the caller reports as playing; checkChannleIsPlay looks names and channel numbers
	 * up here.
	 */
	private List<PlayVideoData> mPlayVideoDataList = new ArrayList<PlayVideoData>();
	private LinearLayout mSelectChnlayout;
	private Button mSelectBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Landscape starts fullscreen; onConfigurationChanged keeps the flag in step with later
		// rotations.
		if(isOrientationLand()) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		setContentView(R.layout.remoteplayback);
		Bundle data = this.getIntent().getExtras();
		if (data != null) {
			isFetch = data.getInt("fetchDevice");
			requestCode = data.getInt("requestCode");
			
			// Entries are separated by ';' and each one reads "channel:deviceName:flag". For
			// example, "3:Front:true" gives channel 3, device Front and stop true. Boolean.valueOf
			// gives false for any flag text other than "true" in any case.
			String mDataList = data.getString("dataList");
			if (mDataList != null && !"".equals(mDataList)) {
				String[] playbacks = mDataList.split(";");
				if (playbacks.length > 0) {
					for (String playback : playbacks) {
						String[] playPara = playback.split(":");
						PlayVideoData pData = new PlayVideoData();
						pData.setChannel(Integer.valueOf(playPara[0]));
						pData.setDeviceName(playPara[1]);
						pData.setStop(Boolean.valueOf(playPara[2]));
						mPlayVideoDataList.add(pData);
					}
				}
			}
		}
		exListView = (ExpandableListView) this.findViewById(R.id.playbacklistview);
		initHeadListener();
		mSelectChnlayout = (LinearLayout) findViewById(R.id.select_chn_layout);
		mSelectChnlayout.setVisibility(View.GONE);
		// The handler exists before the timer starts, so the first tick finds it. initDevice also
		// registers it with the device manager.
		handler = new ProcessHandler(ChannelSetActivity.this);
		refreshConnStatusTimer = new Timer();
        // First tick after 500 ms, then every 2 s. The task runs on the timer thread, so it only
        // posts 608 and the handler redraws the list on the main thread.
        refreshConnStatusTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                Handler h = handler; // onDestroy may clear the field meanwhile
                if (h != null) {
                    // periodically refresh the connection status shown in the list
                    h.sendEmptyMessage(608);
                }
            }
        }, 500, 2 * 1000);
	}
	
	/**
	 * Gathers the dvr ids of the groups marked selected. If there is at least one, they go back as
	 * "sel_list" with an empty name, channel 0 and favourite false, and the screen closes. With
	 * none selected, a toast shows and the screen stays open.
	 */
	private void progressSelDevs() {
		ArrayList<Integer> selList = new ArrayList<Integer>();
		int size = groupList.size();
		for (int i = 0; i < size; i++) {
			GroupInfo groupInfo = groupList.get(i);
			if (groupInfo.isSelect()) {
				selList.add(groupInfo.getDvrId());
			}
		}
		
		if (selList.size() > 0) {
			if (exAdapter != null) {
				exAdapter.notifyDataSetChanged();
			}
			Bundle data = new Bundle();
			data.putString("devicename", "");
			data.putInt("channel", 0);
			data.putBoolean("isFavorite", false);
			data.putIntegerArrayList("sel_list", selList);
			setResult(requestCode, (new Intent()).putExtras(data));
			finish();
		}else {
			Toast.makeText(ChannelSetActivity.this, R.string.no_selected_devices, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onResume() {
		// initDevice must run before getDeviceFromManager, which reads devManager and devices.
		application.addActivity(this);
		initBroadcastReceiver();
		// The database path must be set before initDevice obtains DBhelper.
		if (ApplicationAttr.getEyehomedbdir() == null || ApplicationAttr.getEyehomedbdir().equalsIgnoreCase("")) {
			AppUtil.initDBPath(this);
		}
		initDevice();
		getDeviceFromManager();
		selectChildEvent();
		// The adapter is built only once, around groupList. getDeviceFromManager refills that list
		// in place, so later resumes only need to notify.
		if (exAdapter == null) {
			exAdapter = new ExpandableAdapter(this, groupList, false, false, false, null);
			exListView.setAdapter(exAdapter);
		}
		exAdapter.notifyDataSetChanged();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		application.removeActivity(this);
		// With the field null, timer ticks and the login thread skip their sends. The timer is
		// then cancelled so no further ticks run.
		handler = null;
		refreshConnStatusTimer.cancel();
		refreshConnStatusTimer = null;
		groupList.clear();
		exAdapter = null;
		exListView = null;
		super.onDestroy();
	}

	// get devices manager
	private void initDevice() {
		// Each helper is fetched only while still null. The handler is registered again on every
		// resume because onStop clears it.
		if (devManager == null) {
			devManager = DevicesManager.getInstance(this);
		}
		devManager.setAddDevHandler(handler);
		if (scDevice == null) {
			scDevice = SCDevice.getInstance();
			// Runs init only when this activity instance first takes the shared SCDevice.
			scDevice.init();
		}
		if (mDataUpdater == null) {
			mDataUpdater = DataUpdater.getInstance();
			scDevice.setDataUpdater(mDataUpdater);
		}
		if (dbhelper == null) {
			dbhelper = DBhelper.getInstance(this);
		}
		if (devices == null) {
			devices = devManager.getAllDevices();
		}
	}

	// cancel handler
	@Override
	protected void onStop() {
		// Device-manager events stop reaching this screen while it is hidden; onResume registers
		// the handler again.
		devManager.setAddDevHandler(null);
		super.onStop();
	}

	private void initHeadListener() {
		mHead = (HeadLayout) findViewById(R.id.remoteplayback_head);
		mHead.setTitle(R.string.undo, R.string.menu_channel_title, 0, 0);
		mHead.undo_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * Clears groupList and adds one group per device, in array order. For example, a device with 8
	 * channels in mode 2 gets children 0 to 7. An analog count is used for channel naming only for
	 * device type 6.
	 */
	private void getDeviceFromManager() {
		int chnNum = 0;
		groupList.clear();
		if (devices != null) {
			int size = devices.length;
			for (int i = 0; i < size; i++) {
				EyeHomeDevice dev = devices[i];
				GroupInfo groupInfo = new GroupInfo(dev.getDeviceName());
				groupInfo.setDvrId(dev.getDvrId());
				int analogChNum = 0;
				groupInfo.setFavorite(false);
				// In mode 4 the device groups stay childless.
				if (requestCode != 4) {
					chnNum = dev.getChannelNum();
					if (dev.getLoginRsp() != null) {
						// device type 6 reports its analog channel count
						if (AppUtil.getDeviceType(dev) == 6) {
							analogChNum = dev.getLoginRsp().getAnalogChNum();
						}
					}
					for (int j = 0; j < chnNum; j++) {
						String channelName = AppUtil.getChannelName(this, j, analogChNum);
						ChildInfo childInfo = new ChildInfo(dev.getDeviceName(), channelName, j, null);
						// A child's stop flag is set to true when its device and channel appear in
						// the caller's playing list.
						boolean isPlay = checkChannleIsPlay(dev.getDeviceName(), j);
						childInfo.setStop(isPlay);
						childInfo.setOnline(devManager.checkChannleIsOnline(dev.getDvrId(), j));
						groupInfo.getListChilds().add(childInfo);
					}
				}
				groupList.add(groupInfo);
			}
		}
		// With requestCode 4 the favourites follow as one more group; expanding it returns them.
		if (requestCode == 4) {
			GroupInfo favoriteGroup = new GroupInfo(getString(R.string.favorite_group));
			favoriteGroup.setFavorite(true);
			groupList.add(favoriteGroup);
		}
	}

	/**
	 * Handles an online/offline event for one dvr id by finding the group with the same device
	 * name. A logged-in device has its children rebuilt only when their count differs from its
	 * channel count: a group with 0 children whose device now reports 4 channels gets children 0
	 * to 3. A device that is not logged in loses all its children.
	 */
	private void refreshDevicesData(int dvrId) {
		int analogChNum = 0;
		int count = groupList.size();
		for (int i = 0; i < count; i++) {
			GroupInfo groupInfo = groupList.get(i);
			// The favourites group has no device behind it, so it is skipped.
			if (!groupInfo.isFavorite()) {
				EyeHomeDevice dev = devManager.getEyeHomeDeviceByDvrID(dvrId);
				if (dev != null && groupInfo.getDeviceName().equals(dev.getDeviceName())) {
					if (dev.isLogined()) {
						int chnNum = dev.getChannelNum();
						if (groupInfo.getListChilds().size() != chnNum) {
							groupInfo.getListChilds().clear();
							if (dev.getLoginRsp() != null) {
								if (AppUtil.getDeviceType(dev) == 6) {
									analogChNum = dev.getLoginRsp().getAnalogChNum();
								}
							}
							for (int j = 0; j < chnNum; j++) {
								String channelName = AppUtil.getChannelName(this, j, analogChNum);
								ChildInfo childInfo = new ChildInfo(dev.getDeviceName(), channelName, j, null);
								boolean isPlay = checkChannleIsPlay(dev.getDeviceName(), j);
								childInfo.setStop(isPlay);
								childInfo.setOnline(devManager.checkChannleIsOnline(dev.getDvrId(), j));
								groupInfo.getListChilds().add(childInfo);
							}
						}
					} else {
						groupInfo.getListChilds().clear();
					}
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (UPDATE_PASSWORD == resultCode) {
			final Bundle extras =	data.getExtras();
			final String newPasswd = extras.getString("passwd");
			final String deviceName = extras.getString("devicename");
			final int channel = extras.getInt("channel");
			// The escaped copies go only into the SQL text. The device object keeps the raw
			// password that is used for login.
			final String sqlEscapePasswd =AppUtil.sqliteEscape(newPasswd);
			final String sqlEscapeDevName =AppUtil.sqliteEscape(deviceName);
			final EyeHomeDevice dev = devManager.getEyeHomeDeviceByDevName(deviceName);
			// For an unknown device name, nothing is stored and no login starts.
			if (null == dev) {
				return;
			}
			SQLiteDatabase db = dbhelper.getSqlDB();
			db.execSQL("update dvr_usr set usrpwd='" + sqlEscapePasswd + "' where devicename='" + sqlEscapeDevName + "'");
			dev.setUsrPassword(newPasswd);
			// Logs in again off the main thread and then posts 600, which returns this device and
			// channel as the result.
			Thread loginThread = new Thread() {
				@Override
				public void run() {
					// Asks any running login thread to stop and checks again every second until it
					// has ended. An interrupt is ignored and the loop goes on.
					while (dev.isLoginThreadRunning()){
						dev.setLoginThreadStop(true);
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
						}
					}
					devManager.deviceLogin(dev);
					Handler h = handler; // onDestroy may clear the field meanwhile
					if (h != null) {
						Message msg = h.obtainMessage();
						msg.what = 600;
						Bundle passData = new Bundle();
						passData.putString("deviceName", deviceName);
						passData.putInt("channel", channel);
						msg.setData(passData);
						h.sendMessage(msg);
				     }
				}
			};
			loginThread.start();
		}
	}

	/**
	 * Listeners are replaced on every resume. Outside mode 4, expanding a group only shows its
	 * children. In mode 4, a logged-in device returns channel 0, and the favourites group goes
	 * through checkLoginStatusInFavorite.
	 */
	private void selectChildEvent() {
		if (exListView != null) {
			exListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
				public void onGroupExpand(int groupPosition) {
					final GroupInfo mGroup = groupList.get(groupPosition);
					// The adapter gets the current mode on every expand.
					exAdapter.setRequestCode(requestCode);
					if (mGroup.isFavorite()) {
						if (requestCode == 4) {
							checkLoginStatusInFavorite();
						}
					}else {
						EyeHomeDevice dev = devManager.getEyeHomeDeviceByDevName(mGroup.getDeviceName());
						if (dev == null || dev.isLogined() != true) {
							return;
						}else if (requestCode == 4 ) {
							checkLoginStatus(mGroup.getDeviceName(), 0, false);
						}
					}
				}
			});
			exListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener(){
				public boolean onChildClick(ExpandableListView parent, View v,
						int groupPosition, int childPosition, long id) {
					if (groupList.size() > 0) {
						// Only fetch mode with request 2 or 5 returns a tapped channel. A channel
						// that is already playing is ignored, and the click is always consumed.
						if (isFetch == 1 && (requestCode == 2 || requestCode == 5)) {
							GroupInfo mGroup = groupList.get(groupPosition);
							ChildInfo mChild = mGroup.getListChilds().get(childPosition);
							boolean isPlaying = checkChannleIsPlay(mChild.getDeviceName(), mChild.getChannel());
							if (isPlaying == true) {
								return true;
							}
							checkLoginStatus(mChild.getDeviceName(), mChild.getChannel(), false);
						}
					}
					return true;
				}
			});
		}
	}

	/**
	 * Loads the favourite channels for the known devices. Any channel whose device the manager
	 * cannot find stops the method with no result. Otherwise, one or more favourites return an
	 * empty name, channel 0 and favourite true. A null or empty list returns nothing, and the
	 * screen stays open.
	 */
	private void checkLoginStatusInFavorite() {
		List<ChildInfo> list = dbhelper.loadFavoriteChannels(devices);
		if (list != null) {
			int size = list.size();
			ChildInfo cInfo;
			if (size > 0) {
				for (int i = 0; i < size; i++) {
					cInfo = list.get(i);
					EyeHomeDevice device = devManager.getEyeHomeDeviceByDevName(cInfo.getDeviceName());
					if (device == null) {
						return;
					}
					if (device.isLogined()) {
						device.getUsrPassword();
					}
				}
				sendbackResult("", 0, true);
			}
		}
	}

	/**
	 * Returns only for a device that exists and is logged in; otherwise the screen stays open and
	 * nothing happens.
	 */
	private void checkLoginStatus(String deviceName, int channel, boolean isFavoriteChannel) {
		EyeHomeDevice dev = devManager.getEyeHomeDeviceByDevName(deviceName);
		if (dev == null) {
			return;
		}
		if (dev.isLogined()) {
			sendbackResult(deviceName, channel, isFavoriteChannel);
		}
	}

	/**
	 * Redraws, packs the choice and closes. The caller receives requestCode as the resultCode.
	 */
	private void sendbackResult(String deviceName, int channel, boolean isFavoriteChannel) {
		if (exAdapter != null) {
			exAdapter.notifyDataSetChanged();
		}
		Bundle data = new Bundle();
		data.putString("devicename", deviceName);
		data.putInt("channel", channel);
		data.putBoolean("isFavorite", isFavoriteChannel);
		setResult(requestCode, (new Intent()).putExtras(data));
		finish();
	}
	/**
	 * Names match after trimming and ignoring case, and channels must be equal. For example, "
	 * Cam1" against "cam1 " on channel 2 matches. An empty list gives false.
	 */
	private boolean checkChannleIsPlay(String deviceName, int channel) {
		int listSize = mPlayVideoDataList.size();
		if (listSize > 0) {
			for (int i = 0; i < listSize; i++) {
				PlayVideoData pData = mPlayVideoDataList.get(i);
				if (deviceName.trim().equalsIgnoreCase(pData.getDeviceName().trim()) && channel == pData.getChannel()) {
					return true;
				}
			}
		}
		return false;
	}

	private boolean isOrientationPort(){
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	private boolean isOrientationLand(){
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		// Checked separately because an orientation that is neither portrait nor landscape leaves
		// the flags unchanged.
		if(isOrientationPort()){
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		if(isOrientationLand()){
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		super.onConfigurationChanged(config);
	}

	/**
	 * Holding the activity only weakly means queued messages do not keep it alive. A message that
	 * arrives after the activity has been collected is dropped.
	 */
	static class ProcessHandler extends Handler {
		WeakReference<ChannelSetActivity> mWeakReference;

		public ProcessHandler(ChannelSetActivity activity) {
			mWeakReference = new WeakReference<ChannelSetActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ChannelSetActivity activity = mWeakReference.get();
			if (activity == null) {
				return;
			}
			switch (msg.what) {
				// device online / offline events
				case 601:
				case 602:
					// arg2 carries the dvr id of the device whose state changed.
					activity.refreshDevicesData(msg.arg2);
					if (activity.exAdapter != null) {
						activity.exAdapter.notifyDataSetChanged();
					}
					break;
				// login after password update finished
				case 600: {
					Bundle data = msg.getData();
					// A finished re-login closes the screen with that device and channel, marked
					// as not a favourite.
					activity.sendbackResult(data.getString("deviceName"), data.getInt("channel"), false);
					break;
				}
				// refresh connection status
				case 608:
					if (activity.exAdapter != null) {
						activity.exAdapter.notifyDataSetChanged();
					}
					break;
				default:
					break;
			}
		}
	}
	
	  /**
	   * A click on select_btn returns the selected devices through progressSelDevs; clicks from
	   * other views are ignored.
	   */
	  View.OnClickListener onClickListener = new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
				if (R.id.select_btn == v.getId()) {
					progressSelDevs();
				}
			}
		};
}
