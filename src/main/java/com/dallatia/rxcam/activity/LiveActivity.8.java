package com.dallatia.rxcam.activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customadapter.DragGridViewAdapter;
import com.dallatia.rxcam.customwidget.HeadLayout;
import com.dallatia.rxcam.customwidget.MultiViewLayout;
import com.dallatia.rxcam.customwidget.RepeatingImageButton;
import com.dallatia.rxcam.customwidget.VideoViewPager;
import com.dallatia.rxcam.customwidget.VideoViewerLayout;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.layouteffect.LayoutEffectManager;
import com.dallatia.rxcam.network.PTZController;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.viewdata.DvrInfo;
import com.dallatia.rxcam.viewdata.PlayVideoData;
import com.dallatia.rxcam.viewpage.IconPagerAdapter;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class LiveActivity extends AppBaseActivity {
	public static boolean isLiveToStop = true;

	public boolean isUserOnQuit;

	private int currPosition;
	private int oldPage;
	private int currPageIndex;
	private int pages;

	private ArrayList<PlayVideoData> mPlayVideoDataList;
	private List<MultiViewLayout> pageViews;
	private List<ImageButton> snapshotList;
	private List<LinearLayout> recordList;
	private List<RecordData> recordBtnList;
	private int showViews;
	private boolean isFullScreen;
	private boolean isOnSnapShotAll;
	private int ptzSpeed;
	public SCDevice scDevice;
	private int isGoingToBePlayOrStopNum;
	private VideoViewPager liveViewPager;

	private Timer relayStopTimer;
	private LayoutEffectManager mLayoutEffectManager;

	private DevicesManager devManager;
	private PTZController ptzController;
	private ProcessHandler mLiveHandler;
	HeadLayout mHead;

	private DragGridViewAdapter dragGridViewAdapter;

	public MultiViewLayout.OnDragMultiViewListener onDragMultiViewListener;

	private void stopViewPagerScorll(boolean b) {
		liveViewPager.setNoScroll(b);
	}

	private void dir_left_up(int type) {
		PlayVideoData sCPlayVideoData = mPlayVideoDataList.get(currPosition);
		if (sCPlayVideoData.isUsed()) {
			EyeHomeDevice device = devManager
					.getEyeHomeDeviceByDvrID(sCPlayVideoData.getDvrId());
			int deviceId = device.getDvrId();
			int channel = sCPlayVideoData.getChannel();
			long dwPtzControlRight = 0;
			if (device.getUsrRight() != null) {
				// Channels 33 to 63 take their right from PtzControlChannelEX[0]; every other
				// channel, including 32 and 64, uses PtzControlChannel. With no user right the
				// value stays 0 and is still checked.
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
			// The right is still checked and may toast even when there is no controller.
			if (ptzController != null) {
				ptzController.directionLeftUp(deviceId, channel, ptzSpeed, type);
			}
		}
	}

	private void dir_right_up(int type) {
		PlayVideoData sCPlayVideoData = mPlayVideoDataList.get(currPosition);
		if (sCPlayVideoData.isUsed()) {
			EyeHomeDevice device = devManager
					.getEyeHomeDeviceByDvrID(sCPlayVideoData.getDvrId());
			int deviceId = device.getDvrId();
			int channel = sCPlayVideoData.getChannel();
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

	private void userQuit() {
		// Quitting is ignored while a snapshot of all views is running. The pages are emptied
		// before finish.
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

	@Override
	public void onBackPressed() {
		dismissPopupWindow();
		// MainActivity is started first when its isCreate flag is false.
		if (!MainActivity.isCreate) {
			Intent intent = new Intent();
			intent.setClass(LiveActivity.this, MainActivity.class);
			startActivity(intent);
		}
		userQuit();
	}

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
		// With the handler cleared, later null checks skip sending messages.
		mLiveHandler = null;
		super.onDestroy();
	}

	private void refreshVideoActive() {
		if (!isFullScreen) {
			// A request goes out only when the counter reaches 1; every earlier call just
			// decrements it. For example, a count of 3 gives two silent calls and then one send,
			// and the count stays at 1.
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
				int activeFlag = 0;
				for (int i : list) {
					// Each active channel sets one bit. For example, channels 0 and 3 give 1 | 8 =
					// 9.
					activeFlag |= 1 << i;
				}
				scDevice.sendVideoActiveReq(dvrId, activeFlag);
			}
		} else {
			// In full screen, only the current view's channel is reported, not the whole page.
			PlayVideoData data = mPlayVideoDataList.get(currPosition);
			if (data.isUsed()) {
				int dvrId = data.getDvrId();
				if (dvrId < 0)
					return;
				int activeFlag = 0;
				activeFlag |= 1 << data.getChannel();
				scDevice.sendVideoActiveReq(dvrId, activeFlag);
			}
		}
	}

	/**
	 * Walks entries currPageIndex to currPageIndex + showViews - 1 and groups their channels by
	 * device. For example, showViews 4 and currPageIndex 8 read entries 8 to 11.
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
	 * Matches on device name, not dvr id, and returns the first match or -1. The entry's device
	 * name must be non-null.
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
		// isRegister keeps the actions from being added, and the receiver from being registered,
		// more than once.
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
			mIntentFilter.addAction("com.dallatia.intent.action.REFRESH_ALARM_MSG");
			mIntentFilter.addAction("com.dallatia.intent.action.SHOW_ALARM_DIALOG");
			mLocalBroadcastManager.registerReceiver(mBroadcastReceiver,
					mIntentFilter);
			isRegister = true;
		}
	}

	/**
	 * With no login response, or a type other than 0, 1 or 6, this returns 2. Type 0 returns 1.
	 * Types 1 and 6 take the first supported of 2, 1, 0 and otherwise fall back to 2.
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

	private boolean isSupportMainStream() {
		PlayVideoData sCPlayVideoData = mPlayVideoDataList.get(currPosition);
		return devManager.checkSupportStreamType(sCPlayVideoData.getDvrId(),
				sCPlayVideoData.getChannel(), 0);
	}

	private boolean isSupportSubStream() {
		PlayVideoData sCPlayVideoData = mPlayVideoDataList.get(currPosition);
		return devManager.checkSupportStreamType(sCPlayVideoData.getDvrId(),
				sCPlayVideoData.getChannel(), 1);
	}

	private boolean isSupportSnapStream() {
		PlayVideoData sCPlayVideoData = mPlayVideoDataList.get(currPosition);
		return devManager.checkSupportStreamType(sCPlayVideoData.getDvrId(),
				sCPlayVideoData.getChannel(), 2);
	}

	// Stops every live view except the one at keepIndex; clearData also resets its device and channel.
	private void stopAppointedLiveVideoViews(boolean clearData, int keepIndex) {
		stopAllRelayTimerTask();
		int size = mPlayVideoDataList.size();
		// With no scDevice, nothing is stopped or reset.
		if (scDevice != null) {
			for (int i = 0; i < size; i++) {
				if (i != keepIndex) {
					PlayVideoData data = mPlayVideoDataList.get(i);
					if (data.isUsed()) {
						data.isRecording();
					}
				}
			}
			// Only entries that are used or loading get liveStop, but the loading flag is cleared
			// on every entry except keepIndex.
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
					// Without clearData, dvr id, channel and the played flag survive the stop.
					if (clearData) {
						data.setChannel(-1);
						data.setDvrId(-1);
						data.setPlayed(false);
					}
				}
			}
		}
	}

	private void changePlayStreamInVideo(int streamType) {
		int size = mPlayVideoDataList.size();
		for (int i = 0; i < size; i++) {
			PlayVideoData data = mPlayVideoDataList.get(i);
			// Replays each played, non-stopped entry through onActivityResult with the new stream
			// type. Here "view" is the index in the whole list. The new type is recorded only
			// after that call.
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
		// For example, 5 gives 6, 7 gives 8, 9 gives 9, 10 or more gives 16, and 0 to 4 or any
		// negative count gives 4.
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

	class LiveViewPageAdapter extends PagerAdapter implements IconPagerAdapter {
		/**
		 * Field initializers run before this body, so list already exists. Each page is built once
		 * and shared with pageViews. An offscreen limit of pages keeps them all attached.
		 */
		public LiveViewPageAdapter(LiveActivity activity) {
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
		 * Needs at least pages entries in pageViews. Setting the adapter again, together with
		 * POSITION_NONE, makes the pager rebuild every page.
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
			return POSITION_NONE;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

			VideoViewPager pager = (VideoViewPager) container;
			// The list may have been cleared or shortened by resetViewPage before the pager
			// destroys old items.
			if (position < list.size()) {
				pager.removeView(list.get(position));
			}
		}

		/**
		 * Changes only the count; the caller must refresh the adapter.
		 */
		public void setCount(int count) {
			pages = count;
		}

		@Override
		public int getIconResId(int index) {
			// With 8 icons the index wraps, so index 10 uses ICONS[2].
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
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	}

	class LivePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
			int pagerIndex = liveViewPager.getCurrentItem();
			if ((pagerIndex >= 0) && (pageViews.size() > pagerIndex)) {
				MultiViewLayout newLayout = pageViews.get(pagerIndex);
				newLayout.setViewPageScrolling(true);
				// In ViewPager, state 2 is SCROLL_STATE_SETTLING and 0 is SCROLL_STATE_IDLE. Page
				// switching work runs only once scrolling is idle.
				if (2 == state) {
					newLayout.requestLayout();
				}
				if (state == 0) {
					newLayout.setViewPageScrolling(false);
					currPageIndex = newLayout.getCurrPageIndex();
					if (oldPage != pagerIndex) {
						MultiViewLayout oldLayout = pageViews.get(oldPage);
						oldLayout.setViewPageScrolling(false);
						// onPageSelected sets the new layout's mNextView to 1. An old layout with
						// mNextView 0 hands over to the last view, any other value hands over to
						// view 0, and 1 skips this.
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
							// Entries are indexed across the whole list. For example, oldPage 2
							// and showViews 4 stop entries 8 to 11.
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
								// Here "view" is the position within the page, while the list
								// index is currPageIndex + j.
								bundle.putInt("view", j);
								intent.putExtras(bundle);
								onActivityResult(3, 2, intent);
							}
						}
						if (newLayout.isScaledToFull) {
							// Going forward selects the first view of the new page and going back
							// selects the last. For example, with showViews 4 and currPageIndex 4
							// that is 4 or 7.
							int messageArg = 0;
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
					// oldPage is updated only after both loops, because they still read the
					// previous page.
					oldPage = pagerIndex;
				}
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int pagerIndex) {
			MultiViewLayout newLayout = pageViews.get(pagerIndex);
			newLayout.mNextView = 1;
			currPageIndex = newLayout.getCurrPageIndex();
			// oldPage still holds the previous page here, since it changes only when scrolling
			// goes idle.
			if (oldPage != pagerIndex) {
				onDragMultiViewListener.itemPositionClick(currPageIndex);
			}
		}

	}

	class LocalBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The action must be non-null; any other action is ignored.
			if (action.equals("com.dallatia.intent.action.REFRESH_ALARM_MSG")) {
				if (mHead != null)
					mHead.refreshAlarmIcon();
			} else if (action.equals("com.dallatia.intent.action.SHOW_ALARM_DIALOG")) {

				showNotificationDialog(intent);
			}
		}

	}

	class PTZCloudListener implements RepeatingImageButton.RepeatListener {

		@Override
		public void onRepeat(ImageView button, boolean start) {
			PlayVideoData data = mPlayVideoDataList.get(currPosition);
			// On press in landscape, the icon hiding is delayed. Release (start false) sends 0 and
			// press sends 1.
			if (start && isOrientationLand()) {
				mLayoutEffectManager.delayTimeAndHideIcon(button);
			}
			if (data.isUsed()) {
				EyeHomeDevice sCD = devManager.getEyeHomeDeviceByDvrID(data
						.getDvrId());
				int dvrId = sCD.getDvrId();
				int channel = data.getChannel();
				long dwPtzControlRight = 0;
				if (sCD.getUsrRight() != null) {
					if (channel > 32 && channel < 64) {
						dwPtzControlRight = sCD.getUsrRight().PtzControlChannelEX[0];
					} else {
						dwPtzControlRight = sCD.getUsrRight().PtzControlChannel;
					}
				}
				// The right is checked before any command is dispatched.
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
					ptzController.cameraIrisClose(dvrId, channel, ptzSpeed,
							(start ? 1 : 0));
				} else if (button.getId() == R.id.cloudaperture_off_btn) {
					ptzController.cameraIrisOpen(dvrId, channel, ptzSpeed,
							(start ? 1 : 0));
				}
			}
		}

	}

}
