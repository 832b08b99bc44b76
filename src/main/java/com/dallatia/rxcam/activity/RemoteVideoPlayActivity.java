/*
 * Plays back recorded video of one device channel for a chosen day and drives a scrollable time
 * bar that follows and seeks the playback position. On first resume, initReusltData reads the
 * launch extras and a background thread waits for the device to log in. It then checks playback
 * rights and asks the device to search the day; the result returns as handler message 208, which
 * leads through progressSearchDayResult and message 201 to mediaStart. Frames arrive as message
 * 109 for startRender, which also triggers the time-bar refresh (209 → 205). The playDvrId,
 * playChannel and playFlag fields identify the current session, and callbacks carrying another
 * triple are ignored. The GL surface and time-bar frame are built once and moved between the
 * portrait and landscape containers on rotation.
 */
package com.dallatia.rxcam.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customwidget.DataUpdater;
import com.dallatia.rxcam.customwidget.HeadLayout;
import com.dallatia.rxcam.customwidget.Intents;
import com.dallatia.rxcam.customwidget.OpenGLSurfaceView;
import com.dallatia.rxcam.db.ApplicationAttr;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.layouteffect.LayoutEffectManager;
import com.dallatia.rxcam.mediamanager.PlaybackVideoViewerManager;
import com.dallatia.rxcam.network.PlayInfo;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.network.SearchChannelObject;
import com.dallatia.rxcam.network.UserRightParam;
import com.dallatia.rxcam.service.NotificationService;
import com.dallatia.rxcam.timebar.CalendarProgressBar;
import com.dallatia.rxcam.timebar.ShowTimeProgressBar;
import com.dallatia.rxcam.timebar.TimeBarHorizontalScrollView;
import com.dallatia.rxcam.timebar.TimeBarUtil;
import com.dallatia.rxcam.timebar.VideoHourOfDayInfo;
import com.dallatia.rxcam.timebar.VideoOneDayInfo;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.util.CrashApplication;
import com.dallatia.rxcam.util.CrashHandler;
import com.dallatia.rxcam.util.RalayStopTimerTask;
import com.dallatia.rxcam.util.TimerTaskManager;
import com.dallatia.rxcam.viewdata.PlayVideoData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;

public class RemoteVideoPlayActivity extends AppBaseActivity{
	private static final String TAG = "RemoteVideoPlayActivity";
	public static boolean isOnLine;
	/**
	 * Holds the activity only through a WeakReference, so queued messages do not keep a finished
	 * activity reachable. It is created in onCreate, so handleMessage runs on the main thread, and
	 * every UI change made here is made there.
	 */
	static class ProcessHandler extends Handler {
		WeakReference<RemoteVideoPlayActivity> mWeakReference;

		public ProcessHandler(RemoteVideoPlayActivity lvpa) {
			mWeakReference = new WeakReference<RemoteVideoPlayActivity>(lvpa);
		}

		@Override
		public void handleMessage(Message msg) {
			// When the activity has been collected or the reference is missing, a marker is
			// written through CrashHandler and the message is dropped without touching any view.
			if (mWeakReference == null) {
				CrashHandler.saveCrashInfo2File("RemoteVideoPlayActivity-889");
				return;
			}
			RemoteVideoPlayActivity lvpa = mWeakReference.get();
			if (lvpa == null) {
				CrashHandler.saveCrashInfo2File("RemoteVideoPlayActivity-888");
				return;
			}
			switch (msg.what) {
			// 1002 marks a time-bar drag in progress, which stops refreshSelectVideoTimeBar and
			// startRender from moving the bar. 1001 ends the drag and seeks to the selected time.
			// The time-bar scroll view receives this handler in initTimbar.
			case 1002:
				lvpa.isDraging = true;
				break;
			case 1001:
				lvpa.playVideoByDragTime();
				break;
			case 26:
				PlayVideoData playSuccessData = (PlayVideoData) msg.obj;
				if (null != playSuccessData) {
					lvpa.progressPlaySuccessful(playSuccessData);
				}
				break;
			case 27:
				PlayVideoData playFailData = (PlayVideoData) msg.obj;
				if (playFailData != null) {
					lvpa.progressPlayFail(playFailData);
				}
				break;
			case 28:
				break;
			case 109:
				PlayVideoData playVideoData = (PlayVideoData) msg.obj;
				if (playVideoData != null) {
					lvpa.startRender(playVideoData);
				}
				break;
			case 209:
				lvpa.startTimeBarRefresh();
				break;
			case 125:
				// arg1 is a DVR id. Playback is stopped only when it matches the session being
				// played, but any non-negative id is logged out once a login has been seen.
				if (lvpa.playDvrId == msg.arg1) {
					lvpa.mediaStop();
				}
				if (msg.arg1 > -1 && lvpa.isDeviceLogin) {
					lvpa.scDevice.logoutDevice(msg.arg1);
				}
				break;
			case 208:
				PlayVideoData pvds = (PlayVideoData) msg.obj;
				// Search results count only when they carry the current dvr, channel and playFlag.
				// A search started earlier, with an older playFlag, is dropped here.
				if (pvds != null 
						&& pvds.getDvrId() == lvpa.playDvrId
						&& pvds.getChannel() == lvpa.playChannel
						&& pvds.getFlag() == lvpa.playFlag
						) 
				{
					lvpa.progressSearchDayResult();
				}
				break;
			case 201:
				// isMediaStoped is cleared before mediaStart. progressSearchDayResult sets
				// isSearchWithResultDone before posting 201, so mediaStart takes its playStart
				// branch rather than searching again.
				lvpa.isMediaStoped = false;
				lvpa.mediaStart();
				lvpa.playbackPause_img.setBackgroundResource(R.drawable.play_pause);
				lvpa.resetPlaySpeed();
				lvpa.mediaStartSuccess();
				lvpa.buildTimeBar(lvpa.mNormalScreenWidth,true);
				break;
			case 202:

				// Posted by the worker thread in buildTimeBar after the calendar bar has loaded
				// its segments, so the redraw happens on the main thread.
				lvpa.mCalendarProgressBar.invalidate();
				lvpa.mShowTimeProgressBar.invalidate();
				break;
			// update time bar
			case 205:
				// Posted by startTimeBarRefresh with the raw device timestamp, which
				// refreshSelectVideoTimeBar converts before moving the bar.
				long currentTime = msg.getData().getLong("timestamp");
				lvpa.refreshSelectVideoTimeBar(currentTime);
				break;
			case 204:
				// Posted by the relay timer task from startRelayTimerTask. Playback stops, and the
				// bar is rebuilt without recorded times.
				lvpa.mediaStop();
				lvpa.buildTimeBar(lvpa.mNormalScreenWidth,false);
				break;
			case 106:
				Toast.makeText(lvpa,R.string.channel_authority_limited,Toast.LENGTH_SHORT).show();
				break;
			case 602:
				Toast.makeText(lvpa, R.string.connect_fail,Toast.LENGTH_SHORT).show();
				break;
			case 10004:
				// When arg1 is 0, obj is a LinearLayout whose first child is an ImageView, and
				// that layout becomes clickable again. Otherwise obj is the ImageView itself, and
				// arg2 is the image resource to show.
				int cencelFlag = msg.arg1;
				if (0 == cencelFlag) {
					LinearLayout pvdfl = (LinearLayout) msg.obj;
					pvdfl.setClickable(true);
					ImageView imgChild1 = (ImageView) pvdfl.getChildAt(0);
					pvdfl.setBackgroundResource(R.drawable.imagebutton);
					imgChild1.setVisibility(View.VISIBLE);
				} else {
					ImageView imgChild = (ImageView) msg.obj;
					imgChild.setBackgroundResource(R.drawable.imagebutton);
					imgChild.setImageResource(msg.arg2);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * In dispatchTouchEvent, a touch whose horizontal travel between down and up is under 5 pixels
	 * counts as a tap.
	 */
	private final int FLING_MIN_DISTANCE = 5;
	private boolean isMediaPlaying = false;
	private boolean isMediaStoped = false;
	private boolean isMediaRecording = false;
	private boolean isMediaPaused = false;
	private boolean isSearchWithResultDone = false;
	private boolean isOnPauseBackground = false;
	private boolean AudioOpen = false;
	private boolean isPauseGLView = false;
	private String deviceName = "";
	/**
	 * Index into playSpeeds. Index 4 holds 1, shown as "x1", and the code treats every other index
	 * as trick play: the pause icon shows "play" and audio stays muted.
	 */
	private int playSpeedIndex = 4;
	/**
	 * Together with playChannel and playFlag, this identifies the session. It stays -1 until the
	 * login thread sets it, and onDestroy puts it back to -1.
	 */
	private int playDvrId = -1;
	private int playChannel = -1;
	/**
	 * A System.currentTimeMillis value taken at each search or play start. Device callbacks must
	 * echo it, or the handler and progress methods ignore them.
	 */
	private long playFlag;
	private DataUpdater mDataUpdater;
	private SCDevice scDevice = null;
	private boolean isPush = false;
	private FrameLayout glViewlinearLayout,glViewlinearLayout_land;
	private FrameLayout progressbarInnerFrameLayout;
	private LinearLayout progressbarLayout,progressbarLayout_land;
	private TimeBarHorizontalScrollView mTimeBarHorizontalScrollView;
	private ShowTimeProgressBar mShowTimeProgressBar;
	private CalendarProgressBar mCalendarProgressBar;
	private LinearLayout.LayoutParams layoutParams;
	private LinearLayout progressLayout;
	private LinearLayout playbackPause_btn_layout;
	private LinearLayout playbackStop_btn_layout;
	private LinearLayout playbackSnapshot_btn_layout;
	private LinearLayout playbackRecord_btn_layout;
	private LinearLayout playbackSound_btn_layout;
	private LinearLayout playbackPlaySlow_btn_layout;
	private LinearLayout playbackPlayFast_btn_layout;
	private LinearLayout playback_goback_btn_layout;
	private LinearLayout playstep_btn_layout;
	private LinearLayout playstep_btn_layout_land;
	private ImageView playbackPause_img;
	private ImageView playbackRecord_img;
	private ImageView playbackSound_img;	
	public OpenGLSurfaceView mGLView;
	private LayoutInflater mInflater;
	private RelativeLayout playback_menu_layout_land;
	private LinearLayout playback_menu_bottom_land;
	private LinearLayout playback_menu_top_land;
	private TextView showChannelInfoText;
	private TextView playbackSpeedText;
	private TimerTaskManager timerTaskManager;
	/**
	 * Start time of day taken from the push extras. progressSearchDayResult uses it instead of the
	 * first recording when isPush is set.
	 */
	private int alarmPlayStartHour = 0;
	private int alarmPlayStartMin = 0;
	private int alarmPlayStartSec = 0;
	/**
	 * Last measured sizes of the portrait and landscape video containers, written by their global
	 * layout listeners.
	 */
	int mViewWidthPort = 0;
	int mViewHeightPort = 0;
	int mViewWidthLand = 0;
	int mViewHeightLand = 0;
	/**
	 * Width of the time-bar frame, measured once in initTimbar's layout listener while
	 * isSetTimeBarWidth is false. initPortView and initLandView clear that flag, so a rotation
	 * re-measures it.
	 */
	private int mNormalScreenWidth;
	private boolean isSetTimeBarWidth = false;
	
	/* 播放开始和结束时间 */
	private int playYear;
	/**
	 * Playback month is 1-based: initReusltData adds 1 to Calendar.MONTH, and initTimbar subtracts
	 * it again.
	 */
	private int playMonth;
	private int playDay;
	/**
	 * The defaults span the whole day, 00:00:00 to 23:59:59, until progressSearchDayResult narrows
	 * them to the alarm or first recording start and the last recording end.
	 */
	private int playStartHour = 0;
    private int playStartMin = 0;
    private int playStartSec = 0;
	private int playEndHour = 23;
    private int playEndMin = 59;
    private int playEndSec = 59;
	
	/**
	 * Set to UTC in initTimbar. refreshSelectVideoTimeBar uses it to read device time fields
	 * before copying them into a local calendar.
	 */
	private Calendar mCurrCalendar = Calendar.getInstance();
	private Date mCurrDate = new Date();
	/**
	 * Midnight of the playback day in local time. mediaStop resets the time-bar selection to it.
	 */
	private Calendar mStartDate;	
    private boolean isDraging = false;
    private TimeBarUtil mTimeBarUtil;
    private LayoutEffectManager mLayoutEffectManager;
    private Handler mHandler = null;
    /**
     * One Timer is shared by all relay timeout tasks, and onDestroy cancels it.
     */
    private Timer relayStopTimer = new Timer();
    private DevicesManager devManager;
    private String ddnsid;
	private boolean isClose = false;
	
	private int streamType;
	private int recordPlayType = 0xFF;
	/**
	 * Number of consecutive "device far ahead" reports after which startTimeBarRefresh forces a
	 * bar update. It is 10 after mediaStart and 90 after a drag seek.
	 */
	private int playCount = 0;
	
	/**
	 * Set by the login-wait thread once the device reports it has logged in. Most calls into
	 * scDevice are made only while it is true.
	 */
	private boolean isDeviceLogin = false;
	/**
	 * Latest day search detail, read by progressSearchDayResult and used by
	 * getVideoOneDayInfosList to build the day's segments.
	 */
	private ArrayList<SearchChannelObject> searchRetDetail;
	private CrashApplication application;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		application = (CrashApplication) getApplication();
		// Intents.isInitLib is a static flag, so library init and loading devices from the
		// database happen once per process, whichever screen starts first.
		if (!Intents.isInitLib) {
			AppUtil.init(RemoteVideoPlayActivity.this);
			AppUtil.loadAllDevicesFromDB(getApplicationContext());
			Intents.isInitLib = true;
		}
		// Full screen is requested before setContentView so that the landscape layout is first
		// laid out without the status bar.
		if(isOrientationLand()){
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN, 
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		setContentView(R.layout.remotevideoplay);
		initPageView();
		// The handler must exist before initDevice, which passes it to DevicesManager,
		// PlaybackVideoViewerManager and LayoutEffectManager.
		mHandler = new ProcessHandler(this);
		if(isOrientationPort()){
			initPortView();
		}
		if(isOrientationLand()){
			initLandView();
		}
		initDevice(); 
		isOnPauseBackground = false;
	}
	
	/**
	 * Builds the views shared by both orientations: the GL surface, and a time-bar frame that
	 * stacks the scrolling calendar bar under the ShowTimeProgressBar overlay. The progress layout
	 * is inflated without a parent so that it can later be added to whichever video container is
	 * current.
	 */
	private void initPageView() {
		mGLView = new OpenGLSurfaceView(RemoteVideoPlayActivity.this);
		mGLView.setConSume(true);
		progressbarInnerFrameLayout = new FrameLayout(this);
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		progressbarInnerFrameLayout.setLayoutParams(lp1);
		progressbarInnerFrameLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.playback_playbar_bg));
		//create inner progress bar layout
		mTimeBarHorizontalScrollView = new TimeBarHorizontalScrollView(this);
		FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		mTimeBarHorizontalScrollView.setLayoutParams(lp2);
	    //create inner inner progress bar layout
	    LinearLayout inner_hl = new LinearLayout(this);
	    FrameLayout.LayoutParams lp3 = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
	    inner_hl.setLayoutParams(lp3);
	    //calendar
	    mCalendarProgressBar = new CalendarProgressBar(this);
	    // This local shadows the field of the same name. The width of 1500 is only a starting
	    // value, because buildTimeBar replaces it with the width from mTimeBarUtil.
	    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(1500, LinearLayout.LayoutParams.MATCH_PARENT);
	    mCalendarProgressBar.setLayoutParams(layoutParams);
	    inner_hl.addView(mCalendarProgressBar);
	    //time
	    mTimeBarHorizontalScrollView.addView(inner_hl);
	    mTimeBarHorizontalScrollView.setHorizontalScrollBarEnabled(false); 
	    progressbarInnerFrameLayout.addView(mTimeBarHorizontalScrollView);
	    //one second unit time bar layout
	    mShowTimeProgressBar = new ShowTimeProgressBar(this);
	    mShowTimeProgressBar.setLayoutParams(lp2);
	    progressbarInnerFrameLayout.addView(mShowTimeProgressBar);
		//create inflater layout
	    mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    progressLayout = (LinearLayout) mInflater.inflate(R.layout.progress, null);
	}
	/**
	 * The landscape containers are emptied first because mGLView and progressbarInnerFrameLayout
	 * are single View objects. A View with a parent cannot be added to another ViewGroup, and
	 * addView throws IllegalStateException.
	 */
	private void initPortView() {
		if(glViewlinearLayout_land != null){
			glViewlinearLayout_land.removeAllViews();
		}
		if(progressbarLayout_land != null){
			progressbarLayout_land.removeAllViews();
		}
		// Clearing the flag makes initTimbar's layout listener, if it is registered, re-measure
		// the time-bar width for the new orientation.
		isSetTimeBarWidth = false;
		initHeadListener();
		playback_menu_top_land = (LinearLayout)findViewById(R.id.playback_menu_top_land);
		//progress bar
		progressbarLayout = (LinearLayout) findViewById(R.id.playback_progressbar_layout);
		progressbarLayout.addView(progressbarInnerFrameLayout);
		glViewlinearLayout = (FrameLayout) findViewById(R.id.remotevideoplay_view);
		// Makes the portrait video area square by shrinking the longer side to the shorter one on
		// each layout pass. For example, a 1080 × 1200 container gets height 1080.
		glViewlinearLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				mViewWidthPort = glViewlinearLayout.getMeasuredWidth();
				mViewHeightPort = glViewlinearLayout.getMeasuredHeight();
				if(isOrientationPort()){
					if(mViewWidthPort > mViewHeightPort){
						glViewlinearLayout.getLayoutParams().width = mViewHeightPort;
					}else{
						glViewlinearLayout.getLayoutParams().height = mViewWidthPort;
					}
				}
			}
		});
 		// The surface is added only when detached. loadProgressGLView and startRender may already
 		// have attached it.
 		if (mGLView.getParent() == null) {
			glViewlinearLayout.addView(mGLView);
		}
		playbackPause_btn_layout = (LinearLayout) findViewById(R.id.playback_pause_btn_layout);
		playbackPause_btn_layout.setOnClickListener(onClickListener);
		playbackStop_btn_layout = (LinearLayout) findViewById(R.id.playback_stop_btn_layout);
		playbackStop_btn_layout.setOnClickListener(onClickListener);
		playbackSnapshot_btn_layout = (LinearLayout) findViewById(R.id.playback_snapshot_btn_layout);
		playbackSnapshot_btn_layout.setOnClickListener(onClickListener);
		playbackRecord_btn_layout = (LinearLayout) findViewById(R.id.playback_record_btn_layout);
		playbackRecord_btn_layout.setOnClickListener(onClickListener);
		playbackSound_btn_layout = (LinearLayout) findViewById(R.id.playback_sound_btn_layout);
		playbackSound_btn_layout.setOnClickListener(onClickListener);
		playbackPlaySlow_btn_layout = (LinearLayout) findViewById(R.id.playback_play_slow_btn_layout);
		playbackPlaySlow_btn_layout.setOnClickListener(onClickListener);
		playbackPlayFast_btn_layout = (LinearLayout) findViewById(R.id.playback_play_fast_btn_layout);
		playbackPlayFast_btn_layout.setOnClickListener(onClickListener);
		playstep_btn_layout = (LinearLayout)findViewById(R.id.playstep_btn_layout);
		playstep_btn_layout.setOnClickListener(onClickListener);
		showChannelInfoText = (TextView) findViewById(R.id.playback_channelinfo_text);
		playbackSpeedText = (TextView) findViewById(R.id.playback_Playff_text);
		playbackPause_img = (ImageView) findViewById(R.id.playback_pause_btn);
		playbackRecord_img = (ImageView) findViewById(R.id.playback_record_btn);
		playbackSound_img = (ImageView) findViewById(R.id.playback_sound_btn);	
		mScaleBtn = (ImageButton)findViewById(R.id.scale_button);
		mScaleBtn.setOnClickListener(mTimeBarBtnonClickListener);
		mReduceBtn = (ImageButton)findViewById(R.id.reduce_button);
		mReduceBtn.setOnClickListener(mTimeBarBtnonClickListener);
		// The views were just looked up again, so their icons and speed label are rebuilt from the
		// playback flags.
		restoreOrientationChangedStates();
	}
	/**
	 * Mirrors initPortView for landscape. It empties the portrait containers so that the shared
	 * surface and time-bar frame can move here, and it also looks up the overlay menu views used
	 * by dispatchTouchEvent.
	 */
	private void initLandView(){
		if(glViewlinearLayout != null){
			glViewlinearLayout.removeAllViews();
		}
		if(progressbarLayout != null){
			progressbarLayout.removeAllViews();
		}
		isSetTimeBarWidth = false;
		glViewlinearLayout_land = (FrameLayout) findViewById(R.id.remotevideoplay_view_land);
		glViewlinearLayout_land.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				mViewWidthLand = glViewlinearLayout_land.getMeasuredWidth();
				mViewHeightLand = glViewlinearLayout_land.getMeasuredHeight();
				if(isOrientationLand()){
					// keep the video view at a 4:3 aspect ratio
					if((float)mViewHeightLand/mViewWidthLand < 0.75){
						// For a 1920 × 1000 container, 1000/1920 is about 0.52, so the width
						// becomes 1000*4/3 = 1333 in integer math. A 1000 × 900 container instead
						// gets height 1000*3/4 = 750.
						glViewlinearLayout_land.getLayoutParams().width = mViewHeightLand*4/3;
					}else{
						glViewlinearLayout_land.getLayoutParams().height = mViewWidthLand*3/4;
					}
				}
			}
		});
 		if (mGLView.getParent() == null) {
			glViewlinearLayout_land.addView(mGLView);
		}
		playback_menu_layout_land = (RelativeLayout)findViewById(R.id.playback_menu_layout_land);
		playback_menu_bottom_land = (LinearLayout)findViewById(R.id.playback_menu_bottom_land);
		playback_menu_top_land = (LinearLayout)findViewById(R.id.playback_menu_top_land);
		progressbarLayout_land = (LinearLayout) findViewById(R.id.playback_progressbar_layout_land);
		progressbarLayout_land.addView(progressbarInnerFrameLayout);
		playback_goback_btn_layout = (LinearLayout) findViewById(R.id.playback_goback_btn_layout);
		playback_goback_btn_layout.setOnClickListener(onClickListener);
		playbackPause_btn_layout = (LinearLayout) findViewById(R.id.playback_pause_btn_layout);
		playbackPause_btn_layout.setOnClickListener(onClickListener);
		playbackStop_btn_layout = (LinearLayout) findViewById(R.id.playback_stop_btn_layout);
		playbackStop_btn_layout.setOnClickListener(onClickListener);
		playbackSnapshot_btn_layout = (LinearLayout) findViewById(R.id.playback_snapshot_btn_layout);
		playbackSnapshot_btn_layout.setOnClickListener(onClickListener);
		playbackRecord_btn_layout = (LinearLayout) findViewById(R.id.playback_record_btn_layout);
		playbackRecord_btn_layout.setOnClickListener(onClickListener);
		playbackSound_btn_layout = (LinearLayout) findViewById(R.id.playback_sound_btn_layout);
		playbackSound_btn_layout.setOnClickListener(onClickListener);
		playbackPlaySlow_btn_layout = (LinearLayout) findViewById(R.id.playback_play_slow_btn_layout);
		playbackPlaySlow_btn_layout.setOnClickListener(onClickListener);
		playbackPlayFast_btn_layout = (LinearLayout) findViewById(R.id.playback_play_fast_btn_layout);
		playbackPlayFast_btn_layout.setOnClickListener(onClickListener);
		playstep_btn_layout_land = (LinearLayout)findViewById(R.id.playstep_btn_layout_land);
		playstep_btn_layout_land.setOnClickListener(onClickListener);
		playbackSpeedText = (TextView) findViewById(R.id.playback_Playff_text_land);
		playbackPause_img = (ImageView) findViewById(R.id.playback_pause_btn);
		playbackRecord_img = (ImageView) findViewById(R.id.playback_record_btn);
		playbackSound_img = (ImageView) findViewById(R.id.playback_sound_btn);	
		mScaleBtn = (ImageButton)findViewById(R.id.scale_button);
		mScaleBtn.setOnClickListener(mTimeBarBtnonClickListener);
		mReduceBtn = (ImageButton)findViewById(R.id.reduce_button);
		mReduceBtn.setOnClickListener(mTimeBarBtnonClickListener);
		restoreOrientationChangedStates();
	}
	/**
	 * In landscape, a tap toggles the overlay menu. A tap inside the top or bottom menu bar leaves
	 * it shown. The event is always passed on to super, so child views still receive every touch.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		switch(action){
		case MotionEvent.ACTION_DOWN:
			rawX = ev.getX();
			break;
		case MotionEvent.ACTION_UP:
			int upX = (int)ev.getX();
			int upY = (int)ev.getY();
			// A drag whose horizontal travel is 5 pixels or more is left to the time bar and never
			// toggles the menu.
			if(Math.abs(upX-rawX) < FLING_MIN_DISTANCE && isOrientationLand()){
				if(playback_menu_layout_land.isShown()){
					Rect rect = new Rect();
					Rect rect_bottom = new Rect();
					playback_menu_top_land.getHitRect(rect);
					playback_menu_bottom_land.getHitRect(rect_bottom);
					if(!rect.contains(upX, upY) && !rect_bottom.contains(upX, upY)){
						playback_menu_layout_land.setVisibility(View.GONE);
					}
				}else{
					playback_menu_layout_land.setVisibility(View.VISIBLE);
				}
			}
			break;
			
		}
		return super.dispatchTouchEvent(ev);
	}
	/**
	 * Re-applies icon and label state after the content view is inflated again. The paused check
	 * comes after the speed check, so a paused stream shows the play icon even at x1. The stopped
	 * check runs regardless of isMediaPlaying.
	 */
	private void restoreOrientationChangedStates() {
		if(isMediaPlaying){
			if(playSpeedIndex != 4){
				playbackPause_img.setBackgroundResource(R.drawable.play_play);
			}else{
				playbackPause_img.setBackgroundResource(R.drawable.play_pause);
			}
			if(isMediaPaused){
				playbackPause_img.setBackgroundResource(R.drawable.play_play);
			}
			if(isMediaRecording){
				playbackRecord_img.setBackgroundResource(R.drawable.live_record_view_a2);
		    }
			if(AudioOpen){
				playbackSound_img.setBackgroundResource(R.drawable.sound_on);
			}else{
				playbackSound_img.setBackgroundResource(R.drawable.sound_off);
			}
			playbackSpeedText.setText(getSpeedInfo(playSpeedIndex));
		}
		if(isMediaStoped){
			playbackPause_img.setBackgroundResource(R.drawable.play_play);
		}
	}
	/**
	 * Returns the video container for the current orientation, or null for any other orientation
	 * value. Every caller checks for null.
	 */
	private FrameLayout getglViewLayout(){
		if(isOrientationPort()){
			return glViewlinearLayout;
		}else if(isOrientationLand()){
			return glViewlinearLayout_land;
		}
		return null;
	}
	/**
	 * Handles the pause button, which has four outcomes. At any speed other than x1, it returns to
	 * x1 and stops there. When paused, it resumes. When stopped, it starts again and reloads the
	 * bar. Otherwise it pauses.
	 */
	private void doStopPlaybackVideo() {
		if(scDevice != null){
			if(playSpeedIndex != 4){
				resetPlaySpeed();
				isMediaPaused = false;
				playbackPause_img.setBackgroundResource(R.drawable.play_pause);
				return;
			}
			if (isMediaPaused) {
				playbackPause_img.setBackgroundResource(R.drawable.play_pause);
				mediaResume();
				resetPlaySpeed();
			} else if (isMediaStoped) {
				isMediaStoped = false;	
				mediaStart();		
				playbackPause_img.setBackgroundResource(R.drawable.play_pause);
				resetPlaySpeed();
				buildTimeBar(mNormalScreenWidth,true);				
			} else {
				playbackPause_img.setBackgroundResource(R.drawable.play_play);
				mediaPause();
			}
		}
	}

	/**
	 * SCDevice.snapshot reports success with a return value above 0, and only then is a row added
	 * to the images table. The channel is stored 1-based, and deviceName passes through
	 * AppUtil.sqliteEscape before being placed between quotes.
	 */
	private void doSnapShot() {
		if (isMediaPlaying && scDevice != null ) {
			String imageName = AppUtil.getMediaFileName("IMAGE", "");
			int ret = SCDevice.snapshot(playDvrId, playChannel, ApplicationAttr.getSnapshotImageDir() + imageName,
					0);
			if (ret > 0) {
				String addImage = "insert into images"
						+ " values(null, '" + AppUtil.sqliteEscape(deviceName) + "', '" + (playChannel + 1)
						+ "', '" + imageName + "')";
				DBhelper.getInstance(this).getSqlDB().execSQL(addImage);
				Toast.makeText(RemoteVideoPlayActivity.this, R.string.snapshot_done, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Toggles recording. The first press starts recording to a new file name and records it in the
	 * videos table. A press while recording goes to mediaStopRecord.
	 */
	private void doRecordPlaybackVideo() {
		if (isMediaPlaying && scDevice != null && !isMediaRecording) {
			isMediaRecording = true;
			String videoName = AppUtil.getMediaFileName("VIDEO", "");
			if(isDeviceLogin)scDevice.playRecordStart(playDvrId, playChannel, ApplicationAttr.getRecordVideoDir() + videoName);
			String addVideo = "insert into videos"
					+ " values(null, '" + AppUtil.sqliteEscape(deviceName) + "', '" + (playChannel + 1)
					+ "', '" + videoName + "','')";
			DBhelper.getInstance(this).getSqlDB().execSQL(addVideo);
			playbackRecord_img.setBackgroundResource(R.drawable.live_record_view_a2);
		} else if (isMediaRecording) {
			mediaStopRecord();
		}
	}
	
	/**
	 * One listener serves every playback button, dispatching on view id. Whichever branch runs,
	 * the clicked view is then handed to mLayoutEffectManager.delayTimeAndHideIcon.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.playback_goback_btn_layout){
				onBackPressed();
			}else if (v.getId() == R.id.playback_stop_btn_layout) {
				// Stop acts only on a live, not-yet-stopped session. The bar is rebuilt without
				// recorded times, matching message 204.
				if(isMediaPlaying && !isMediaStoped && scDevice != null){
					mediaStop();
					buildTimeBar(mNormalScreenWidth,false);
				}
            } else if (v.getId() == R.id.playback_pause_btn_layout) {
            	doStopPlaybackVideo();
            } else if (v.getId() == R.id.playback_snapshot_btn_layout) {
            	doSnapShot();
            } else if (v.getId() == R.id.playback_record_btn_layout) {
            	doRecordPlaybackVideo();
            } else if (v.getId() == R.id.playback_sound_btn_layout) {
            	if(scDevice != null){
            		// In this code, a mute flag of 0 turns sound on and 1 turns it off. The flag
            		// is sent only at x1. At other speeds, only AudioOpen changes, and videoPlayFF
            		// or resetPlaySpeed applies it later.
            		if (!AudioOpen) {
            			playbackSound_img.setBackgroundResource(R.drawable.sound_on);
            			AudioOpen = true;
            			if(isDeviceLogin){
                			if (playSpeedIndex == 4) {
            					scDevice.playMute(playDvrId, playChannel, 0);
            				}
                			
                		}
            		} else {
            			playbackSound_img.setBackgroundResource(R.drawable.sound_off);
            			AudioOpen = false;
            			if(isDeviceLogin){
                			if (playSpeedIndex == 4) {
            					scDevice.playMute(playDvrId, playChannel, 1);
            				}
                			
                		}
            		}
            	}
			} else if (v.getId() == R.id.playback_play_slow_btn_layout 
					|| v.getId() == R.id.playback_play_fast_btn_layout) {
				if(isMediaPlaying && scDevice != null){
					String speedInfo = "";
            		if(v.getId() == R.id.playback_play_slow_btn_layout){
            			speedInfo = videoPlayFF(false);
	            	}else if(v.getId() == R.id.playback_play_fast_btn_layout){
	            		speedInfo = videoPlayFF(true);
	            	}
					// Any label other than "x1" means trick play, so the pause button switches to
					// its play icon.
					if(!speedInfo.equals("x1")){
						playbackPause_img.setBackgroundResource(R.drawable.play_play);
					}else{
						playbackPause_img.setBackgroundResource(R.drawable.play_pause);
					}
					playbackSpeedText.setText(speedInfo);
            	}
			}else if (v.getId() == R.id.playstep_btn_layout 
					|| v.getId() == R.id.playstep_btn_layout_land) {
				// Single-frame stepping leaves the stream paused, so the play icon is shown and
				// the label reads the step text.
				if(isMediaPlaying && scDevice != null){
					playbackPause_img.setBackgroundResource(R.drawable.play_play);
					mediaPlaySingleFrame();
					playbackSpeedText.setText(R.string.stepin);
            	}
			}
			mLayoutEffectManager.delayTimeAndHideIcon(v);	
		}
	};
	
	/**
	 * Loads the session described by an intent. It stops current playback, reads the extras (push
	 * extras carry a timestamp, remote extras carry a date and stream type), then starts the
	 * login-wait thread. When extras are null or neither flag is set, the previous device, channel
	 * and date are reused.
	 */
	private void initReusltData(Intent intent){
		isStopThread = true;
		mediaStop();
		if(intent != null){
 			Bundle extras = intent.getExtras();
 			if(extras != null){
	 			isPush = extras.getBoolean("push");
	 			if (isPush) {
	 				deviceName = extras.getString("devicename");
	 				playChannel = extras.getInt("channel");
	 				recordPlayType = extras.getInt("type");	
	 				long playTiem = extras.getLong("play_tiem");
	 				Calendar calendar = Calendar.getInstance();
	 				// A non-positive or missing timestamp leaves the calendar at the current time,
	 				// so the alarm start becomes "now".
	 				if(playTiem > 0){
	 					calendar.setTimeInMillis(playTiem);
	 				}
	 				playDay = calendar.get(Calendar.DATE);
	 				playYear = calendar.get(Calendar.YEAR);
	 				// Calendar.MONTH is 0-based; for example, March is 2 here and is stored as 3.
	 				playMonth = calendar.get(Calendar.MONTH) + 1;
					alarmPlayStartHour = calendar.get(Calendar.HOUR_OF_DAY);
					alarmPlayStartMin = calendar.get(Calendar.MINUTE);
					alarmPlayStartSec = calendar.get(Calendar.SECOND);
	 			}else{
					boolean is_remote = extras.getBoolean("isremote");
					if(is_remote){
						deviceName = extras.getString("devicename");
		 				playChannel = extras.getInt("channel");
		 				recordPlayType = extras.getInt("type");	
						playYear = extras.getInt("year");
						playMonth = extras.getInt("month");
						playDay = extras.getInt("day");
						streamType = extras.getInt("streamType");
 					}
				}
 			}
		}
		// The channel label exists only in the portrait layout, so it is null when the first load
		// happens in landscape.
		if (showChannelInfoText != null) {
			String deviceInfo = deviceName + " " + getString(R.string.channel) + " " + (playChannel + 1);
			showChannelInfoText.setText(deviceInfo);
		}
		final EyeHomeDevice dev = devManager.getEyeHomeDeviceByDevName(deviceName);
		if(null != dev){
			// Polls every 500 ms until the device logs in, until isStopThread is set by onStop, or
			// until the next load starts its own poller. Only then are playDvrId and playFlag set
			// and the day searched.
			isStopThread = false;
			final int load = ++loginWaitCount;
			new Thread() {
				public void run() {
					while(!isStopThread && load == loginWaitCount){
						if(dev.isLogined()){
							isDeviceLogin = true;
							UserRightParam userRight = getUserRight(dev.getDvrId());
							if(userRight != null){
								long right = 0;
								// Channels 33 to 63 are checked against the first extended
								// playback mask, and every other channel against PlayBackChannel.
								if (playChannel > 32 && playChannel < 64)
							    {
									right = userRight.PlayBackChannelEX[0];
							    }
								else 
								{
									right = userRight.PlayBackChannel;
								}
								// Without the right, the thread posts the 106 toast, clears
								// isDeviceLogin and ends. In that case playDvrId is never set and
								// no search starts.
								if (!AppUtil.checkChannelRight(right, playChannel)
										&& null != mHandler) 
								{
									mHandler.sendEmptyMessage(106);
									isDeviceLogin = false;
									return;
								}
							}
							// These fields are written on the worker thread and read on the main
							// thread when the 208 result arrives. The fresh playFlag is what lets
							// that result pass the handler's check.
							playDvrId = dev.getDvrId();
							ddnsid = dev.getDdnsid();
							playFlag = System.currentTimeMillis();
							if(isDeviceLogin)scDevice.searchDay(playDvrId, playChannel, playYear,playMonth,playDay, recordPlayType, playFlag,streamType);
							isStopThread = true;
							break;
						}else{
							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
							}
						}
						
						
					}
				};
			}.start();
		}
		// Shows the surface and spinner while waiting for the login and search.
		loadProgressGLView();
	}
	/**
	 * Builds a new TimeBarUtil for the playback day, starting at local midnight, and shares it
	 * with the calendar bar, the overlay and the scroll view. The bar itself is built in the first
	 * global layout after isSetTimeBarWidth is cleared, because only then is the frame width
	 * known.
	 */
	private void initTimbar() {
		mCurrCalendar.setTimeZone(TimeZone.getTimeZone("UTC"));
		mTimeBarUtil = new TimeBarUtil(1, 2);
		
		/* First Init Start && End Time */
		mStartDate = Calendar.getInstance();
		// The 1-based playMonth goes back to Calendar's 0-based month: playMonth 3 becomes 2,
		// which is March.
		mStartDate.set(playYear, playMonth - 1, playDay, 0, 0, 0);
		mTimeBarUtil.setStartDate(mStartDate);
		mCalendarProgressBar.setmTimeBarUtil(mTimeBarUtil);
		mShowTimeProgressBar.setMTimeBarUtil(mTimeBarUtil);
		mTimeBarHorizontalScrollView.init(mShowTimeProgressBar, mHandler, mTimeBarUtil);
		progressbarInnerFrameLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if(!isSetTimeBarWidth){
					mNormalScreenWidth = progressbarInnerFrameLayout.getMeasuredWidth();
					isSetTimeBarWidth = true;
					if(!isMediaStoped){
						// A stopped session gets a bar without recorded times. Otherwise the day's
						// segments are loaded.
						buildTimeBar(mNormalScreenWidth,true);
					}else{
						buildTimeBar(mNormalScreenWidth,false);
					}
				}
			}
		});
	}
	/**
	 * 初始化deviceSDK.
	 * devManager : 设备管理.
	 * mDataUpdater : 设备数据更新接口.
	 * scDevice : SCDevice.getInstance()
	 * mLayoutEffectManager : 布局管理接口
	 * */
	private void initDevice() {
		if (scDevice == null) {
			scDevice = SCDevice.getInstance();
			scDevice.init();
		}
		if(devManager == null){
			devManager = DevicesManager.getInstance(this);
			devManager.setPlayHandler(mHandler);
		}
		if (mDataUpdater == null) {
			mDataUpdater = DataUpdater.getInstance();
			scDevice.setDataUpdater(mDataUpdater);
		}
		// Unlike the members above, this is created anew on every call. onResume registers it with
		// mDataUpdater, and onStop unregisters it.
		mPlaybackVideoViewerManager = new PlaybackVideoViewerManager(mHandler);
		if (timerTaskManager == null) {
			timerTaskManager = TimerTaskManager.getInstance();
		}
		if(mLayoutEffectManager == null){
			mLayoutEffectManager = new LayoutEffectManager();
			mLayoutEffectManager.init(mHandler,this);
		}
	}
	private PlaybackVideoViewerManager mPlaybackVideoViewerManager;
	/**
	 * Returns null when scDevice is absent or getUserRight returns a negative code. The login
	 * thread treats null as "no restriction" and goes on to search.
	 */
	private UserRightParam getUserRight(int mDvrId) {
		if (scDevice != null) {
			UserRightParam param = new UserRightParam();
			int ret = scDevice.getUserRight(mDvrId, param);
			if(ret < 0){
				return null;
			}
			return param;
		}
		return null;
	}
	
	/**
	 * Sizes the calendar bar from the measured width and scrolls to the current selection. With
	 * recorded times, it loads the day's segments on a worker thread and posts 202 so that the
	 * redraw happens on the main thread. Without them, it only redraws.
	 */
	private void buildTimeBar(int mNormalScreenWidth,boolean hasVideoTime) {
		ViewGroup.LayoutParams params = mCalendarProgressBar.getLayoutParams();
		mTimeBarUtil.setTimeBarWidth(mNormalScreenWidth);
		params.width = (int) mTimeBarUtil.getmTimeBarWidth();
		mCalendarProgressBar.setLayoutParams(params);
		
		moveTo();
		mCalendarProgressBar.setHasVideoTime(hasVideoTime);
		if (hasVideoTime) {
			new Thread() {
				public void run() {
					mCalendarProgressBar.init(playDvrId, playChannel,getmVideoOneDayInfoList());
            		if(null != mHandler){
            			mHandler.sendEmptyMessage(202);
            		}
				};
			}.start();
		}else{
			mCalendarProgressBar.invalidate();
		}
	}
	
	/**
	 * Detaches the renderer with -1 ids and pauses the GL surface. Receivers are unregistered here
	 * and registered again in onResume.
	 */
	@Override
	protected void onPause() {
		unregisterReceiver();
		mGLView.setRenderDevice(-1, -1);
		mGLView.onPause();
		super.onPause();
	}
	
	/**
	 * Ends the login poller and marks the activity as backgrounded, so that the next onResume
	 * resumes the current session instead of reloading it. A playing stream is paused, and
	 * anything else is stopped.
	 */
	@Override
	protected void onStop() {
		isOnLine = false;
		isStopThread = true;
		isOnPauseBackground = true;
		if(isMediaPlaying){
			mediaPause();
		}else{
			mediaStop();
		}
		mDataUpdater.unRegisterObserver(mPlaybackVideoViewerManager);
		super.onStop();
	}
	
	@Override
	protected void onResume() {
		application.addActivity(this);
		super.onResume();
		isOnLine = true;
		initBroadcastReceiver();
		// Only a fresh start, not a return from background, reads the intent and builds the time
		// bar.
		if(!isOnPauseBackground){
			initReusltData(getIntent());
			initTimbar();
		}
		mGLView.onResume();
		isPauseGLView  = false;
		mGLView.setClearFlag(true);
		mGLView.setRenderDevice(playDvrId, playChannel);
		mDataUpdater.registerObserver(mPlaybackVideoViewerManager);
		// Returning from background resumes only while the screen is on. Otherwise the
		// ACTION_SCREEN_ON broadcast does it later.
		if(AppUtil.isScreenOn(this) && isOnPauseBackground){
			isOnPauseBackground = false;
			mediaResume();
			resetPlaySpeed();
		}
	}
	
	/**
	 * The alarm actions and both screen actions go to LocalBroadcastManager. isRegister keeps
	 * repeated onResume calls from registering the receiver twice, and unregisterReceiver clears
	 * it again.
	 */
	@Override
	protected void initBroadcastReceiver() {
		if (null == mBroadcastReceiver)
			mBroadcastReceiver = new LocalBroadcastReceiver();

		if (mIntentFilter == null)
			mIntentFilter = new IntentFilter();

		if (mLocalBroadcastManager == null)
			mLocalBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());

		mIntentFilter.addAction("com.dallatia.intent.action.PLAY_ALARM_VIDEO");
		mIntentFilter.addAction(NotificationService.ACTION_SHOW_ALARM_DIALOG);
		mIntentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		mIntentFilter.addAction(Intent.ACTION_SCREEN_ON);
		if (!isRegister) {
			mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, mIntentFilter);
			// The system sends the screen broadcasts to the context only.
			registerReceiver(mBroadcastReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
			isRegister = true;
		}
	}
	
	/**
	 * On the alarm-video action it reloads the session from the broadcast intent, repeating the
	 * steps of a fresh onResume. Screen-on resumes a backgrounded session, screen-off does
	 * nothing, and the alarm dialog action shows the notification dialog.
	 */
	class LocalBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals("com.dallatia.intent.action.PLAY_ALARM_VIDEO")){
				initReusltData(intent);
				initTimbar();
				mGLView.onResume();
				isPauseGLView  = false;
				mGLView.setClearFlag(true);
				mGLView.setRenderDevice(playDvrId, playChannel);
			}else if (Intent.ACTION_SCREEN_ON.equals(action)) {
				if(isOnPauseBackground){
					isOnPauseBackground = false;
					mediaResume();
					resetPlaySpeed();
				}
			}else if(Intent.ACTION_SCREEN_OFF.equals(action)){
				
			}else if(action.equals(NotificationService.ACTION_SHOW_ALARM_DIALOG)){
				showNotificationDialog(intent);
			}
		}
	}
	@Override
	public void onBackPressed() {
		// When the screen was opened from a push and MainActivity.isCreate is false, MainActivity
		// is started before this one finishes.
		if(isPush && !MainActivity.isCreate){
			Intent intent = new Intent();
			intent.setClass(this, MainActivity.class);
			startActivity(intent);
		}
		mediaStop();
		finish();
	}
	private void initHeadListener() {
		mHead = (HeadLayout) findViewById(R.id.remoteplay_head);
		mHead.setTitle(R.string.undo,R.string.menu_playback_title,0, 0);
		mHead.undo_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
	}
	/* 滑动相关 */
	private float rawX;
	
	/**
	 * Volatile, because the login-wait thread reads it in its loop while onStop, onResume and
	 * initReusltData write it on the main thread.
	 */
	private volatile boolean isStopThread = true;
	/** Counts the login-wait threads started, so one started by an earlier load stops. */
	private volatile int loginWaitCount;
	
	
	/**
	 * Runs for message 26. A stale session is ignored. Otherwise drag mode ends, the spinner is
	 * removed and playback counts as started. If the selection is already at or past the bar's
	 * stop time, the bar scrolls to 0, doStopPlaybackVideo runs, and the selection moves back to
	 * the start time.
	 */
	private void progressPlaySuccessful(PlayVideoData pvd) {
		if (pvd.getDvrId() != playDvrId
				|| pvd.getChannel() != playChannel 
				|| pvd.getFlag() != playFlag) 
		{
			return;
		}
		isDraging = false;
		removeProgress();
		isMediaPlaying = true;
		if (mTimeBarUtil.getSelectTime().getTimeInMillis() >= mTimeBarUtil.getStopCalendar().getTimeInMillis()) 
		{
			mTimeBarHorizontalScrollView.scrollTo(0, 0);
			doStopPlaybackVideo();
			mTimeBarUtil.getSelectTime().setTimeInMillis(mTimeBarUtil.getStartTime().getTimeInMillis());
		}
	}
	
	/**
	 * Runs for message 27 and marks playback as not running. The spinner comes back unless isMutex
	 * was set by progressManyOpteration.
	 */
	private void progressPlayFail(PlayVideoData pvdf) {
		if (pvdf.getDvrId() != playDvrId
				|| pvdf.getChannel() != playChannel 
				|| pvdf.getFlag() != playFlag) 
		{
			return;
		}
		isMediaPlaying = false;
		if(!isMutex)loadProgressGLView();

	}
	/* 手指移动的时候，显示时间的paint移动 */
	private void moveTo() {
		long duration = mTimeBarUtil.getSelectTime().getTimeInMillis() - mTimeBarUtil.getFirstTime().getTimeInMillis();
		mTimeBarHorizontalScrollView.setRefresh(true);
		int currX = (int) (duration / 1000 * mTimeBarUtil.getOneSecWidth());
		mTimeBarHorizontalScrollView.scrollTo(currX, 0);
		mShowTimeProgressBar.invalidate();
	}
	
	/**
	 * Moves the bar to the device play time unless the user is dragging or nothing is playing. The
	 * time is read in UTC fields and copied into a local calendar, so that it matches the bar's
	 * local day.
	 */
	private void refreshSelectVideoTimeBar(long currentTime) 
	{
		if(isDraging || !isMediaPlaying)return;
        mCurrDate.setTime(currentTime / 1000);
		mCurrCalendar.setTime(mCurrDate);
		Calendar calendar = Calendar.getInstance();
		// Copying field by field keeps the wall-clock reading. For example, UTC fields 08:15:00
		// become 08:15:00 in local time.
		calendar.set(mCurrCalendar.get(Calendar.YEAR),mCurrCalendar.get(Calendar.MONTH),mCurrCalendar.get(Calendar.DAY_OF_MONTH),mCurrCalendar.get(Calendar.HOUR_OF_DAY),mCurrCalendar.get(Calendar.MINUTE),mCurrCalendar.get(Calendar.SECOND));
		currentTime = calendar.getTimeInMillis();
		long diffTime = Math.abs(mTimeBarUtil.getSelectTime().getTimeInMillis() - currentTime);
		// Jumps larger than totalSeconds, or of one second or less, are skipped. With the
		// selection at 10:00:00, a report of 10:00:01 (1000 ms) is ignored, while 10:00:05 (5000
		// ms) moves the bar.
		if (diffTime > totalSeconds || diffTime <= 1000) 
		{
			return;
		}
		if (mTimeBarUtil.getSelectTime().getTimeInMillis() < mTimeBarUtil.getStopCalendar().getTimeInMillis()) {
			mTimeBarUtil.getSelectTime().setTimeInMillis(currentTime);
			long duration = mTimeBarUtil.getSelectTime().getTimeInMillis() - mTimeBarUtil.getFirstTime().getTimeInMillis();
			mTimeBarHorizontalScrollView.setRefresh(true);
			int currX = (int) (duration / 1000 * mTimeBarUtil.getOneSecWidth());
			mTimeBarHorizontalScrollView.scrollTo(currX, 0);
			mShowTimeProgressBar.invalidate();
		}
	}
	
	/**
	 * Called when a drag ends. It seeks from the selected time to 23:59:59 on a worker thread. The
	 * counter is reset, and playCount is raised to 90, so startTimeBarRefresh waits for more
	 * lagging reports before forcing the bar to the device time.
	 */
	private void playVideoByDragTime() 
	{
		isDraging = false;
        if(!isMediaPlaying)return;
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(mTimeBarUtil.getSelectTime().getTimeInMillis());
		final int hour = calendar.get(Calendar.HOUR_OF_DAY);
		final int min = calendar.get(Calendar.MINUTE);
		final int sec = calendar.get(Calendar.SECOND);
		largeTimeCount = 0;
		playCount = 90;
		new Thread() {
			public void run() {
				if(isDeviceLogin)scDevice.playSeek(playDvrId, playChannel, playYear,playMonth,playDay, hour, min,sec, 23, 59, 59,false);
			};
		}.start();
	}
	/**
	 * Shared teardown. It clears the surface, detaches the spinner and surface, marks the session
	 * stopped, scrolls the bar to 0 and removes the relay task for the device's ddnsid.
	 */
	private void resetMediaStatus(){
		mGLView.setClearFlag(true);
		unLoadProgressGLView();
		playbackPause_img.setBackgroundResource(R.drawable.play_play);
		isMediaStoped = true;
		isMediaPaused = false;
		isMediaPlaying = false;
		mTimeBarHorizontalScrollView.scrollTo(0, 0);
		stopRalayTimerTask(ddnsid);
	}
	/**
	 * Plays the searched range when a search succeeded. The new playFlag makes callbacks from
	 * earlier starts stale, and the mute state is re-sent after playStart. Without a successful
	 * search, it starts a new one, whose 208 result comes back here through 201.
	 */
	private void mediaStart() {
		
		if (isSearchWithResultDone && scDevice != null) 
		{
			isMutex = false;
			loadProgressGLView();
			mGLView.setClearFlag(false);
			// The forced bar refresh after a normal start comes after 10 lagging reports, compared
			// with 90 after a seek.
			playCount = 10;
			largeTimeCount = 0;
			if(isDeviceLogin)
			{
				mGLView.setRenderDevice(playDvrId, playChannel);
				playFlag = System.currentTimeMillis();
				scDevice.playStart(playDvrId, playChannel, playYear, playMonth, playDay, playStartHour,
						playStartMin, playStartSec, playEndHour, playEndMin, playEndSec, false,playFlag,streamType);
			}
			if (AudioOpen) {
				if(isDeviceLogin)scDevice.playMute(playDvrId, playChannel, 0);
			} else {
				if(isDeviceLogin)scDevice.playMute(playDvrId, playChannel, 1);
			}
		}else {
			if(isDeviceLogin){
				playFlag = System.currentTimeMillis();
				scDevice.searchDay(playDvrId, playChannel, playYear,playMonth,playDay, recordPlayType, playFlag, streamType);
				loadProgressGLView();
			}
		}
	}
	
	/**
	 * The only follow-up after a successful start is the relay timeout check.
	 */
	private void mediaStartSuccess()
	{
		startRelayTimerTask();
	}
	
	/**
	 * When audio is open, the stream is muted before it is paused. mediaResume unmutes it in the
	 * reverse order.
	 */
	private void mediaPause() {
		if (isMediaPlaying && scDevice != null) {
			isMediaPaused = true;
			if(isDeviceLogin){
				if(AudioOpen)scDevice.playMute(playDvrId, playChannel, 1);
				scDevice.playPause(playDvrId, playChannel);
			}
		}
	}
	/**
	 * The single-frame step sets isMediaPaused, so the next pause-button press resumes instead of
	 * pausing again.
	 */
	private void mediaPlaySingleFrame(){
		if (isMediaPlaying && scDevice != null) {
			isMediaPaused = true;
			if(isDeviceLogin){
				if(AudioOpen)scDevice.playMute(playDvrId, playChannel, 1);
				scDevice.playSingleFrame(playDvrId, playChannel);
			}
		}
	}
	private void mediaResume() {
		if (isMediaPlaying && scDevice != null) {
			isMediaPaused = false;
			if(isDeviceLogin){
				if(AudioOpen)scDevice.playMute(playDvrId, playChannel, 0);
				scDevice.playResume(playDvrId, playChannel);
			}
			playbackPause_img.setBackgroundResource(R.drawable.play_pause);
		}
	}
	/**
	 * Recording is stopped before playStop, and speed is reset to x1 so that the next start begins
	 * at normal speed. The time-bar selection then goes back to the day's midnight.
	 */
	protected void mediaStop() {
		if (scDevice != null) {
			if (isMediaRecording) {
				mediaStopRecord();
			}
			resetPlaySpeed();
			if(isDeviceLogin)scDevice.playStop(playDvrId, playChannel, false);
			resetMediaStatus();
			if(mTimeBarUtil != null){
				mTimeBarUtil.setSelectTime(mStartDate);
			}
		}
	}
	/**
	 * Records whether progressLayout was added as a child of the current video container.
	 * removeProgress and unLoadProgressGLView depend on it.
	 */
	private boolean isAddProgressLayout = false;
	/**
	 * Re-attaches the surface in a paused state if it was detached. startRender resumes it when
	 * the first frame arrives. The spinner is then added on top of the surface.
	 */
	private void loadProgressGLView(){
		if (getglViewLayout() != null && mGLView.getParent() == null) {
			if(!isPauseGLView){
				isPauseGLView = true;
				mGLView.onPause();
			}
			getglViewLayout().addView(mGLView);
		}
		
		if (getglViewLayout() != null && progressLayout.getParent() == null 
				&& !isAddProgressLayout) 
		{
			
			
			getglViewLayout().addView(progressLayout);
			isAddProgressLayout = true;
		}
	}
	
	/**
	 * Set once progressManyOpteration has stopped the session, and cleared again by mediaStart.
	 * While set, a play failure does not bring the spinner back.
	 */
	private boolean isMutex = false;
    /**
     * For the current session only, it stops playback, rebuilds the bar without recorded times and
     * shows a toast. isMutex makes any later matching call a no-op until mediaStart clears it.
     */
    private void progressManyOpteration(PlayVideoData activityFlag) {
		if(isMutex
				|| activityFlag.getDvrId() != playDvrId
				|| activityFlag.getChannel() != playChannel 
				|| activityFlag.getFlag() != playFlag)
		{
			return;
		}
		isMutex = true;
        resetPlaySpeed();
        if(isDeviceLogin && scDevice != null)scDevice.playStop(playDvrId, playChannel, false);
        resetMediaStatus();
        buildTimeBar(mNormalScreenWidth,false);
        
        Toast.makeText(this, R.string.more_user_operation_playback,
                Toast.LENGTH_SHORT).show();
    }
	/**
	 * Assumes the spinner sits at child index 1, after the surface at index 0. The view at that
	 * index is removed only when isAddProgressLayout says a spinner was added.
	 */
	private void removeProgress() {
		if (getglViewLayout() != null) {
			View view = getglViewLayout().getChildAt(1);
			if ( view != null && isAddProgressLayout) {
				getglViewLayout().removeView(view);
				isAddProgressLayout = false;
			}
		}
	}
	/**
	 * Like removeProgress, but it also detaches the surface, so the container ends up with
	 * neither.
	 */
	private void unLoadProgressGLView(){
		if (getglViewLayout() != null) {
			View view = getglViewLayout().getChildAt(1);
			if ( view != null &&  isAddProgressLayout) {
				getglViewLayout().removeView(view);
				isAddProgressLayout = false;
			}
			if(mGLView.getParent() != null){
				getglViewLayout().removeView(mGLView);
			}
		}
	}
	
	/**
	 * Handles message 109 for the active, playing session. Unless the user is dragging, it asks
	 * for a time-bar refresh through 209. It resumes a surface paused by loadProgressGLView, makes
	 * sure the surface is attached, drops the spinner on the first frame and draws.
	 */
	public void startRender(PlayVideoData activityFlag) {
		if(isOnLine && (playDvrId != -1)&&(playChannel != -1)
				&& activityFlag.getChannel() == playChannel
				&& activityFlag.getDvrId() == playDvrId
				&& activityFlag.getFlag() == playFlag
				&& isMediaPlaying
				)
		{
			
			if(!isDraging){
				mHandler.sendEmptyMessage(209);
			}
			if(mGLView != null){
				if(isPauseGLView){
					isPauseGLView = false;
					mGLView.onResume();
				}
				if (getglViewLayout() != null) {
					if (mGLView.getParent() == null) {
						getglViewLayout().addView(mGLView);
					}
					if(progressLayout.getParent() != null){
						getglViewLayout().removeView(progressLayout);
						isAddProgressLayout = false;
					}
				}
				mGLView.DrawFrame();
			}
			
		}
	}

	public Handler getHandler() {
		return mHandler;
	}

	/**
	 * The record icon and flag reset even when no device call is made.
	 */
	private void mediaStopRecord() {
		playbackRecord_img.setBackgroundResource(R.drawable.liverecord);
		isMediaRecording = false;
		if(isDeviceLogin)scDevice.playRecordStop(playDvrId, playChannel);
	}

	/**
	 * Starts a relay timeout only when the device uses a ddns id, its connection status equals the
	 * relay value, and no task exists for that id. The task is registered with timerTaskManager,
	 * so stopRalayTimerTask can remove it by id.
	 */
	private void startRelayTimerTask() {
		final EyeHomeDevice dl = devManager.getEyeHomeDeviceByDevName(deviceName);
		if (null != dl 
				&& dl.isUseDDNSid() 
				&& dl.getP2pConnectStatus() == PlayInfo.NetTypeP2PRelay.getValue()
				&& (!timerTaskManager.isTimerTaskExist(dl
				.getDdnsid())))
		{
			RalayStopTimerTask mRelayTimerTask = new RalayStopTimerTask(dl
					.getDdnsid()) {
				@Override
				public void run() {
					String ddnsid = getDdnsid();
					if (null != mHandler) {
						Message msg = mHandler.obtainMessage();
						msg.what = 204;
						Bundle data = new Bundle();
						data.putString("ddnsid", ddnsid);
						msg.setData(data);
						mHandler.sendMessage(msg);
					}
				}
			};
			// 600000 ms is 10 minutes. After that, the task posts message 204 with the ddnsid, and
			// the handler stops playback.
			relayStopTimer.schedule(mRelayTimerTask, 600000L);
			timerTaskManager.insertTimerTask(mRelayTimerTask);
			Toast.makeText(RemoteVideoPlayActivity.this, R.string.relay_mode_connection, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * A null or empty id is ignored.
	 */
	private void stopRalayTimerTask(String ddnsid) {
		if (ddnsid != null && !"".equals(ddnsid)) {
			timerTaskManager.removeTimerTask(ddnsid);
		}
	}

	/**
	 * Steps the speed index one place up or down and returns its label. At x1 (index 4), "fast"
	 * moves to index 5 and returns "x2". Audio is unmuted only when the result is x1 with audio
	 * open. At either end, the index stays put and the end label is returned; if paused, the end
	 * speed is sent again and the paused flag cleared.
	 */
	private String videoPlayFF(boolean play_ff) {
    	int nextIndex = -1;
        if (play_ff) {
            nextIndex = playSpeedIndex + 1;
        } else {
            nextIndex = playSpeedIndex - 1;
        }
        if((-1 < nextIndex) && (nextIndex < playSpeeds.length)){
        	playSpeedIndex = nextIndex;
            if(isDeviceLogin){
            	scDevice.playFF(playDvrId, playChannel, playSpeeds[nextIndex]);
            	if (AudioOpen && playSpeedIndex == 4) {
					scDevice.playMute(playDvrId, playChannel, 0);
				}else{
					scDevice.playMute(playDvrId, playChannel, 1);
				}
            	
            }
            
            return getSpeedInfo(nextIndex);
        }
        String speedInfo = "";
        // At index 8, "fast" gives 9, which is not below playSpeeds.length of 9, so the label
        // stays "x16".
        if(nextIndex >= playSpeeds.length){
        	speedInfo = getSpeedInfo(playSpeeds.length - 1);
        	if(isMediaPaused){
        		scDevice.playFF(playDvrId, playChannel, playSpeeds[playSpeeds.length - 1]);
        		isMediaPaused = false;
        	}
        }else if(nextIndex < 0){
        	speedInfo = getSpeedInfo(0);
        	if(isMediaPaused){
        		scDevice.playFF(playDvrId, playChannel, playSpeeds[0]);
        		isMediaPaused = false;
        	}
        }
        return speedInfo;
    }
    
    /**
     * Returns to index 4 (x1) and sends that speed. It unmutes when audio is open, and updates the
     * label even when no device call is made.
     */
    private void resetPlaySpeed(){
    	playSpeedIndex = 4;
    	if(isDeviceLogin)scDevice.playFF(playDvrId, playChannel, playSpeeds[playSpeedIndex]);
    	if (AudioOpen && isDeviceLogin) {
			scDevice.playMute(playDvrId, playChannel, 0);
		}
    	playbackSpeedText.setText(getSpeedInfo(playSpeedIndex));
    }
	
	@Override
	protected void onDestroy() {
		application.removeActivity(this);
		isClose = true;
		mediaStop();
		relayStopTimer.cancel();
		isMediaPlaying = false;
		isMediaRecording = false;
		isOnPauseBackground = false;
        playDvrId = -1;
        playChannel = -1;
        playSpeedIndex = 4;
        // Clearing the handler makes the worker threads' null checks skip posting after
        // destruction.
        mHandler = null;
        mGLView = null;
        clearmVideoOneDayInfoList();
		super.onDestroy();
	}
	
	/**
	 * Returns the cached segments for the day, or null when none exist and isCreate is false.
	 * Otherwise it folds the search detail in order: a record joins the current segment when it
	 * has the same type and starts no later than one second after the segment's end. A finished
	 * segment is flushed when a record breaks it, and the last one when the loop ends.
	 */
	public VideoOneDayInfo getVideoOneDayInfosList(boolean isCreate,int dvrId,int channel,int year,int month,int day,int playType){
		
		VideoOneDayInfo videoOneDayInfo = getExistVideoOneDayInfosList(dvrId,channel,year,month,day);
		if(videoOneDayInfo != null){
			return videoOneDayInfo;
		}else{
			if(!isCreate){
				return null;
			}
			List<SearchChannelObject> result = searchRetDetail;
			VideoOneDayInfo videoOneDayInfos = new VideoOneDayInfo(dvrId,channel,year,month,day);
			SearchChannelObject mChannelObject = new SearchChannelObject();
			if(result != null){
				int cnt = result.size();
				for (int i = 0; i < cnt; i++) {
					SearchChannelObject scObj = result.get(i);
					if (i != 0) {
						int lastEndDec = TimeBarUtil.getSecondes(mChannelObject.endHour,mChannelObject.endMin,mChannelObject.endSec);
						int currentStartSec = TimeBarUtil.getSecondes(scObj.startHour,scObj.startMin,scObj.startSec);
						// With a last end value of 29400, a next start of 29401 or lower merges
						// into the segment, while 29402 starts a new one. A change of type always
						// starts a new segment.
						if ((lastEndDec < currentStartSec && lastEndDec + 1!= currentStartSec) ||
								mChannelObject.type != scObj.type) {
							int startDecTime = TimeBarUtil.getSecondes(mChannelObject.startHour, mChannelObject.startMin, mChannelObject.startSec);
							int endDecTime = TimeBarUtil.getSecondes(mChannelObject.endHour, mChannelObject.endMin, mChannelObject.endSec);
							VideoHourOfDayInfo info = new VideoHourOfDayInfo(mChannelObject.type,
									mChannelObject.startHour, mChannelObject.startMin,mChannelObject.startSec,
									mChannelObject.endHour, mChannelObject.endMin,mChannelObject.endSec,
									startDecTime,endDecTime);
							videoOneDayInfos.getVideoHourOfDayInfoList().add(info);
							mChannelObject.type = scObj.type;
							mChannelObject.startHour = scObj.startHour;
							mChannelObject.startMin = scObj.startMin;
							mChannelObject.startSec= scObj.startSec;
							mChannelObject.endHour = scObj.endHour;
							mChannelObject.endMin = scObj.endMin;
							mChannelObject.endSec= scObj.endSec;
						} else {
							mChannelObject.endHour = scObj.endHour;
							mChannelObject.endMin = scObj.endMin;
							mChannelObject.endSec= scObj.endSec;
						}
					} else {
						mChannelObject.type = scObj.type;
						mChannelObject.startHour = scObj.startHour;
						mChannelObject.startMin = scObj.startMin;
						mChannelObject.startSec= scObj.startSec;
						mChannelObject.endHour = scObj.endHour;
						mChannelObject.endMin = scObj.endMin;
						mChannelObject.endSec= scObj.endSec;
					}
					if (i == cnt - 1) {
						int startDecTime = TimeBarUtil.getSecondes(mChannelObject.startHour, mChannelObject.startMin, mChannelObject.startSec);
						int endDecTime = TimeBarUtil.getSecondes(mChannelObject.endHour, mChannelObject.endMin, mChannelObject.endSec);
						VideoHourOfDayInfo info = new VideoHourOfDayInfo(mChannelObject.type,
								mChannelObject.startHour, mChannelObject.startMin,mChannelObject.startSec,
								mChannelObject.endHour, mChannelObject.endMin,mChannelObject.endSec,
								startDecTime,endDecTime);
						videoOneDayInfos.getVideoHourOfDayInfoList().add(info);
					}
				}
				// Only a built result is cached. With no search detail, an empty day info is
				// returned uncached.
				mVideoOneDayInfoList.add(videoOneDayInfos);
			}
			return videoOneDayInfos;
		}
	}
	/**
	 * Only entries holding at least one segment can match, so an empty day info never counts as
	 * cached and is built again next time.
	 */
	public VideoOneDayInfo getExistVideoOneDayInfosList(int dvrId,int channel,int year,int month,int day){
		VideoOneDayInfo videoOneDayInfo = null;
		int videoOneDayInfoListSize = mVideoOneDayInfoList.size();
		for (int i = 0; i < videoOneDayInfoListSize; i++) {
			videoOneDayInfo = mVideoOneDayInfoList.get(i);
			if (videoOneDayInfo != null) {
				int infoListSize = videoOneDayInfo.getVideoHourOfDayInfoList().size();
				if (infoListSize > 0) {
					if (videoOneDayInfo.getDvrId() == dvrId
						&& videoOneDayInfo.getChannel() == channel
						&& videoOneDayInfo.getYear() == year
						&& videoOneDayInfo.getMonth() == month 
						&& videoOneDayInfo.getDay() == day) {	
							return videoOneDayInfo;
					}
				}
			}
		}
		return null;
	}
	
	public List<VideoOneDayInfo> getmVideoOneDayInfoList() {
		return mVideoOneDayInfoList;
	}
	private List<VideoOneDayInfo> mVideoOneDayInfoList = new ArrayList<VideoOneDayInfo>();
	
	public void clearmVideoOneDayInfoList() {
		mVideoOneDayInfoList.clear();
	}
	/**
	 * Reads the day's detail after a matching 208. It starts at the alarm time for a push or at
	 * the first record otherwise, and ends at the last record's end. It then marks the search
	 * done, builds the segment cache and posts 201 to start playback. A null result clears the
	 * flag, removes the spinner and shows the "no record" toast.
	 */
	private void progressSearchDayResult() {
		if(isDeviceLogin){
			searchRetDetail = this.scDevice.searchDayDetail(playDvrId, playChannel);
		}
		if(searchRetDetail != null){
			int size = this.searchRetDetail.size();
			if(isPush){
				playStartHour = alarmPlayStartHour;
	            playStartMin = alarmPlayStartMin;
	            playStartSec = alarmPlayStartSec;
			}else{
				playStartHour = this.searchRetDetail.get(0).startHour;
	            playStartMin = this.searchRetDetail.get(0).startMin;
	            playStartSec = this.searchRetDetail.get(0).startSec;
			}
            
            playEndHour = this.searchRetDetail.get(size - 1).endHour;
            playEndMin = this.searchRetDetail.get(size - 1).endMin;
            playEndSec = this.searchRetDetail.get(size - 1).endSec;
            isSearchWithResultDone = true;
            getVideoOneDayInfosList(true,playDvrId, playChannel,playYear,playMonth,playDay,3);
            if(mHandler != null){
           	 	mHandler.sendEmptyMessage(201);
            }
		} else {
			isSearchWithResultDone = false;
			removeProgress();
			Toast.makeText(this,R.string.playback_no_record,Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Inflates the same layout again and moves the shared views into the containers for the new
	 * orientation. The playback fields survive because the activity object is kept. Only portrait
	 * has the channel label, so its text is set again here.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if(isOrientationPort()){
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setContentView(R.layout.remotevideoplay);
			initPortView();
			String deviceInfo = deviceName + " " + getString(R.string.channel) + " " + (playChannel + 1);
			showChannelInfoText.setText(deviceInfo);
		}
		if(isOrientationLand()){
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN, 
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setContentView(R.layout.remotevideoplay);
			initLandView();
		}
		super.onConfigurationChanged(newConfig);
	}
	
	private boolean isOrientationPort() {
		return (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
	}
	
	private boolean isOrientationLand() {
		return (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
	}
	
	/**
	 * Counts refresh checks where the device time ran 3 s or more ahead of the selection. It is
	 * compared with playCount.
	 */
	private int largeTimeCount;
	/**
	 * Speeds passed to playFF by index. getSpeedInfo labels them from "x1/16" at index 0 through
	 * "x1" at index 4 to "x16" at index 8.
	 */
	private int[] playSpeeds = new int[] {-16, -8, -4, -2, 1, 2, 4, 8, 16};
	/**
	 * In milliseconds: 86399000 ms is one second short of 24 hours. refreshSelectVideoTimeBar
	 * ignores jumps larger than this.
	 */
	private final int totalSeconds = 86399*1000;
	/**
	 * Called for every 209 message. For example, with the selection at 10:00:00, a device time of
	 * 10:00:02 (diff 2000) posts 205 right away. 10:00:10 (diff 10000) only counts, until
	 * playCount such reports force an update. A time at or behind the selection, or within 500 ms
	 * of it, never posts.
	 */
	public void startTimeBarRefresh() 
	{
		if(isClose)return;
		if(scDevice != null )
		{
			long timestamp = 0;
			if(isDeviceLogin) timestamp = scDevice.getPlayTime(playDvrId, playChannel);
			// A negative play time from the device means there is nothing to show, so the bar is
			// left as it is.
			if(timestamp < 0){
				return;
			}
			long currTime = TimeBarUtil.getTimeInMillis(timestamp);
			long selectTime = mTimeBarUtil.getSelectTime().getTimeInMillis();
			long diff= currTime - selectTime;
			boolean needRefresh = (diff) < 3000;
			if (!needRefresh) {
				largeTimeCount ++;
			} 
			if (largeTimeCount == playCount) {
				largeTimeCount = 0;
				needRefresh = true;
			}
			if (null != mHandler && currTime > selectTime && diff > 500
					&& needRefresh) 
			{
				Message update = mHandler.obtainMessage();
				update.what = 205;
				Bundle data = new Bundle();
				data.putLong("timestamp", timestamp);
				update.setData(data);
				mHandler.sendMessage(update);
			}
		}
	}
	
	/**
	 * Removes the receiver from both the local manager and the context, matching the two
	 * registrations in initBroadcastReceiver.
	 */
	@Override
	protected void unregisterReceiver() {
		if (isRegister && null != mBroadcastReceiver) {
			mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);
			unregisterReceiver(mBroadcastReceiver);
			isRegister = false;
		}
	}
	/**
	 * Maps a playSpeeds index to its label. Any index outside 0 to 8 gives an empty string.
	 */
	private String getSpeedInfo(int index){
		String speedInfo = "";
		if(index == 0){
			speedInfo = "x1/16";
    	}else if(index == 1){
    		speedInfo = "x1/8";
    	}else if(index == 2){
    		speedInfo = "x1/4";
    	}else if(index == 3){
    		speedInfo = "x1/2";
    	}else if(index == 4){
    		speedInfo = "x1";
    	}else if(index == 5){
    		speedInfo = "x2";
    	}else if(index == 6){
    		speedInfo = "x4";
    	}else if(index == 7){
    		speedInfo = "x8";
    	}else if(index == 8){
    		speedInfo = "x16";
    	}
		return speedInfo;
	}
	private ImageButton mScaleBtn ;
	private ImageButton mReduceBtn ;
	/**
	 * The zoom buttons re-init TimeBarUtil with the previous or next type and rebuild the bar. The
	 * bar is then scrolled so that the selection, measured from getStartTime, stays at the scroll
	 * position.
	 */
	View.OnClickListener mTimeBarBtnonClickListener = new  View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.scale_button){
				mTimeBarUtil.init(1, mTimeBarUtil.getPreviousType());
				buildTimeBar(mNormalScreenWidth,true);
			}else if(v.getId() == R.id.reduce_button){
				mTimeBarUtil.init(1, mTimeBarUtil.getNextType());
				buildTimeBar(mNormalScreenWidth,true);
			}
			long duration = mTimeBarUtil.getSelectTime().getTimeInMillis() - mTimeBarUtil.getStartTime().getTimeInMillis();
			mTimeBarHorizontalScrollView.setRefresh(true);
			int currX = (int) (duration / 1000 * mTimeBarUtil.getOneSecWidth());
			mTimeBarHorizontalScrollView.scrollTo(currX, 0);
		}
	};
	
	/**
	 * A start time of day with a hasTime flag, which defaults to false at 00:00:00.
	 */
	class PlayHourInfo{
    	boolean hasTime = false;
    	int startHour = 0;
    	int startMin = 0;
    	int startSec = 0;
    }
	
}
