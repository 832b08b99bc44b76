package com.dallatia.rxcam.activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customadapter.DragGridViewAdapter;
import com.dallatia.rxcam.customwidget.HeadLayout;
import com.dallatia.rxcam.customwidget.ModePopupWindow;
import com.dallatia.rxcam.customwidget.MultiViewLayout;
import com.dallatia.rxcam.customwidget.VideoViewPager;
import com.dallatia.rxcam.customwidget.VideoViewerLayout;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.layouteffect.LayoutEffectManager;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.viewdata.PlayVideoData;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class LiveActivity extends AppBaseActivity {
	public final int PLAY_PREVIOUS = 0;
	public final int PLAY_NEXT = 1;
	private final int FLING_MIN_DISTANCE = 5;
	
	
	private boolean isRegisterObserver = false;
	private boolean isPush = false;
	
	
	private boolean isFullScreen = false;
	private boolean isOpenAudio = false;
	private List<LinearLayout> toolLayoutsList = new ArrayList<LinearLayout>();
	private List<ImageButton> snapshotList = new ArrayList<ImageButton>();
	private List<LinearLayout> recordList = new ArrayList<LinearLayout>();
	private List<RecordData> recordBtnList = new ArrayList<RecordData>();
	/**
	 * 16 entries, in the same order as onRecordViews.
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


	private ImageView toolArrowLeftBtn;
	private ImageView toolArrowRightBtn;

	private LinearLayout mLiveTooLBarLayout;

	private ImageView liveplaySoundBtn;
	private ImageView liveplayStopBtn;
	private ImageView liveplayStopAllBtn;
	
	private int oldPage = 0;
	private int ptzSpeed = 50;
	
	HeadLayout mHead;
	
	private DevicesManager devManager;
	private ArrayList<PlayVideoData> mPlayVideoDataList = new ArrayList<PlayVideoData>();

	private List<MultiViewLayout> pageViews;
	private VideoViewPager liveViewPager;

	private LinearLayout mCloudLayout;
	private PTZCloudListener ptzCloudListener;
	private int currPosition = 0;
	private int oldCurrPosition = 0;
	private int focusView = 0;
	private int showViews = 4;
	/**
	 * 8 pages of 4 views give the 32 total views.
	 */
	private int pages = 8;
	private int totalViews = 32;
	private int currPageIndex = 0;
	
	private RelativeLayout toolbar_explorerLayout;

	private PlayTypePopupWindow mPlayTypePopupWindow;
	private ModePopupWindow mModePopupWindow;
	
	public static boolean isShowPTZTool = false;
	private boolean isPTZToolInit = false;
	private int isGoingToBePlayOrStopNum = 0;
	private DragGridViewAdapter dragGridViewAdapter;
	public SCDevice scDevice;
	
	private boolean isPTZDialogInit = false;
	
	private LayoutEffectManager mLayoutEffectManager;

	int mViewPageWidthPort = 0;
	int mViewPageHeightPort = 0;
	int mViewPageWidthLand = 0;
	int mViewPageHeightLand = 0;
	private Timer relayStopTimer = new Timer();
	
	private ProcessHandler mLiveHandler;
	
	long clicktime = 0;
	
	View.OnTouchListener onLivePlusImageBtnTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int[] location = new int[2];
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				clicktime = System.currentTimeMillis();
				v.getLocationOnScreen(location);
				int x = location[0] ;
				int y = location[1] ;
				// Screen coordinates are turned into coordinates inside the pager. In portrait,
				// the head bar above it is subtracted.
				if(isOrientationPort())y = location[1] - mHead.getMeasuredHeight();
				MultiViewLayout mvLayout = pageViews.get(liveViewPager.getCurrentItem());
				mvLayout.isClickPlusImageBtn = true;
				event.setLocation(x, y);
				// Returns false so the view still gets its own click handling after the page
				// layout has seen the press.
				mvLayout.onTouchEvent(event);
			}else if(event.getAction() == MotionEvent.ACTION_UP){
				long now = System.currentTimeMillis();
				// Only a press released within 2000 ms opens the channel list. clicktime is reset
				// to 0 on release, so an ACTION_UP without a matching ACTION_DOWN is always too
				// old to count.
				if(now - clicktime < 2000){
					getOneChannel();
				}
				clicktime = 0;
			}
			return false;
		}
	};
	
	View.OnClickListener toolBarBtnonClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			mLayoutEffectManager.delayTimeAndHideIcon(v);
			int id = v.getId();
			
			if (id == R.id.liveplaystop_layout) {
				// A channel in use is stopped and flagged. A channel that was played before but is
				// no longer in use is restarted.
				PlayVideoData pvd = mPlayVideoDataList.get(currPosition);
				if(pvd.isUsed()){
					getPlayorStopVideoNum(true, true);
					stopLivePlay(currPosition, false);
					pvd.setStop(true);
					liveplayStopBtn.setBackgroundResource(R.drawable.livestopbtn_replay);
				}else if(pvd.isPlayed()){
					// The slot on the visible page is the list index minus the page offset.
					// Playback restarts only when that slot lies in 0 to showViews - 1.
					int index = currPosition - currPageIndex;
					if(index >= 0 && index < showViews){
						getPlayorStopVideoNum(true, false);
						playVideo(pvd.getDeviceName(), pvd.getChannel(), 
								currPosition - currPageIndex, pvd.getStreamType());
						liveplayStopBtn.setBackgroundResource(R.drawable.livestopbtn);
					}
				}
				
				// Keeps the stop-all icon in step after a single channel changes state.
				if(checkCurrPageVideoViewIsPause()){
					liveplayStopAllBtn.setBackgroundResource(R.drawable.livestopallbtn_replay);
				}else{
					liveplayStopAllBtn.setBackgroundResource(R.drawable.livestopallbtn);
				}
				
			}else if (v.getId() == R.id.liveplayallstop_layout) {
				if(checkCurrPageVideoViewIsPause()){
					int num = mPlayVideoDataList.size();
					getPlayorStopVideoNum(false, false);
					// Clears the stop flag on every played-and-stopped entry in the whole list.
					// Only entries on the current page actually restart playback.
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
					
					if(checkAllVideoViewIsPlayed()){
						liveplayStopAllBtn.setBackgroundResource(R.drawable.livestopallbtn_replay);
					}else{
						liveplayStopAllBtn.setBackgroundResource(R.drawable.livestopallbtn);
					}
				}
				// Keeps the single-stop icon in step with the selected channel after the stop-all
				// toggle.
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
				
				// The PTZ dialog and listener are created once, on first use.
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
				
				// Toggled after handlePTZ(), so handlePTZ() sees the state from before this click.
				// The flag is static and shared by every instance of this activity.
				isShowPTZTool = !isShowPTZTool;
				
				
			} else if (v.getId() == R.id.viewsmode_layout) {
				if (mModePopupWindow == null) {
					mModePopupWindow = new ModePopupWindow(
							getApplicationContext(), mLiveHandler);
				}
				
				if(mModePopupWindow.isShowing()){
					mModePopupWindow.dismiss();
				}else {
					if (mPlayTypePopupWindow != null)
						mPlayTypePopupWindow.dismiss();
					// Opening the mode window closes the other popups and any open PTZ tool first.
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
				// The same button shows or dismisses the play type window. The mode window is
				// closed before this one opens.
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
					// Index 0 is never added here. Items 1 to 7 plus the right arrow fill 8 slots,
					// and item 8 onward is reached through the right arrow.
					for (int i = 1; i < 8; i++) {
						LinearLayout itemLL = toolLayoutsList.get(i);
						itemLL.setVisibility(View.VISIBLE);
						mLiveTooLBarLayout.addView(itemLL);
					}
					toolArrowRightBtn.setVisibility(View.VISIBLE);
					mLiveTooLBarLayout.addView(toolArrowRightBtn);
				} else {
					// With 8 or fewer items, everything except index 0 fits, so no right arrow is
					// added.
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
					// Pads the bar with hidden items from index 0 so the slot count stays at 8
					// (the arrow plus 7). With 10 items, indices 8 and 9 are shown and 7 - 2 = 5
					// invisible items follow. With 15 or more items, no padding is added.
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

	int oldShowViews = 4;
	
	public MultiViewLayout.OnDragMultiViewListener onDragMultiViewListener = new MultiViewLayout.OnDragMultiViewListener() {
		
		@Override
		public void itemPositionClick(int position) {
			// The old position is saved before currPosition is overwritten, so the old channel can
			// be muted below.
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
					// In full screen, the PTZ arrows move from the old tile to the newly selected
					// one.
					if (isFullScreen && isShowPTZTool) {
						((VideoViewerLayout) dragGridViewAdapter.getItem(oldCurrPosition)).hidePTZArrowTool();
					}
					scDevice.liveMute(oldPvd.getDvrId(), oldPvd.getChannel(), -1);
				}
				
				PlayVideoData pvd = mPlayVideoDataList.get(currPosition);
				if (mPlayTypePopupWindow != null && mPlayTypePopupWindow.isShowing()) {
					devManager.getEyeHomeDeviceByDvrID(pvd.getDvrId());
					if (pvd.isUsed()) {
						// Stream type 2 is checked per device and channel, and setisHideFlu(true)
						// is passed when it is not supported.
						if (!devManager.checkSupportStreamType(pvd.getDvrId(), pvd.getChannel(), 2)) {
							mPlayTypePopupWindow.setisHideFlu(true);
						} else {
							mPlayTypePopupWindow.setisHideFlu(false);
						}
						mPlayTypePopupWindow.setBtnTextColorByStreamType(pvd.getStreamType());
					} else {
						// A slot with no channel in use cannot change play type, so the window
						// closes.
						mPlayTypePopupWindow.dismiss();
					}
				}
				
				if (pvd.isUsed()) {
					if (isFullScreen && isShowPTZTool) {
						((VideoViewerLayout) dragGridViewAdapter.getItem(currPosition)).showPTZArrowTool();
					}
					// Only the selected channel follows the sound toggle. Every other channel was
					// muted when it lost focus.
					int openAudio = isOpenAudio ? 0 : -1;
					scDevice.liveMute(pvd.getDvrId(), pvd.getChannel(), openAudio);
				}
				
				// The replay icon shows for a channel that was played before but is not in use
				// now.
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
}
