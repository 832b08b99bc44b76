package com.dallatia.rxcam.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.widget.ImageView;
import android.widget.Toast;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customadapter.DragGridViewAdapter;
import com.dallatia.rxcam.customwidget.MultiViewLayout;
import com.dallatia.rxcam.customwidget.VideoViewPager;
import com.dallatia.rxcam.customwidget.VideoViewerLayout;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.network.UserRightParam;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.viewdata.ChildInfo;
import com.dallatia.rxcam.viewdata.LoginRsp;
import com.dallatia.rxcam.viewdata.PlayVideoData;
import com.dallatia.rxcam.viewpage.PageIndicator;
import java.util.ArrayList;
import java.util.List;

public class LiveActivity extends AppBaseActivity {
	
	private VideoViewPager liveViewPager;
	private LiveViewPageAdapter mLiveViewPageAdapter;
	private PageIndicator mIndicator;
	private ImageView liveplayStopAllBtn;
	private ImageView liveplayStopBtn;
	private DBhelper mDBhelper;
	private DevicesManager devManager;
	private List<MultiViewLayout> pageViews;
	private int pages,showViews,totalViews,currPosition,currPageIndex;
	private int oldPage;
	int oldShowViews;
	private ArrayList<PlayVideoData> mPlayVideoDataList;
	private DragGridViewAdapter dragGridViewAdapter;
	private boolean isFullScreen;
	private boolean isOpenAudio;
	public SCDevice scDevice;
	private PlayTypePopupWindow mPlayTypePopupWindow;
	private int isGoingToBePlayOrStopNum;
	private ProcessHandler mLiveHandler;
	
	public MultiViewLayout.OnDragMultiViewListener onDragMultiViewListener;
	
	private void progressPlayVideo(int playtype,String device,int playTime,int playMode, int pos, int chn){
		EyeHomeDevice connectedDevice = devManager.getEyeHomeDeviceByDevName(device);
		if (connectedDevice == null) {
			return;
		}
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
		
		
		if(playMode==4){
			int channelnum = connectedDevice.getChannelNum();
			oldPage = 0;
			// Devices with 7 to 9 channels all use the 9-view layout.
			if(channelnum>6&&channelnum<=9){
				showViews = getPageViews(9);
			}else{
				showViews = getPageViews(channelnum);
			}
			
			// 32 slots are split into whole pages of showViews each. For example, 9 views give
			// floor(32/9) = 3 pages and totalViews 27, while 4 views give 8 pages and 32 slots.
			pages = (int)Math.floor(32.0f/showViews);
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
			// At most totalViews channels get a slot, and only the first page's worth (renderNum)
			// is passed true, true.
			int videoNum = (channelnum<=totalViews)?channelnum:totalViews;
			int renderNum = (videoNum<showViews)?videoNum:showViews; 
			
			// Slots past the channels being played are stopped, so nothing from an earlier layout
			// stays on screen.
			for(int i = videoNum;i<32;i++){
	    		stopPreVideoView(i,false);
	    	}
			isGoingToBePlayOrStopNum = showViews;
			int c = 0;
			// c only advances for online channels, so offline channels leave no gap and the slot
			// index c can differ from channel i.
			for (int i = 0; i < videoNum; i++) {
				if (devManager.checkChannleIsOnline(connectedDevice.getDvrId(), i)) {
					if(c<renderNum){
						playVideoAfterStopPreVideo(c, device, i, true,true, playtype);
					}else{
						playVideoAfterStopPreVideo(c, device, i, false,false, playtype);
					}
					c++;
				}
			}
			liveplayStopAllBtn.setBackgroundResource(R.drawable.livestopallbtn);
			liveplayStopBtn.setBackgroundResource(R.drawable.livestopbtn);
		}else if(playMode==2){
			// playTime 3 plays in the given slot and 4 does the same with the fourth argument
			// false. Any other value plays in the selected slot (currPosition).
			if(playTime==3){
				playVideoAfterStopPreVideo(pos, device, chn,true,true, playtype);
			}else if(playTime==4){
				playVideoAfterStopPreVideo(pos, device, chn,true,false, playtype);
			}else{
				playVideoAfterStopPreVideo(currPosition, device, chn,true,true, playtype);
				pos = currPosition;
			}
			liveplayStopAllBtn.setBackgroundResource(R.drawable.livestopallbtn);
			// The stop button only changes when the target slot is the selected one.
			if(pos==currPosition){
				liveplayStopBtn.setBackgroundResource(R.drawable.livestopbtn);
			}
		}
	}
	
	/**
	 * Sums the channel counts of logged-in devices only. Ids with no device or no login add
	 * nothing.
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
	
	private void progressPlayVideoList(ArrayList<Integer> dvrlist){
		EyeHomeDevice[] connectedDevices = devManager.getAllDevices();
		if(connectedDevices==null||connectedDevices.length<=0){
			return ;
		}
		
		int totalPlayVideoSize = totalPlayVideoSize(dvrlist);
		// With nothing to play, return before the layout or pager is touched.
		if(totalPlayVideoSize<=0) return;
		
		showViews = totalPlayVideoSize;
		oldPage = 0;
		if(showViews>6&&showViews<=9){
			showViews = getPageViews(9);
		}else{
			showViews = getPageViews(totalPlayVideoSize);
		}
		pages = (int)Math.floor(32.0f/showViews);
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

		for(int i = videoNum;i<32;i++){
		  stopPreVideoView(i,false);
		}
		
		EyeHomeDevice connectedDevice = null;
		int size = dvrlist.size();
		int length;
		int mPosition = 0;
		// Here the count is renderView, the slots actually started, not showViews as in
		// progressPlayVideo.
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
					// Returning here leaves slots already filled for earlier devices as they are,
					// and the buttons are not updated.
					return;
				}
			}
			
			length = connectedDevice.getChannelNum();
			for(int j=0;j<length;j++){
				// Slot numbers are capped at 32 however many channels the devices report.
				if(mPosition<32){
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
		EyeHomeDevice[] connectedDevices = devManager.getAllDevices();
		if(connectedDevices==null||connectedDevices.length<=0){
			return ;
		}
		List<ChildInfo> favorList = mDBhelper.loadFavoriteChannels(connectedDevices);
		// A null list returns with the layout unchanged.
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
		pages = (int)Math.floor(32.0f/showViews);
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
		for(int i = videoNum;i<32;i++){
			 stopPreVideoView(i,false);
		}
		isGoingToBePlayOrStopNum = renderView;
		for(int i=0;i<videoNum;i++){
			ChildInfo temChildInfo = favorList.get(i);
			EyeHomeDevice connectedDevice = devManager.getEyeHomeDeviceByDevName(temChildInfo.getDeviceName());
			
			int playtype = getDefaultSupportStream(connectedDevice, i);
			
			// A missing device ends the whole loop, so later favourites are not played.
			if (connectedDevice == null) {
				return;
			}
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
	 * Stops only the first slot showing this device and channel. Device names are compared
	 * ignoring case.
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
	 * Blocks in sleep loops while waiting for login and rights, so it must not run on the UI
	 * thread.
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
		
		// The wait ends early with a return if the slot is released (isUsed false) while the
		// device is not logged in.
		if(tool_start){
			// wait for the login and, for device types 6 and 1, for the channel status list
			while (true) {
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
			
			checkUserAuthority(connectedDevice, view, finalDvrId, channel, playVideo);
			
			boolean isHasRight = false;
			// Channels 33 to 63 are checked against PreviewChannelEX[0]; every other channel is
			// checked against PreviewChannel.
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
        	
			// -1 means no stream was chosen, so use the device's default for this channel.
			if(playtype==-1){
				playtype = getDefaultSupportStream(connectedDevice,channel);
			}
			
			config = playtype;
	       	scDevice.liveStart(finalDvrId, channel, config, playVideo.getFlag());
	       	playVideo.setStreamType(config);
	       	// Audio is only set for the selected slot: 0 when audio is open, -1 otherwise.
	       	if (view == currPosition) {
				scDevice.liveMute(finalDvrId, channel, isOpenAudio?0:-1);
	       	}
		}
	}

	/**
	 * Polls getUserRight every 500 ms, about 5 s in all, then hands the check to the handler with
	 * message 128. Polling stops at once if the slot is released.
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
				// A user without preview right gets the slot hidden and released.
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
	 * Created once and reused, so messages keep going to the same handler.
	 */
	private void initHandler(){
		if(mLiveHandler==null){
			mLiveHandler = new ProcessHandler(this);
		}
	}
	
	/**
	 * Used when paging in full view: the slot scrolled to is replayed in place, and the slot left
	 * behind is stopped if it is still in use.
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
	 * Stops every in-use slot of this device, not only the first.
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
	
	private void showNextOrPreViewPager(boolean isScaledToFullScreen){
		isFullScreen = isScaledToFullScreen;
		MultiViewLayout multiViewLayout;
		// currPageIndex is the first slot index of the visible page. For example, 8 with showViews
		// 4 gives page 2.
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
	 * Only layouts flagged full-screen are resized back.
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
	
	private void processPlayVideoViewSuccessful(PlayVideoData videoData){
		int view = getRenderView(videoData.getDvrId(), videoData.getChannel(),videoData.getFlag());
		// Successes for slots off the visible page are ignored. Those slots are refreshed when
		// their page is shown.
		if(view<currPageIndex||view>=(currPageIndex+showViews)){
			return ;
		}
		// -1 means no slot matches this device, channel and flag.
		if(view<0) return;
		PlayVideoData playVideoData = mPlayVideoDataList.get(view);
		// Only the first success for an in-use slot refreshes it. Repeats do nothing.
		if(playVideoData.isUsed()&&!playVideoData.isPlaySuccessful()){
			playVideoData.setPlaySuccessful(true);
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
	 * A slot matches on channel, dvrId and flag together. The first match wins; otherwise -1.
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
		// The selected slot is stopped before the layout changes.
		stopLivePlay(currPosition, false);
		selectedModeAndRefreshViews(num,isFastDoubleClick);
	}
	
	private void selectedModeAndRefreshViews(int num,boolean isFastDoubleClick){
		/** 切换模式时,先把全屏标记 去掉**/
		oldPage = 0;
		setAllVideoViewsToNormalScreen();
		showViews = num;
		pages = (int)Math.floor(32.0f/showViews);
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
		// Every played slot beyond the first page of the new layout is stopped.
		for(int i = num;i<totalViews;i++){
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
		getPlayorStopVideoNum(false,false);
		
		/** 切换模式时,播放第一页预览**/
		if(oldShowViews!=num){
			for(int i = 0;i<num;i++){
				PlayVideoData temPlayVideoData = mPlayVideoDataList.get(i);
				// Replays first-page slots that had played, were not stopped by the user and are
				// now free, through the same onActivityResult path as a channel picked by the
				// user. A fast double click restores the old stream type.
				if(!temPlayVideoData.isStop()&&temPlayVideoData.isPlayed()&&!temPlayVideoData.isUsed()){
					Intent intent = new Intent();
					Bundle bundle = new Bundle(); 
					bundle.putString("devicename", temPlayVideoData.getDeviceName());
					bundle.putInt("channel", temPlayVideoData.getChannel());
					bundle.putInt("view", i);
					if(isFastDoubleClick){
						bundle.putInt("playtype", temPlayVideoData.getOldStreamType());
					}else{
						bundle.putInt("playtype", temPlayVideoData.getStreamType());
					}
					intent.putExtras(bundle);
					onActivityResult(3,2,intent);
				}
			}
		}
		// Updated only after the replay check, so that check compares against the previous layout.
		oldShowViews = num;
		
		/** 重置录像和snapshot图标**/
		resetRecordTool(num);
		resetSnapshotTool(num);
		
		// After a layout change the first slot becomes the selected one.
		onDragMultiViewListener.itemPositionClick(0);
	}
	
	/**
	 * Hiding goes through the handler (message 105, view in arg1). With no handler it is skipped.
	 */
	private void toastHideVideoView(int view){
		if(mLiveHandler!=null){
			Message msg = this.mLiveHandler.obtainMessage();
	    	msg.what = 105;
	    	msg.arg1 = view;
	    	mLiveHandler.sendMessage(msg);
		}
	}
	
}
