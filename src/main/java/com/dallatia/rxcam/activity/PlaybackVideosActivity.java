/*
 * Shows a month calendar marking the days that have recordings for one channel of a chosen device,
 * and opens remote playback for a tapped day. The user picks the device and channel in
 * ChannelSetActivity; the reply is held until onResume, which looks up the device and asks
 * SCDevice to search that month. Search replies arrive in viewInfoUpdate and are posted as message
 * 207 to ProcessHandler. progressSearchDaysResult then filters them by DVR id and the playFlay
 * stamp before filling the calendar and a per-month cache. A month change reuses that cache when
 * it already holds the same device, month and channel.
 */
package com.dallatia.rxcam.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.calview.CalendarLayout;
import com.dallatia.rxcam.calview.CalendarView;
import com.dallatia.rxcam.calview.Cell;
import com.dallatia.rxcam.customwidget.DataUpdater;
import com.dallatia.rxcam.customwidget.HeadLayout;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.network.PlayInfo;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.network.UserRightParam;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.util.CrashHandler;
import com.dallatia.rxcam.util.DataObserver;
import com.dallatia.rxcam.viewdata.SearchDeviceDaysData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class PlaybackVideosActivity extends AppBaseActivity implements
        CalendarView.OnMonthChangeListener, CalendarLayout.OnDayClickListener,
        DataObserver {

	private static final String TAG = "PlaybackVideosActivity";

	@SuppressWarnings("unused")
	private DevicesManager devManager = null;

	public SCDevice scDevice = null;
	private Handler mHandler = null;

	private ProgressDialog searchProgress;

	private DataUpdater mDataUpdater;

	/**
	 * Holds the result of ChannelSetActivity until onResume reads and clears it.
	 */
	private Intent replyIntent = null;

	private EyeHomeDevice device = null;

	private String deviceName = "";

	/**
	 * Zero-based channel, -1 until one is chosen; the button shows it as channel + 1.
	 */
	private int playChannelNum = -1;

	private Button deviceInfoBtn;

	private boolean isPush = false;

	private CalendarLayout mCalendarLayout;
	private CalendarView mCalendarView;
	private TextView month;

	@SuppressWarnings("unused")
	private boolean hasVideoMedia = false;
	private int playYear;
	private int playMonth;
	private int playDay;
	@SuppressWarnings("unused")
	private int playHour;
	@SuppressWarnings("unused")
	private int playMin;
	@SuppressWarnings("unused")
	private int playSec;

	// 按月获取设备有录像的数据
	private List<SearchDeviceDaysData> searchChannelDataList = new ArrayList<SearchDeviceDaysData>();

	private ProgressDialog waitDialog;

	private Spinner playbackType;
	private ArrayAdapter<String> playbackTypeSpinnerAdapter;
	private TextView playbackTypeText;
	private RelativeLayout playbackTypeLayout;

	/**
	 * Record-type bitmask passed to playback: 0xff means all types, and the spinner picks single
	 * bits 0x01 to 0x08.
	 */
	private int playType = 0xff;
	/**
	 * Stamp set from the clock on each search request; only replies carrying the same value are
	 * applied to the calendar.
	 */
	private long playFlay = 0;

	private Spinner playbackStreamType;
	private ArrayAdapter<String> playbackStreamTypeSpinnerAdapter;

	private TextView streamText;
	private int streamType = 0;

	/**
	 * Rights fetched by the latest searchMonthByTime. It is null when the fetch failed or playback
	 * was refused, and then startPlay skips the channel check.
	 */
	private UserRightParam usrRight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.playbackvideos);
		// initView runs first because initHeadListener toggles playbackTypeLayout and
		// deviceInfoBtn, which initView looks up.
		initView();
		initHeadListener();
		// Created on the UI thread, so search results posted from viewInfoUpdate touch the views
		// on that thread.
		mHandler = new ProcessHandler(PlaybackVideosActivity.this);
		initDevice();
	}

	/**
	 * Obtains the shared managers lazily. scDevice.init runs only when this activity finds
	 * scDevice null, and the DataUpdater is attached to scDevice so that device events reach
	 * registered observers.
	 */
	private void initDevice(){
		if (devManager == null) {
			devManager = DevicesManager.getInstance(this);
		}

		if (scDevice == null) {
			scDevice = SCDevice.getInstance();
			scDevice.init();
		}

		if(mDataUpdater == null){
			mDataUpdater = DataUpdater.getInstance();
			scDevice.setDataUpdater(mDataUpdater);
		}
	}

	/**
	 * Also called from onConfigurationChanged: portrait shows the type row and device button,
	 * landscape hides both and puts a select action in the header instead.
	 */
	private void initHeadListener() {
		mHead = (HeadLayout) findViewById(R.id.playback_calendar_head);
		if (this.isOrientationPort()) {
			mHead.setTitle(R.string.home, R.string.menu_playback_title,
					0, 0);

			if (playbackTypeLayout != null) {
				playbackTypeLayout.setVisibility(View.VISIBLE);
			}

			if (deviceInfoBtn != null) {
				deviceInfoBtn.setVisibility(View.VISIBLE);
			}

		}

		if (this.isOrientationLand()) {

			mHead.setTitle(R.string.home, R.string.menu_playback_title, R.string.select, 0);

			if (playbackTypeLayout != null) {
				playbackTypeLayout.setVisibility(View.GONE);
			}

			if (deviceInfoBtn != null) {
				deviceInfoBtn.setVisibility(View.GONE);
			}
		}

        mHead.undo_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The next action only has a title in landscape, where it replaces the hidden device
        // button as the way to pick a channel.
        mHead.next_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectChannel();
            }
        });

	}

	private void initView() {

		mCalendarLayout = (CalendarLayout) findViewById(R.id.mycalendar);
		mCalendarView = mCalendarLayout.getMainView();
		mCalendarView.setMonthChangeListener(this);
		mCalendarLayout.setDayClickListener(this);
		month = (TextView) findViewById(R.id.month);
		month.setText(mCalendarView.getYear()
				+ getString(R.string.year)
				+ mCalendarView.getMonth() + getString(R.string.month));

		deviceInfoBtn = (Button) findViewById(R.id.playback_deviceinfo_btn);
		deviceInfoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectChannel();
            }
        });

		playbackTypeText = (TextView) findViewById(R.id.playback_type_text);

		playbackTypeLayout = (RelativeLayout) findViewById(R.id.playback_type_layout);

		// 添加录像类型选择
		playbackType = (Spinner) findViewById(R.id.playback_type_selector);

		playbackTypeSpinnerAdapter = new ArrayAdapter<String>(
				this, R.layout.custom_spinner_item,
				getResources().getStringArray(
						R.array.playbackTypeArray));
		playbackTypeSpinnerAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		playbackType.setAdapter(playbackTypeSpinnerAdapter);

		playbackType.setSelection(0);
		playbackType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
									   int position, long id) {
				if (position == 0) {
					playType = 0xff;// 全部录像
				} else if (position == 1) {
					playType = 0x01;// 定时录像
				} else if (position == 2) {
					playType = 0x02;// 报警录像
				} else if (position == 3) {
					playType = 0x04;// 手动录像
				} else if (position == 4) {
					playType = 0x08;// 动检录像
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});

		// Both type widgets are hidden, so the selection normally stays at position 0 and playType
		// at 0xff.
		playbackTypeText.setVisibility(View.GONE);
		playbackType.setVisibility(View.GONE);

		searchProgress = new ProgressDialog(PlaybackVideosActivity.this);
		searchProgress
				.setMessage(getResources().getString(R.string.loading));
		searchProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		searchProgress.setCanceledOnTouchOutside(false);

		waitDialog = new ProgressDialog(PlaybackVideosActivity.this);
		waitDialog
				.setMessage(getResources()
						.getString(R.string.wait_a_minute));
		waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// This dialog ignores back and outside touches; only message 206 dismisses it.
		waitDialog.setCancelable(false);
		waitDialog.setCanceledOnTouchOutside(false);

	}

	// 选择设备
	private void selectChannel() {
		// Request code 5 is passed both to startActivityForResult and in the extras for the picker
		// to read.
		Intent intent = new Intent(PlaybackVideosActivity.this,
				ChannelSetActivity.class);//启动ChannelSetActivity
		Bundle bundle = new Bundle();
		bundle.putInt("fetchDevice", 1);//获取设备信息
		bundle.putInt("requestCode", 5);
		intent.putExtras(bundle);
		startActivityForResult(intent, 5);
	}

	private void progressSearchDaysResult(SearchDeviceDaysData data) {
		// Drops stale or foreign replies. For example, if the user moves from March to April
		// before March's reply arrives, that reply carries the older playFlay and is ignored.
		// Accepted results are cached under the calendar's current year and month.
		if(data.getDvrId() == device.getDvrId() && playFlay == data.getFlag()){
			if (data.getDays() <= 0) {
				Toast.makeText(PlaybackVideosActivity.this,
						R.string.not_found_videos, Toast.LENGTH_SHORT).show();
				mCalendarView.setMonthData(0);
			} else {
				mCalendarView.setMonthData(data.getDays());
				saveSearchChannelData(mCalendarView.getYear(),
						mCalendarView.getMonth(), data.getDays(), data.getChannel());
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Stored whatever the codes are; on return this runs before onResume, which does the
		// actual handling.
		replyIntent = data;
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {

		application.addActivity(PlaybackVideosActivity.this);
		initBroadcastReceiver();// 注册广播接收器
		super.onResume();
		// Registered on every resume and removed in onStop, so search replies are not received
		// while the activity is stopped.
		mDataUpdater.registerObserver(this);

		// Without a fresh picker reply, resuming keeps the calendar as it is.
		if (replyIntent == null) {
			return;
		}

		Bundle bundle = replyIntent.getExtras();
		deviceName = bundle.getString("devicename");
		playChannelNum = bundle.getInt("channel");
		deviceInfoBtn.setText(deviceName + "-" + getString(R.string.channel)
				+ (playChannelNum + 1));
		device = devManager.getEyeHomeDeviceByDevName(deviceName);

		searchProgress.show();

		long wndCount = 0;
		// One bit per channel in a long mask, so channel 3 gives 0x08 and channel 40 bit 40.
		wndCount = 1L << playChannelNum;

		searchMonthByTime(mCalendarView.getYear(), mCalendarView.getMonth(), wndCount, streamType);

		// Cleared so later resumes, such as returning from playback, do not search again.
		replyIntent = null;
	}

	@Override
	protected void onStop() {
		mDataUpdater.unRegisterObserver(this);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		application.removeActivity(PlaybackVideosActivity.this);
		super.onDestroy();
	}

	private void searchMonthByTime(int year, int month, long channels, int streamType) {

		if (device == null) {
			return;
		}

		devManager.getEyeHomeDeviceByDvrID(device.getDvrId());
		int dvrID = device.getDvrId();
		// Rights are refreshed on each search. A playback right of 0 posts message 107, whose
		// handling also dismisses the search progress dialog.
		usrRight = getUserRight(device.getDvrId());
		if (usrRight != null) {
			if (usrRight.UserPlayBack == 0) {//没有文件回放权限
				if (mHandler != null) {
					// 107: 无回放权限
					mHandler.sendEmptyMessage(107);
					usrRight = null;
					return;
				}
			}
		}
		// The new stamp must be set before the request so that replies to any earlier request no
		// longer match.
		playFlay = System.currentTimeMillis();
		// The month search always asks for all record types (0xff); playType is applied only when
		// playback starts.
		scDevice.searchMonth(dvrID, channels, year, month, 0xff, playFlay, streamType);

	}

	private void startPlay() {

		// Set by onDayClick, so playback opens only for a day marked as having recordings.
		if (!hasVideoMedia) {
			return;
		}

		if (usrRight != null) {

			long rights; // 通道权限
			// Channels 33 to 63 are checked against the first extended rights word, and every
			// other channel against PlayBackChannel.
			if (playChannelNum > 32 && playChannelNum < 64) {
				rights = this.usrRight.PlayBackChannelEX[0];
			} else {
				rights = this.usrRight.PlayBackChannel;
			}
			if (!AppUtil.checkChannelRight(rights, playChannelNum)) {
				if (mHandler != null) {
					// 106: 无通道权限
					mHandler.sendEmptyMessage(106);
					return;
				}
			}
		}
		
		// These extras carry the selected day, channel, record type and stream type to
		// RemoteVideoPlayActivity.
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putBoolean("isremote", true);
		bundle.putString("devicename", deviceName);
		bundle.putInt("year", playYear);
		bundle.putInt("month", playMonth);
		bundle.putInt("day", playDay);
		bundle.putInt("channel", playChannelNum);
		bundle.putInt("type", playType);//回放类型
		bundle.putInt("streamType", streamType);//码流类型
		intent.putExtras(bundle);
		intent.setClass(PlaybackVideosActivity.this,
				RemoteVideoPlayActivity.class);
		startActivity(intent);
	}

	/**
	 * Fills a new UserRightParam through scDevice. It returns null when the call reports a
	 * negative result or when there is no scDevice.
	 */
	private UserRightParam getUserRight(int dvrID) {

		if (scDevice != null) {
			UserRightParam usrRight = new UserRightParam();
			if (scDevice.getUserRight(dvrID, usrRight) < 0) {
				return null;
			} else {
				return usrRight;
			}
		}

		return null;
	}

	// 保存设备录像数据
	private void saveSearchChannelData(int year, int month, int days,
			int channel) {
		String sdName = device.getDeviceName();

		if (searchChannelDataList.size() > 0) {
			// 该月数据不存在时才添加
			if (!checkSearchChannelDataExist(year, month, sdName, channel)) {
				SearchDeviceDaysData sriData = new SearchDeviceDaysData(year,
						month, days, sdName, channel);
				searchChannelDataList.add(sriData);
			}
		} else {// 第一次按月查询
			SearchDeviceDaysData sriData = new SearchDeviceDaysData(year,
					month, days, sdName, channel);
			searchChannelDataList.add(sriData);
		}
	}

	// 查询设备录像数据
	private int getSearchChannelData(int year, int month, String devName,
			int channel) {

		int searchDaysCount = 0;
		int count = searchChannelDataList.size();
		SearchDeviceDaysData searchChannelData = null;

		if (count > 0) {

			for (int i = 0; i < count; i++) {
				searchChannelData = searchChannelDataList.get(i);
				String sdName = searchChannelData.getDeviceName();

				if (sdName.equals(devName)
						&& searchChannelData.getYear() == year
						&& searchChannelData.getMonth() == month
						&& searchChannelData.getChannel() == channel) {
					searchDaysCount = searchChannelData.getDays();
					break;
				}
			}
		}

		return searchDaysCount;
	}

	// 检查设备录像数据是否已存在
	private boolean checkSearchChannelDataExist(int year, int month,
			String devName, int channel) {
		boolean exist = false;
		SearchDeviceDaysData searchChannelData = null;
		int count = searchChannelDataList.size();

		if (count > 0) {

			for (int i = 0; i < count; i++) {
				searchChannelData = searchChannelDataList.get(i);
				String sdName = searchChannelData.getDeviceName();

				if (sdName.equals(devName)
						&& searchChannelData.getYear() == year
						&& searchChannelData.getMonth() == month
						&& searchChannelData.getChannel() == channel) {
					exist = true;
					break;
				}
			}
		}

		return exist;
	}

	@Override
	public void onDayClick() {
		Cell cell = mCalendarView.getmTouchedCell();
		if (cell == null) {
			hasVideoMedia = false;
			return;
		}
		if (cell.getFlag()) {
			hasVideoMedia = true;
			setPlaybackInfo(cell);
			startPlay();
		} else {
			hasVideoMedia = false;
		}
	}

	private void setPlaybackInfo(Cell cell) {
		playYear = cell.getYear();
		playMonth = cell.getMonth();
		playDay = cell.getDayOfMonth();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onMonthChanged() {
		int year = mCalendarView.getYear();
		int month = mCalendarView.getMonth();
		mCalendarView.setmTouchedCell(null);
		mCalendarView.setMonthData(0);
		this.month.setText(year + getString(R.string.year)
				+ month + getString(R.string.month));

		if(device == null){
			return;
		}
		
		// 判断改年月的数据是否存在
		if (checkSearchChannelDataExist(year, month, deviceName,
				playChannelNum)) {
			// 数据存在，从数据中获取
			int days = getSearchChannelData(year, month, deviceName,
					playChannelNum);
			// The cached result goes through the handler as message 207 rather than a direct call,
			// so it takes the same filtering and dialog-dismiss path as a live reply.
			if (mHandler != null) {
				Message message = mHandler.obtainMessage();
				// 207: 按月搜索结果
				message.what = 207;
				// Cached days take a new playFlay, so progressSearchDaysResult accepts the replay as
				// a fresh reply and drops a reply still pending for the month left.
				playFlay = System.currentTimeMillis();
				message.obj = new SearchDeviceDaysData(device.getDvrId(), playChannelNum, days, playFlay, streamType);
				mHandler.sendMessage(message);
			}
		} else {
			long wndCount = 0;
			// Same single-bit channel mask as in onResume.
			wndCount = 1L << playChannelNum;
			searchProgress.show();
			searchMonthByTime(year, month, wndCount, streamType);
		}

	}

	private boolean isOrientationPort() {
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	private boolean isOrientationLand() {
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		initHeadListener();
		if(mCalendarView != null){
			mCalendarView.setmTouchedCell(null);
		}
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Only viewInfoUpdate is used by this activity.
	 */
	@Override
	public void viewUpdate(int type, int errorcode, long param) {
	}
	
	@Override
	public void viewInfoUpdate(int type, int errorcode, int param1, int param2,
			int channel, long flag) {
		// Only month-search-done events are handled. Following the constructor order used in
		// onMonthChanged, param2 is the DVR id, errorcode carries the days value and flag is the
		// request stamp.
		if(type == PlayInfo.NetMsgSearchMonthDone.getValue()){
			if (mHandler != null) {
				Message message = mHandler.obtainMessage();
				message.what = 207;
				message.obj = new SearchDeviceDaysData(param2, channel, errorcode, flag, streamType);
				mHandler.sendMessage(message);
			}
		}
	}
	
	/**
	 * Holds the activity weakly so pending messages do not keep it alive; messages arriving after
	 * it is gone are logged and dropped.
	 */
	static class ProcessHandler extends Handler{
		WeakReference<PlaybackVideosActivity> mWeakReference;
		public ProcessHandler(PlaybackVideosActivity activity){
			mWeakReference = new WeakReference<PlaybackVideosActivity>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			if(null == mWeakReference){
				CrashHandler.saveCrashInfo2File("PlaybackVideosActivity-889");
				return;
			}
			final PlaybackVideosActivity activity = mWeakReference.get();// 通过对象获取自定义Handler类引用的外部类的实例 
			if(null == activity){
				CrashHandler.saveCrashInfo2File("PlaybackVideosActivity-888");
				return;
			}
			// Every message dismisses the search progress dialog, including permission refusals
			// and cached replays.
			activity.searchProgress.dismiss();
			switch (msg.what) {
			
			case 206: {// 关闭页面
				activity.waitDialog.dismiss();
				activity.finish();
				break;
			}
			case 107: {// 无回放权限
				Toast.makeText(activity, 
						R.string.authority_limited,
						Toast.LENGTH_SHORT).show();
				break;
			}
			case 106: {// 无通道权限
				Toast.makeText(activity, R.string.channel_authority_limited,
						Toast.LENGTH_SHORT).show();
				break;
			}

			case 207: {// 按月搜索结果
				SearchDeviceDaysData data = (SearchDeviceDaysData) msg.obj;
				if(data!=null){
					activity.progressSearchDaysResult(data);
				}
				break;
			}
			}

			super.handleMessage(msg);
		}
	}
	
	/**
	 * Tests bit 11 of the login page-control value. For example, 0x0800 gives (0x0800 >> 11) & 1 =
	 * 1, which returns true, and 0x0400 gives 0, which returns false.
	 */
	public boolean checkHasSubStreamType(EyeHomeDevice device){
		int pageCont = device.getLoginRsp().getPageControl();
		int hid = (pageCont >> 11) & 0x01;
		if (hid == 1) {
			return true;
		}
		return false;
	}
}
