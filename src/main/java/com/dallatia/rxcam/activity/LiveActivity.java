/*
 * Runs the live-view screen: up to 32 video slots, each tracked by one PlayVideoData in
 * mPlayVideoDataList, are laid out 4, 6, 8, 9 or 16 to a page across a ViewPager of
 * MultiViewLayout pages that share one DragGridViewAdapter. Channel choices enter through
 * onActivityResult, whether they come back from ChannelSetActivity or are built here as synthetic
 * intents. onActivityResult resizes the layout, clears the target slots and starts one worker
 * thread per slot, which waits for login and user rights and then calls SCDevice.liveStart. Worker
 * threads, timers and device callbacks report back through ProcessHandler messages handled on the
 * main thread. The selected slot currPosition is the target of the sound, stop, record, snapshot,
 * stream-type and PTZ tools, and slot state is written to the "live" preferences in onStop and
 * replayed from onResume.
 */
package com.dallatia.rxcam.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View.MeasureSpec;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customadapter.DragGridViewAdapter;
import com.dallatia.rxcam.customwidget.DataUpdater;
import com.dallatia.rxcam.customwidget.FixedScroller;
import com.dallatia.rxcam.customwidget.HeadLayout;
import com.dallatia.rxcam.customwidget.ModePopupWindow;
import com.dallatia.rxcam.customwidget.MultiViewLayout;
import com.dallatia.rxcam.customwidget.RepeatingImageButton;
import com.dallatia.rxcam.customwidget.VideoViewPager;
import com.dallatia.rxcam.customwidget.VideoViewerLayout;
import com.dallatia.rxcam.db.ApplicationAttr;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.layouteffect.LayoutEffectManager;
import com.dallatia.rxcam.mediamanager.LiveVideoViewerManager;
import com.dallatia.rxcam.network.PTZController;
import com.dallatia.rxcam.network.PlayInfo;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.network.UserRightParam;
import com.dallatia.rxcam.service.NotificationService;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.util.CrashHandler;
import com.dallatia.rxcam.util.RalayStopTimerTask;
import com.dallatia.rxcam.util.TimerTaskManager;
import com.dallatia.rxcam.viewdata.ChildInfo;
import com.dallatia.rxcam.viewdata.DvrInfo;
import com.dallatia.rxcam.viewdata.LoginRsp;
import com.dallatia.rxcam.viewdata.PlayVideoData;
import com.dallatia.rxcam.viewdata.SnapshotInfo;
import com.dallatia.rxcam.viewpage.IconPageIndicator;
import com.dallatia.rxcam.viewpage.IconPagerAdapter;
import com.dallatia.rxcam.viewpage.PageIndicator;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class LiveActivity extends AppBaseActivity
{

    private static final String TAG = "LiveActivity";

    /**
     * Number of slots created in onCreate and the ceiling for every layout. pages is floor(32 /
     * showViews), so 9 views per page gives 3 pages and 27 reachable slots, while 4 views gives 8
     * pages covering all 32.
     */
    public static final int MAX_MINIVIEW_COUNT = 32;

    /**
     * Main-thread handler that worker threads, timers and popups post to. onDestroy sets it to
     * null, and most posting sites check for null before use.
     */
    private ProcessHandler mLiveHandler;

    /**
     * Single pager instance that initPortView and initLandView move between the portrait and
     * landscape containers, since a view can have only one parent.
     */
    private VideoViewPager liveViewPager;

    private FrameLayout liveViewPager_layout;

    private LinearLayout liveViewPageIndicator_layout_port;

    private LinearLayout liveViewPageIndicator_layout_land;

    private LinearLayout liveViewPager_layout_land;

    private PageIndicator mIndicator;

    private LiveViewPageAdapter mLiveViewPageAdapter;

    /**
     * Pages of the pager, filled by LiveViewPageAdapter's constructor; the index equals the page
     * number, and the page change listener treats page p's slots as starting at p * showViews.
     */
    private List<MultiViewLayout> pageViews;

    private DataUpdater mDataUpdater;

    /**
     * Set by userQuit just before finish.
     */
    public boolean isUserOnQuit;

    /**
     * X of the last landscape ACTION_DOWN, compared on ACTION_UP in dispatchTouchEvent to tell a
     * tap from a swipe.
     */
    private float rawX;

    private TimerTaskManager timerTaskManager;

    /**
     * Registered as a DataUpdater observer from onResume or onActivityResult and unregistered in
     * onStop; it is given mLiveHandler when created.
     */
    private LiveVideoViewerManager mLiveVideoViewerManager;

    private ModePopupWindow mModePopupWindow;

    private DevicesManager devManager;

    private DragGridViewAdapter dragGridViewAdapter;

    public SCDevice scDevice;

    private Dialog ptzspeexDialog;

    private SeekBar ptzspeexBar;

    private LayoutEffectManager mLayoutEffectManager;

    /**
     * Created lazily by initPTZDialog on the first cloud-button click. PTZCloudListener's zoom,
     * focus and iris commands use it directly, which holds because that listener is only built
     * after initPTZDialog in the same click branch.
     */
    private PTZController ptzController;

    private PlayTypePopupWindow mPlayTypePopupWindow;

    private PlaySnapshotPopupWindow mPlaySnapshotPopupWindow;

    private PlayRecordPopupWindow mPlayRecordPopupWindow;

    private LinearLayout mLiveGoBackLayout;

    private LinearLayout mLiveListLayout;

    private LinearLayout mLiveFavoriteLayout;

    private LinearLayout mLiveViewModeLayout;

    private LinearLayout mLiveScreenShottopLayout;

    private LinearLayout mLivePlayTypeLayout;

    private LinearLayout mLiveAllPlayTypeLayout;

    private LinearLayout mLivePlayCloudLayout;

    private LinearLayout mLivePlayCloudLandLayout;

    /**
     * True while the PTZ controls are meant to be shown. The cloud button toggles it, and opening
     * another popup, rotating, stopping a slot in portrait or returning from another screen in
     * portrait resets it to false. Being static, its value outlives this instance.
     */
    public static boolean isShowPTZTool = false;

    /**
     * Repeat listener bound to the PTZ buttons by initCloudButton; built once, on the first cloud
     * click.
     */
    private PTZCloudListener ptzCloudListener;

    private ImageView liveplaySoundBtn;

    private LinearLayout mLivePlaySoundLayout;

    private ImageView liveplayStopBtn;

    private ImageView liveplayStopAllBtn;

    private LinearLayout mLivePlayStopLayout;

    private LinearLayout mLivePlayStopAllLayout;

    private LinearLayout mLivePlayRecordLayout;

    private LinearLayout mCloudLayout;

    private RepeatingImageButton cloudscalefocus_near;

    private RepeatingImageButton cloudfocus_far;

    private RepeatingImageButton cloudfocus_near;

    private RepeatingImageButton cloudscalefocus_far;

    private RepeatingImageButton cloudarrow_up;

    private RepeatingImageButton cloudarrow_left;

    private RepeatingImageButton cloudarrow_right;

    private RepeatingImageButton cloudarrow_down;

    private RepeatingImageButton cloudaperture_on;

    private RepeatingImageButton cloudaperture_off;

    private ImageButton cloudset;

    private ImageButton cloudspeex;

    private Button liveRecordHideBtnButton;

    private Button liveSnapShotHideBtnButton;

    private LinearLayout snapshotLayoutTwo;

    private LinearLayout snapshotLayoutThree;

    private LinearLayout snapshotLayoutFour;

    private LinearLayout recordLayoutTwo;

    private LinearLayout recordLayoutThree;

    private LinearLayout recordLayoutFour;

    // Pairs a record indicator image with the view position it is bound to (-1 when unbound)
    class RecordData
    {
        /**
         * Absolute slot index this button is recording, written when changeRecordState starts a
         * recording and reset to -1 when it stops; stopping finds its button by this value rather
         * than by the current page offset.
         */
        public int position = -1;

        public ImageView imageView;

        public RecordData(ImageView imageView)
        {
            this.imageView = imageView;
        }
    }

    private RelativeLayout toolbar_explorerLayout;

    private ImageView toolArrowLeftBtn;

    private ImageView toolArrowRightBtn;

    private ImageButton snapshot_view1;
    private ImageButton snapshot_view2;
    private ImageButton snapshot_view3;
    private ImageButton snapshot_view4;
    private ImageButton snapshot_view5;
    private ImageButton snapshot_view6;
    private ImageButton snapshot_view7;
    private ImageButton snapshot_view8;
    private ImageButton snapshot_view9;
    private ImageButton snapshot_view10;
    private ImageButton snapshot_view11;
    private ImageButton snapshot_view12;
    private ImageButton snapshot_view13;
    private ImageButton snapshot_view14;
    private ImageButton snapshot_view15;
    private ImageButton snapshot_view16;

    private ImageButton snapshot_all_view;

    private ImageView record_view1;
    private ImageView record_view2;
    private ImageView record_view3;
    private ImageView record_view4;
    private ImageView record_view5;
    private ImageView record_view6;
    private ImageView record_view7;
    private ImageView record_view8;
    private ImageView record_view9;
    private ImageView record_view10;
    private ImageView record_view11;
    private ImageView record_view12;
    private ImageView record_view13;
    private ImageView record_view14;
    private ImageView record_view15;
    private ImageView record_view16;

    private LinearLayout record_view1_layout;
    private LinearLayout record_view2_layout;
    private LinearLayout record_view3_layout;
    private LinearLayout record_view4_layout;
    private LinearLayout record_view5_layout;
    private LinearLayout record_view6_layout;
    private LinearLayout record_view7_layout;
    private LinearLayout record_view8_layout;
    private LinearLayout record_view9_layout;
    private LinearLayout record_view10_layout;
    private LinearLayout record_view11_layout;
    private LinearLayout record_view12_layout;
    private LinearLayout record_view13_layout;
    private LinearLayout record_view14_layout;
    private LinearLayout record_view15_layout;
    private LinearLayout record_view16_layout;

    /**
     * True while the all-views snapshot thread runs; saveSnapshot refuses a second batch and
     * userQuit refuses to close until it clears.
     */
    private boolean isOnSnapShotAll;

    HeadLayout mHead;

    private DBhelper mDBhelper;

    private Button mClearBtn;

    private Button mFluentBtn;

    private Button mBlanceBtn;

    private RelativeLayout liveViewMenu_land;

    /**
     * When true, onStop saves and tears down every stream and onResume replays the saved state.
     * The channel pickers clear it before starting ChannelSetActivity so that trip leaves streams
     * running, and onActivityResult sets it back; onDestroy clears it.
     */
    public static boolean isLiveToStop = true;

    /**
     * Status line with "device-channel" for the selected slot; in portrait it is hidden and shown
     * opposite the PTZ panel.
     */
    private TextView msgText;

	public final int PLAY_PREVIOUS = 0;
	public final int PLAY_NEXT = 1;
	/**
	 * Largest horizontal movement, in pixels, between down and up that dispatchTouchEvent still
	 * treats as a tap.
	 */
	private final int FLING_MIN_DISTANCE = 5;
	
	
	/**
	 * Keeps the DataUpdater registration single: onResume and onActivityResult register only when
	 * false, and onStop unregisters only when true.
	 */
	private boolean isRegisterObserver = false;
	/**
	 * When true, onResume skips the delayed state restore once and resets it.
	 */
	private boolean isPush = false;
	
	
	/**
	 * Set by showNextOrPreViewPager when one slot is enlarged across the page; refreshVideoActive
	 * then reports only the selected channel, and mode changes take the full-screen path.
	 */
	private boolean isFullScreen = false;
	/**
	 * Desired audio state. The selected slot is unmuted with 0 when true and muted with -1 when
	 * false, and a slot that loses selection is muted.
	 */
	private boolean isOpenAudio = false;
	/**
	 * Tool bar items in display order, rebuilt by initPlayTool; in portrait the arrow buttons page
	 * through it eight at a time.
	 */
	private List<LinearLayout> toolLayoutsList = new ArrayList<LinearLayout>();
	/**
	 * The 16 per-view snapshot buttons, filled by PlaySnapshotPopupWindow.initViews; index i
	 * snapshots on-page view i.
	 */
	private List<ImageButton> snapshotList = new ArrayList<ImageButton>();
	/**
	 * Containers of the 16 record buttons in view order; resetRecordTool shows the first showViews
	 * of them.
	 */
	private List<LinearLayout> recordList = new ArrayList<LinearLayout>();
	/**
	 * Record buttons indexed by on-page view, each paired with the absolute slot it is recording.
	 */
	private List<RecordData> recordBtnList = new ArrayList<RecordData>();
	/**
	 * Idle record icons for on-page views 0 to 15; onRecordViews at the same index holds the
	 * recording icon, and changeRecordState swaps between the two.
	 */
	private int[] notRecordViews = new int[]{
			R.drawable.live_record_view_a_1, R.drawable.live_record_view_a_2,
			R.drawable.live_record_view_a_3, R.drawable.live_record_view_a_4,
			R.drawable.live_record_view_a_5, R.drawable.live_record_view_a_6,
			R.drawable.live_record_view_a_7, R.drawable.live_record_view_a_8,
			R.drawable.live_record_view_a_9, R.drawable.live_record_view_a_10,
			R.drawable.live_record_view_a_11, R.drawable.live_record_view_a_12,
			R.drawable.live_record_view_a_13, R.drawable.live_record_view_a_14,
			R.drawable.live_record_view_a_15, R.drawable.live_record_view_a_16
	};

	private int[] onRecordViews = new int[]{
			R.drawable.live_record_view_a2_1, R.drawable.live_record_view_a2_2,
			R.drawable.live_record_view_a2_3, R.drawable.live_record_view_a2_4,
			R.drawable.live_record_view_a2_5, R.drawable.live_record_view_a2_6,
			R.drawable.live_record_view_a2_7, R.drawable.live_record_view_a2_8,
			R.drawable.live_record_view_a2_9, R.drawable.live_record_view_a2_10,
			R.drawable.live_record_view_a2_11, R.drawable.live_record_view_a2_12,
			R.drawable.live_record_view_a2_13, R.drawable.live_record_view_a2_14,
			R.drawable.live_record_view_a2_15, R.drawable.live_record_view_a2_16
	};

	
	/**
	 * Pager page that was current when scrolling last settled. LivePageChangeListener compares it
	 * with the new page to decide which streams to stop and restart, and layout rebuilds reset it
	 * to 0.
	 */
	private int oldPage = 0;
	/**
	 * PTZ speed sent with every direction, zoom, focus and iris command; starts at 50, and the
	 * speed dialog's seek bar replaces it when the finger lifts.
	 */
	private int ptzSpeed = 50;
	
	
	/**
	 * One entry per slot, 32 in all, created in onCreate; the index is the absolute slot and also
	 * the DragGridViewAdapter item index. Used marks a running stream, played a slot with a
	 * channel assigned, and stop a slot the page listener must not restart.
	 */
	private ArrayList<PlayVideoData> mPlayVideoDataList = new ArrayList<PlayVideoData>();

	/**
	 * Absolute index of the selected slot, the target of every single-slot tool.
	 */
	private int currPosition = 0;
	/**
	 * Previously selected slot, kept so itemPositionClick can mute it and
	 * setSelectedVideoViewsBGColor can restore its background.
	 */
	private int oldCurrPosition = 0;
	/**
	 * Selected slot relative to its page start. The PTZ dialogs do nothing while it is -1, and the
	 * single-slot stream change sends it as the page-relative view.
	 */
	private int focusView = 0;
	/**
	 * Views per page; when set from getPageViews it is 4, 6, 8, 9 or 16, and pages and totalViews
	 * are derived from it.
	 */
	private int showViews = 4;
	/**
	 * Page count, floor(32 / showViews).
	 */
	private int pages = 8;
	/**
	 * showViews * pages, the number of slots reachable through the pager.
	 */
	private int totalViews = 32;
	/**
	 * Absolute index of the first slot on the current page, read from
	 * MultiViewLayout.getCurrPageIndex. Adding it turns a page-relative view into a slot, e.g.
	 * view 2 on a page starting at 8 is slot 10.
	 */
	private int currPageIndex = 0;
	

	
	/**
	 * Lazy-initialisation flags for the PTZ listener and dialog, set on the first cloud click.
	 */
	private boolean isPTZToolInit = false;
	/**
	 * Countdown consumed by refreshVideoActive. A call that finds a value other than 1 only
	 * decrements it, and a call that finds 1 sends the active-channel report. Seeded with 4, the
	 * first three calls count down to 1 and the fourth sends.
	 */
	private int isGoingToBePlayOrStopNum = 0;
	
	private boolean isPTZDialogInit = false;
	

	/**
	 * Portrait pager container size, measured after layout and used to square the container.
	 */
	int mViewPageWidthPort = 0;
	int mViewPageHeightPort = 0;
	/**
	 * Landscape display size, used to fit the pager to 4:3.
	 */
	int mViewPageWidthLand = 0;
	int mViewPageHeightLand = 0;
	/**
	 * Runs relay-stop tasks ten minutes after a relay connection starts streaming; cancelled in
	 * onDestroy.
	 */
	private Timer relayStopTimer = new Timer();
	
	
	/**
	 * Time of the last ACTION_DOWN on a slot plus button, reset to 0 on each ACTION_UP.
	 */
	long clicktime = 0;
	
	/**
	 * Touch handler given to DragGridViewAdapter for the slot plus buttons. On down it records the
	 * time and replays the event on the current page at the button's screen position, flagging
	 * isClickPlusImageBtn so the page can select that slot. On an up within 2000 ms of the down it
	 * opens the one-channel picker. Returning false leaves the button's own handling in place.
	 */
	View.OnTouchListener onLivePlusImageBtnTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int[] location = new int[2];
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				clicktime = System.currentTimeMillis();
				v.getLocationOnScreen(location);
				int x = location[0] ;
				int y = location[1] ;
				// In portrait the header's height is taken off the screen Y before the event is
				// handed to the page.
				if(isOrientationPort())y = location[1] - mHead.getMeasuredHeight();
				MultiViewLayout mvLayout = pageViews.get(liveViewPager.getCurrentItem());
				mvLayout.isClickPlusImageBtn = true;
				event.setLocation(x, y);
				mvLayout.onTouchEvent(event);
			}else if(event.getAction() == MotionEvent.ACTION_UP){
				long now = System.currentTimeMillis();
				// A press released within 2 s counts as a click; longer presses reach the page
				// only as the down event.
				if(now - clicktime < 2000){
					getOneChannel();
				}
				clicktime = 0;
			}
			return false;
		}
	};
	
	/**
	 * One click handler for every tool bar item and several landscape controls, dispatching on
	 * view id; each click first restarts the auto-hide delay through
	 * LayoutEffectManager.delayTimeAndHideIcon.
	 */
	View.OnClickListener toolBarBtnonClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			mLayoutEffectManager.delayTimeAndHideIcon(v);
			int id = v.getId();
			
			// Toggles the selected slot. A running slot is stopped without forgetting its channel
			// and marked stopped; a slot with a channel but no stream is restarted when it lies on
			// the current page. The stop-all icon is then resynced with the page.
			if (id == R.id.liveplaystop_layout) {
				PlayVideoData pvd = mPlayVideoDataList.get(currPosition);
				if(pvd.isUsed()){
					// With isPlay true the countdown is seeded with 1, so the next
					// refreshVideoActive call sends at once.
					getPlayorStopVideoNum(true, true);
					stopLivePlay(currPosition, false);
					pvd.setStop(true);
					liveplayStopBtn.setBackgroundResource(R.drawable.livestopbtn_replay);
				}else if(pvd.isPlayed()){
					// playVideo takes a page-relative view: slot 10 on a 4-view page starting at 8
					// gives 2 and is accepted, while a slot from another page falls outside 0 to 3
					// and is skipped.
					int index = currPosition - currPageIndex;
					if(index >= 0 && index < showViews){
						getPlayorStopVideoNum(true, false);
						playVideo(pvd.getDeviceName(), pvd.getChannel(), 
								currPosition - currPageIndex, pvd.getStreamType());
						liveplayStopBtn.setBackgroundResource(R.drawable.livestopbtn);
					}
				}
				
				if(checkCurrPageVideoViewIsPause()){
					liveplayStopAllBtn.setBackgroundResource(R.drawable.livestopallbtn_replay);
				}else{
					liveplayStopAllBtn.setBackgroundResource(R.drawable.livestopallbtn);
				}
				
			}else if (v.getId() == R.id.liveplayallstop_layout) {
				// If any slot on this page is paused, everything paused is resumed: stop flags are
				// cleared on all played slots, but only current-page ones start now; the rest
				// start when their page is shown, because the page listener restarts played slots
				// whose stop flag is clear. Otherwise every slot is stopped, keeping its channel,
				// and flagged as stopped.
				if(checkCurrPageVideoViewIsPause()){
					int num = mPlayVideoDataList.size();
					getPlayorStopVideoNum(false, false);
					for(int i = 0; i < num; i++){
						PlayVideoData pvd = mPlayVideoDataList.get(i);
						int index = i - currPageIndex;
						if(pvd.isPlayed() && pvd.isStop()){
							pvd.setStop(false);
							if(index >= 0 && index < showViews){
								playVideo(pvd.getDeviceName(), pvd.getChannel(), index, pvd.getStreamType());
							}
						}
					}
					liveplayStopAllBtn.setBackgroundResource(R.drawable.livestopallbtn);
				}else{
					stopAllLivePlay(false);
					int num = mPlayVideoDataList.size();
					for(int i = 0; i < num; i++){
						PlayVideoData pvd = mPlayVideoDataList.get(i);
						pvd.setStop(true);
					}
					
					// Stopped slots keep played set because stopAllLivePlay(false) leaves it, so
					// the replay icon appears whenever any slot had a channel.
					if(checkAllVideoViewIsPlayed()){
						liveplayStopAllBtn.setBackgroundResource(R.drawable.livestopallbtn_replay);
					}else{
						liveplayStopAllBtn.setBackgroundResource(R.drawable.livestopallbtn);
					}
				}
				// Resyncs the single-slot icon with the selected slot after the bulk action.
				PlayVideoData pvd = mPlayVideoDataList.get(currPosition);
				if(pvd.isPlayed() && pvd.isStop()){
					liveplayStopBtn.setBackgroundResource(R.drawable.livestopbtn_replay);
				}else{
					liveplayStopBtn.setBackgroundResource(R.drawable.livestopbtn);
				}
				
			} else if (v.getId() == R.id.liveplayscreenshot_layout) {
				doSnapshot(v);

			} else if (v.getId() == R.id.liveplaysrecord_layout) {
				doPlayLiveRecord(v);

			} else if (v.getId() == R.id.liveplaylist_layout) {
				getAllChannel();
				
			}else if(v.getId() == R.id.liveplaycloud_layout || v.getId() == R.id.liveplaycloud_layout_land){
				
				// The dialog and controller are built once. initCloudButton runs on every click so
				// the listeners reach the buttons of whichever layout is currently inflated, and
				// handlePTZ runs before the flag flips, so it sees the old state.
				if(!isPTZDialogInit){
					isPTZDialogInit = true;
					initPTZDialog();
				}
				
				if (isPTZToolInit == false) {
					isPTZToolInit = true;
					ptzCloudListener = new PTZCloudListener();
				}
				initCloudButton();
				handlePTZ();
				
				isShowPTZTool = !isShowPTZTool;
				
				
			} else if (v.getId() == R.id.viewsmode_layout) {
				// Mode choices reach mLiveHandler, where case 101 treats arg1 as the new views per
				// page.
				if (mModePopupWindow == null) {
					mModePopupWindow = new ModePopupWindow(
							getApplicationContext(), mLiveHandler);
				}
				
				if(mModePopupWindow.isShowing()){
					mModePopupWindow.dismiss();
				}else {
					// Opening the mode popup first closes the stream popup, the toolbar's third
					// child and the PTZ controls, so only one of them is on screen.
					if (mPlayTypePopupWindow != null)
						mPlayTypePopupWindow.dismiss();
					if(toolbar_explorerLayout != null)
						toolbar_explorerLayout.removeView(toolbar_explorerLayout.getChildAt(2));
					if (isShowPTZTool == true) {
						if(mCloudLayout != null){
							mCloudLayout.setVisibility(View.GONE);
							dismissPTZ();
						}
						isShowPTZTool = false;
					}
					
					isOrientationPort();
					mModePopupWindow.showWindow(v, 0);
				}
			} else if (v.getId() == R.id.playtype_layout) {
				if (mPlayTypePopupWindow != null && mPlayTypePopupWindow.isShowing()) {
					mPlayTypePopupWindow.dismiss();
				} else {
					if (mModePopupWindow != null)
						mModePopupWindow.dismiss();
					showChangeOneChannelPlayTypeWindow(v);
				}
			}else if (v.getId() == R.id.allplaytype_layout) {
				if (mPlayTypePopupWindow != null && mPlayTypePopupWindow.isShowing()) {
					mPlayTypePopupWindow.dismiss();
				} else {
					if (mModePopupWindow != null)
						mModePopupWindow.dismiss();
					showChangeAllUsedPlayTypeWindow(v);
				}
			}else if (v.getId() == R.id.favorite_layout) {
				progressActionFavorite();
			}else if (v.getId() == R.id.device_arrow_left_btn) {
				if (mModePopupWindow != null) {
					mModePopupWindow.dismiss();
				}
				if (mPlayTypePopupWindow != null) {
					mPlayTypePopupWindow.dismiss();
				}
				mLiveTooLBarLayout.removeAllViews();
				int count = toolLayoutsList.size();
				if (count > 8) {
					for (int i = 1; i < 8; i++) {
						LinearLayout itemLL = toolLayoutsList.get(i);
						itemLL.setVisibility(View.VISIBLE);
						mLiveTooLBarLayout.addView(itemLL);
					}
					toolArrowRightBtn.setVisibility(View.VISIBLE);
					mLiveTooLBarLayout.addView(toolArrowRightBtn);
				} else {
					for (int i = 1; i < count; i++) {
						LinearLayout itemLL = toolLayoutsList.get(i);
						itemLL.setVisibility(View.VISIBLE);
						mLiveTooLBarLayout.addView(itemLL);
					}
				}
			} else if (v.getId() == R.id.device_arrow_right_btn) {
				if (mPlayTypePopupWindow != null)
					mPlayTypePopupWindow.dismiss();
				if (mModePopupWindow != null)
					mModePopupWindow.dismiss();
				
				if(toolbar_explorerLayout != null)
					toolbar_explorerLayout.removeView(toolbar_explorerLayout.getChildAt(2));
				if (isShowPTZTool == true) {
					if(mCloudLayout != null){
						mCloudLayout.setVisibility(View.GONE);
						dismissPTZ();
					}
					isShowPTZTool = false;
				}
				mLiveTooLBarLayout.removeAllViews();
				toolArrowLeftBtn.setVisibility(View.VISIBLE);
				mLiveTooLBarLayout.addView(toolArrowLeftBtn);

				int count = toolLayoutsList.size();
				
				if (count > 8) {
					for (int i = 8; i < count; i++) {
						LinearLayout itemLL = toolLayoutsList.get(i);
						itemLL.setVisibility(View.VISIBLE);
						mLiveTooLBarLayout.addView(itemLL);
					}
					int invisiable = count - 8;
					if(invisiable > 0){
						for (int i = 0; i < 7-invisiable; i++) {
							LinearLayout itemLL = toolLayoutsList.get(i);
							itemLL.setVisibility(View.INVISIBLE);
							mLiveTooLBarLayout.addView(itemLL);
						}
					}
				}

			} else if (v.getId() == R.id.liveplaysound_layout) {
				// Sound applies to the selected slot only; other slots keep their state, since
				// itemPositionClick mutes a slot when it loses selection.
				if (isOpenAudio) {
					liveplaySoundBtn.setBackgroundResource(R.drawable.sound_off);
					isOpenAudio = false;
				} else {
					liveplaySoundBtn.setBackgroundResource(R.drawable.sound_on);
					isOpenAudio = true;
				}
				
				PlayVideoData pvd = mPlayVideoDataList.get(currPosition);
				
				if(pvd !=null && pvd.isUsed()){
					// 0 turns the sound on, -1 mutes it
					int openAudio = 0;
					if(!isOpenAudio)
						openAudio = -1;
					scDevice.liveMute(pvd.getDvrId(), pvd.getChannel(), openAudio);
				}

			}else if(v.getId() == R.id.goback_layout){
				LiveActivity.this.onBackPressed();
			}
			
			
		}
	};

	/**
	 * View count the pages were last built for. restoreLiveStatus rebuilds the pages only when the
	 * saved count differs, and selectedModeAndRefreshViews restarts first-page streams only when
	 * it changed.
	 */
	int oldShowViews = 4;
	
	/**
	 * Selection callback from the pages, also called directly after page and mode changes. It
	 * updates the selection fields, highlight and status text; when the selection moves, it mutes
	 * the old slot, moves the PTZ arrows in full screen, refreshes an open stream popup and sets
	 * the new slot's mute from isOpenAudio.
	 */
	public MultiViewLayout.OnDragMultiViewListener onDragMultiViewListener = new MultiViewLayout.OnDragMultiViewListener() {
		
		@Override
		public void itemPositionClick(int position) {
			oldCurrPosition = currPosition;
			focusView = position - currPageIndex;
			int currentItem = liveViewPager.getCurrentItem();
			MultiViewLayout mvLayout = pageViews.get(currentItem);
			currPageIndex = mvLayout.getCurrPageIndex();
			currPosition = position;
			setSelectedVideoViewsBGColor();
			setChannelMsg(currPosition);
			
			if (oldCurrPosition != currPosition) {
				// mute the previously selected channel
				PlayVideoData oldPvd = mPlayVideoDataList.get(oldCurrPosition);
				if (oldPvd.isUsed() && oldPvd.isPlayed()) {
					if (isFullScreen && isShowPTZTool) {
						((VideoViewerLayout) dragGridViewAdapter.getItem(oldCurrPosition)).hidePTZArrowTool();
					}
					scDevice.liveMute(oldPvd.getDvrId(), oldPvd.getChannel(), -1);
				}
				
				PlayVideoData pvd = mPlayVideoDataList.get(currPosition);
				// An open stream-type popup follows the selection: it hides the fluent button when
				// the new channel lacks stream type 2 and highlights the current stream, or closes
				// when the slot has no stream.
				if (mPlayTypePopupWindow != null && mPlayTypePopupWindow.isShowing()) {
					devManager.getEyeHomeDeviceByDvrID(pvd.getDvrId());
					if (pvd.isUsed()) {
						if (!devManager.checkSupportStreamType(pvd.getDvrId(), pvd.getChannel(), 2)) {
							mPlayTypePopupWindow.setisHideFlu(true);
						} else {
							mPlayTypePopupWindow.setisHideFlu(false);
						}
						mPlayTypePopupWindow.setBtnTextColorByStreamType(pvd.getStreamType());
					} else {
						mPlayTypePopupWindow.dismiss();
					}
				}
				
				if (pvd.isUsed()) {
					if (isFullScreen && isShowPTZTool) {
						((VideoViewerLayout) dragGridViewAdapter.getItem(currPosition)).showPTZArrowTool();
					}
					int openAudio = isOpenAudio ? 0 : -1;
					scDevice.liveMute(pvd.getDvrId(), pvd.getChannel(), openAudio);
				}
				
				// Replay icon when the slot has a channel but no running stream, normal icon
				// otherwise.
				if (!pvd.isUsed() && pvd.isPlayed()) {
					liveplayStopBtn.setBackgroundResource(R.drawable.livestopbtn_replay);
				} else {
					liveplayStopBtn.setBackgroundResource(R.drawable.livestopbtn);
				}
				
				if (checkCurrPageVideoViewIsPause()) {
					liveplayStopAllBtn.setBackgroundResource(R.drawable.livestopallbtn_replay);
				} else {
					liveplayStopAllBtn.setBackgroundResource(R.drawable.livestopallbtn);
				}
			}
		}
		
		@Override
		public void itemsCountChange(int count) {
			currPosition = count;
		}
	};

    // --------------------------------------------------------------------
    /**
     * The tool bar layout.
     */
    private LinearLayout mLiveTooLBarLayout = null;

    // --------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Builds state before views: 32 empty slots, the handler, the device singletons, the
        // pager, then the orientation-specific layout. The viewer manager comes last and is
        // registered with DataUpdater in onResume, and a "name" extra then starts that device's
        // channels.
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (isOrientationLand()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.live);
        // Slots must exist before initPageView, whose pages and adapter receive mPlayVideoDataList
        // and index into it.
        for (int i = 0; i < MAX_MINIVIEW_COUNT; i++) {
            PlayVideoData playData = new PlayVideoData();
            mPlayVideoDataList.add(playData);
        }

        // The handler must exist first: initDevice hands it to DevicesManager and
        // LayoutEffectManager, and initPageView to the adapter and every page.
        initHandler();

        initDevice();
        initPageView();
        if (isOrientationPort()) {
            initPortView();
        }
        if (isOrientationLand()) {
            initLandView();
        }

        isLiveToStop = true;

        mLiveVideoViewerManager = new LiveVideoViewerManager(mLiveHandler);
        isDeviceJumpToLivePlay();
    }

    /**
     * Detaches the shared pager and indicator from the landscape containers, since a view that has
     * a parent cannot be added elsewhere, then adds them to the portrait ones; a layout listener
     * squares the pager area. Header, popups and tool bar are then set up against the freshly
     * inflated layout.
     */
    private void initPortView() {
        if (null != liveViewPager_layout_land) {
            liveViewPager_layout_land.removeAllViews();
        }
        if (null != liveViewPageIndicator_layout_land) {
            liveViewPageIndicator_layout_land.removeAllViews();
        }

        liveViewPager_layout = (FrameLayout) findViewById(R.id.pager_layout);

        liveViewPager_layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            // Wait until layout to started get the width and height of viewpage container.
            @Override
            public void onGlobalLayout() {
                mViewPageWidthPort = liveViewPager_layout.getMeasuredWidth();
                mViewPageHeightPort = liveViewPager_layout.getMeasuredHeight();

                if (isOrientationPort()) {
                    // The longer side is cut to the shorter one, e.g. a 1080 by 1400 container
                    // gets height 1080.
                    if (mViewPageWidthPort > mViewPageHeightPort) {
                        liveViewPager_layout.getLayoutParams().width = mViewPageHeightPort;
                    } else {
                        liveViewPager_layout.getLayoutParams().height = mViewPageWidthPort;
                    }
                }
            }
        });

        liveViewPager_layout.addView(liveViewPager);

        liveViewPageIndicator_layout_port = (LinearLayout) findViewById(R.id.indicator_layout_port);
        liveViewPageIndicator_layout_port.addView((View) mIndicator);

        initHeadListener();

        // These calls hide any record, snapshot and stream-type popup still showing.
        restoreSnapshotMenuState();
        restoreRecordMenuState();
        restorePlayTypeMenuState();
        // initPlayTool looks up tool views in the current layout, so it has to run after every
        // setContentView.
        initPlayTool();
    }

    // Full screen when in landscape.
    private void initLandView() {
        // Moves the shared pager and indicator into the landscape containers, fits the pager to
        // 4:3 inside the display and schedules the menu to hide after 8 s.
        if (null != liveViewPager_layout) {
            liveViewPager_layout.removeAllViews();
        }
        if (null != liveViewPageIndicator_layout_port) {
            liveViewPageIndicator_layout_port.removeAllViews();
        }

        liveViewMenu_land = (RelativeLayout) findViewById(R.id.liveview_menu_land);
        liveViewPager_layout_land = (LinearLayout) findViewById(R.id.liveview_pager_land);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        mViewPageWidthLand = dm.widthPixels;
        mViewPageHeightLand = dm.heightPixels;

        if (isOrientationLand()) {
            // Full screen with video player keep the ratio 4:3 when in landscape.
            if (((float) mViewPageHeightLand / mViewPageWidthLand) < 0.75f) {
                // A 1920 by 1080 display gives 1080/1920 = 0.5625 < 0.75, so the width becomes
                // 1080 * 4 / 3 = 1440; a 1280 by 1024 display gives 0.8, so the height becomes
                // 1280 * 3 / 4 = 960.
                liveViewPager_layout_land.getLayoutParams().width = mViewPageHeightLand * 4 / 3;
            } else {
                liveViewPager_layout_land.getLayoutParams().height = mViewPageWidthLand * 3 / 4;
            }
        }

        liveViewPager_layout_land.addView(liveViewPager);

        liveViewPageIndicator_layout_land = (LinearLayout) findViewById(R.id.liveview_menu_indicator_land);
        liveViewPageIndicator_layout_land.addView((View) mIndicator);

        // Hide the landscape menu after a delay.
        if (mLiveHandler != null) {
            // Removing a pending message first restarts the 8-second countdown instead of queueing
            // a second hide; case 124 hides the landscape menu and any mode or stream popup.
            mLiveHandler.removeMessages(124);
            Message msg = mLiveHandler.obtainMessage();
            msg.what = 124;
            mLiveHandler.sendMessageDelayed(msg, 8000L);
        }

        restoreSnapshotMenuState();
        restoreRecordMenuState();
        restorePlayTypeMenuState();
        initPlayTool();
    }

    // Show menu.
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only in landscape: a gesture whose up X is within FLING_MIN_DISTANCE of its down X is a
        // tap, which shows the hidden menu and restarts the 8-second hide timer, while swipes
        // leave the menu alone. Every event still goes on to the normal dispatch.
        if (isOrientationLand()) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    rawX = ev.getX();
                    break;
                case MotionEvent.ACTION_UP:
                    // Down at 300 and up at 303 is a tap; up at 320 is a swipe.
                    if (Math.abs((int) ev.getX() - rawX) < FLING_MIN_DISTANCE) {
                        if (!liveViewMenu_land.isShown()) {
                            liveViewMenu_land.setVisibility(View.VISIBLE);
                        }
                        if (mLiveHandler != null) {
                            mLiveHandler.removeMessages(124);
                            Message msg = mLiveHandler.obtainMessage();
                            msg.what = 124;
                            mLiveHandler.sendMessageDelayed(msg, 8000L);
                        }
                    }
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The header's back control behaves like the system back button.
     */
    private void initHeadListener() {
        mHead = (HeadLayout) findViewById(R.id.live_head);
        mHead.setTitle(R.string.home, R.string.liveplaytitle, 0, 0);
        View.OnClickListener onclick = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LiveActivity.this.onBackPressed();
            }

        };
        mHead.undo_layout.setOnClickListener(onclick);
    }

    /**
     * Builds the shared grid adapter, pager and indicator. Creating LiveViewPageAdapter fills
     * pageViews with one MultiViewLayout per page, so pageViews has to exist before it.
     */
    private void initPageView() {
        pageViews = new ArrayList<MultiViewLayout>();
        dragGridViewAdapter = new DragGridViewAdapter(this, onLivePlusImageBtnTouchListener, mLiveHandler);

        liveViewPager = new VideoViewPager(this);
        mIndicator = new IconPageIndicator(this);

        // Replace the pager's scroller through reflection.
        try {
            Field mScroller;
            mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            Interpolator sInterpolator = new AccelerateDecelerateInterpolator();
            // A FixedScroller with an accelerate-decelerate curve replaces ViewPager's private
            // mScroller; if the field is missing or inaccessible the exceptions are ignored and
            // the default scroller stays.
            FixedScroller scroller = new FixedScroller(liveViewPager.getContext(), sInterpolator);
            mScroller.set(liveViewPager, scroller);
        } catch (NoSuchFieldException ignored) {
        } catch (IllegalArgumentException ignored) {
        } catch (IllegalAccessException ignored) {
        }

        // The pager receives pageViews while it is still empty; the adapter created next fills it.
        liveViewPager.initVideoPageView(pageViews);

        mLiveViewPageAdapter = new LiveViewPageAdapter(this);
        liveViewPager.setAdapter(mLiveViewPageAdapter);
        mLiveViewPageAdapter.notifyDataSetChanged();
        mIndicator.setViewPager(liveViewPager);
        mIndicator.notifyDataSetChanged();
        mIndicator.setOnPageChangeListener(new LivePageChangeListener());
        liveViewPager.setCurrentItem(0);
    }

    /**
     * Fetches the shared managers once per activity. SCDevice.init runs only when this instance
     * first obtains it, and the DataUpdater is attached to SCDevice so its updates reach observers
     * registered with it.
     */
    private void initDevice() {
        if (devManager == null) {
            devManager = DevicesManager.getInstance(LiveActivity.this);
            devManager.setPlayHandler(mLiveHandler);
        }
        if (scDevice == null) {
            scDevice = SCDevice.getInstance();
            scDevice.init();
        }
        if (timerTaskManager == null)
            timerTaskManager = TimerTaskManager.getInstance();
        if (mDataUpdater == null) {
            mDataUpdater = DataUpdater.getInstance();
            scDevice.setDataUpdater(mDataUpdater);
        }
        if (mDBhelper == null) {
            mDBhelper = DBhelper.getInstance(this);
        }
        if (mLayoutEffectManager == null) {
            mLayoutEffectManager = new LayoutEffectManager();
            mLayoutEffectManager.init(mLiveHandler, LiveActivity.this);
        }
    }

    // Jump to live play, and play video.
    private void isDeviceJumpToLivePlay() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String name = bundle.getString("name");
            // A missing or empty name does nothing.
            if (name == null || name.equalsIgnoreCase("")) {
                return;
            }
            // Saved state is cleared so the restore posted by onResume finds nothing and cannot
            // overwrite the new layout.
            cleanSharedPreferences();
            Intent intent = new Intent();
            Bundle bd = new Bundle();
            bd.putString("devicename", name);
            bd.putInt("channel", 0);
            intent.putExtras(bd);
            // Replays a whole-device result: request and result code 4 make progressPlayVideo lay
            // out and start every online channel of the named device.
            onActivityResult(4, 4, intent);
        }
    }

    private void initPlayTool() {
        // Rebinds the tool bar to the current layout and rebuilds its items: in portrait, more
        // than 8 items show the first 8 and a right arrow, otherwise every item is shown. Views
        // missing from the current layout are skipped when listeners are bound, and setButtonState
        // finally syncs the icons.
        this.mLiveTooLBarLayout = (LinearLayout) findViewById(R.id.live_tool_bar);
        toolLayoutsList.clear();

        // go back
        this.mLiveGoBackLayout = (LinearLayout) findViewById(R.id.goback_layout);

        // stop play
        this.mLivePlayStopLayout = (LinearLayout) findViewById(R.id.liveplaystop_layout);
        this.liveplayStopBtn = (ImageView) findViewById(R.id.liveplaystop);
        // stop all play
        this.mLivePlayStopAllLayout = (LinearLayout) findViewById(R.id.liveplayallstop_layout);
        this.liveplayStopAllBtn = (ImageView) findViewById(R.id.liveplaystopall);
        //sound open and stop
        this.mLivePlaySoundLayout = (LinearLayout) findViewById(R.id.liveplaysound_layout);
        // default open sound
        isOpenAudio = true;
        this.liveplaySoundBtn = (ImageView) findViewById(R.id.liveplaysound);

        // snapshot
        this.mLiveScreenShottopLayout = (LinearLayout) findViewById(R.id.liveplayscreenshot_layout);
        toolLayoutsList.add(mLiveScreenShottopLayout);
        // record to phone
        this.mLivePlayRecordLayout = (LinearLayout) findViewById(R.id.liveplaysrecord_layout);
        toolLayoutsList.add(mLivePlayRecordLayout);
        // show playlist
        this.mLiveListLayout = (LinearLayout) findViewById(R.id.liveplaylist_layout);
        toolLayoutsList.add(mLiveListLayout);
        // show cloudset
        this.mLivePlayCloudLayout = (LinearLayout) findViewById(R.id.liveplaycloud_layout);
        this.mLivePlayCloudLandLayout = (LinearLayout) findViewById(R.id.liveplaycloud_layout_land);
        this.mCloudLayout = (LinearLayout) findViewById(R.id.liveplay_cloudtool);
        // change layout mode
        this.mLiveViewModeLayout = (LinearLayout) findViewById(R.id.viewsmode_layout);
        toolLayoutsList.add(mLiveViewModeLayout);
        // change channel stream mode
        this.mLivePlayTypeLayout = (LinearLayout) findViewById(R.id.playtype_layout);
        this.mLiveAllPlayTypeLayout = (LinearLayout) findViewById(R.id.allplaytype_layout);
        // add device to Favorite
        this.mLiveFavoriteLayout = (LinearLayout) findViewById(R.id.favorite_layout);

        this.toolArrowLeftBtn = (ImageView) findViewById(R.id.device_arrow_left_btn);
        this.toolArrowRightBtn = (ImageView) findViewById(R.id.device_arrow_right_btn);
        mLiveTooLBarLayout.removeAllViews();
        int viewCount = toolLayoutsList.size();
        if (isOrientationPort()) {
            if (viewCount > 8) {
                for (int index = 0; index < 8; index++) {
                    LinearLayout toolLayout = toolLayoutsList.get(index);
                    toolLayout.setVisibility(View.VISIBLE);
                    mLiveTooLBarLayout.addView(toolLayout);
                }
                toolArrowRightBtn.setVisibility(View.VISIBLE);
                mLiveTooLBarLayout.addView(toolArrowRightBtn);
            } else {
                for (int index = 0; index < viewCount; index++) {
                    LinearLayout toolLayout = toolLayoutsList.get(index);
                    toolLayout.setVisibility(View.VISIBLE);
                    mLiveTooLBarLayout.addView(toolLayout);
                }
            }
        } else {
            for (int index = 0; index < viewCount; index++) {
                LinearLayout toolLayout = toolLayoutsList.get(index);
                toolLayout.setVisibility(View.VISIBLE);
                mLiveTooLBarLayout.addView(toolLayout);
            }
        }
        mLiveTooLBarLayout.requestLayout();

        this.msgText = (TextView) findViewById(R.id.liveplay_msg_textview);

        this.toolbar_explorerLayout = (RelativeLayout) findViewById(R.id.toolbar_explorer);
        // click listeners for the tool bar buttons
        if (mLiveGoBackLayout != null)
            mLiveGoBackLayout.setOnClickListener(toolBarBtnonClickListener);
        if (mLivePlayStopLayout != null)
            mLivePlayStopLayout.setOnClickListener(toolBarBtnonClickListener);
        if (mLivePlayStopAllLayout != null)
            mLivePlayStopAllLayout.setOnClickListener(toolBarBtnonClickListener);
        if (mLiveScreenShottopLayout != null)
            mLiveScreenShottopLayout.setOnClickListener(toolBarBtnonClickListener);
        if (mLivePlayRecordLayout != null)
            mLivePlayRecordLayout.setOnClickListener(toolBarBtnonClickListener);
        if (mLiveListLayout != null)
            mLiveListLayout.setOnClickListener(toolBarBtnonClickListener);
        if (mLivePlayCloudLayout != null)
            mLivePlayCloudLayout.setOnClickListener(toolBarBtnonClickListener);
        if (mLivePlayCloudLandLayout != null)
            mLivePlayCloudLandLayout.setOnClickListener(toolBarBtnonClickListener);
        if (mLiveViewModeLayout != null)
            mLiveViewModeLayout.setOnClickListener(toolBarBtnonClickListener);
        if (mLivePlayTypeLayout != null)
            mLivePlayTypeLayout.setOnClickListener(toolBarBtnonClickListener);
        if (mLiveAllPlayTypeLayout != null)
            mLiveAllPlayTypeLayout.setOnClickListener(toolBarBtnonClickListener);
        if (mLiveFavoriteLayout != null)
            mLiveFavoriteLayout.setOnClickListener(toolBarBtnonClickListener);
        if (toolArrowLeftBtn != null)
            toolArrowLeftBtn.setOnClickListener(toolBarBtnonClickListener);
        toolArrowRightBtn.setOnClickListener(toolBarBtnonClickListener);

        if (mLivePlaySoundLayout != null)
            mLivePlaySoundLayout.setOnClickListener(toolBarBtnonClickListener);

        setButtonState();
    }

    //Update button state.
    private void setButtonState() {

        // Syncs the sound, stop and stop-all icons with state. The stop icon is left unchanged
        // when the selected slot has neither a stream nor a channel, and stop-all shows replay
        // when any slot has a channel without a stream.
        if (!isOpenAudio && liveplaySoundBtn != null) {
            liveplaySoundBtn.setBackgroundResource(R.drawable.sound_off);
        } else if (liveplaySoundBtn != null)
            liveplaySoundBtn.setBackgroundResource(R.drawable.sound_on);

        PlayVideoData mPlayVideoData = mPlayVideoDataList.get(currPosition);

        if (mPlayVideoData.isUsed()) {
            if (liveplayStopBtn != null)
                liveplayStopBtn.setBackgroundResource(R.drawable.livestopbtn);
        } else if (mPlayVideoData.isPlayed()) {
            if (liveplayStopBtn != null)
                liveplayStopBtn.setBackgroundResource(R.drawable.livestopbtn_replay);
        }

        boolean allviewno = checkAllVideoViewIsNotUsedAndPlayed();
        if (allviewno) {
            if (liveplayStopAllBtn != null)
                liveplayStopAllBtn.setBackgroundResource(R.drawable.livestopallbtn_replay);
        } else {
            if (liveplayStopAllBtn != null)
                liveplayStopAllBtn.setBackgroundResource(R.drawable.livestopallbtn);
        }
    }

    /**
     * Routes landscape controls: the PTZ preset and speed buttons open their dialogs, and the
     * landscape cloud button goes through the tool bar handler.
     */
    public void onClickPass(View v) {
        if (v.getId() == R.id.cloudset_btn_layout_land) {
            PTZsetDialog();
        } else if (v.getId() == R.id.live_cloud_speex_layout_land) {
            this.PTZspeexDialog();
        } else if (v.getId() == R.id.liveplaycloud_layout_land) {
            toolBarBtnonClickListener.onClick(v);
        }
    }

    /**
     * Toggles the selected slot's device and channel in the favorites table; nothing happens
     * without a running stream, and the handler shows the added or removed toast (cases 132 and
     * 149).
     */
    private void progressActionFavorite() {
        PlayVideoData mPlayVideoData = mPlayVideoDataList.get(currPosition);
        if (mPlayVideoData.isUsed()) {
            String devicename = mPlayVideoData.getDeviceName();
            int channel = mPlayVideoData.getChannel();
            boolean isexist = mDBhelper.isFavorite(devicename, channel);
            if (!isexist) {
                mDBhelper.saveFavorite(devicename, channel);
                if (mLiveHandler != null) {
                    mLiveHandler.sendEmptyMessage(132);
                }
            } else {
                mDBhelper.deleteFavorite(devicename, channel);
                if (mLiveHandler != null) {
                    mLiveHandler.sendEmptyMessage(149);
                }
            }
        }
    }

   public static boolean isOnLive = false;

   /**
    * get the number to be played or stop
    *
    * @param isPlay      the current operation play or stop
    * @param isUsedView  the current usable view or not(is used or not is played)
    */
   protected void getPlayorStopVideoNum(Boolean isPlay, Boolean isUsedView) {
      // Seeds isGoingToBePlayOrStopNum for refreshVideoActive. A play sets 1. Otherwise the page
      // branch counts current-page slots with a channel but no stream, the ones about to be
      // restarted, and the other branch counts running slots from index showViews to the end. A
      // 4-view page starting at 8 whose four slots are stopped with channels gives 4.
      isGoingToBePlayOrStopNum = 0;
      if (isPlay) {
         isGoingToBePlayOrStopNum = 1;
         return;
      }

      if (!isUsedView) {// current page
         for (int i = 0; i < showViews; i++) {
            // Covers slots currPageIndex to currPageIndex + showViews - 1.
            int pos = currPageIndex + i;
            PlayVideoData mPlayVideo = mPlayVideoDataList.get(pos);
            if (mPlayVideo.isPlayed() && !mPlayVideo.isUsed()) {
               isGoingToBePlayOrStopNum++;
            }
         }
      } else {//not current page
         int size = mPlayVideoDataList.size();
         for (int index = showViews; index < size; index++) {
            PlayVideoData mPlayVideo = mPlayVideoDataList.get(index);
            if (mPlayVideo.isPlayed() && mPlayVideo.isUsed()) {
               isGoingToBePlayOrStopNum++;
            }
         }
      }

   }

   /**
    * change all is used video play type
    */
   protected void showChangeAllUsedPlayTypeWindow(View v) {
      // Acts only when some slot is running. The fluent button is hidden unless every running slot
      // uses stream 2 or some running slot belongs to a logged-in device of type 2; two slots on
      // streams 1 and 2 give -1 and, without a type-2 device, a hidden button with nothing
      // highlighted.
      if (checkAllVideoViewIsUsed()) {
         int streamType = checkAllVideoIsUsedSameStream();
         boolean isAllUsedMoreMoreStream = true;
         if (streamType == 2 || checkAllVideoIsUsedFluStream()) {
            isAllUsedMoreMoreStream = false;
         }
         resetPlayType(v, isAllUsedMoreMoreStream, streamType, true);
      }
   }

   /**
    * change the play type of the current channel
    */
   protected void showChangeOneChannelPlayTypeWindow(View v) {
      PlayVideoData mPlayVideo = mPlayVideoDataList.get(currPosition);
      if (mPlayVideo.isUsed()) {
         devManager.getEyeHomeDeviceByDvrID(mPlayVideo.getDvrId());
         // Fluent is hidden when DevicesManager reports no support for stream type 2 on this
         // channel.
         boolean isNotSupportStream = !devManager.checkSupportStreamType(mPlayVideo.getDvrId(), mPlayVideo.getChannel(), 2);
         resetPlayType(v, isNotSupportStream, mPlayVideo.getStreamType(), false);
      }
   }

   /**
    * show the ptz tools for the current orientation
    */
   protected void handlePTZ() {
      // Portrait toggles the cloud panel and arrows; landscape swaps the livetool and
      // livetool_land panels and then the arrows. The flag is read before the caller flips it, so
      // turning on hides livetool and shows livetool_land, and turning off does the reverse.
      if (isOrientationPort()) {
         doPlayLiveCloud();
      }
      if (isOrientationLand()) {
         if (isShowPTZTool) {
            findViewById(R.id.livetool).setVisibility(View.VISIBLE);
            findViewById(R.id.livetool_land).setVisibility(View.GONE);
         } else {
            findViewById(R.id.livetool).setVisibility(View.GONE);
            findViewById(R.id.livetool_land).setVisibility(View.VISIBLE);
         }
         doPlayLiveCloudLand();
      }
   }

   /**
    * check whether all is used video tag has same stream, if is same stream, return the stream type.
    * the stream maybe main or sub stream.
    * @return the main or sub stream
    */
   private int checkAllVideoIsUsedSameStream() {
      // Returns the stream type shared by every running slot, or -1 when they differ or none runs;
      // types 1 and 1 give 1, types 1 and 0 give -1.
      int streamType = -1;
      int size = mPlayVideoDataList.size();
      if (size > 1) {
         for (int index = 0; index < size; index++) {
            PlayVideoData mPlayVideo = mPlayVideoDataList.get(index);
            if (mPlayVideo.isUsed()) {
               if (streamType == -1) {
                  streamType = mPlayVideo.getStreamType();
               } else {
                  if (streamType != mPlayVideo.getStreamType()) {
                     return -1;
                  }
               }
            }
         }
         return streamType;
      } else {
         PlayVideoData mPlayVideo = mPlayVideoDataList.get(0);
         if (mPlayVideo.isUsed()) {
            return mPlayVideo.getStreamType();
         } else {
            return -1;
         }
      }
   }

   /**
    * returns true if a used video belongs to a logged-in device of type 2.
    */
   private boolean checkAllVideoIsUsedFluStream() {
      int size = mPlayVideoDataList.size();
      if (size > 0) {
         for (int index = 0; index < size; index++) {
            PlayVideoData mPlayVideo = mPlayVideoDataList.get(index);
            if (mPlayVideo.isUsed()) {
               EyeHomeDevice eyehome = devManager.getEyeHomeDeviceByDvrID(mPlayVideo.getDvrId());
               if (eyehome != null && eyehome.getLoginRsp() != null) {
                  if (eyehome.getDeviceType() == 2) {
                     return true;
                  }
               }
            }
         }
      }
      return false;
   }

   /**
    * is not used and is played.
    */
   private boolean checkAllVideoViewIsNotUsedAndPlayed() {
      // setButtonState uses this to show the replay icon on stop-all.
      int size = mPlayVideoDataList.size();
      if (size > 0) {
         for (int index = 0; index < size; index++) {
            PlayVideoData mPlayVideo = mPlayVideoDataList.get(index);
            if (!mPlayVideo.isUsed() && mPlayVideo.isPlayed()) {
               return true;
            }
         }
      }
      return false;
   }

   /**
    * Gates saveLiveStatus and the all-channel stream popup.
    */
   private boolean checkAllVideoViewIsUsed() {
      int size = mPlayVideoDataList.size();
      if (size > 0) {
         for (int index = 0; index < size; index++) {
            PlayVideoData mPlayVideo = mPlayVideoDataList.get(index);
            if (mPlayVideo.isUsed()) {
               return true;
            }
         }
      }
      return false;
   }

   private boolean checkAllVideoViewIsPlayed() {
      int size = mPlayVideoDataList.size();
      if (size > 0) {
         for (int index = 0; index < size; index++) {
            PlayVideoData mPlayVideo = mPlayVideoDataList.get(index);
            if (mPlayVideo.isPlayed())
               return true;
         }
      }
      return false;
   }

   /**
    * check current page 's videos is not playing
    *
    * @return true is not playing
    */
   private boolean checkCurrPageVideoViewIsPause() {
      // True when any slot on the current page has a channel and is paused. A page reaching past
      // the list end returns false; with 32 slots the last 9-view page ends at 27, within range.
      int startPos = currPageIndex;
      int endPos = currPageIndex + showViews;
      int size = mPlayVideoDataList.size();
      if (size > 0) {
         if (size >= endPos) {
            for (int index = startPos; index < endPos; index++) {
               PlayVideoData mPlayVideo = mPlayVideoDataList.get(index);
               if (mPlayVideo.isPlayed() && mPlayVideo.isStop()) {
                  return true;
               }
            }
         }
      }
      return false;
   }

   /**
    * Binds the repeat listener to the PTZ buttons and click listeners to the preset and speed
    * buttons, looking each of them up in the current layout.
    */
   private void initCloudButton() {
      cloudset = (ImageButton) findViewById(R.id.cloudset_btn);
      cloudarrow_up = (RepeatingImageButton) findViewById(R.id.cloud_arrow_up_btn);
      if (cloudarrow_up != null) {
         cloudarrow_up.setRepeatListener(ptzCloudListener);
      }
      cloudarrow_down = (RepeatingImageButton) findViewById(R.id.cloud_arrow_down_btn);
      if (cloudarrow_down != null) {
         cloudarrow_down.setRepeatListener(ptzCloudListener);
      }
      cloudarrow_left = (RepeatingImageButton) findViewById(R.id.cloud_arrow_left_btn);
      if (cloudarrow_left != null) {
         cloudarrow_left.setRepeatListener(ptzCloudListener);
      }
      cloudarrow_right = (RepeatingImageButton) findViewById(R.id.cloud_arrow_right_btn);
      if (cloudarrow_right != null) {
         cloudarrow_right.setRepeatListener(ptzCloudListener);
      }
      cloudscalefocus_near = (RepeatingImageButton) findViewById(R.id.cloudscalefocus_near_btn);
      cloudscalefocus_near.setRepeatListener(ptzCloudListener);
      cloudscalefocus_far = (RepeatingImageButton) findViewById(R.id.cloudscalefocus_far_btn);
      cloudscalefocus_far.setRepeatListener(ptzCloudListener);
      cloudfocus_near = (RepeatingImageButton) findViewById(R.id.cloudfocus_near_btn);
      cloudfocus_near.setRepeatListener(ptzCloudListener);
      cloudfocus_far = (RepeatingImageButton) findViewById(R.id.cloudfocus_far_btn);
      cloudfocus_far.setRepeatListener(ptzCloudListener);
      cloudaperture_on = (RepeatingImageButton) findViewById(R.id.cloudaperture_on_btn);
      cloudaperture_on.setRepeatListener(ptzCloudListener);
      cloudaperture_off = (RepeatingImageButton) findViewById(R.id.cloudaperture_off_btn);
      cloudaperture_off.setRepeatListener(ptzCloudListener);
      cloudspeex = (ImageButton) findViewById(R.id.cloudspeex_btn);

      if (cloudset != null) {
         cloudset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               PTZsetDialog();
            }
         });
      }
      if (cloudspeex != null) {
         cloudspeex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               PTZspeexDialog();
            }
         });
      }

   }

   /**
    * select one channel on live page.
    */
   public void getOneChannel() {
      // Opens the picker for a single slot (request 2) and passes the running slots from
      // getAllStopInfo as "dataList". Clearing isLiveToStop keeps onStop from saving and stopping
      // everything while the picker is on top.
      isLiveToStop = false;
      Intent intent = new Intent(LiveActivity.this, ChannelSetActivity.class);
      Bundle bundel = new Bundle();
      bundel.putInt("fetchDevice", 1);
      bundel.putInt("requestCode", 2);
      bundel.putString("dataList", getAllStopInfo());
      intent.putExtras(bundel);
      startActivityForResult(intent, 2);
   }

   /**
    * get videos of all devs to play live ,select all channel in grid view.
    */
   private void getAllChannel() {
      // Opens the picker for whole devices (request 4); onActivityResult reads "sel_list" or
      // "isFavorite" from its result.
      isLiveToStop = false;
      Intent intent = new Intent(LiveActivity.this,ChannelSetActivity.class);
      Bundle bundel =  new Bundle();
      bundel.putInt("fetchDevice",1);
      bundel.putInt("requestCode",4);
      intent.putExtras(bundel);
      startActivityForResult(intent,4);
   }

   /**
    * save the current live-view play status.
    * when the live page is stopped, the live-view status will be saved,
    * so that it can be restored later.
    */
   private void saveLiveStatus() {
      // Writes every slot's record plus layout, selection, page and the selected slot's stream
      // type to the "live" preferences, only when some slot is running; restoreLiveStatus reads
      // and then clears them.
      if(checkAllVideoViewIsUsed()){
         String dataList = getAllPlayedInfo();
         if(!dataList.equalsIgnoreCase("")){
            SharedPreferences sp = getSharedPreferences("live", MODE_PRIVATE);
            SharedPreferences.Editor edit = sp.edit();
            edit.putString("datalist", dataList);
            edit.putInt("currPosition", currPosition);
            edit.putInt("showViews", showViews);
            edit.putInt("focusView", focusView);
            edit.putInt("pages", pages);
            edit.putInt("currPage", liveViewPager.getCurrentItem());
            edit.putInt("playtype", mPlayVideoDataList.get(currPosition).getStreamType());
            edit.commit();
         }
      }
   }

   /**
    * One record per slot, every slot included, as channel:device:played:used:stop:index, e.g.
    * "3:dvrA:true:true:false:0;". restoreLiveStatus splits on ";" and ":" and reads field 5 as the
    * slot, so the format assumes device names contain neither separator.
    */
   private String getAllPlayedInfo(){
      int size = mPlayVideoDataList.size();
      PlayVideoData data = null;
      StringBuffer dataCombine = new StringBuffer();
      for(int i=0;i<size;i++){
         data = mPlayVideoDataList.get(i);
         dataCombine.append(data.getChannel() + ":");
         dataCombine.append(data.getDeviceName() + ":");
         dataCombine.append(data.isPlayed()+ ":");
         dataCombine.append(data.isUsed() + ":");
         dataCombine.append(data.isStop() + ":");
         dataCombine.append(i + ";");
      }
      return dataCombine.toString().trim();
   }

   /**
    * Only slots that run, have a channel and are not paused, as channel:device:stop:index; the
    * stop field therefore reads false in each record.
    */
   private String getAllStopInfo(){
      int size = mPlayVideoDataList.size();
      PlayVideoData data = null;
      StringBuffer dataCombine = new StringBuffer();
      for(int i=0;i<size;i++){
         data = mPlayVideoDataList.get(i);
         if(data.isUsed() && !data.isStop() && data.isPlayed()){
            dataCombine.append(data.getChannel() + ":");
            dataCombine.append(data.getDeviceName() + ":");
            dataCombine.append(data.isStop() + ":");
            dataCombine.append(i + ";");
         }
      }
      return dataCombine.toString().trim();
   }

   /**
    * restore the saved status of the live-view .
    */
   private void restoreLiveStatus() {
      // Rebuilds the layout from the saved values, returns to the saved page and writes each
      // record back into the slot named by its index field. Then every slot that had a channel,
      // was not paused and lies on the visible page is restarted with its default stream (-1). The
      // preferences are cleared afterwards whether parsing succeeded or threw.
      Boolean isPlayLivePage = false;
      String[] datas = null;
      SharedPreferences sp = getSharedPreferences("live", MODE_PRIVATE);
      SharedPreferences.Editor editor = sp.edit();
      String dataList = sp.getString("datalist", "").trim();
      try {
         if (!"".equals(dataList)) {
            datas = dataList.split(";");
            if (datas != null && datas.length > 0) {
               currPosition = sp.getInt("currPosition", 0);
               showViews = sp.getInt("showViews", 4);// default 4 views/page
               focusView = sp.getInt("focusView", 0);
               pages = sp.getInt("pages", 8);// default 8 pages
               // Saved 6 views and 5 pages give 30 slots.
               totalViews = showViews * pages;
               if (oldShowViews != showViews) {
                  if(mLiveViewPageAdapter != null){
                     mLiveViewPageAdapter.resetViewPage(showViews);
                  }
               }
               mIndicator.notifyDataSetChanged();
               oldShowViews = showViews;

               oldPage = sp.getInt("currPage", 0);
               if (pageViews == null) {
                  return;
               }
               if (pageViews != null && liveViewPager != null && pageViews.size() > oldPage) {

                  MultiViewLayout viewLayout = pageViews.get(oldPage);
                  liveViewPager.setCurrentItem(oldPage);
                  currPageIndex = viewLayout.getCurrPageIndex();
               }
               int len = datas.length;

               // Records are written for all slots in order, so record i describes slot i and the
               // restart loop below reads slot i directly.
               if(mPlayVideoDataList != null && mPlayVideoDataList.size() >= len){
                  if (devManager != null) {
                     PlayVideoData dvrData = null;
                     String[] dvrInfo = null;
                     for (int i = 0; i < len; i++) {
                        dvrInfo = datas[i].split(":");
                        dvrData = mPlayVideoDataList.get(Integer.valueOf(dvrInfo[5]));
                        dvrData.setChannel(Integer.valueOf(dvrInfo[0]));
                        dvrData.setDeviceName(dvrInfo[1]);
                        dvrData.setPlayed(Boolean.valueOf(dvrInfo[2]));
                        dvrData.setUsedBeforeSaveStatus(Boolean.valueOf(dvrInfo[3]));
                        dvrData.setStop(Boolean.valueOf(dvrInfo[4]));
                        dvrData.setPosition(Integer.valueOf(dvrInfo[5]));
                     }
                     // With false, false this counts current-page slots with a channel and no
                     // stream, which are the restarts issued just below.
                     getPlayorStopVideoNum(isPlayLivePage,isPlayLivePage);

                     for (int i = 0; i < len; i++) {
                        dvrData = mPlayVideoDataList.get(i);
                        if (!dvrData.isStop() && dvrData.isPlayed()) {
                           // playVideo drops slots off the visible page; slot 10 on a page
                           // starting at 8 becomes view 2.
                           playVideo(dvrData.getDeviceName(), dvrData.getChannel(), dvrData.getPosition() - currPageIndex, -1);
                        }
                     }
                  }
               }
            }
         }
      } catch (Exception e) {
         // A malformed record, such as a bad number or a missing field, ends up here; clearing
         // keeps it from being read again.
         editor.clear();
         editor.commit();
      }
      editor.clear();
      editor.commit();
   }

   /**
    * clean the shared preference
    */
   private void cleanSharedPreferences(){
      SharedPreferences sp = getSharedPreferences("live", MODE_PRIVATE);
      SharedPreferences.Editor editor = sp.edit();
      editor.clear();
      editor.commit();
   }

   /**
    * compose the info and to onActivity result
    * @param devName device name
    * @param channel channel number
    * @param position position num
    * @param playtype video stream type
    */
   private void playVideo(String devName, int channel, int position, int playtype) {
      // position is page-relative, and values outside 0 to showViews-1 are dropped. The intent
      // goes straight to onActivityResult as request 3, result 2 without isNormalPlayView, so
      // currPageIndex is added back: position 2 on a page starting at 8 plays in slot 10.
      if (position >= 0 && position < showViews) {
         Intent intent = new Intent();
         Bundle bundle = new Bundle();
         bundle.putString("devicename", devName);
         bundle.putInt("channel", channel);
         bundle.putInt("view", position);
         bundle.putInt("playtype", playtype);
         intent.putExtras(bundle);
         onActivityResult(3, 2, intent);
      }
   }

   /**
    * When leaving without a pending picker result, state is saved before stopAllLivePlay(true)
    * wipes channels and devices. The observer, PTZ controls and popups are released in either
    * case.
    */
   @Override protected void onStop() {
      isOnLive = false;
      if(isLiveToStop){
         saveLiveStatus();
         setAllVideoViewsToNormalScreen();
         stopAllLivePlay(true);
      }
      if(isRegisterObserver){
         mDataUpdater.unRegisterObserver(mLiveVideoViewerManager);
         isRegisterObserver = false;
      }
      dismissPTZ();
      dismissPopupWindow();
      super.onStop();
   }

   /**
    * dismiss ptz tools
    */
   private void dismissPTZ(){
      // Hides the PTZ controls for the selected slot: portrait removes the toolbar's third child,
      // hides the panel, shows the status line and hides the slot's arrows; landscape restores the
      // livetool panel. The flag itself is left for callers to clear.
      if(isOrientationPort()){
         if(toolbar_explorerLayout != null){
            toolbar_explorerLayout.removeView(toolbar_explorerLayout.getChildAt(2));
         }
         MultiViewLayout currentPagelayout = pageViews.get(liveViewPager.getCurrentItem());
         VideoViewerLayout videoView = (VideoViewerLayout) dragGridViewAdapter.getItem(currPosition);
         if (LiveActivity.isShowPTZTool) {
            if (mCloudLayout != null) {
               mCloudLayout.setVisibility(View.GONE);
            }
            if (msgText != null) {
               msgText.setVisibility(View.VISIBLE);
            }
            videoView.hidePTZArrowTool();
         }
      } else {
         if (LiveActivity.isShowPTZTool) {
            findViewById(R.id.livetool).setVisibility(View.VISIBLE);
            findViewById(R.id.livetool_land).setVisibility(View.GONE);
            MultiViewLayout currentPagelayout = pageViews.get(liveViewPager.getCurrentItem());
            VideoViewerLayout videoView = currentPagelayout.obtainView(currPosition);
            videoView.hidePTZArrowTool();
         }
      }
   }

   /**
    * isOnLive lets startRender draw. The observer and the local broadcast receiver are registered
    * at most once. Returning without a picker result posts case 123 after 100 ms, so saved slots
    * are restored after this method has returned, and the visible page is asked to lay out again.
    */
   @Override protected void onResume() {
      isOnLive = true;
      application.addActivity(this);
      super.onResume();
      initBroadcastReceiver();
      if(!isRegisterObserver){
         mDataUpdater.registerObserver(mLiveVideoViewerManager);
         isRegisterObserver = true;
      }

      if (isLiveToStop&&!isPush) {
         ProcessHandler handler = mLiveHandler;
         if (handler != null) {
            Message message = handler.obtainMessage();
            message.what = 123;
            mLiveHandler.sendMessageDelayed(message, 100);
         }
         int index = liveViewPager.getCurrentItem();
         if (index >= 0 && pageViews.size() > index) {
            pageViews.get(index).requestLayout();
         }
      } else if(isPush){
         isPush = false;
      }
   }

   /**
    * Entry point for picker results and for internal restarts built as synthetic intents (request
    * 3 or 4 with result 2, or result 4 for a whole device). Android calls it before onResume when
    * returning from an activity, so the observer is registered here too. Afterwards it syncs the
    * PTZ arrows and the stop-all icon with the selection.
    */
   @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      if(!isRegisterObserver){
         mDataUpdater.registerObserver(mLiveVideoViewerManager);
         isRegisterObserver = true;
      }
      if(isOrientationPort()){
         if(isShowPTZTool)
         {
            if (mCloudLayout != null) {
               mCloudLayout.setVisibility(View.GONE);
            }
            if (msgText != null) {
               msgText.setVisibility(View.VISIBLE);
            }
            isShowPTZTool = false;
         }
      }
      isLiveToStop = true;
      // A cancelled picker returns no intent; only the resets above apply.
      if (data == null) {
         return;
      }
      Bundle bundle = data.getExtras();
      boolean isFavorite = bundle.getBoolean("isFavorite");
      String devicename = bundle.getString("devicename");
      int channel = bundle.getInt("channel");
      int playtype = bundle.getInt("playtype", -1);
      boolean isNormalView = bundle.getBoolean("isNormalPlayView");
      // Page-relative views are made absolute; case 163 sets isNormalPlayView because its view is
      // already an absolute slot.
      int view = bundle.getInt("view");
      if (!isNormalView) {
         view += currPageIndex;
      }

      // channels selected on ChannelSetActivity.
      ArrayList<Integer> selList = bundle.getIntegerArrayList("sel_list");

      // Favorites come first, then a list of device ids, and otherwise a single device and
      // channel.
      if (isFavorite ) {// click the favorite button to play
         progressFavoriteListPlay();
      }else if(selList != null && selList.size() > 0){
         progressPlayVideoList(selList);
      }else {
         progressPlayVideo(playtype,devicename,requestCode,resultCode,view,channel);// it is select one channel on live page.
      }

      MultiViewLayout currentPagelayout = pageViews.get(liveViewPager.getCurrentItem());
      VideoViewerLayout videoView = currentPagelayout.obtainView(currPosition);
      PlayVideoData dvrData = mPlayVideoDataList.get(currPosition);
      if (isShowPTZTool) {
         // Arrows are shown only for a running slot on a page scaled to full.
         if (dvrData.isUsed() && currentPagelayout.isScaledToFull()) {
            videoView.showPTZArrowTool();
         }
      }else{
         videoView.hidePTZArrowTool();
      }
      if(checkCurrPageVideoViewIsPause()){
         liveplayStopAllBtn.setBackgroundResource(R.drawable.livestopallbtn_replay);
      } else {
         liveplayStopAllBtn.setBackgroundResource(R.drawable.livestopallbtn);
      }

   }

   /**
    * Drops the mode and stream-type popups so they are rebuilt later; PlayTypePopupWindow takes
    * its width from the orientation when constructed, so after rotation a new one is needed.
    */
   private void dismissPopupWindow(){
      if(mModePopupWindow != null){
         mModePopupWindow.dismiss();
         mModePopupWindow = null;
      }
      if(mPlayTypePopupWindow != null){
         mPlayTypePopupWindow.dismiss();
         mPlayTypePopupWindow = null;
      }

   }

	
	
	
	/**
	 * Looks up the named device and quits silently if it is unknown or its rights forbid preview.
	 * Result 4 lays out every channel of the device; result 2 plays one channel.
	 */
	private void progressPlayVideo(int playtype,String device,int requestCode,int resultCode, int pos, int chn){
		EyeHomeDevice connectedDevice = devManager.getEyeHomeDeviceByDevName(device);
		if (connectedDevice == null) {
			return;
		}
		if (connectedDevice.getLoginRsp() == null) {
			// The login response is fetched from SCDevice when missing, and the channel count is
			// copied from it.
			connectedDevice.setLoginRsp(devManager.scDevice.getLoginRsp(connectedDevice.getDvrId()));
		}
		if (connectedDevice.getLoginRsp() != null) {
			connectedDevice.setChannelNum(connectedDevice.getLoginRsp().getChannelNum());
		}
		UserRightParam userRight = connectedDevice.getUsrRight();
		if(userRight!=null){
			if (userRight.UserPreview == 0) {
				toastUserAuthorized();
				return;
			}
		}
		
		
		// Views per page come from the channel count, with 7 to 9 channels forced to 9. Five
		// channels give 6 views, floor(32/6) = 5 pages and 30 slots; 20 channels give 16 views, 2
		// pages and 32 slots.
		if(resultCode==4){
			int channelnum = connectedDevice.getChannelNum();
			oldPage = 0;
			if(channelnum>6&&channelnum<=9){
				showViews = getPageViews(9);
			}else{
				showViews = getPageViews(channelnum);
			}
			
			pages = (int)Math.floor((float) MAX_MINIVIEW_COUNT/showViews);
			oldShowViews = showViews;
			totalViews = showViews*pages;
			currPageIndex = 0;
			setAllVideoViewsToNormalScreen();
			mLiveViewPageAdapter.resetViewPage(showViews);
			mLiveViewPageAdapter.notifyDataSetChanged();
			mIndicator.notifyDataSetChanged();
			if(liveViewPager.getCurrentItem()!=0){
				liveViewPager.setCurrentItem(0);
			}
			// Channels beyond totalViews are dropped. Only the first page's worth (renderNum)
			// starts now; the rest are prepared with isPlay false and start when their page is
			// shown, since they are left played and not paused.
			int videoNum = (channelnum<=totalViews)?channelnum:totalViews;
			int renderNum = (videoNum<showViews)?videoNum:showViews; 
			
			// Slots past the device's channels are cleared.
			for(int i = videoNum;i<MAX_MINIVIEW_COUNT;i++){
	    		stopPreVideoView(i,false);
	    	}
			// The countdown is seeded with the views on the first page.
			isGoingToBePlayOrStopNum = showViews;
			int c = 0;
			for (int i = 0; i < videoNum; i++) {
				// Offline channels are skipped, so online ones are packed into consecutive slots:
				// online channels 0, 2 and 3 land in slots 0, 1 and 2, and the loop after this one
				// clears slots 3 up to videoNum.
				if (devManager.checkChannleIsOnline(connectedDevice.getDvrId(), i)) {
					if(c<renderNum){
						playVideoAfterStopPreVideo(c, device, i, true,true, playtype);
					}else{
						playVideoAfterStopPreVideo(c, device, i, false,false, playtype);
					}
					c++;
				}
			}
			for (; c < videoNum; c++) {
				stopPreVideoView(c, false);
			}
			liveplayStopAllBtn.setBackgroundResource(R.drawable.livestopallbtn);
			liveplayStopBtn.setBackgroundResource(R.drawable.livestopbtn);
		}else if(resultCode==2){
			// requestCode 3 plays in the given slot and 4 does the same with the fourth argument
			// false. Any other value plays in the selected slot (currPosition).
			if(requestCode==3){
				playVideoAfterStopPreVideo(pos, device, chn,true,true, playtype);
			}else if(requestCode==4){
				playVideoAfterStopPreVideo(pos, device, chn,true,false, playtype);
			}else{
				playVideoAfterStopPreVideo(currPosition, device, chn,true,true, playtype);
				pos = currPosition;
			}
			liveplayStopAllBtn.setBackgroundResource(R.drawable.livestopallbtn);
			if(pos==currPosition){
				liveplayStopBtn.setBackgroundResource(R.drawable.livestopbtn);
			}
		}
	}
	
	/**
	 * Sums the channel counts of logged-in devices among the ids; unknown or logged-out ids add
	 * nothing, so devices with 4 and 8 channels give 12.
	 */
	private int totalPlayVideoSize(ArrayList<Integer> devicelist){
		int size =0,total=0, dvrid = 0;
		EyeHomeDevice connectedDevice = null;
		size = devicelist.size();
		for(int i=0;i<size;i++){
			dvrid = devicelist.get(i);
			connectedDevice = devManager.getEyeHomeDeviceByDvrID(dvrid);
			if(connectedDevice!=null&&connectedDevice.isLogined()){
				total+=connectedDevice.getChannelNum();
			}
		}
		return total;
	}
	
	/**
	 * Lays out several devices at once: the page size comes from their total channel count, and
	 * their channels are packed in list order into consecutive slots. A device whose rights forbid
	 * preview ends the loop with a toast, leaving slots already assigned in place.
	 */
	private void progressPlayVideoList(ArrayList<Integer> dvrlist){
		EyeHomeDevice[] connectedDevices = devManager.getAllDevices();
		if(connectedDevices==null||connectedDevices.length<=0){
			return ;
		}
		
		int totalPlayVideoSize = totalPlayVideoSize(dvrlist);
		if(totalPlayVideoSize<=0) return;
		
		showViews = totalPlayVideoSize;
		oldPage = 0;
		// Four channels plus four total 8, which the 7-to-9 rule turns into 9 views, 3 pages and
		// 27 slots, with 8 started on the first page.
		if(showViews>6&&showViews<=9){
			showViews = getPageViews(9);
		}else{
			showViews = getPageViews(totalPlayVideoSize);
		}
		pages = (int)Math.floor((float) MAX_MINIVIEW_COUNT/showViews);
		oldShowViews = showViews;
		totalViews = showViews*pages;
		currPageIndex = 0;
		setAllVideoViewsToNormalScreen();
		mLiveViewPageAdapter.resetViewPage(showViews);
		mLiveViewPageAdapter.notifyDataSetChanged();
		mIndicator.notifyDataSetChanged();
		if(liveViewPager.getCurrentItem()!=0){
			liveViewPager.setCurrentItem(0);
		}
		
		int videoNum = totalPlayVideoSize > totalViews ? totalViews : totalPlayVideoSize;
		int renderView = videoNum < showViews ? videoNum : showViews;

		for(int i = videoNum;i<MAX_MINIVIEW_COUNT;i++){
		  stopPreVideoView(i,false);
		}
		
		EyeHomeDevice connectedDevice = null;
		int size = dvrlist.size();
		int length;
		int mPosition = 0;
		// The countdown is seeded with the number of views started now.
		isGoingToBePlayOrStopNum = renderView;
		int dvrid;
		for(int i=0;i<size;i++){
			dvrid = dvrlist.get(i);
			connectedDevice = devManager.getEyeHomeDeviceByDvrID(dvrid); 
			if (connectedDevice == null) {
				continue;
			}
			
			if(!connectedDevice.isLogined()) continue;
			
			if (connectedDevice.getLoginRsp() == null) {
				connectedDevice.setLoginRsp(devManager.scDevice.getLoginRsp(connectedDevice.getDvrId()));
			}
			if (connectedDevice.getLoginRsp() != null) {
				connectedDevice.setChannelNum(connectedDevice.getLoginRsp().getChannelNum());
			}
			UserRightParam userRight = connectedDevice.getUsrRight();
			if(userRight!=null){
				if (userRight.UserPreview == 0) {
					toastUserAuthorized();
					return;
				}
			}
			
			length = connectedDevice.getChannelNum();
			for(int j=0;j<length;j++){
				if(mPosition<MAX_MINIVIEW_COUNT){
					if(mPosition<renderView){
						playVideoAfterStopPreVideo(mPosition, connectedDevice.getDeviceName(), j,true,true, -1);
					}else{
						playVideoAfterStopPreVideo(mPosition, connectedDevice.getDeviceName(), j,false,false, -1);
					}
					mPosition++;
				}
			}
		}
		liveplayStopAllBtn.setBackgroundResource(R.drawable.livestopallbtn);
		liveplayStopBtn.setBackgroundResource(R.drawable.livestopbtn);
		
	}
	
	/** Progress PlayFavoriteList**/
	private void progressFavoriteListPlay(){
		// Plays the favorites stored for known devices: favorite i goes to slot i with that
		// channel's default stream. The layout follows the favorite count, so 3 favorites give 4
		// views and 8 pages. A favorite whose device is unknown, or a device without preview
		// rights, ends the loop early.
		EyeHomeDevice[] connectedDevices = devManager.getAllDevices();
		if(connectedDevices==null||connectedDevices.length<=0){
			return ;
		}
		List<ChildInfo> favorList = mDBhelper.loadFavoriteChannels(connectedDevices);
		if(favorList==null){
			return;
		}
		int favorsize = favorList.size();
		oldPage = 0;
		if(favorsize>6&&favorsize<=9){
			showViews = getPageViews(9);
		}else{
			showViews = getPageViews(favorsize);
		}
		pages = (int)Math.floor((float) MAX_MINIVIEW_COUNT/showViews);
		oldShowViews = showViews;
		totalViews = showViews*pages;
		currPageIndex = 0;
		setAllVideoViewsToNormalScreen();
		mLiveViewPageAdapter.resetViewPage(showViews);
		mLiveViewPageAdapter.notifyDataSetChanged();
		mIndicator.notifyDataSetChanged();
		if(liveViewPager.getCurrentItem()!=0){
			liveViewPager.setCurrentItem(0);
		}
		int videoNum = (favorsize>totalViews)?totalViews:favorsize;
		int renderView = (videoNum<showViews)?videoNum:showViews;
		for(int i = videoNum;i<MAX_MINIVIEW_COUNT;i++){
			 stopPreVideoView(i,false);
		}
		isGoingToBePlayOrStopNum = renderView;
		for(int i=0;i<videoNum;i++){
			ChildInfo temChildInfo = favorList.get(i);
			EyeHomeDevice connectedDevice = devManager.getEyeHomeDeviceByDevName(temChildInfo.getDeviceName());
			
			if (connectedDevice == null) {
				return;
			}
			int playtype = getDefaultSupportStream(connectedDevice, temChildInfo.getChannel());
			if (connectedDevice.getLoginRsp() == null) {
				connectedDevice.setLoginRsp(devManager.scDevice.getLoginRsp(connectedDevice.getDvrId()));
			}
			if (connectedDevice.getLoginRsp() != null) {
				connectedDevice.setChannelNum(connectedDevice.getLoginRsp().getChannelNum());
			}
			UserRightParam userRight = connectedDevice.getUsrRight();
			if(userRight!=null){
				if (userRight.UserPreview == 0) {
					toastUserAuthorized();
					return;
				}
			}
			if(i<renderView){
				playVideoAfterStopPreVideo(i, temChildInfo.getDeviceName(), temChildInfo.getChannel(),true,true, playtype);
			}else{
				playVideoAfterStopPreVideo(i, temChildInfo.getDeviceName(), temChildInfo.getChannel(),false,false, playtype);
			}
		}
		liveplayStopAllBtn.setBackgroundResource(R.drawable.livestopallbtn);
		liveplayStopBtn.setBackgroundResource(R.drawable.livestopbtn);
	}
	
	/**
	 * Clears the first slot already showing the same device (name compared ignoring case) and
	 * channel, so a channel is shown once. The caller has already set the target slot's channel to
	 * -1, so the target does not match itself.
	 */
	private void checkAndStopSameVideoView(String dev ,int channel){
		int size = mPlayVideoDataList.size();
		PlayVideoData videoData;
		for(int i=0;i<size;i++){
			videoData = mPlayVideoDataList.get(i);
			if(videoData.getChannel()==channel&&videoData.getDeviceName().equalsIgnoreCase(dev)){
				stopPreVideoView(i,false);
				break;
			}
		}
	}
	
	/**
	 * Runs on a worker thread started by playVideoAfterStopPreVideo. It records the device id and,
	 * for an on-screen start, marks the slot running and posts case 127 for the status line. It
	 * waits for login and, for device types 6 and 1, a non-empty channel status list, checks user
	 * and channel rights, and picks the default stream when playtype is -1. It then starts the
	 * stream with the slot's flag and sets its mute if selected. An off-screen start only records
	 * the device id.
	 */
	private void handleLiveStart(String deviceName, final int channel, int view, boolean tool_start, int playtype){
		final EyeHomeDevice connectedDevice = devManager.getEyeHomeDeviceByDevName(deviceName);
		int type = -1;
		LoginRsp loginRsp = connectedDevice.getLoginRsp();
		if (loginRsp != null) {
			type = AppUtil.getDeviceType(connectedDevice);
		}
		int config = -1;
		int finalDvrId = connectedDevice.getDvrId();
		PlayVideoData playVideo = mPlayVideoDataList.get(view);
		if(playVideo!=null) playVideo.setPlaySuccessful(false);
		
		playVideo.setDvrId(finalDvrId);
		if(tool_start){
			playVideo.setUsed(true);
			if(mLiveHandler!=null){
				Message msg = this.mLiveHandler.obtainMessage();
		    	msg.what = 127;
		    	Bundle bundle=new Bundle();
				bundle.putInt("view",view);
				msg.setData(bundle);
		    	mLiveHandler.sendMessage(msg);
			}
		}
		
		if(tool_start){
			// wait for the login and, for device types 6 and 1, for the channel status list
			while (true) {
				// While not logged in it sleeps 500 ms between checks, and it gives up once the
				// slot stops running, for example because the user stopped it.
				if(connectedDevice.isLogined()){
					if (type == -1) {
						type = AppUtil.getDeviceType(connectedDevice);
					}
					if (type == 6 || type == 1) {
						if (connectedDevice.getChnStatusList().size() == 0) {
							continue;
						}
					}
					break;
				}else{
					if(!playVideo.isUsed()) return;
					try {
						Thread.sleep(500);
	                } catch (InterruptedException e) {}
				}
			}
			
			// Rights are fetched fresh here because stopPreVideoView cleared the device's cached
			// rights; if they cannot be fetched or forbid preview, the slot is not running
			// afterwards and the start ends.
			checkUserAuthority(connectedDevice, view, finalDvrId, channel, playVideo);
			if (!playVideo.isUsed() || connectedDevice.getUsrRight() == null) return;
			
			boolean isHasRight = false;
			// Channels 33 to 63 are checked against the first extended preview mask, all others
			// against PreviewChannel.
			if (channel > 32 && channel < 64) {
				isHasRight = AppUtil.checkChannelRight(connectedDevice.getUsrRight().PreviewChannelEX[0], channel);
			} else {
				isHasRight = AppUtil.checkChannelRight(connectedDevice.getUsrRight().PreviewChannel, channel);
			}
			if (!isHasRight) {
				toastHideVideoView(view);
				toastChannelAuthorized();
				playVideo.setLoading(false);
				playVideo.setUsed(false);
				return;
			}
        	
			if(playtype==-1){
				playtype = getDefaultSupportStream(connectedDevice,channel);
			}
			
			config = playtype;
	       	// The flag set when play was requested is passed so getRenderView can match later
	       	// callbacks by device id, channel and flag.
	       	scDevice.liveStart(finalDvrId, channel, config, playVideo.getFlag());
	       	playVideo.setStreamType(config);
	       	if (view == currPosition) {
				scDevice.liveMute(finalDvrId, channel, isOpenAudio?0:-1);
	       	}
		}
	}

	/**
	 * Polls SCDevice for the device's user rights, sleeping 500 ms after each miss and stopping if
	 * the slot stops running. Rights that are found are cached on the device; if they forbid
	 * preview, the view is reset, a toast posted and the slot marked idle. After ten misses case
	 * 128 is posted, whose handler shows connect_fail and stops and resets the slot.
	 */
	private void checkUserAuthority(final EyeHomeDevice connectedDevice,final int view,final int finalDvrId,final int channel,PlayVideoData playVideo){
		UserRightParam userRight = null;
		userRight = getUserRight(connectedDevice.getDvrId());
		int i = 0;
		while (true) {
			if(i==10){
				// rights still unknown after 10 tries: let the handler check them later
				if(mLiveHandler!=null){
					Message msg = this.mLiveHandler.obtainMessage();
			    	msg.what = 128;
			    	Bundle bundle=new Bundle();
					bundle.putInt("view",view);
					bundle.putInt("dvrId", finalDvrId);
					bundle.putInt("channel", channel);
					msg.setData(bundle);
			    	mLiveHandler.sendMessage(msg);
				}
				break;
			}
			i++;
			if(userRight!=null){
				connectedDevice.setUsrRight(userRight);
				if (userRight.UserPreview == 0) {
					toastHideVideoView(view);
					toastUserAuthorized();
					playVideo.setLoading(false);
					playVideo.setUsed(false);
				}
				break;
			}else{
				try {
					Thread.sleep(500);
                } catch (InterruptedException e) {}
			}
			if(!playVideo.isUsed()) return;
			userRight = getUserRight(connectedDevice.getDvrId());
		}		
	}	
	
	/**
	 * Created once, on the main thread in onCreate, so its messages run there.
	 */
	private void initHandler(){
		if(mLiveHandler==null){
			mLiveHandler = new ProcessHandler(this);
		}
	}
	
	/**
	 * Used while paging in full-screen mode (case 150): restarts the now-current slot on stream 0
	 * if it has a channel and is not paused, and stops the previous slot if it is running, keeping
	 * its channel. Both positions are absolute; request 3 passes the position straight to
	 * playVideoAfterStopPreVideo.
	 */
	private void stopPrePlayCurrVideoByScrollFullView(int prePlayPos, int currPlayPos){
		int size = mPlayVideoDataList.size();
		PlayVideoData videoData;
		for(int i=0;i<size;i++){
			videoData = mPlayVideoDataList.get(i);
			if(i==currPlayPos){
				if(videoData.isPlayed()&&!videoData.isStop()){
					progressPlayVideo(0, videoData.getDeviceName(), 3, 2, i, videoData.getChannel());
				}
			}
			if(i==prePlayPos){
				if(videoData.isUsed()){
					stopLivePlay(i,false);
				}
			}
		}
	}
	
	/**
	 * Stops and resets every running slot of one device; case 125 calls it before logging the
	 * device out.
	 */
	private void stopAllPlayByDvrId(int dvrId){
		int size = mPlayVideoDataList.size();
		PlayVideoData videoData;
		for(int i=0;i<size;i++){
			videoData = mPlayVideoDataList.get(i);
			if(videoData.isUsed()&&dvrId==videoData.getDvrId()){
				stopLivePlay(i, true);
			}
		}
	}
	
	/**
	 * Applies full-screen or normal sizing to every page except the visible one, so neighbours
	 * match when scrolled in; with 4 views, a page starting at slot 8 is page 2.
	 */
	private void showNextOrPreViewPager(boolean isScaledToFullScreen){
		isFullScreen = isScaledToFullScreen;
		MultiViewLayout multiViewLayout;
		int currpageindex = currPageIndex/showViews;
		for(int j = 0;j<pages;j++){
			if(j!=currpageindex){
				multiViewLayout = pageViews.get(j);
				if(isFullScreen){
					multiViewLayout.resizeDragItemByFullScreen(false);
					multiViewLayout.isScaledToFull = true;
				}else{
					multiViewLayout.resizeDragItemByNormalScreen();
					multiViewLayout.isScaledToFull = false;
				}
			}
		}
	}
	
	/**
	 * Returns any page scaled to full back to the grid; layout rebuilds call it first so no page
	 * stays enlarged.
	 */
	private void setAllVideoViewsToNormalScreen(){
		MultiViewLayout multiViewLayout;
		int size = pageViews.size();
		for(int i=0;i<size;i++){
			multiViewLayout = pageViews.get(i);
			if(multiViewLayout.isScaledToFull){
				multiViewLayout.isScaledToFull = false;
				multiViewLayout.resizeDragItemByNormalScreen();
			}
		}
	}
	
	/**
	 * Case 15 callback. It is mapped to its slot by device, channel and flag, and off-page or
	 * unmatched callbacks are ignored. The first success on a running slot marks it, posts case
	 * 129 to start the relay timer, clears loading and pause, refreshes the viewer and updates an
	 * open stream popup for the selected slot.
	 */
	private void processPlayVideoViewSuccessful(PlayVideoData videoData){
		int view = getRenderView(videoData.getDvrId(), videoData.getChannel(),videoData.getFlag());
		if(view<currPageIndex||view>=(currPageIndex+showViews)){
			return ;
		}
		if(view<0) return;
		PlayVideoData playVideoData = mPlayVideoDataList.get(view);
		if(playVideoData.isUsed()&&!playVideoData.isPlaySuccessful()){
			playVideoData.setPlaySuccessful(true);
			mLiveHandler.obtainMessage(129, view, 0).sendToTarget();
			if(playVideoData.isLoading()){
				playVideoData.setLoading(false);
			}
			if(playVideoData.isStop()){
				playVideoData.setStop(false);
			}
			((VideoViewerLayout)dragGridViewAdapter.getItem(view)).getVideoViewer().playRefresh(videoData.getDvrId(), videoData.getChannel(), null);
			if(view==currPosition){
				if(mPlayTypePopupWindow!=null&&mPlayTypePopupWindow.isShowing()){
					mPlayTypePopupWindow.setBtnTextColorByStreamType(playVideoData.getStreamType());
				}
			}
		}
	}
	
	private void showToast(int resid){
		Toast.makeText(this, resid, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Linear search for the slot started with this device, channel and flag. Each play request
	 * sets a new flag, so callbacks from an earlier start of the same channel find -1.
	 */
	public int getRenderView(int dvrId, int channel, long flag){
		int size = mPlayVideoDataList.size();
		PlayVideoData videoData;
		for(int i=0;i<size;i++){
			videoData = mPlayVideoDataList.get(i);
			if(videoData.getChannel()==channel&&videoData.getDvrId()==dvrId&&videoData.getFlag()==flag){
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Mode change while a slot fills the page: isFullScreen is cleared, each other page is resized
	 * to the grid, the selected slot is stopped and the normal mode change follows. The page index
	 * uses the new view count, so currPageIndex 8 with num 4 gives 2.
	 */
	private void selectedModeAndRefreshViewsInFullScreen(int num,boolean isFastDoubleClick){
		int curItem = liveViewPager.getCurrentItem();
		if(curItem<0||pageViews.size()<=curItem){
			return;
		}
		MultiViewLayout mutilViewLayout = pageViews.get(curItem);
		isFullScreen = false;
		/** 切换模式时,先把全屏标记 去掉**/
		int currpageindex = currPageIndex/num;
		for(int i = 0;i<pages;i++){
			if(i!=currpageindex){
				mutilViewLayout = pageViews.get(i);
				if(isFullScreen){
					mutilViewLayout.resizeDragItemByFullScreen(false);
					mutilViewLayout.isScaledToFull = true;
				}else{
					mutilViewLayout.resizeDragItemByNormalScreen();
					mutilViewLayout.isScaledToFull = false;
				}
			}
		}
		stopLivePlay(currPosition, false);
		selectedModeAndRefreshViews(num,isFastDoubleClick);
	}
	
	/**
	 * Rebuilds the pager for num views per page: grid sizing, new pages and totalViews, first page
	 * shown, scrolling enabled. Slots from num upward with a channel are stopped but keep their
	 * channels, and if the view count changed, first-page slots with a channel, no stream and no
	 * pause are restarted. Going from 4 to 9 views gives 3 pages and 27 slots, stops slots 9 to 31
	 * and restarts 0 to 8 as needed.
	 */
	private void selectedModeAndRefreshViews(int num,boolean isFastDoubleClick){
		/** 切换模式时,先把全屏标记 去掉**/
		oldPage = 0;
		setAllVideoViewsToNormalScreen();
		showViews = num;
		pages = (int)Math.floor((float) MAX_MINIVIEW_COUNT/showViews);
		totalViews = showViews*pages;
		currPageIndex = 0;
		mLiveViewPageAdapter.resetViewPage(num);
		mLiveViewPageAdapter.notifyDataSetChanged();
		mIndicator.notifyDataSetChanged();
		if(liveViewPager.getCurrentItem()!=0){
			liveViewPager.setCurrentItem(0);
		}
		liveViewPager.setNoScroll(false);
		
		/** 切换模式时,停止之前的已经该关闭的预览**/
		getPlayorStopVideoNum(false,true);
		for(int i = num;i<mPlayVideoDataList.size();i++){
			PlayVideoData temPlayVideoData = mPlayVideoDataList.get(i);
			if(temPlayVideoData.isPlayed()){
				int pagenum = i/num;
				if(pagenum>1){
					stopLivePlay(i, false);
				}else if(pagenum == 1){
					stopLivePlay(i, false);
				}else{
					stopLivePlay(i, false);
				}
			}
		}
		// Counts first-page slots with a channel and no stream, which are the restarts that
		// follow.
		getPlayorStopVideoNum(false,false);
		
		/** 切换模式时,播放第一页预览**/
		if(oldShowViews!=num){
			for(int i = 0;i<num;i++){
				PlayVideoData temPlayVideoData = mPlayVideoDataList.get(i);
				if(!temPlayVideoData.isStop()&&temPlayVideoData.isPlayed()&&!temPlayVideoData.isUsed()){
					Intent intent = new Intent();
					Bundle bundle = new Bundle(); 
					bundle.putString("devicename", temPlayVideoData.getDeviceName());
					bundle.putInt("channel", temPlayVideoData.getChannel());
					bundle.putInt("view", i);
					// After a fast double click, the stream type from before the last change is
					// used.
					if(isFastDoubleClick){
						bundle.putInt("playtype", temPlayVideoData.getOldStreamType());
					}else{
						bundle.putInt("playtype", temPlayVideoData.getStreamType());
					}
					intent.putExtras(bundle);
					// View i is page-relative and currPageIndex is 0 here, so it lands in slot i.
					onActivityResult(3,2,intent);
				}
			}
		}
		oldShowViews = num;
		
		/** 重置录像和snapshot图标**/
		resetRecordTool(num);
		resetSnapshotTool(num);
		
		// Selecting slot 0 resyncs selection, audio and icons with the new layout.
		onDragMultiViewListener.itemPositionClick(0);
	}
	
	/**
	 * Posts case 105 so the viewer reset runs on the main thread, since worker threads call this.
	 */
	private void toastHideVideoView(int view){
		if(mLiveHandler!=null){
			Message msg = this.mLiveHandler.obtainMessage();
	    	msg.what = 105;
	    	msg.arg1 = view;
	    	mLiveHandler.sendMessage(msg);
		}
	}

    /**
     * Toasts go through the handler because worker threads request them.
     */
    private void toastUserAuthorized() {
    	
        if (mLiveHandler != null) {
            mLiveHandler.sendEmptyMessage(106);
        }
    }

    private void toastChannelAuthorized() {
    	
        if (mLiveHandler != null) {
            mLiveHandler.sendEmptyMessage(107);
        }
    }

    

    public Handler getHandler() {
    	
        return mLiveHandler;
    }

    /**
     * True when a running slot within totalViews shows the given channel of a device whose name
     * equals strMacID.
     */
    public boolean getUsedDeviceChannel(String strMacID, int chnID) {
    	
        for (int i = 0; i < totalViews; i++) {
            PlayVideoData video = mPlayVideoDataList.get(i);
            if (video.isUsed()) {
                EyeHomeDevice device = devManager.getEyeHomeDeviceByDvrID(video.getDvrId());
                if (chnID == video.getChannel() && strMacID.equals(device.getDeviceName()))
                    return true;
            }
        }
        return false;
    }

    

    /**
     * Returns fresh rights from SCDevice, or null when the call returns a negative result or
     * SCDevice is missing; checkUserAuthority polls it until it is non-null.
     */
    private UserRightParam getUserRight(int dvrId) {
    	
        UserRightParam userRight;
        if (scDevice != null) {
            userRight = new UserRightParam();
            if (scDevice.getUserRight(dvrId, userRight) < 0) {
                return null;
            }
            return userRight;
        }
        return null;
    }

    /**
     * Case 129, after a slot's first data: for a device with login type 1 connected through P2P
     * relay and no task yet for its DDNS id, schedules one task 600000 ms (ten minutes) out and
     * shows a toast. The task posts case 108, which stops every slot on that DDNS id and removes
     * the task; a second running slot of the same id adds no task.
     */
    private void startRelayTimerTask(int position) {
    	
        PlayVideoData video = mPlayVideoDataList.get(position);
        if (video == null)
            return;
        EyeHomeDevice device = devManager.getEyeHomeDeviceByDvrID(video.getDvrId());
        if (device == null)
            return;
        if (device.getLoginType() == 1
                && device.getP2pConnectStatus() == PlayInfo.NetTypeP2PRelay.getValue()
                && !timerTaskManager.isTimerTaskExist(device.getDdnsid())) {
            RalayStopTimerTask task = new RalayStopTimerTask(device.getDdnsid()) {

                public void run() {
                	
                    String id = getDdnsid();
                    if (mLiveHandler != null) {
                        Message msg = mLiveHandler.obtainMessage();
                        msg.what = 108;
                        Bundle bundle = new Bundle();
                        bundle.putString("ddnsid", id);
                        msg.setData(bundle);
                        mLiveHandler.sendMessage(msg);
                    }
                }

            };
            relayStopTimer.schedule(task, 600000L);
            timerTaskManager.insertTimerTask(task);
            Toast.makeText(this, R.string.relay_mode_connection, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Drops the task registered for one DDNS id; null or empty ids are ignored.
     */
    private void stopRelayTimerTask(String ddnsid) {
    	
        if (ddnsid != null && !"".equals(ddnsid)) {
            timerTaskManager.removeTimerTask(ddnsid);
        }
    }

    /**
     * Clears every task registered with TimerTaskManager.
     */
    private void stopAllRelayTimerTask() {
    	
        timerTaskManager.clearTimerTask();
    }

    /**
     * Stops and resets every running slot within totalViews whose device DDNS id equals devName,
     * ignoring case; case 108 uses it when a relay timer fires.
     */
    private void stopLivePlay(String devName) {
    	
        if (scDevice != null) {
            for (int i = 0; i < totalViews; i++) {
                PlayVideoData video = mPlayVideoDataList.get(i);
                if (video.isUsed()) {
                    if (devName
                            .equalsIgnoreCase(devManager.getEyeHomeDeviceByDvrID(video.getDvrId())
                                    .getDdnsid())) {
                        stopLivePlay(i, true);
                    }
                }
            }
        }
    }

    /**
     * Stops one slot. A running or loading slot has its recording stopped, its stream stopped and
     * its viewer reset, and its relay task dropped when no other running slot shares the DDNS id.
     * isRest also forgets channel, device, played and stream type so the slot is not restarted;
     * without it the slot keeps them and can be replayed. A portrait PTZ panel is closed as well.
     */
    private void stopLivePlay(int id, boolean isRest) {
    	
        if (id == currPosition && msgText != null) {
            msgText.setText("");
        }
        PlayVideoData video = mPlayVideoDataList.get(id);
        if (video != null) {
            video.setPlaySuccessful(false);
        }
        if ((video.isUsed() || video.isLoading()) && scDevice != null) {

            int dvrId = video.getDvrId();
            int chl = video.getChannel();
            // changeRecordState ignores slots that are not running, so recording has to be stopped
            // before the slot is marked idle below.
            if (video.isRecording()) {
                changeRecordState(id);
            }
            scDevice.liveStop(dvrId, chl);
            removeLiveAnimAndView(id, 0);

            EyeHomeDevice device = devManager.getEyeHomeDeviceByDvrID(video.getDvrId());
            if (device.isUseDDNSid()) {
                String ddnsId = device.getDdnsid();
                int count = 0;
                // Counts other running slots on the same DDNS id: with two slots on one relay
                // device, stopping one finds 1 and leaves the timer in place.
                for (int i = 0; i < totalViews; i++) {
                    PlayVideoData vd = mPlayVideoDataList.get(i);
                    if (vd.isUsed()) {
                        if (i == id) {
                            continue;
                        }
                        EyeHomeDevice dev = devManager.getEyeHomeDeviceByDvrID(vd.getDvrId());
                        if (dev.isUseDDNSid()) {
                            if (ddnsId.equalsIgnoreCase(dev.getDdnsid())) {
                                count++;
                            }
                        }

                    }
                }
                if (count == 0 && timerTaskManager.isTimerTaskExist(ddnsId)) {
                    timerTaskManager.removeTimerTask(ddnsId);
                }
            }
            video.setUsed(false);
            video.setLoading(false);
            if (isRest) {
                video.setChannel(-1);
                device.setUsrRight(null);
                video.setDvrId(-1);
                video.setPlayed(false);
                video.setStreamType(-1);
            }
        }
        if (isRest) {
            video.setUsed(false);
            video.setChannel(-1);
            video.setDvrId(-1);
            video.setPlayed(false);
            video.setStreamType(-1);
        }
        if (isOrientationPort() && isShowPTZTool) {
            if (mCloudLayout != null) {
                mCloudLayout.setVisibility(View.GONE);
            }
            if (msgText != null) {
                msgText.setVisibility(View.VISIBLE);
            }
            isShowPTZTool = false;
        }
    }

    /**
     * Stops every slot, then resets viewers 0 to totalViews-1 with the device and channel the
     * slots hold after the stop.
     */
    private void stopAllLivePlay(boolean isRest) {
    	
        stopAllLiveVideoViews(isRest);
        removeLiveAnimAndView(0, totalViews);
    }

    /**
     * Drops all relay tasks and stops recordings while the slots are still marked running, as
     * changeRecordState needs, then stops every running or loading stream. isRest also clears
     * channel, device and played, but unlike stopLivePlay keeps the stream type.
     */
    private void stopAllLiveVideoViews(boolean isRest) {
    	
        if (msgText != null) {
            msgText.setText("");
        }
        stopAllRelayTimerTask();
        int count = mPlayVideoDataList.size();
        if (scDevice != null) {
            int i, dvrId, chl;
            PlayVideoData video;
            for (i = 0; i < count; i++) {
                video = mPlayVideoDataList.get(i);
                if (video.isUsed() && video.isRecording()) {
                    changeRecordState(i);
                }
            }
            for (i = 0; i < count; i++) {
                video = mPlayVideoDataList.get(i);
                if (video != null) {
                    video.setPlaySuccessful(false);
                }
                if (video.isUsed() || video.isLoading()) {
                    dvrId = video.getDvrId();
                    chl = video.getChannel();
                    scDevice.liveStop(dvrId, chl);
                    video.setUsed(false);
                } 
                video.setLoading(false);
                if (isRest) {
                    video.setChannel(-1);
                    video.setDvrId(-1);
                    video.setPlayed(false);
                }
            }
        }
    }

    /**
     * Main-thread preparation for one slot: clears it (into loading state when isPlay), optionally
     * clears a duplicate of the same channel elsewhere, stores channel and device with a new flag
     * and clears pause. It then runs handleLiveStart on a new thread because that method blocks
     * while waiting for login and rights.
     */
    private void playVideoAfterStopPreVideo(final int pos, final String deviceName,
            final int channel, final boolean isPlay, boolean isStopSameVideo, final int playtype) {
    	
        stopPreVideoView(pos, isPlay);
        if (isStopSameVideo) {
            checkAndStopSameVideoView(deviceName, channel);
        }
        final PlayVideoData playVideo = mPlayVideoDataList.get(pos);
        playVideo.setChannel(channel);
        playVideo.setDeviceName(deviceName);
        playVideo.setPlayed(true);
        playVideo.setStop(false);
        // A new flag per request makes getRenderView ignore callbacks from any earlier start in
        // this slot.
        playVideo.setFlag(System.currentTimeMillis());
        new Thread() {

            @Override
            public void run() {
            	
                handleLiveStart(deviceName, channel, pos, isPlay, playtype);
                super.run();
            }
        }.start();
    }

    /**
     * Resets a slot before reuse. The viewer shows loading when isPlay is true and stopped
     * otherwise; a running or loading stream has its recording stopped, is muted if selected, is
     * stopped, and has its relay task dropped when no other slot shares the DDNS id. The slot ends
     * idle with no channel or device and marked paused, with played and loading following isPlay,
     * and the device's cached rights are cleared so the next start fetches them again.
     */
    private void stopPreVideoView(int position, boolean isPlay) {
    	
        if (position == currPosition && msgText != null) {
            msgText.setText("");
        }
        VideoViewerLayout viewerLayout = (VideoViewerLayout) dragGridViewAdapter.getItem(position);
        viewerLayout.hidePTZArrowTool();
        PlayVideoData playVideo = mPlayVideoDataList.get(position);
        if (playVideo != null) {
            playVideo.setPlaySuccessful(false);
        }
        if (isPlay) {
            viewerLayout.getVideoViewer().loadingRefresh(-1, -1, null);
        } else {
            viewerLayout.getVideoViewer().stopRefresh(-1, -1);
        }

        EyeHomeDevice device = null;
        if ((playVideo.isUsed() || playVideo.isLoading()) && scDevice != null) {
            device = devManager.getEyeHomeDeviceByDvrID(playVideo.getDvrId());
            int dvrId = playVideo.getDvrId();
            int chl = playVideo.getChannel();
            if (playVideo.isRecording()) {
                changeRecordState(position);
            }
            if (currPosition == position) {
                scDevice.liveMute(dvrId, chl, -1);
            }
            scDevice.liveStop(dvrId, chl);

            if (device != null && device.isUseDDNSid()) {
                String ddnsId = device.getDdnsid();
                int count = 0;
                for (int i = 0; i < totalViews; i++) {
                    PlayVideoData video = mPlayVideoDataList.get(i);
                    if (video.isUsed()) {
                        if (i == position) {
                            continue;
                        }
                        EyeHomeDevice dev = devManager.getEyeHomeDeviceByDvrID(video.getDvrId());
                        if (dev.isUseDDNSid()) {
                            if (ddnsId.equalsIgnoreCase(dev.getDdnsid())) {
                                count++;
                            }
                        }
                    }
                }
                if (count == 0 && timerTaskManager.isTimerTaskExist(ddnsId)) {
                    timerTaskManager.removeTimerTask(ddnsId);
                }
            }
        }
        playVideo.setUsed(false);
        if (isPlay) {
            playVideo.setLoading(true);
            playVideo.setPlayed(true);
        } else {
            playVideo.setLoading(false);
            playVideo.setPlayed(false);
        }
        playVideo.setChannel(-1);
        if (device != null) {
            device.setUsrRight(null);
        }

        playVideo.setDvrId(-1);
        playVideo.setStop(true);

    }

    /**
     * Puts viewers in loading state: with viewsNum > 0 the first showViews slots counting from
     * absolute 0, otherwise the single slot at position; case 16 uses the single form.
     */
    private void startLiveAnim(int position, int viewsNum) {

        if (viewsNum > 0) {
            for (int i = 0; i < showViews; i++) {
                ((VideoViewerLayout) dragGridViewAdapter.getItem(i)).getVideoViewer()
                        .loadingRefresh(-1, -1, null);
            }
        } else {
            if (position >= 0 && position < 90) {
                ((VideoViewerLayout) dragGridViewAdapter.getItem(position)).getVideoViewer()
                        .loadingRefresh(-1, -1, null);
            }
        }

    }

    /**
     * Resets viewers and hides PTZ arrows: slots 0 to viewsNum-1 when viewsNum > 0, otherwise only
     * position. Each viewer receives its slot's current device and channel.
     */
    private void removeLiveAnimAndView(int position, int viewsNum) {

        PlayVideoData videoData;
        VideoViewerLayout viewerLayout;

        if (viewsNum > 0) {
            for (int i = 0; i < viewsNum; i++) {

                videoData = mPlayVideoDataList.get(i);
                viewerLayout = (VideoViewerLayout) dragGridViewAdapter.getItem(i);
                viewerLayout.getVideoViewer()
                        .stopRefresh(videoData.getDvrId(), videoData.getChannel());
                viewerLayout.hidePTZArrowTool();

            }
        } else {
            videoData = mPlayVideoDataList.get(position);
            viewerLayout = (VideoViewerLayout) dragGridViewAdapter.getItem(position);
            viewerLayout.getVideoViewer()
                    .stopRefresh(videoData.getDvrId(), videoData.getChannel());
            viewerLayout.hidePTZArrowTool();
        }

    }

    /**
     * Case 109 callback: draws the slot only while this screen is live and the slot is on the
     * visible page, running and past its first data.
     */
    public void startRender(PlayVideoData playVideo) {
    	
        if ((!isOnLive) || playVideo == null) {
            return;
        }
        int position = getRenderView(playVideo.getDvrId(), playVideo.getChannel(),
                playVideo.getFlag());
        if (position == -1 || position < currPageIndex || position >= currPageIndex + showViews) {
            return;
        } else {
            playVideo = mPlayVideoDataList.get(position);
            if (playVideo.isUsed() && playVideo.isPlaySuccessful()) {
                ((VideoViewerLayout) dragGridViewAdapter.getItem(position)).videoViewerDraw();
            }

        }

    }

    /**
     * Opens the snapshot popup with one button per view on the page, first closing the toolbar's
     * third child, the PTZ controls and the record popup; an already open popup is left as it is.
     */
    private void doSnapshot(View view) {
    	
        if (msgText != null && !msgText.isShown()) {
            msgText.setVisibility(View.VISIBLE);
        }
        if (mPlaySnapshotPopupWindow == null) {
            mPlaySnapshotPopupWindow = new PlaySnapshotPopupWindow(this.getApplicationContext());
        }
        resetSnapshotTool(showViews);

        if (!mPlaySnapshotPopupWindow.getPopupWindow().isShowing()) {
            if (toolbar_explorerLayout != null) {
                toolbar_explorerLayout.removeView(toolbar_explorerLayout.getChildAt(2));
            }
            if (isShowPTZTool) {
                if ( mCloudLayout != null) {
                    mCloudLayout.setVisibility(View.GONE);
                    dismissPTZ();
                }
                isShowPTZTool = false;
            }
            if (mPlayRecordPopupWindow != null) {
                mPlayRecordPopupWindow.hideWindow();
            }
            mPlaySnapshotPopupWindow.showWindow(view);
        }
    }

    /**
     * Hides the record popup; restoreRecordMenuState hides the snapshot popup.
     */
    private void restoreSnapshotMenuState() {
    	
        if (mPlayRecordPopupWindow != null) {
            mPlayRecordPopupWindow.hideWindow();
        }
    }

    /**
     * Creating the popup first fills snapshotList and the row fields this method reads. The
     * parameter is views per page: 4 shows row 1, 6 or 8 rows 1 and 2, 9 rows 1 to 3, 16 all four,
     * and other values leave the rows as they were. The first n buttons are then shown and the
     * rest of the 16 made invisible.
     */
    private void resetSnapshotTool(int totalViews) {
    	
        if (mPlaySnapshotPopupWindow == null) {
            mPlaySnapshotPopupWindow = new PlaySnapshotPopupWindow(this.getApplicationContext());
        }
        switch (totalViews) {
        case 4:
            snapshotLayoutTwo.setVisibility(View.GONE);
            snapshotLayoutThree.setVisibility(View.GONE);
            snapshotLayoutFour.setVisibility(View.GONE);
            break;
        case 9:
            snapshotLayoutTwo.setVisibility(View.VISIBLE);
            snapshotLayoutThree.setVisibility(View.VISIBLE);
            snapshotLayoutFour.setVisibility(View.GONE);
            break;
        case 16:
            snapshotLayoutTwo.setVisibility(View.VISIBLE);
            snapshotLayoutThree.setVisibility(View.VISIBLE);
            snapshotLayoutFour.setVisibility(View.VISIBLE);
            break;
        case 8:
        case 6:
            snapshotLayoutTwo.setVisibility(View.VISIBLE);
            snapshotLayoutThree.setVisibility(View.GONE);
            snapshotLayoutFour.setVisibility(View.GONE);
            break;
        default:
            break;
        }
        int i = 0;
        for (; i < totalViews; i++) {
            snapshotList.get(i).setVisibility(View.VISIBLE);
        }
        for (; i < 16; i++) {
            snapshotList.get(i).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Saves a snapshot of one on-page view, or of every running view when position is outside 0 to
     * showViews-1 (the all button passes showViews). Unusable storage gives a toast, and each
     * saved picture becomes a row in the images table.
     */
    private void saveSnapshot(int position) {
    	
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_UNMOUNTABLE)
                || Environment.getExternalStorageState().equals(Environment.MEDIA_UNMOUNTED)
                || Environment.getExternalStorageState().equals(Environment.MEDIA_REMOVED)
                || Environment.getExternalStorageState().equals(Environment.MEDIA_SHARED)) {
            showToast(R.string.nostorage);
            return;
        }
        final SQLiteDatabase db = mDBhelper.getSqlDB();
        if (position < 0 || position >= showViews) {
            if (isOnSnapShotAll) {
                return;
            }
            // The batch runs on a worker thread between snapshotCapture and
            // releaseSnapshotCapture, with page start and size copied first so a page change
            // during the capture does not shift the range. Case 501 reports success when at least
            // one picture was saved.
            new Thread() {

                @Override
                public void run() {
                	
                    isOnSnapShotAll = true;
                    SCDevice.snapshotCapture();
                    int localPageIndex = currPageIndex;
                    int localShowViews = showViews;
                    SnapshotInfo[] tempInfo = new SnapshotInfo[localShowViews];
                    for (int i = 0; i < localShowViews; i++) {
                        tempInfo[i] = new SnapshotInfo();
                    }
                    int j = 0;
                    PlayVideoData video;
                    for (int i = localPageIndex; i < localPageIndex + localShowViews; i++) {
                        video = mPlayVideoDataList.get(i);
                        if (video.isUsed() && scDevice != null) {
                            tempInfo[j].dvrId = video.getDvrId();
                            tempInfo[j].channel = video.getChannel();
                            tempInfo[j].devName = video.getDeviceName();
                            tempInfo[j].imagepath = AppUtil.getMediaFileName("IMAGE",
                                    String.valueOf(i));
                            tempInfo[j].gotPic = true;
                            j++;
                        }
                    }
                    int errCode = 0;
                    int totalPicCount = 0;
                    for (int i = 0; i < localShowViews; i++) {
                        if (tempInfo[i].gotPic) {
                            errCode = SCDevice.snapshot(tempInfo[i].dvrId, tempInfo[i].channel,
                                    ApplicationAttr.getSnapshotImageDir() + tempInfo[i].imagepath,
                                    1);
                            if (errCode > 0) {
                                // The row holds a null id, the escaped device name, the 1-based
                                // channel (channel 0 is stored as 1) and the file name.
                                String sql = "insert into images values(" + null + ", '"
                                        + AppUtil.sqliteEscape(tempInfo[i].devName) + "', '"
                                        + (tempInfo[i].channel + 1) + "', '"
                                        + tempInfo[i].imagepath + "')";
                                db.execSQL(sql);
                                totalPicCount++;
                            }
                        }
                    }
                    SCDevice.releaseSnapshotCapture();
                    isOnSnapShotAll = false;
                    if (totalPicCount > 0 && mLiveHandler != null) {
                        mLiveHandler.sendEmptyMessage(501);
                    }
                }

            }.start();
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        } else {

            // position is page-relative; view 1 on a page starting at 4 is slot 5.
            int absolutePos = position + currPageIndex;
            PlayVideoData video = mPlayVideoDataList.get(absolutePos);
            if (video.isUsed() && scDevice != null) {
                String imagePath = AppUtil.getMediaFileName("IMAGE", "");
                if (SCDevice.snapshot(video.getDvrId(), video.getChannel(),
                        ApplicationAttr.getSnapshotImageDir() + imagePath,
                        0) > 0) {
                    String sql = "insert into images values(" + null + ", '"
                            + AppUtil.sqliteEscape(video.getDeviceName()) + "', '"
                            + (video.getChannel() + 1) + "', '" + imagePath + "')";

                    db.execSQL(sql);
                    Toast.makeText(this, getString(R.string.snapshot_done), Toast.LENGTH_SHORT)
                            .show();
                }
            }
        }

    }

    /**
     * Same flow as doSnapshot, for the record popup.
     */
    private void doPlayLiveRecord(View view) {
    	
        if (msgText != null && !msgText.isShown()) {
            msgText.setVisibility(View.VISIBLE);
        }
        if (mPlayRecordPopupWindow == null) {
            mPlayRecordPopupWindow = new PlayRecordPopupWindow(this.getApplicationContext());
        }
        resetRecordTool(showViews);

        if (!mPlayRecordPopupWindow.getPopupWindow().isShowing()) {
            if (isShowPTZTool) {
                if ( mCloudLayout != null) {
                    mCloudLayout.setVisibility(View.GONE);
                	dismissPTZ();
                }
                isShowPTZTool = false;
            }
            if (mPlaySnapshotPopupWindow != null) {
                mPlaySnapshotPopupWindow.hideWindow();
            }
            mPlayRecordPopupWindow.showWindow(view);
        }
    }

    private void restoreRecordMenuState() {
    	
        if (mPlaySnapshotPopupWindow != null) {
            mPlaySnapshotPopupWindow.hideWindow();
        }
    }

    /**
     * Same row and button rules as resetSnapshotTool, for the record buttons.
     */
    private void resetRecordTool(int totalViews) {
    	
        if (mPlayRecordPopupWindow == null) {
            mPlayRecordPopupWindow = new PlayRecordPopupWindow(this.getApplicationContext());
        }
        switch (totalViews) {
        case 4:
            recordLayoutTwo.setVisibility(View.GONE);
            recordLayoutThree.setVisibility(View.GONE);
            recordLayoutFour.setVisibility(View.GONE);
            break;
        case 9:
            recordLayoutTwo.setVisibility(View.VISIBLE);
            recordLayoutThree.setVisibility(View.VISIBLE);
            recordLayoutFour.setVisibility(View.GONE);
            break;
        case 16:
            recordLayoutTwo.setVisibility(View.VISIBLE);
            recordLayoutThree.setVisibility(View.VISIBLE);
            recordLayoutFour.setVisibility(View.VISIBLE);
            break;
        case 8:
        case 6:
            recordLayoutTwo.setVisibility(View.VISIBLE);
            recordLayoutThree.setVisibility(View.GONE);
            recordLayoutFour.setVisibility(View.GONE);
            break;
        default:
            break;
        }
        int i = 0;
        for (; i < totalViews; i++) {
            recordList.get(i).setVisibility(View.VISIBLE);
        }
        for (; i < 16; i++) {
            recordList.get(i).setVisibility(View.INVISIBLE);
        }

    }

    /**
     * 根据录像状态改变录像按钮图片
     * @param recordIndex 历史列表中的位置，该位置在DragGridView中能够获取到对应的View
     */
    private void changeRecordState(int recordIndex) {

        // Toggles recording of absolute slot recordIndex. Out-of-range or idle slots are ignored
        // and unmounted storage gives a toast. Starting marks the on-page view's button, stores
        // the slot on it, records to a file named from the view index and adds a videos row;
        // stopping finds the button by its stored slot, so the right icon is reset after a page
        // change.
        PlayVideoData playVideoData = null;
        if ((mPlayVideoDataList.size() > recordIndex) && (recordIndex >= 0)) {

            playVideoData = mPlayVideoDataList.get(recordIndex);
        }

        if (playVideoData == null || !playVideoData.isUsed()) {

            return;
        }

        if (scDevice != null) {

            if (!(Environment.getExternalStorageState()).equals(Environment.MEDIA_MOUNTED)) {

                Toast.makeText(this, getString(R.string.nostorage), Toast.LENGTH_SHORT).show();
                return;
            }

            int dvrId = playVideoData.getDvrId(), chId = playVideoData.getChannel();

            if (!playVideoData.isRecording()) {

                playVideoData.setRecording(true);

                // Slot 10 on a page starting at 8 uses button 2; a slot before the page start gets
                // no button.
                int viewIndex = recordIndex - currPageIndex;
                if (viewIndex > -1) {

                    recordBtnList.get(viewIndex).imageView.setBackgroundResource(onRecordViews[viewIndex]);
                    recordBtnList.get(viewIndex).position = recordIndex;
                }

                String strTime = AppUtil.getMediaFileName("VIDEO", String.valueOf(viewIndex));

                scDevice.liveStartRecord(dvrId, chId, ApplicationAttr.getRecordVideoDir() + strTime);
                // 存数据库
                String sql = "insert into videos values(null, '"
                        + AppUtil.sqliteEscape(devManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId()).getDeviceName()) + "', '"
                        + (playVideoData.getChannel() + 1) + "', '" + strTime + "',''"  + ")";

                mDBhelper.getSqlDB().execSQL(sql);

            } else if (playVideoData.isRecording()) {

                int viewIndex = -1;
                int count = recordBtnList.size();
                for (int i = 0; i < count; i++) {

                    if (recordBtnList.get(i).position == recordIndex) {

                        viewIndex = i;
                        break;
                    }
                }

                playVideoData.setRecording(false);

                if (viewIndex > -1) {

                    recordBtnList.get(viewIndex).imageView.setBackgroundResource(notRecordViews[viewIndex]);
                    recordBtnList.get(viewIndex).position = -1;
                }

                scDevice.liveStopRecord(dvrId, chId);
            }
        }
    }

    /**
     * Portrait 检测是否加载云台控制界面
     */
    private void doPlayLiveCloud() {

        // Portrait PTZ toggle that reads the flag before it flips: turning off hides the panel and
        // arrows and shows the status line; turning on does the opposite, showing arrows only when
        // the focused view is in use and the page is scaled to full.
        toolbar_explorerLayout.removeView(toolbar_explorerLayout.getChildAt(2));

        MultiViewLayout mViewLayout = pageViews.get(liveViewPager.getCurrentItem());
        VideoViewerLayout mViewerLayout = (VideoViewerLayout) dragGridViewAdapter.getItem(currPosition);

        if(isShowPTZTool) {

            if (mCloudLayout != null) {

                mCloudLayout.setVisibility(View.GONE);
            }

            if (msgText != null) {

                msgText.setVisibility(View.VISIBLE);
            }
            mViewerLayout.hidePTZArrowTool();

        } else {

            if (msgText != null) {

                msgText.setVisibility(View.GONE);
            }

            if (mCloudLayout != null) {

                mCloudLayout.setVisibility(View.VISIBLE);
            }

            if (mViewLayout.isUseVideoView(focusView) && mViewLayout.isScaledToFull()) {

                mViewerLayout.showPTZArrowTool();
            }
        }
    }

    /**
     * Landscape 检测是否加载云台控制界面
     */
    private void doPlayLiveCloudLand() {

        // Landscape counterpart: only the selected slot's arrows are toggled, under the same
        // condition.
        MultiViewLayout mViewLayout = pageViews.get(liveViewPager.getCurrentItem());
        VideoViewerLayout mViewerLayout = mViewLayout.obtainView(currPosition);

        if(isShowPTZTool) {

            mViewerLayout.hidePTZArrowTool();

        } else {

            if (mViewLayout.isUseVideoView(focusView) && mViewLayout.isScaledToFull()) {

                mViewerLayout.showPTZArrowTool();
            }
        }
    }

    /**
     * 重新设置视频播放方式
     * @param anchor Popup依靠的背景View
     * @param isHideFlu 隐藏流畅
     * @param streamType 当前码流类型
     * @param isChangeAllChannel 是否改变所有通道
     */
    private void resetPlayType(View anchor, boolean isHideFlu, int streamType, boolean isChangeAllChannel) {

        // Builds a new stream popup on each call, configured for one or all channels and for
        // whether the fluent button shows, and shows it after closing the toolbar's third child
        // and the PTZ controls.
        if ((msgText != null) && (!msgText.isShown())) {

            msgText.setVisibility(View.VISIBLE);
        }

        mPlayTypePopupWindow = new PlayTypePopupWindow(getApplicationContext());

        if (isChangeAllChannel) {

            mPlayTypePopupWindow.setisChangeAllChannel(true);

        } else {

            mPlayTypePopupWindow.setisChangeAllChannel(false);
        }
        mPlayTypePopupWindow.setisHideFlu(isHideFlu);
        mPlayTypePopupWindow.setBtnTextColorByStreamType(streamType);

        if (!mPlayTypePopupWindow.getPopupWindow().isShowing()) {

            if (toolbar_explorerLayout != null) {

                toolbar_explorerLayout.removeView(toolbar_explorerLayout.getChildAt(2));
            }

            if (isShowPTZTool) {

                if (mCloudLayout != null) {

                    mCloudLayout.setVisibility(View.GONE);
                    dismissPTZ();
                }
                isShowPTZTool = false;
            }

            mPlayTypePopupWindow.showWindow(anchor);
        }
    }

    /**
     * 关闭播放码流菜单
     */
    private void restorePlayTypeMenuState() {

        if (mPlayTypePopupWindow != null) {

            mPlayTypePopupWindow.dismiss();
        }
    }

    /**
     * 重新设置播放码流
     * @param newPlayType 新的播放码流
     * @param isChangeAllChannel 是否改变所有通道
     */
    private void resetPlayTypeInVideo(int newPlayType, boolean isChangeAllChannel) {

        // Restarts slots on the new stream through onActivityResult (request 3, result 2) and
        // records it as their old stream type for the fast-double-click path. The single-slot
        // branch sends focusView, which onActivityResult adds to currPageIndex, so focusView 1 on
        // a page starting at 4 restarts slot 5.
        if (isChangeAllChannel) {

            int count = mPlayVideoDataList.size();

            for (int i = 0; i < count; i++) {

                PlayVideoData playVideoData = mPlayVideoDataList.get(i);

                if (!playVideoData.isUsed() || !playVideoData.isPlayed()) {

                    continue;
                }

                Intent mIntent = new Intent();
                Bundle bd = new Bundle();
                bd.putString("devicename", playVideoData.getDeviceName());
                bd.putInt("channel", playVideoData.getChannel());
                bd.putInt("view", i);
                bd.putInt("playtype", newPlayType);
                mIntent.putExtras(bd);
                onActivityResult(3, 2, mIntent);

                playVideoData.setOldStreamType(newPlayType);
            }

        } else {

            PlayVideoData playVideoData = mPlayVideoDataList.get(currPosition);
            if (!playVideoData.isUsed() || !playVideoData.isPlayed()) {

                return;
            }

            Intent mIntent = new Intent();
            Bundle bd = new Bundle();
            bd.putString("devicename", playVideoData.getDeviceName());
            bd.putInt("channel", playVideoData.getChannel());
            bd.putInt("view", focusView);
            bd.putInt("playtype", newPlayType);
            mIntent.putExtras(bd);
            onActivityResult(3, 2, mIntent);

            playVideoData.setOldStreamType(newPlayType);
        }
    }

    /**
     * 显示当前通道的设备名和通道名
     * @param position 视图位置
     */
    private void setChannelMsg(int position) {

        // Writes "device-channel" to the status line for the selected slot, adding " [RELAY]" or "
        // [P2P]" for P2P devices reached by DDNS id. Other positions only clear the text when they
        // have no device, and an idle selected slot clears it. Type 6 devices pass their analog
        // channel count to AppUtil.getChannelName.
        if ((position < 0) || (position > totalViews)) {

            return;
        }

        PlayVideoData playVideoData = mPlayVideoDataList.get(position);
        EyeHomeDevice eyeHomeDevice = devManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
        if (eyeHomeDevice == null) {

            if ((position == currPosition) && (msgText != null)) {

                msgText.setText("");
            }
            return;
        }

        String deviceName = eyeHomeDevice.getDeviceName();
        if ((deviceName == null) || deviceName.equals("") || (position != currPosition)) {

            return;
        }

        if (!playVideoData.isUsed()) {

            if (msgText != null) {

                msgText.setText("");
            }
            return;
        }

        int analogChNum = 0;
        if ((eyeHomeDevice.getLoginRsp() != null) && (AppUtil.getDeviceType(eyeHomeDevice) == 6)) {

            analogChNum = eyeHomeDevice.getLoginRsp().getAnalogChNum();
        }

        StringBuffer buffer = new StringBuffer();
        buffer.append(deviceName + "-");
        buffer.append(AppUtil.getChannelName(this, playVideoData.getChannel(), eyeHomeDevice, analogChNum));

        if ((eyeHomeDevice.getP2pType() != 0) && eyeHomeDevice.isUseDDNSid()) {

            if (eyeHomeDevice.getP2pConnectStatus() == PlayInfo.NetTypeP2PRelay.getValue()) {

                buffer.append(" [RELAY]");

            } else {

                buffer.append(" [P2P]");
            }
        }

        if (msgText != null) {

            msgText.setText(buffer);
        }

        if (!isShowPTZTool && (msgText != null)) {

            msgText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The previous selection gets setBgColor(true) and the new one setBgColor(false); when both
     * are the same slot, the false call runs last and wins.
     */
    private void setSelectedVideoViewsBGColor() {

        VideoViewerLayout vLayout = (VideoViewerLayout) dragGridViewAdapter.getItem(oldCurrPosition);
        if (vLayout != null) {

            vLayout.setBgColor(true);
        }

        vLayout = (VideoViewerLayout) dragGridViewAdapter.getItem(currPosition);
        if (vLayout != null) {

            vLayout.setBgColor(false);
        }
    }

    public void setAllViewPageScrolling(boolean isScrolling) {

        int size = pageViews.size();
        for (int i = 0; i < size; i++) {

            MultiViewLayout vl = pageViews.get(i);
            vl.setViewPageScrolling(isScrolling);
        }
    }

    private boolean isOrientationPort() {

        return this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    private boolean isOrientationLand() {

        return this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Re-inflates the layout for the new orientation and reattaches the shared pager, dropping the
     * popups first since their size depends on orientation, and clears the PTZ flag.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        dismissPopupWindow();

        if (isOrientationPort()) {

            /* 设置为非全屏 */
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(R.layout.live);
            initPortView();
            setChannelMsg(currPosition);
        }
        if (isOrientationLand()) {

            /* 设置为全屏 */
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(R.layout.live);
            initLandView();
        }

        isShowPTZTool = false;
        super.onConfigurationChanged(newConfig);
    }

    /**
     * 清除多余页面中的View
     */
    private void removeAllViewsInMultiViewLayout() {

        // Called from resetViewPage before the pages are resized.
        int size = pageViews.size();

        // 清除除了第一页的剩余View
        for (int i = 1; i < size; i++) {

            pageViews.get(i).removeAllViews();
        }
    }

    /**
     * 设置PTZ预置点
     */
    private void PTZsetDialog() {

        // Preset dialog, built anew on each call and ignored while focusView is -1. Both buttons
        // need a numeric entry and a running selected slot, check PTZ rights (extended mask for
        // channels 33 to 63) and send GOTO or SET for the entered preset. The dialog closes after
        // a command or when the slot is idle, and stays open for bad input or missing rights.
        if (focusView == -1) {

            return;
        }

        final Dialog ptzsetDialog = new Dialog(LiveActivity.this, R.style.dialog_style);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.live_ptzset_dialog, null);

        final EditText pointsetText = (EditText) view.findViewById(R.id.pointset_text);
        Button btnPtz_call = (Button) view.findViewById(R.id.ptzset_call);
        // Alpha 80 out of 255 makes the button background translucent.
        btnPtz_call.getBackground().setAlpha(80);
        btnPtz_call.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String strpoint = pointsetText.getText().toString().trim();
                if ((strpoint.length() == 0) || (!AppUtil.checkStrIsNum(strpoint))) {

                    return;
                }

                int npoint = Integer.parseInt(strpoint);

                PlayVideoData playVideoData = mPlayVideoDataList.get(currPosition);
                if (playVideoData.isUsed()) {

                    EyeHomeDevice eyeHomeDevice = devManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
                    int dvrId = eyeHomeDevice.getDvrId();
                    int channel = playVideoData.getChannel();

                    long pResource = eyeHomeDevice.getUsrRight() == null ? 0l : channel > 32 && channel < 64 ? eyeHomeDevice.getUsrRight().PtzControlChannelEX[0] : eyeHomeDevice.getUsrRight().PtzControlChannel;
                    boolean ptzright = AppUtil.checkChannelRight(pResource, channel);
                    if (!ptzright) {

                        toastChannelAuthorized();
                        return;
                    }

                    ptzController.presetPoint(dvrId, channel, "GOTO", npoint, 0);
                }

                ptzsetDialog.dismiss();
            }
        });

        Button btnPtz_goto = (Button) view.findViewById(R.id.ptzset_goto);
        btnPtz_goto.getBackground().setAlpha(80);
        btnPtz_goto.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String strpoint = pointsetText.getText().toString().trim();
                if ((strpoint.length() == 0) || (!AppUtil.checkStrIsNum(strpoint))) {

                    return;
                }

                int npoint = Integer.parseInt(strpoint);

                PlayVideoData playVideoData = mPlayVideoDataList.get(currPosition);
                if (playVideoData.isUsed()) {

                    EyeHomeDevice eyeHomeDevice = devManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
                    int dvrId = eyeHomeDevice.getDvrId();
                    int channel = playVideoData.getChannel();

                    long pResource = eyeHomeDevice.getUsrRight() == null ? 0l : channel > 32 && channel < 64 ? eyeHomeDevice.getUsrRight().PtzControlChannelEX[0] : eyeHomeDevice.getUsrRight().PtzControlChannel;
                    boolean ptzright = AppUtil.checkChannelRight(pResource, channel);
                    if (!ptzright) {

                        toastChannelAuthorized();
                        return;
                    }

                    ptzController.presetPoint(dvrId, channel, "SET", npoint, 0);
                }

                ptzsetDialog.dismiss();
            }
        });

        ptzsetDialog.setContentView(view);
        ptzsetDialog.setCanceledOnTouchOutside(true);
        ptzsetDialog.show();
    }

    /**
     * 设置PTZ速度对话框
     */
    private void PTZspeexDialog() {

        // Shows the speed dialog built by initPTZDialog; ignored while focusView is -1.
        if (focusView == -1) {

            return;
        }

        if (!ptzspeexDialog.isShowing()) {

            ptzspeexDialog.show();
        }
    }

    /**
     * 初始化PTZ
     */
    private void initPTZDialog() {

        // Creates the controller and the speed dialog once. The seek bar reports progress
        // continuously, but ptzSpeed only takes the value when the finger lifts, so dragging to 70
        // sends 70 with the next command.
        if (ptzController == null) {

            ptzController = new PTZController(scDevice);
        }

        if (ptzspeexDialog == null) {

            ptzspeexDialog = new Dialog(LiveActivity.this, R.style.dialog_style);
            View view = LayoutInflater.from(this).inflate(R.layout.live_ptzspeex_dialog, null);

            if (ptzspeexBar == null) {

                ptzspeexBar = (SeekBar) view.findViewById(R.id.ptzspeexseek);

            } else {

                ptzspeexBar.setProgress(ptzSpeed);
            }

            ptzspeexBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                // Last progress seen during the current drag.
                int totalProgress = 0;

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                    ptzSpeed = totalProgress;
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                    totalProgress = progress;
                }
            });

            ptzspeexDialog.setContentView(view);
            ptzspeexDialog.setCanceledOnTouchOutside(true);
        }
    }

    /**
     * PTZ向上
     */
    private void dir_up(int action) {

        // Direction commands share one pattern: the selected slot must be running, its device's
        // PTZ mask (extended for channels 33 to 63) must grant the channel, and the command is
        // sent with ptzSpeed. action is 1 on press and 0 on release from PTZCloudListener, or arg1
        // from handler cases 112 to 115.
        PlayVideoData playVideoData = mPlayVideoDataList.get(currPosition);
        if (!playVideoData.isUsed()) {

            return;
        }

        EyeHomeDevice eyeHomeDevice = devManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());

        int dvrId = eyeHomeDevice.getDvrId();
        int channel = playVideoData.getChannel();

        long pResource = 0l;
        if (eyeHomeDevice.getUsrRight() != null) {

            pResource = channel > 32 && channel < 64 ? eyeHomeDevice.getUsrRight().PtzControlChannelEX[0] : eyeHomeDevice.getUsrRight().PtzControlChannel;
        }

        if (!AppUtil.checkChannelRight(pResource, channel)) {

            toastChannelAuthorized();
            return;
        }

        if (ptzController != null) {

            ptzController.directionUp(dvrId, channel, ptzSpeed, action);
        }
    }

    /**
     * PTZ向下
     */
    private void dir_down(int action) {

        // Same checks as dir_up, then the down command.
        PlayVideoData playVideoData = mPlayVideoDataList.get(currPosition);
        if (!playVideoData.isUsed()) {

            return;
        }

        EyeHomeDevice eyeHomeDevice = devManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());

        int dvrId = eyeHomeDevice.getDvrId();
        int channel = playVideoData.getChannel();

        long pResource = 0l;
        if (eyeHomeDevice.getUsrRight() != null) {

            pResource = channel > 32 && channel < 64 ? eyeHomeDevice.getUsrRight().PtzControlChannelEX[0] : eyeHomeDevice.getUsrRight().PtzControlChannel;
        }

        if (!AppUtil.checkChannelRight(pResource, channel)) {

            toastChannelAuthorized();
            return;
        }

        if (ptzController != null) {

            ptzController.directionDown(dvrId, channel, ptzSpeed, action);
        }
    }

    /**
     * PTZ向左
     */
    private void dir_left(int action) {

        // Same checks as dir_up, then the left command.
        PlayVideoData playVideoData = mPlayVideoDataList.get(currPosition);
        if (!playVideoData.isUsed()) {

            return;
        }

        EyeHomeDevice eyeHomeDevice = devManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());

        int dvrId = eyeHomeDevice.getDvrId();
        int channel = playVideoData.getChannel();

        long pResource = 0l;
        if (eyeHomeDevice.getUsrRight() != null) {

            pResource = channel > 32 && channel < 64 ? eyeHomeDevice.getUsrRight().PtzControlChannelEX[0] : eyeHomeDevice.getUsrRight().PtzControlChannel;
        }

        if (!AppUtil.checkChannelRight(pResource, channel)) {

            toastChannelAuthorized();
            return;
        }

        if (ptzController != null) {

            ptzController.directionLeft(dvrId, channel, ptzSpeed, action);
        }
    }

    /**
     * PTZ向右
     */
    private void dir_right(int action) {

        // Same checks as dir_up, then the right command.
        PlayVideoData playVideoData = mPlayVideoDataList.get(currPosition);
        if (!playVideoData.isUsed()) {

            return;
        }

        EyeHomeDevice eyeHomeDevice = devManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());

        int dvrId = eyeHomeDevice.getDvrId();
        int channel = playVideoData.getChannel();

        long pResource = 0l;
        if (eyeHomeDevice.getUsrRight() != null) {

            pResource = channel > 32 && channel < 64 ? eyeHomeDevice.getUsrRight().PtzControlChannelEX[0] : eyeHomeDevice.getUsrRight().PtzControlChannel;
        }

        if (!AppUtil.checkChannelRight(pResource, channel)) {

            toastChannelAuthorized();
            return;
        }

        if (ptzController != null) {

            ptzController.directionRight(dvrId, channel, ptzSpeed, action);
        }

    }

    /**
     * PTZ向左下
     */
    private void dir_left_down(int action) {

        // Same checks as dir_up, then the left-down command.
        PlayVideoData playVideoData = mPlayVideoDataList.get(currPosition);
        if (!playVideoData.isUsed()) {

            return;
        }

        EyeHomeDevice eyeHomeDevice = devManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());

        int dvrId = eyeHomeDevice.getDvrId();
        int channel = playVideoData.getChannel();

        long pResource = 0l;
        if (eyeHomeDevice.getUsrRight() != null) {

            pResource = channel > 32 && channel < 64 ? eyeHomeDevice.getUsrRight().PtzControlChannelEX[0] : eyeHomeDevice.getUsrRight().PtzControlChannel;
        }

        if (!AppUtil.checkChannelRight(pResource, channel)) {

            toastChannelAuthorized();
            return;
        }

        if (ptzController != null) {

            ptzController.directionLeftDown(dvrId, channel, ptzSpeed, action);
        }
    }

    /**
     * PTZ向右下
     */
    private void dir_right_down(int action) {

        // Same checks as dir_up, then the right-down command.
        PlayVideoData playVideoData = mPlayVideoDataList.get(currPosition);
        if (!playVideoData.isUsed()) {

            return;
        }

        EyeHomeDevice eyeHomeDevice = devManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());

        int dvrId = eyeHomeDevice.getDvrId();
        int channel = playVideoData.getChannel();

        long pResource = 0l;
        if (eyeHomeDevice.getUsrRight() != null) {

            pResource = channel > 32 && channel < 64 ? eyeHomeDevice.getUsrRight().PtzControlChannelEX[0] : eyeHomeDevice.getUsrRight().PtzControlChannel;
        }

        if (!AppUtil.checkChannelRight(pResource, channel)) {

            toastChannelAuthorized();
            return;
        }

        if (ptzController != null) {

            ptzController.directionRightDown(dvrId, channel, ptzSpeed, action);
        }
    }

	/**
	 * Locks or unlocks pager swiping (cases 161 and 160).
	 */
	private void stopViewPagerScorll(boolean b) {
		liveViewPager.setNoScroll(b);
	}

	/**
	 * Same checks as dir_up, then the left-up command.
	 */
	private void dir_left_up(int type) {
		PlayVideoData playVideoData = mPlayVideoDataList.get(currPosition);
		if (playVideoData.isUsed()) {
			EyeHomeDevice device = devManager
					.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
			int deviceId = device.getDvrId();
			int channel = playVideoData.getChannel();
			long dwPtzControlRight = 0;
			if (device.getUsrRight() != null) {
				if (channel > 32 && channel < 64) {
					dwPtzControlRight = device.getUsrRight().PtzControlChannelEX[0];
				} else {
					dwPtzControlRight = device.getUsrRight().PtzControlChannel;
				}
			}
			if (!AppUtil.checkChannelRight(dwPtzControlRight, channel)) {
				toastChannelAuthorized();
				return;
			}
			if (ptzController != null) {
				ptzController.directionLeftUp(deviceId, channel, ptzSpeed, type);
			}
		}
	}

	/**
	 * Same checks as dir_up, then the right-up command.
	 */
	private void dir_right_up(int type) {
		PlayVideoData playVideoData = mPlayVideoDataList.get(currPosition);
		if (playVideoData.isUsed()) {
			EyeHomeDevice device = devManager
					.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
			int deviceId = device.getDvrId();
			int channel = playVideoData.getChannel();
			long dwPtzControlRight = 0;
			if (device.getUsrRight() != null) {
				if (channel > 32 && channel < 64) {
					dwPtzControlRight = device.getUsrRight().PtzControlChannelEX[0];
				} else {
					dwPtzControlRight = device.getUsrRight().PtzControlChannel;
				}
			}
			if (!AppUtil.checkChannelRight(dwPtzControlRight, channel)) {
				toastChannelAuthorized();
				return;
			}
			if (ptzController != null) {
				ptzController.directionRightUp(deviceId, channel, ptzSpeed, type);
			}
		}
	}

	/**
	 * Refused while an all-views snapshot runs; otherwise empties every page and finishes.
	 */
	private void userQuit() {
		if (isOnSnapShotAll)
			return;
		isUserOnQuit = true;
		int size = pageViews.size();
		for (int i = 0; i < size; i++) {
			MultiViewLayout view = pageViews.get(i);
			view.removeAllViews();
		}
		finish();
	}

	/**
	 * Starts MainActivity when MainActivity.isCreate is false, then quits; super is not called, so
	 * finishing goes through userQuit.
	 */
	@Override
	public void onBackPressed() {
		dismissPopupWindow();
		if (!MainActivity.isCreate) {
			Intent intent = new Intent();
			intent.setClass(LiveActivity.this, MainActivity.class);
			startActivity(intent);
		}
		userQuit();
	}

	/**
	 * Cancels the relay timer, empties pages and lists, and sets the handler to null so later
	 * posts from worker threads are skipped by their null checks.
	 */
	@Override
	protected void onDestroy() {
		application.removeActivity(this);
		if (relayStopTimer != null) {
			relayStopTimer.cancel();
		}
		int size = pageViews.size();
		for (int i = 0; i < size; i++) {
			MultiViewLayout view = pageViews.get(i);
			view.removeAllViews();
		}
		pageViews.clear();
		mPlayVideoDataList.clear();
		snapshotList.clear();
		recordList.clear();
		recordBtnList.clear();
		isLiveToStop = false;
		mLiveHandler = null;
		super.onDestroy();
	}

	/**
	 * Case 151: tells each device which channels are active. Only a call that finds the countdown
	 * at 1 sends. Normal mode sends, per device, a mask of running channels on the visible page,
	 * so channels 0 and 3 give 1 + 8 = 9; full screen sends only the selected channel.
	 */
	private void refreshVideoActive() {
		if (!isFullScreen) {
			if ((isGoingToBePlayOrStopNum) != 1) {
				isGoingToBePlayOrStopNum--;
				return;
			}
			ArrayList<DvrInfo> usedDevList = getUsedorPlayedDevInfo();
			for (DvrInfo dvriInfo : usedDevList) {
				int dvrId = dvriInfo.getDvrID();
				if (dvrId < 0)
					continue;
				List<Integer> list = dvriInfo.getChannelList();
				// one bit per active channel
				long activeFlag = 0;
				for (int i : list) {
					activeFlag |= 1L << i;
				}
				scDevice.sendVideoActiveReq(dvrId, activeFlag);
			}
		} else {
			PlayVideoData data = mPlayVideoDataList.get(currPosition);
			if (data.isUsed()) {
				int dvrId = data.getDvrId();
				if (dvrId < 0)
					return;
				long activeFlag = 0;
				activeFlag |= 1L << data.getChannel();
				scDevice.sendVideoActiveReq(dvrId, activeFlag);
			}
		}
	}

	/**
	 * Groups running slots of the visible page by device name: (A,0), (B,1), (A,3) give A with [0,
	 * 3] and B with [1], and each group keeps the device id of its first slot.
	 */
	private ArrayList<DvrInfo> getUsedorPlayedDevInfo() {
		ArrayList<DvrInfo> list = new ArrayList<DvrInfo>();
		for (int i = 0; i < showViews; i++) {
			int play_video_num = currPageIndex + i;
			PlayVideoData data = mPlayVideoDataList.get(play_video_num);
			if (data.isUsed()) {
				int devIndex = checkDevListIsHaveThisDev(data, list);
				if (devIndex < 0) {
					DvrInfo dvr = new DvrInfo();
					dvr.setDvrName(data.getDeviceName());
					dvr.setDvrID(data.getDvrId());
					dvr.channelList.add(data.getChannel());
					list.add(dvr);
				} else {
					DvrInfo dvriInfo = list.get(devIndex);
					dvriInfo.channelList.add(data.getChannel());
				}
			}
		}
		return list;
	}

	/**
	 * Index of the group whose name equals the slot's device name, or -1.
	 */
	private int checkDevListIsHaveThisDev(PlayVideoData data,
			ArrayList<DvrInfo> list) {
		for (int i = 0; i < list.size(); i++) {
			DvrInfo dvr = list.get(i);
			String newName = data.getDeviceName();
			String oldName = dvr.getDvrName();
			if (newName.equals(oldName)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public void initBroadcastReceiver() {
		// Registers the local receiver, while isRegister is false, for three actions;
		// LocalBroadcastReceiver handles the alarm refresh and alarm dialog actions.
		if (!isRegister) {
			if (mBroadcastReceiver == null) {
				mBroadcastReceiver = new LocalBroadcastReceiver();
			}
			if (mIntentFilter == null) {
				mIntentFilter = new IntentFilter();
			}
			if (mLocalBroadcastManager == null) {
				mLocalBroadcastManager = LocalBroadcastManager
						.getInstance(getApplicationContext());
			}
			mIntentFilter.addAction("com.dallatia.intent.action.PLAY_ALARM_VIDEO");
			mIntentFilter.addAction(NotificationService.ACTION_REFRESH_ALARM_MSG);
			mIntentFilter.addAction(NotificationService.ACTION_SHOW_ALARM_DIALOG);
			mLocalBroadcastManager.registerReceiver(mBroadcastReceiver,
					mIntentFilter);
			isRegister = true;
		}
	}

	/**
	 * Default stream for a channel: device type 0 gets 1; types 6 and 1 get the first of 2, 1, 0
	 * that the channel supports, falling back to 2; other types and devices without a login
	 * response get 2.
	 */
	private int getDefaultSupportStream(EyeHomeDevice device, int channel) {
		if (device.getLoginRsp() != null) {
			int type = AppUtil.getDeviceType(device);
			if (type == 0) {
				return 1;
			} else if (type == 6
					|| type == 1) {
				if (devManager.checkSupportStreamType(device.getDvrId(),
						channel, 2)) {
					return 2;
				} else if (devManager.checkSupportStreamType(device.getDvrId(),
						channel, 1)) {
					return 1;
				} else {
					if (devManager.checkSupportStreamType(device.getDvrId(),
							channel, 0)) {
						return 0;
					}
				}
			} else {
				return 2;
			}
		}
		return 2;
	}

	/**
	 * Support checks for streams 0, 1 and 2 of the selected slot, used by the stream popup's
	 * buttons.
	 */
	private boolean isSupportMainStream() {
		PlayVideoData playVideoData = mPlayVideoDataList.get(currPosition);
		return devManager.checkSupportStreamType(playVideoData.getDvrId(),
				playVideoData.getChannel(), 0);
	}

	private boolean isSupportSubStream() {
		PlayVideoData playVideoData = mPlayVideoDataList.get(currPosition);
		return devManager.checkSupportStreamType(playVideoData.getDvrId(),
				playVideoData.getChannel(), 1);
	}

	private boolean isSupportSnapStream() {
		PlayVideoData playVideoData = mPlayVideoDataList.get(currPosition);
		return devManager.checkSupportStreamType(playVideoData.getDvrId(),
				playVideoData.getChannel(), 2);
	}

	// Stops every live view except the one at keepIndex; clearData also resets its device and channel.
	private void stopAppointedLiveVideoViews(boolean clearData, int keepIndex) {
		// Used when one slot takes the whole page (cases 119 and 163); keepIndex is an absolute
		// slot. Relay tasks are dropped for every device, the kept slot's included.
		stopAllRelayTimerTask();
		int size = mPlayVideoDataList.size();
		if (scDevice != null) {
			for (int i = 0; i < size; i++) {
				if (i != keepIndex) {
					PlayVideoData data = mPlayVideoDataList.get(i);
					if (data.isUsed()) {
						data.isRecording();
					}
				}
			}
			for (int i = 0; i < size; i++) {
				if (i != keepIndex) {
					PlayVideoData data = mPlayVideoDataList.get(i);
					if (data != null) {
						data.setPlaySuccessful(false);
					}
					if (data.isUsed() || data.isLoading()) {
						int dvrId = data.getDvrId();
						int channel = data.getChannel();
						scDevice.liveStop(dvrId, channel);
						data.setUsed(false);
					}
					data.setLoading(false);
					if (clearData) {
						data.setChannel(-1);
						data.setDvrId(-1);
						data.setPlayed(false);
					}
				}
			}
		}
	}

	/**
	 * Cases 801 and 802: restarts every slot with a channel and no pause on stream 0 or 1 and
	 * stores that as its old stream type.
	 */
	private void changePlayStreamInVideo(int streamType) {
		int size = mPlayVideoDataList.size();
		for (int i = 0; i < size; i++) {
			PlayVideoData data = mPlayVideoDataList.get(i);
			if (!data.isStop() && data.isPlayed()) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("devicename", data.getDeviceName());
				bundle.putInt("channel", data.getChannel());
				bundle.putInt("view", i);
				bundle.putInt("playtype", streamType);
				intent.putExtras(bundle);
				onActivityResult(3, 2, intent);
				data.setOldStreamType(streamType);
			}
		}
	}

	// Rounds a view count up to the next supported split layout.
	private int getPageViews(int count) {
		// 0 to 4 give 4, 5 and 6 give 6, 7 and 8 give 8, 9 gives 9, 10 and above give 16, and
		// negatives give 4.
		if (count < 0 || count > 4) {
			if (4 < count && count <= 6) {
				return 6;
			} else if (6 < count && count <= 8) {
				return 8;
			} else if (8 < count && count <= 9) {
				return 9;
			} else if (count > 9) {
				return 16;
			}
		}
		return 4;
	}

	/**
	 * Adapter over prebuilt pages: the constructor creates `pages` MultiViewLayouts sharing the
	 * grid adapter, slot list, listener and handler, and adds each to pageViews and list. The list
	 * field's initializer runs before the constructor body, so list exists there although declared
	 * below. Built while showViews is 4, it creates 8 pages, enough for every layout of at least 4
	 * views.
	 */
	class LiveViewPageAdapter extends PagerAdapter implements IconPagerAdapter {
		public LiveViewPageAdapter(LiveActivity activity) {
			// An offscreen limit equal to the page count keeps every page attached while swiping.
			liveViewPager.setOffscreenPageLimit(pages);
			for (int i = 0; i < pages; i++) {
				MultiViewLayout pageView = new MultiViewLayout(LiveActivity.this, i,
						showViews, mPlayVideoDataList);
				pageView.setAdapter(dragGridViewAdapter);
				pageView.setOnDragMultiViewListener(onDragMultiViewListener);
				pageView.setmHandler(mLiveHandler);
				pageViews.add(pageView);
				list.add(pageView);
			}
		}

		private List<MultiViewLayout> list = new ArrayList<MultiViewLayout>();

		public final int[] ICONS = { R.drawable.perm_view_page,
				R.drawable.perm_view_page, R.drawable.perm_view_page,
				R.drawable.perm_view_page, R.drawable.perm_view_page,
				R.drawable.perm_view_page, R.drawable.perm_view_page,
				R.drawable.perm_view_page, };

		/**
		 * Reuses the existing pages for a new view count: clears the views of pages after the
		 * first, resizes the first `pages` of them and sets the adapter again so the pager
		 * instantiates them anew.
		 */
		public void resetViewPage(int mode) {
			removeAllViewsInMultiViewLayout();
			list.clear();
			for (int i = 0; i < pages; i++) {
				MultiViewLayout pageView = pageViews.get(i);
				pageView.resizeDragItem(mode);
				list.add(pageViews.get(i));
			}
			liveViewPager.setAdapter(this);
			this.notifyDataSetChanged();
			liveViewPager.setOffscreenPageLimit(pages);
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager drop and re-instantiate every page on
			// notifyDataSetChanged.
			return POSITION_NONE;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

			VideoViewPager pager = (VideoViewPager) container;
			if (position < list.size()) {
				pager.removeView(list.get(position));
			}
		}

		/**
		 * Overwrites the activity's page count, which getCount returns.
		 */
		public void setCount(int count) {
			pages = count;
		}

		@Override
		public int getIconResId(int index) {
			// Every page uses the same indicator icon; the modulo keeps any index in range.
			return ICONS[index % ICONS.length];
		}

		@Override
		public int getCount() {
			return pages;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			MultiViewLayout view = list.get(position);
			VideoViewPager pager = (VideoViewPager) container;
			pager.addView(view);
			return view;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	/**
	 * On selection, the new page gets mNextView 1, supplies the page start and has its first slot
	 * selected. When scrolling settles on a different page, the old page's streams are stopped but
	 * keep their channels, and the new page's slots with a channel and no pause are restarted. In
	 * full-screen mode, case 119 then keeps only one slot running.
	 */
	class LivePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
			int pagerIndex = liveViewPager.getCurrentItem();
			if ((pagerIndex >= 0) && (pageViews.size() > pagerIndex)) {
				MultiViewLayout newLayout = pageViews.get(pagerIndex);
				newLayout.setViewPageScrolling(true);
				if (ViewPager.SCROLL_STATE_SETTLING == state) {
					newLayout.requestLayout();
				}
				if (state == ViewPager.SCROLL_STATE_IDLE) {
					newLayout.setViewPageScrolling(false);
					currPageIndex = newLayout.getCurrPageIndex();
					if (oldPage != pagerIndex) {
						MultiViewLayout oldLayout = pageViews.get(oldPage);
						oldLayout.setViewPageScrolling(false);
						// In full screen, when the old page's mNextView is not 1, the new page's
						// focus moves to its last view if mNextView is 0 and otherwise to its
						// first.
						if (!(oldLayout.mNextView == 1)) {
							if (newLayout.isScaledToFull) {
								int id = 0;
								if (oldLayout.mNextView == 0) {
									id = showViews - 1;
								} else {
									id = 0;
								}
								newLayout.videoViewClick(id);
								newLayout.setViewPagerCurrentItem(id);
							}
						}
						for (int i = 0; i < showViews; i++) {
							// Old page's absolute slots; page 1 with 4 views is 4 to 7.
							int id = oldPage * showViews + i;
							PlayVideoData data = mPlayVideoDataList.get(id);
							VideoViewerLayout view = oldLayout.obtainView(id);
							if (data.isPlayed()) {
								stopLivePlay(id, false);
							}
							view.hidePTZArrowTool();
						}
						getPlayorStopVideoNum(false, false);
						for (int j = 0; j < showViews; j++) {
							int playIndex = currPageIndex + j;
							PlayVideoData data = mPlayVideoDataList.get(playIndex);
							if (!data.isStop() && data.isPlayed()) {
								final Intent intent = new Intent();
								final Bundle bundle = new Bundle();
								bundle.putString("devicename", data.getDeviceName());
								bundle.putInt("channel", data.getChannel());
								bundle.putInt("playtype", data.getStreamType());
								bundle.putInt("view", j);
								intent.putExtras(bundle);
								onActivityResult(3, 2, intent);
							}
						}
						if (newLayout.isScaledToFull) {
							int messageArg = 0;
							// Moving forward keeps the new page's first slot, moving back its
							// last: going back to page 1 with 4 views gives 3 + 4 = 7.
							if (oldPage < pagerIndex) {
								messageArg += currPageIndex;
							} else if (oldPage > pagerIndex) {
								messageArg += (showViews - 1 + currPageIndex);
							}
							if (mLiveHandler != null) {
								Message message = mLiveHandler.obtainMessage();
								message.what = 119;
								message.arg1 = messageArg;
								mLiveHandler.sendMessage(message);
							}
						}
					}
					oldPage = pagerIndex;
				}
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int pagerIndex) {
			MultiViewLayout newLayout = pageViews.get(pagerIndex);
			newLayout.mNextView = 1;
			currPageIndex = newLayout.getCurrPageIndex();
			if (oldPage != pagerIndex) {
				onDragMultiViewListener.itemPositionClick(currPageIndex);
			}
		}

	}

	/**
	 * Refreshes the header alarm icon or shows the alarm dialog for the matching broadcast.
	 */
	class LocalBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(NotificationService.ACTION_REFRESH_ALARM_MSG)) {
				if (mHead != null)
					mHead.refreshAlarmIcon();
			} else if (action.equals(NotificationService.ACTION_SHOW_ALARM_DIALOG)) {

				showNotificationDialog(intent);
			}
		}

	}

	class PTZCloudListener implements RepeatingImageButton.RepeatListener {

		@Override
		public void onRepeat(ImageView button, boolean start) {
			// Shared repeat listener for the PTZ buttons; start true maps to action 1 and false to
			// 0. In landscape each start restarts the auto-hide delay. Direction buttons go
			// through dir_*, which repeat the rights check, while zoom, focus and iris call the
			// controller directly.
			PlayVideoData data = mPlayVideoDataList.get(currPosition);
			if (start && isOrientationLand()) {
				mLayoutEffectManager.delayTimeAndHideIcon(button);
			}
			if (data.isUsed()) {
				EyeHomeDevice device = devManager.getEyeHomeDeviceByDvrID(data
						.getDvrId());
				int dvrId = device.getDvrId();
				int channel = data.getChannel();
				long dwPtzControlRight = 0;
				if (device.getUsrRight() != null) {
					if (channel > 32 && channel < 64) {
						dwPtzControlRight = device.getUsrRight().PtzControlChannelEX[0];
					} else {
						dwPtzControlRight = device.getUsrRight().PtzControlChannel;
					}
				}
				if (!AppUtil.checkChannelRight(dwPtzControlRight, channel)) {
					toastChannelAuthorized();
					return;
				}
				if (button.getId() == R.id.cloud_arrow_up_btn) {
					dir_up(start ? 1 : 0);
				} else if (button.getId() == R.id.cloud_arrow_down_btn) {
					dir_down(start ? 1 : 0);
				} else if (button.getId() == R.id.cloud_arrow_left_btn) {
					dir_left(start ? 1 : 0);
				} else if (button.getId() == R.id.cloud_arrow_right_btn) {
					dir_right(start ? 1 : 0);
				} else if (button.getId() == R.id.cloudscalefocus_near_btn) {
					ptzController.cameraZoomin(dvrId, channel, ptzSpeed,
							(start ? 1 : 0));
				} else if (button.getId() == R.id.cloudscalefocus_far_btn) {
					ptzController.cameraZoomout(dvrId, channel, ptzSpeed,
							(start ? 1 : 0));
				} else if (button.getId() == R.id.cloudfocus_near_btn) {
					ptzController.cameraFocusNear(dvrId, channel, ptzSpeed,
							(start ? 1 : 0));
				} else if (button.getId() == R.id.cloudfocus_far_btn) {
					ptzController.cameraFocusFar(dvrId, channel, ptzSpeed,
							(start ? 1 : 0));
				} else if (button.getId() == R.id.cloudaperture_on_btn) {
					ptzController.cameraIrisOpen(dvrId, channel, ptzSpeed,
							(start ? 1 : 0));
				} else if (button.getId() == R.id.cloudaperture_off_btn) {
					ptzController.cameraIrisClose(dvrId, channel, ptzSpeed,
							(start ? 1 : 0));
				}
			}
		}

	}

    /**
     * Stream-type popup: full width in portrait, half the screen in landscape, not focusable and
     * not closed by outside touches; resetPlayType builds a new instance for each opening.
     */
    class PlayTypePopupWindow {
        private final String TAG = PlayTypePopupWindow.class.getSimpleName();
        private final Context mContext;
        private PopupWindow popupWindow;
        private View playTypeToolView;
        private LinearLayout mPlayTypeLayout;

        private int width = 0;
        private int height = 0;

        private int topMargin;
        private int leftMargin;
        private boolean isChangeAllChannel = false;
        private boolean isHideFluButton = false;

        public PlayTypePopupWindow(Context context) {
            mContext = context;
            playTypeToolView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.play_type_tool, null);
            initViews();
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            width = dm.widthPixels;
            height = dm.heightPixels;

            if (isOrientationPort()) {
                popupWindow = new PopupWindow(playTypeToolView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            } else {
                popupWindow = new PopupWindow(playTypeToolView, width / 2, LinearLayout.LayoutParams.WRAP_CONTENT);
            }
            popupWindow.setFocusable(false);
            popupWindow.setOutsideTouchable(false);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
        }

        public void setisHideFlu(boolean isHide) {
            isHideFluButton = isHide;
        }

        public void setisChangeAllChannel(boolean isChangeAllChannel) {
            this.isChangeAllChannel = isChangeAllChannel;
        }

        /**
         * Measures the content, then opens above the anchor at y = -(anchor height + content
         * height + 10), so heights 100 and 200 give -310. In landscape, x shifts left by width/2 -
         * anchor width + width/4, so widths 1920 and 200 give -1240.
         */
        public void showWindow(View parent) {
            int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            mPlayTypeLayout.measure(w, h);
            if (isOrientationPort()) {
                leftMargin = 0;
            } else {
                leftMargin = (width / 2 - parent.getMeasuredWidth() + width / 4) * -1;
            }
            topMargin = (parent.getMeasuredHeight() + mPlayTypeLayout.getMeasuredHeight() + 10) * -1;
            popupWindow.showAsDropDown(parent, leftMargin, topMargin);
        }

        public void dismiss() {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }

        public boolean isShowing() {
            if (popupWindow != null) {
                return popupWindow.isShowing();
            } else {
                return false;
            }
        }

        /**
         * Ignores clicks while the selected slot is idle; each button checks that the selected
         * slot supports its stream (0, 1 or 2) before highlighting it and applying it to one or
         * all slots.
         */
        View.OnClickListener playTypeOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!mPlayVideoDataList.get(currPosition).isUsed()){
                    return;
                }
                if (v.getId() == R.id.live_clear_button) {    //主码流
                    if (!isSupportMainStream()) {
                        showToast(R.string.ids_stream_not_support);
                        return;
                    }
                    setBtnTextColorByStreamType(0);
                    resetPlayTypeInVideo(0, isChangeAllChannel);
                } else if (v.getId() == R.id.live_balance_button) {               //子码流
                    if (!isSupportSubStream()) {
                        showToast(R.string.ids_stream_not_support);
                        return;
                    }
                    setBtnTextColorByStreamType(1);
                    resetPlayTypeInVideo(1, isChangeAllChannel);
                } else if (v.getId() == R.id.live_fluent_button) {               //抓拍码流
                    if (!isSupportSnapStream()) {
                        showToast(R.string.ids_stream_not_support);
                        return;
                    }
                    setBtnTextColorByStreamType(2);
                    resetPlayTypeInVideo(2, isChangeAllChannel);
                }
            }
        };

        public void hideFluentBtn() {
            mFluentBtn.setVisibility(View.GONE);
        }

        public void showFluentBtn() {
            mFluentBtn.setVisibility(View.VISIBLE);
        }

        /**
         * Shows or hides the fluent button, then highlights the button for type. Type 2 with the
         * fluent button hidden highlights the balance button instead, and any type other than 0, 1
         * or 2 leaves all three unhighlighted.
         */
        public void setBtnTextColorByStreamType(int type) {
            if (isHideFluButton) {
                hideFluentBtn();
            } else {
                showFluentBtn();
            }
            //抓拍码流
            if (type == 2) {
                mClearBtn.setTextColor(getResources().getColor(R.color.live_type_btn_def));
                mBlanceBtn.setTextColor(Color.WHITE);
                if (mFluentBtn.getVisibility() == View.VISIBLE) {
                    mFluentBtn.setTextColor(getResources().getColor(R.color.live_type_btn_sel));
                } else {
                    mBlanceBtn.setTextColor(getResources().getColor(R.color.live_type_btn_sel));
                }
                //子码流
            } else if (type == 1) {
                mClearBtn.setTextColor(getResources().getColor(R.color.live_type_btn_def));
                mBlanceBtn.setTextColor(getResources().getColor(R.color.live_type_btn_sel));
                mFluentBtn.setTextColor(getResources().getColor(R.color.live_type_btn_def));
                //主码流
            } else if (type == 0 ) {
                mClearBtn.setTextColor(getResources().getColor(R.color.live_type_btn_sel));
                mBlanceBtn.setTextColor(getResources().getColor(R.color.live_type_btn_def));
                mFluentBtn.setTextColor(getResources().getColor(R.color.live_type_btn_def));
            }else {
                mClearBtn.setTextColor(getResources().getColor(R.color.live_type_btn_def));
                mBlanceBtn.setTextColor(getResources().getColor(R.color.live_type_btn_def));
                mFluentBtn.setTextColor(getResources().getColor(R.color.live_type_btn_def));
            }
        }

        /**
         * The button fields belong to the activity, so each new popup repoints them at its own
         * buttons.
         */
        private void initViews() {
            mPlayTypeLayout = (LinearLayout) playTypeToolView.findViewById(R.id.play_type_popupwindow);
            mClearBtn = (Button) playTypeToolView.findViewById(R.id.live_clear_button);
            mClearBtn.setOnClickListener(playTypeOnClickListener);
            mBlanceBtn = (Button) playTypeToolView.findViewById(R.id.live_balance_button);
            mBlanceBtn.setOnClickListener(playTypeOnClickListener);
            mFluentBtn = (Button) playTypeToolView.findViewById(R.id.live_fluent_button);
            mFluentBtn.setOnClickListener(playTypeOnClickListener);
        }

        public PopupWindow getPopupWindow() {
            return popupWindow;
        }

        private class TimeAsynTask extends AsyncTask<Void, Void, Void> {

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                popupWindow.dismiss();
            }
        }
    }

    /**
     * Record-button popup shown at the bottom-left of the parent's window; each button carries its
     * on-page view index as tag, and a click toggles recording of that view's absolute slot.
     */
    class PlayRecordPopupWindow {
        private final String TAG = PlayRecordPopupWindow.class.getSimpleName();
        private final Context mContext;
        private PopupWindow popupWindow;
        private View recordToolView;

        private LinearLayout mViewRecordLayout;

        private int topMargin;
        private int leftMargin;

        public PlayRecordPopupWindow(Context context) {
            mContext = context;
            recordToolView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.live_record_tool, null);
            initViews();
            popupWindow = new PopupWindow(recordToolView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            popupWindow.setFocusable(false);
            popupWindow.setOutsideTouchable(false);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
        }

        public void showWindow(View parent) {
            int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            mViewRecordLayout.measure(w, h);
            leftMargin = 0;
            topMargin = mViewRecordLayout.getMeasuredHeight() * -1;
            popupWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.LEFT, leftMargin, 0);
        }

        public void hideWindow() {
            if (popupWindow.isShowing()) popupWindow.dismiss();
        }

        View.OnClickListener recordOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.live_record_hide_btn) {
                    if (popupWindow.isShowing()) popupWindow.dismiss();
                } else {
                    // Tag 2 on a page starting at 8 toggles slot 10.
                    changeRecordState((int) v.getTag() + currPageIndex);
                }
            }
        };

        /**
         * Fills recordBtnList and recordList in view order, 16 entries each, and sets the
         * activity's row fields read by resetRecordTool.
         */
        private void initViews() {
            mViewRecordLayout = (LinearLayout) recordToolView.findViewById(R.id.play_record_popupwindow);
            recordLayoutTwo = (LinearLayout) recordToolView.findViewById(R.id.record_layout_two);
            recordLayoutThree = (LinearLayout) recordToolView.findViewById(R.id.record_layout_three);
            recordLayoutFour = (LinearLayout) recordToolView.findViewById(R.id.record_layout_four);
            record_view1 = (ImageView) recordToolView.findViewById(R.id.live_record_view1_btn);
            record_view1.setTag(0);
            record_view1.setOnClickListener(recordOnClickListener);
            record_view1_layout = (LinearLayout) recordToolView.findViewById(R.id.live_record_view1_btn_layout);
            recordBtnList.add(new RecordData(record_view1));
            recordList.add(record_view1_layout);
            record_view2 = (ImageView) recordToolView.findViewById(R.id.live_record_view2_btn);
            record_view2.setTag(1);
            record_view2.setOnClickListener(recordOnClickListener);
            record_view2_layout = (LinearLayout) recordToolView.findViewById(R.id.live_record_view2_btn_layout);
            recordBtnList.add(new RecordData(record_view2));
            recordList.add(record_view2_layout);
            record_view3 = (ImageView) recordToolView.findViewById(R.id.live_record_view3_btn);
            record_view3.setTag(2);
            record_view3.setOnClickListener(recordOnClickListener);
            record_view3_layout = (LinearLayout) recordToolView.findViewById(R.id.live_record_view3_btn_layout);
            recordBtnList.add(new RecordData(record_view3));
            recordList.add(record_view3_layout);
            record_view4 = (ImageView) recordToolView.findViewById(R.id.live_record_view4_btn);
            record_view4.setTag(3);
            record_view4.setOnClickListener(recordOnClickListener);
            record_view4_layout = (LinearLayout) recordToolView.findViewById(R.id.live_record_view4_btn_layout);
            recordBtnList.add(new RecordData(record_view4));
            recordList.add(record_view4_layout);
            record_view5 = (ImageView) recordToolView.findViewById(R.id.live_record_view5_btn);
            record_view5.setTag(4);
            record_view5.setOnClickListener(recordOnClickListener);
            record_view5_layout = (LinearLayout) recordToolView.findViewById(R.id.live_record_view5_btn_layout);
            recordBtnList.add(new RecordData(record_view5));
            recordList.add(record_view5_layout);
            record_view6 = (ImageView) recordToolView.findViewById(R.id.live_record_view6_btn);
            record_view6.setTag(5);
            record_view6.setOnClickListener(recordOnClickListener);
            record_view6_layout = (LinearLayout) recordToolView.findViewById(R.id.live_record_view6_btn_layout);
            recordBtnList.add(new RecordData(record_view6));
            recordList.add(record_view6_layout);
            record_view7 = (ImageView) recordToolView.findViewById(R.id.live_record_view7_btn);
            record_view7.setTag(6);
            record_view7.setOnClickListener(recordOnClickListener);
            record_view7_layout = (LinearLayout) recordToolView.findViewById(R.id.live_record_view7_btn_layout);
            recordBtnList.add(new RecordData(record_view7));
            recordList.add(record_view7_layout);
            record_view8 = (ImageView) recordToolView.findViewById(R.id.live_record_view8_btn);
            record_view8.setTag(7);
            record_view8.setOnClickListener(recordOnClickListener);
            record_view8_layout = (LinearLayout) recordToolView.findViewById(R.id.live_record_view8_btn_layout);
            recordBtnList.add(new RecordData(record_view8));
            recordList.add(record_view8_layout);
            record_view9 = (ImageView) recordToolView.findViewById(R.id.live_record_view9_btn);
            record_view9.setTag(8);
            record_view9.setOnClickListener(recordOnClickListener);
            record_view9_layout = (LinearLayout) recordToolView.findViewById(R.id.live_record_view9_btn_layout);
            recordBtnList.add(new RecordData(record_view9));
            recordList.add(record_view9_layout);
            record_view10 = (ImageView) recordToolView.findViewById(R.id.live_record_view10_btn);
            record_view10.setTag(9);
            record_view10.setOnClickListener(recordOnClickListener);
            record_view10_layout = (LinearLayout) recordToolView.findViewById(R.id.live_record_view10_btn_layout);
            recordBtnList.add(new RecordData(record_view10));
            recordList.add(record_view10_layout);
            record_view11 = (ImageView) recordToolView.findViewById(R.id.live_record_view11_btn);
            record_view11.setTag(10);
            record_view11.setOnClickListener(recordOnClickListener);
            record_view11_layout = (LinearLayout) recordToolView.findViewById(R.id.live_record_view11_btn_layout);
            recordBtnList.add(new RecordData(record_view11));
            recordList.add(record_view11_layout);
            record_view12 = (ImageView) recordToolView.findViewById(R.id.live_record_view12_btn);
            record_view12.setTag(11);
            record_view12.setOnClickListener(recordOnClickListener);
            record_view12_layout = (LinearLayout) recordToolView.findViewById(R.id.live_record_view12_btn_layout);
            recordBtnList.add(new RecordData(record_view12));
            recordList.add(record_view12_layout);
            record_view13 = (ImageView) recordToolView.findViewById(R.id.live_record_view13_btn);
            record_view13.setTag(12);
            record_view13.setOnClickListener(recordOnClickListener);
            record_view13_layout = (LinearLayout) recordToolView.findViewById(R.id.live_record_view13_btn_layout);
            recordBtnList.add(new RecordData(record_view13));
            recordList.add(record_view13_layout);
            record_view14 = (ImageView) recordToolView.findViewById(R.id.live_record_view14_btn);
            record_view14.setTag(13);
            record_view14.setOnClickListener(recordOnClickListener);
            record_view14_layout = (LinearLayout) recordToolView.findViewById(R.id.live_record_view14_btn_layout);
            recordBtnList.add(new RecordData(record_view14));
            recordList.add(record_view14_layout);
            record_view15 = (ImageView) recordToolView.findViewById(R.id.live_record_view15_btn);
            record_view15.setTag(14);
            record_view15.setOnClickListener(recordOnClickListener);
            record_view15_layout = (LinearLayout) recordToolView.findViewById(R.id.live_record_view15_btn_layout);
            recordBtnList.add(new RecordData(record_view15));
            recordList.add(record_view15_layout);
            record_view16 = (ImageView) recordToolView.findViewById(R.id.live_record_view16_btn);
            record_view16.setTag(15);
            record_view16.setOnClickListener(recordOnClickListener);
            record_view16_layout = (LinearLayout) recordToolView.findViewById(R.id.live_record_view16_btn_layout);
            recordBtnList.add(new RecordData(record_view16));
            recordList.add(record_view16_layout);
            liveRecordHideBtnButton = (Button) recordToolView.findViewById(R.id.live_record_hide_btn);
            liveRecordHideBtnButton.setOnClickListener(recordOnClickListener);
        }

        public PopupWindow getPopupWindow() {
            return popupWindow;
        }
    }

    /**
     * Snapshot-button popup laid out like the record popup; the all button passes showViews, which
     * saveSnapshot treats as a request for every view.
     */
    class PlaySnapshotPopupWindow {

        private final String TAG = PlaySnapshotPopupWindow.class.getSimpleName();

        private LinearLayout mViewSnapshotLayout;  // 快照按钮布局

        private final Context mContext;
        private PopupWindow popupWindow;
        private View snapshotToolView;

        public PlaySnapshotPopupWindow(Context context) {

            this.mContext = context;
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            snapshotToolView = inflater.inflate(R.layout.live_snapshot_tool, null);
            initViews();

            popupWindow = new PopupWindow(snapshotToolView,
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

            // 设置非焦点
            popupWindow.setFocusable(false);
            popupWindow.setOutsideTouchable(false);

            popupWindow.setBackgroundDrawable(new BitmapDrawable());
        }

        public void showWindow(View parent) {

            int w = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            int h = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            mViewSnapshotLayout.measure(w, h);

            leftMargin = 0;
            topMargin = mViewSnapshotLayout.getMeasuredHeight() * -1;

            popupWindow.showAtLocation(parent, Gravity.BOTTOM
                    | Gravity.LEFT, leftMargin, 0);
        }

        public void hideWindow() {

            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }

        View.OnClickListener snapshotOnClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (v.getId() == R.id.live_snapshot_all_btn) {
                    saveSnapshot(showViews);
                } else if (v.getId() == R.id.live_snapshot_view1_btn) {
                    saveSnapshot(0);
                } else if (v.getId() == R.id.live_snapshot_view2_btn) {
                    saveSnapshot(1);
                } else if (v.getId() == R.id.live_snapshot_view3_btn) {
                    saveSnapshot(2);
                } else if (v.getId() == R.id.live_snapshot_view4_btn) {
                    saveSnapshot(3);
                } else if (v.getId() == R.id.live_snapshot_view5_btn) {
                    saveSnapshot(4);
                } else if (v.getId() == R.id.live_snapshot_view6_btn) {
                    saveSnapshot(5);
                } else if (v.getId() == R.id.live_snapshot_view7_btn) {
                    saveSnapshot(6);
                } else if (v.getId() == R.id.live_snapshot_view8_btn) {
                    saveSnapshot(7);
                } else if (v.getId() == R.id.live_snapshot_view9_btn) {
                    saveSnapshot(8);
                } else if (v.getId() == R.id.live_snapshot_view10_btn) {
                    saveSnapshot(9);
                } else if (v.getId() == R.id.live_snapshot_view11_btn) {
                    saveSnapshot(10);
                } else if (v.getId() == R.id.live_snapshot_view12_btn) {
                    saveSnapshot(11);
                } else if (v.getId() == R.id.live_snapshot_view13_btn) {
                    saveSnapshot(12);
                } else if (v.getId() == R.id.live_snapshot_view14_btn) {
                    saveSnapshot(13);
                } else if (v.getId() == R.id.live_snapshot_view15_btn) {
                    saveSnapshot(14);
                } else if (v.getId() == R.id.live_snapshot_view16_btn) {
                    saveSnapshot(15);
                } else if (v.getId() == R.id.live_snapshot_hide_btn) {
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                }
            }
        };

        private int leftMargin;
        private int topMargin;

        /**
         * Fills snapshotList in view order and sets the row fields read by resetSnapshotTool.
         */
        private void initViews() {

            mViewSnapshotLayout = (LinearLayout) snapshotToolView.findViewById(R.id.play_snapshot_popupwindow);

            snapshotLayoutTwo = (LinearLayout) snapshotToolView.findViewById(R.id.snapshot_layout_two);
            snapshotLayoutThree = (LinearLayout) snapshotToolView.findViewById(R.id.snapshot_layout_three);
            snapshotLayoutFour = (LinearLayout) snapshotToolView.findViewById(R.id.snapshot_layout_four);
            snapshot_all_view = (ImageButton) snapshotToolView.findViewById(R.id.live_snapshot_all_btn);
            snapshot_all_view.setOnClickListener(snapshotOnClickListener);

            snapshot_view1 = (ImageButton) snapshotToolView.findViewById(R.id.live_snapshot_view1_btn);
            snapshot_view1.setOnClickListener(snapshotOnClickListener);
            snapshotList.add(snapshot_view1);

            snapshot_view2 = (ImageButton) snapshotToolView.findViewById(R.id.live_snapshot_view2_btn);
            snapshot_view2.setOnClickListener(snapshotOnClickListener);
            snapshotList.add(snapshot_view2);

            snapshot_view3 = (ImageButton) snapshotToolView.findViewById(R.id.live_snapshot_view3_btn);
            snapshot_view3.setOnClickListener(snapshotOnClickListener);
            snapshotList.add(snapshot_view3);

            snapshot_view4 = (ImageButton) snapshotToolView.findViewById(R.id.live_snapshot_view4_btn);
            snapshot_view4.setOnClickListener(snapshotOnClickListener);
            snapshotList.add(snapshot_view4);

            snapshot_view5 = (ImageButton) snapshotToolView.findViewById(R.id.live_snapshot_view5_btn);
            snapshot_view5.setOnClickListener(snapshotOnClickListener);
            snapshotList.add(snapshot_view5);

            snapshot_view6 = (ImageButton) snapshotToolView.findViewById(R.id.live_snapshot_view6_btn);
            snapshot_view6.setOnClickListener(snapshotOnClickListener);
            snapshotList.add(snapshot_view6);

            snapshot_view7 = (ImageButton) snapshotToolView.findViewById(R.id.live_snapshot_view7_btn);
            snapshot_view7.setOnClickListener(snapshotOnClickListener);
            snapshotList.add(snapshot_view7);

            snapshot_view8 = (ImageButton) snapshotToolView.findViewById(R.id.live_snapshot_view8_btn);
            snapshot_view8.setOnClickListener(snapshotOnClickListener);
            snapshotList.add(snapshot_view8);

            snapshot_view9 = (ImageButton) snapshotToolView.findViewById(R.id.live_snapshot_view9_btn);
            snapshot_view9.setOnClickListener(snapshotOnClickListener);
            snapshotList.add(snapshot_view9);

            snapshot_view10 = (ImageButton) snapshotToolView.findViewById(R.id.live_snapshot_view10_btn);
            snapshot_view10.setOnClickListener(snapshotOnClickListener);
            snapshotList.add(snapshot_view10);

            snapshot_view11 = (ImageButton) snapshotToolView.findViewById(R.id.live_snapshot_view11_btn);
            snapshot_view11.setOnClickListener(snapshotOnClickListener);
            snapshotList.add(snapshot_view11);

            snapshot_view12 = (ImageButton) snapshotToolView.findViewById(R.id.live_snapshot_view12_btn);
            snapshot_view12.setOnClickListener(snapshotOnClickListener);
            snapshotList.add(snapshot_view12);

            snapshot_view13 = (ImageButton) snapshotToolView.findViewById(R.id.live_snapshot_view13_btn);
            snapshot_view13.setOnClickListener(snapshotOnClickListener);
            snapshotList.add(snapshot_view13);

            snapshot_view14 = (ImageButton) snapshotToolView.findViewById(R.id.live_snapshot_view14_btn);
            snapshot_view14.setOnClickListener(snapshotOnClickListener);
            snapshotList.add(snapshot_view14);

            snapshot_view15 = (ImageButton) snapshotToolView.findViewById(R.id.live_snapshot_view15_btn);
            snapshot_view15.setOnClickListener(snapshotOnClickListener);
            snapshotList.add(snapshot_view15);

            snapshot_view16 = (ImageButton) snapshotToolView.findViewById(R.id.live_snapshot_view16_btn);
            snapshot_view16.setOnClickListener(snapshotOnClickListener);
            snapshotList.add(snapshot_view16);

            liveSnapShotHideBtnButton = (Button) snapshotToolView.findViewById(R.id.live_snapshot_hide_btn);
            liveSnapShotHideBtnButton.setOnClickListener(snapshotOnClickListener);
        }

        public PopupWindow getPopupWindow() {

            return popupWindow;
        }

    }

    //通过静态内部类持有对外部类对象的弱引用
    static class ProcessHandler extends Handler {

        /**
         * Weak so queued messages do not keep a finished activity alive; the handler is bound to
         * the looper of the thread that created it, the main thread in onCreate.
         */
        WeakReference<LiveActivity> mWeakReference;

        public ProcessHandler(LiveActivity liveActivity) {
            mWeakReference = new WeakReference<LiveActivity>(liveActivity);
        }

        @Override
        public void handleMessage(Message msg) {

            // A missing reference or a collected activity drops the message after noting it
            // through CrashHandler.
            if (mWeakReference == null) {
                CrashHandler.saveCrashInfo2File("LiveActivity-889");
                return;
            }
            LiveActivity activity = mWeakReference.get();
            if (activity == null) {
                CrashHandler.saveCrashInfo2File("LiveActivity-888");
                return;
            }

            Bundle data = msg.getData();
            switch (msg.what) {
                // The slot matching the payload's device, channel and flag shows the loading
                // animation and is marked loading.
                case 16: {
                    PlayVideoData playVideoData = (PlayVideoData) msg.obj;
                    if (playVideoData != null) {
                        int view = activity.getRenderView(playVideoData.getDvrId(), playVideoData.getChannel(), playVideoData.getFlag());
                        if (view >= 0) {
                            activity.startLiveAnim(view, 0);
                            activity.mPlayVideoDataList.get(view).setLoading(true);
                        }
                    }
                    break;
                }
                case 15: {
                    PlayVideoData playVideoData = (PlayVideoData) msg.obj;
                    if (playVideoData != null) {
                        activity.processPlayVideoViewSuccessful(playVideoData);
                    }
                    break;
                }
                case 102:
                    activity.isDeviceJumpToLivePlay();
                    break;
                case 109: {
                    PlayVideoData playVideoData = (PlayVideoData) msg.obj;
                    if (playVideoData != null) {
                        activity.startRender(playVideoData);
                    }
                    break;
                }
                case 110:
                case 111: {
                    break;
                }
                case 105: {
                    activity.removeLiveAnimAndView(msg.arg1, 0);
                    break;
                }
                case 124: {
                    // Auto-hide of the landscape menu, scheduled 8 s after the last tap; it closes
                    // the stream and mode popups as well.
                    if (activity.liveViewMenu_land != null && activity.liveViewMenu_land.isShown()) {
                        if (activity.mPlayTypePopupWindow != null) {
                            activity.mPlayTypePopupWindow.dismiss();
                        }
                        if (activity.mModePopupWindow != null) {
                            activity.mModePopupWindow.dismiss();
                        }
                        activity.liveViewMenu_land.setVisibility(View.GONE);
                    }
                    break;
                }
                case 125: {
                    // Stops and resets a device's slots, then logs the device out when its id is
                    // not negative.
                    activity.stopAllPlayByDvrId(msg.arg1);
                    if (msg.arg1 > -1) {
                        activity.scDevice.logoutDevice(msg.arg1);
                    }
                    break;
                }
                case 501: {
                    activity.showToast(R.string.snapshot_done);
                    break;
                }
                case 10004: {
                    // Restores a tool item's look: arg1 0 re-enables a layout and shows its first
                    // child; any other value gives an image back its background and the image in
                    // arg2.
                    if (msg.arg1 == 0) {
                        LinearLayout mView = (LinearLayout) msg.obj;
                        mView.setClickable(true);
                        ImageView imageView = (ImageView) mView.getChildAt(0);
                        mView.setBackgroundResource(R.drawable.imagebutton);
                        imageView.setVisibility(View.VISIBLE);
                    } else {
                        ImageView mView = (ImageView) msg.obj;
                        mView.setBackgroundResource(R.drawable.imagebutton);
                        mView.setImageResource(msg.arg2);
                    }
                    break;
                }
                case 101: {
                    // Mode change to arg1 views; outside full screen an unchanged count is
                    // ignored.
                    if (activity.isFullScreen) {
                        activity.selectedModeAndRefreshViewsInFullScreen(msg.arg1, true);
                    } else {
                        if (activity.showViews != msg.arg1) {
                            activity.selectedModeAndRefreshViews(msg.arg1, false);
                        }
                    }
                    break;
                }
                case 119: {
                    // Full screen on slot arg1: other pages take full-screen size and every other
                    // slot is stopped, and swiping is locked when arg1 is 0.
                    activity.showNextOrPreViewPager(true);
                    activity.stopAppointedLiveVideoViews(false, msg.arg1);
                    if (msg.arg1 == 0) {
                        activity.liveViewPager.setNoScroll(true);
                    }
                    break;
                }
                case 120:
                    // Back to the grid: pages resized to normal and swiping unlocked.
                    activity.showNextOrPreViewPager(false);
                    activity.liveViewPager.setNoScroll(false);
                    break;
                case 132:
                    activity.showToast(R.string.favorite_add);
                    break;
                case 149:
                    activity.showToast(R.string.favorite_del);
                    break;
                case 127: {
                    activity.setChannelMsg(data.getInt("view"));
                    break;
                }
                case 107:
                    activity.showToast(R.string.channel_authority_limited);
                    break;
                case 106:
                    activity.showToast(R.string.authority_limited);
                    break;
                case 108:
                    if (data != null) {
                        String ddnsId = data.getString("ddnsid");
                        if (ddnsId != null && !ddnsId.equals("")) {
                            activity.stopLivePlay(ddnsId);
                            activity.stopRelayTimerTask(ddnsId);
                        }
                    }
                    break;
                case 129:
                    activity.startRelayTimerTask(msg.arg1);
                    break;
                case 128: {
                    // Posted when user rights never arrived: the slot is stopped and reset.
                    int view = data.getInt("view");
                    if (view >= 0) {
                        activity.showToast(R.string.connect_fail);
                        activity.stopLivePlay(view, true);
                    }
                    break;
                }
                case 801:
                    activity.changePlayStreamInVideo(0);
                    break;
                case 802:
                    activity.changePlayStreamInVideo(1);
                    break;
                case 123: {
                    // Posted by onResume 100 ms after resuming, to replay saved slots and redraw
                    // the selection highlight.
                    activity.restoreLiveStatus();
                    activity.setSelectedVideoViewsBGColor();
                    break;
                }
                case 150: {
                    activity.stopPrePlayCurrVideoByScrollFullView(msg.arg1, msg.arg2);
                    break;
                }
                case 151: {
                    activity.refreshVideoActive();
                    break;
                }
                case 161: {
                    activity.stopViewPagerScorll(true);
                    break;
                }
                case 160: {
                    activity.stopViewPagerScorll(false);
                    break;
                }
                case 162: {
                    activity.stopLivePlay(msg.arg1, false);
                    break;
                }
                case 112: {
                    activity.dir_up(msg.arg1);
                    break;
                }
                case 113: {
                    activity.dir_down(msg.arg1);
                    break;
                }
                case 114: {
                    activity.dir_left(msg.arg1);
                    break;
                }
                case 115: {
                    activity.dir_right(msg.arg1);
                    break;
                }
                case 163: {
                    // Replays absolute slot arg1 on its stored stream, first stopping every other
                    // slot when arg2 is 1.
                    if (msg.arg2 == 1) {
                        activity.stopAppointedLiveVideoViews(false, msg.arg1);
                    }
                    PlayVideoData playVideoData = (PlayVideoData) msg.obj;
                    if (!playVideoData.isStop() && playVideoData.isPlayed()) {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putString("devicename", playVideoData.getDeviceName());
                        bundle.putInt("channel", playVideoData.getChannel());
                        bundle.putInt("playtype", playVideoData.getStreamType());
                        bundle.putInt("view", msg.arg1);
                        bundle.putBoolean("isNormalPlayView", true);
                        intent.putExtras(bundle);
                        activity.onActivityResult(3, 2, intent);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

}
