package com.dallatia.rxcam.activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customadapter.DragGridViewAdapter;
import com.dallatia.rxcam.customwidget.DataUpdater;
import com.dallatia.rxcam.customwidget.ModePopupWindow;
import com.dallatia.rxcam.customwidget.MultiViewLayout;
import com.dallatia.rxcam.customwidget.RepeatingImageButton;
import com.dallatia.rxcam.customwidget.VideoViewPager;
import com.dallatia.rxcam.customwidget.VideoViewerLayout;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.mediamanager.LiveVideoViewerManager;
import com.dallatia.rxcam.viewdata.PlayVideoData;
import com.dallatia.rxcam.viewpage.PageIndicator;
import java.util.ArrayList;
import java.util.List;

public class LiveActivity extends AppBaseActivity {
   public static boolean isOnLive = false;
   public static boolean isShowPTZTool = false;
   private VideoViewPager liveViewPager;
   private RelativeLayout toolbar_explorerLayout;
   private List<MultiViewLayout> pageViews;
   public static boolean isLiveToStop = true;
   private DevicesManager devManager;
   private DragGridViewAdapter dragGridViewAdapter;
   private LiveVideoViewerManager mLiveVideoViewerManager;
   private ProcessHandler mLiveHandler;
   private LiveViewPageAdapter mLiveViewPageAdapter;
   private PageIndicator mIndicator;
   private ArrayList<PlayVideoData> mPlayVideoDataList;
   private int focusView;
   private int showViews;
   private int pages;
   private int totalViews;
   private int currPosition;
   private int currPageIndex;
   private int isGoingToBePlayOrStopNum;
   private ModePopupWindow mModePopupWindow;
   private PlayTypePopupWindow mPlayTypePopupWindow;
   int oldShowViews;
   private int oldPage;
   private boolean isRegisterObserver;
   private boolean isPush;

   private DataUpdater mDataUpdater;

   /**
    * get the number to be played or stop
    *
    * @param isPlay      the current operation play or stop
    * @param isUsedView  the current usable view or not(is used or not is played)
    */
   protected void getPlayorStopVideoNum(Boolean isPlay, Boolean isUsedView) {
      isGoingToBePlayOrStopNum = 0;
      // A play request always counts as exactly one video.
      if (isPlay) {
         isGoingToBePlayOrStopNum = 1;
         return;
      }

      // isUsedView false: counts slots on the current page that are played but not marked used.
      // True: counts played and used slots from index showViews to the end of the list, no matter
      // which page is shown.
      if (!isUsedView) {// current page
         for (int i = 0; i < showViews; i++) {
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
      if (checkAllVideoViewIsUsed()) {
         int streamType = checkAllVideoIsUsedSameStream();
         boolean isAllUsedMoreMoreStream = true;
         // The flag is cleared when every used slot shares stream type 2, or when any used slot
         // belongs to a logged-in device of type 2.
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
         // True when the channel does not support stream type 2.
         boolean isNotSupportStream = !devManager.checkSupportStreamType(mPlayVideo.getDvrId(), mPlayVideo.getChannel(), 2);
         resetPlayType(v, isNotSupportStream, mPlayVideo.getStreamType(), false);
      }
   }

   /**
    * show the ptz tools for the current orientation
    */
   protected void handlePTZ() {
      // Both orientation checks run independently, so a device in neither orientation gets no PTZ
      // change.
      if (isOrientationPort()) {
         doPlayLiveCloud();
      }
      if (isOrientationLand()) {
         // In landscape the normal tool bar and the landscape bar are shown one at a time, never
         // together.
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
      int streamType = -1;
      int size = mPlayVideoDataList.size();
      if (size > 1) {
         for (int index = 0; index < size; index++) {
            PlayVideoData mPlayVideo = mPlayVideoDataList.get(index);
            if (mPlayVideo.isUsed()) {
               // Returns the shared stream type of all used slots, or -1 when none is used or two
               // of them differ.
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
         // Requires at least one entry, because get(0) on an empty list throws.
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
               // Devices that are not found or have no login response are ignored.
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
      int startPos = currPageIndex;
      int endPos = currPageIndex + showViews;
      int size = mPlayVideoDataList.size();
      if (size > 0) {
         // Returns false without checking when the current page would run past the end of the
         // list.
         if (size >= endPos) {
            for (int index = startPos; index < endPos; index++) {
               PlayVideoData mPlayVideo = mPlayVideoDataList.get(index);
               // A slot counts as paused when it was played and is now stopped. The stop-all
               // button shows its replay icon if any slot on the page is paused.
               if (mPlayVideo.isPlayed() && mPlayVideo.isStop()) {
                  return true;
               }
            }
         }
      }
      return false;
   }

   //**************************Cloud PTZ operation
   private RepeatingImageButton cloudarrow_up, cloudarrow_down, cloudarrow_left, cloudarrow_right;
   private RepeatingImageButton cloudscalefocus_near, cloudscalefocus_far;
   private RepeatingImageButton cloudfocus_near, cloudfocus_far;
   private RepeatingImageButton cloudaperture_on, cloudaperture_off;
   private ImageButton cloudset, cloudspeex;
   private PTZCloudListener ptzCloudListener;
   private TextView msgText;
   private LinearLayout mCloudLayout;
   private ImageView liveplayStopAllBtn;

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
      // The zoom, focus and aperture buttons are used without a null check, so every layout must
      // contain them. The arrows and the two dialog buttons may be missing.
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
            public void onClick(View arg0) {
               PTZsetDialog();
            }
         });
      }
      if (cloudspeex != null) {
         cloudspeex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
               PTZspeexDialog();
            }
         });
      }

   }

   /**
    * select one channel on live page.
    */
   public void getOneChannel() {
      isLiveToStop = false;
      Intent intent = new Intent(LiveActivity.this, ChannelSetActivity.class);
      Bundle bundel = new Bundle();
      // Request code 2 matches the one passed to startActivityForResult, and the currently playing
      // slots are sent along to the picker.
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
      isLiveToStop = false;
      Intent intent = new Intent(LiveActivity.this,ChannelSetActivity.class);
      Bundle bundel =  new Bundle();
      bundel.putInt("fetchDevice",1);
      // Request code 4 selects all channels; unlike the single-channel picker, no play status is
      // sent.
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
      // Nothing is saved unless at least one slot is used. The string is empty only when the list
      // is.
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
            // currPosition must be a valid index into mPlayVideoDataList.
            edit.putInt("playtype", mPlayVideoDataList.get(currPosition).getStreamType());
            edit.commit();
         }
      }
   }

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

   private String getAllStopInfo(){
      int size = mPlayVideoDataList.size();
      PlayVideoData data = null;
      StringBuffer dataCombine = new StringBuffer();
      for(int i=0;i<size;i++){
         data = mPlayVideoDataList.get(i);
         // Only slots that are used, played and not stopped are listed, with four fields:
         // channel:name:stop:index. Example: "3:cam:false:5;".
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
               // With the defaults of 4 views per page and 8 pages, totalViews is 32.
               showViews = sp.getInt("showViews", 4);// default 4 views/page
               focusView = sp.getInt("focusView", 0);
               pages = sp.getInt("pages", 8);// default 8 pages
               totalViews = showViews * pages;
               // The page adapter is rebuilt only when the layout size differs from the one last
               // applied.
               if (oldShowViews != showViews) {
                  if(mLiveViewPageAdapter != null){
                     mLiveViewPageAdapter.resetViewPage(showViews);
                  }
               }
               mIndicator.notifyDataSetChanged();
               oldShowViews = showViews;

               oldPage = sp.getInt("currPage", 0);
               if (pageViews == null) {
                  // This return leaves the try block before the clear below, so the saved status
                  // is kept and can be restored on a later call.
                  return;
               }
               if (pageViews != null && liveViewPager != null && pageViews.size() >= oldPage) {

                  MultiViewLayout viewLayout = pageViews.get(oldPage);
                  liveViewPager.setCurrentItem(oldPage);
                  currPageIndex = viewLayout.getCurrPageIndex();
               }
               int len = datas.length;

               if(mPlayVideoDataList != null && mPlayVideoDataList.size() >= len){
                  if (devManager != null) {
                     PlayVideoData dvrData = null;
                     String[] dvrInfo = null;
                     for (int i = 0; i < len; i++) {
                        dvrInfo = datas[i].split(":");
                        // Saved entries have six ':'-separated fields (channel, device name,
                        // played, used, stopped, slot index), and the slot to fill is taken from
                        // the last field rather than from i. A device name containing ':' or ';'
                        // would shift the fields.
                        dvrData = mPlayVideoDataList.get(Integer.valueOf(dvrInfo[5]));
                        dvrData.setChannel(Integer.valueOf(dvrInfo[0]));
                        dvrData.setDeviceName(dvrInfo[1]);
                        dvrData.setPlayed(Boolean.valueOf(dvrInfo[2]));
                        dvrData.setUsedBeforeSaveStatus(Boolean.valueOf(dvrInfo[3]));
                        dvrData.setStop(Boolean.valueOf(dvrInfo[4]));
                        dvrData.setPosition(Integer.valueOf(dvrInfo[5]));
                     }
                     getPlayorStopVideoNum(isPlayLivePage,isPlayLivePage);

                     for (int i = 0; i < len; i++) {
                        dvrData = mPlayVideoDataList.get(i);
                        if (!dvrData.isStop() && dvrData.isPlayed()) {
                           // Stored positions are absolute slot indexes; playVideo expects an
                           // index within the current page. Example: showViews 4, currPageIndex 8,
                           // position 10 gives view 2; slots on other pages fall outside 0..3 and
                           // are skipped.
                           playVideo(dvrData.getDeviceName(), dvrData.getChannel(), dvrData.getPosition() - currPageIndex, -1);
                        }
                     }
                  }
               }
            }
         }
      } catch (Exception e) {
         // Malformed saved data is discarded so that it does not fail again on the next restore.
         editor.clear();
         editor.commit();
      }
      // Runs on success and after the catch, so saved status is restored at most once and never
      // replayed.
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
      if (position >= 0 && position < showViews) {
         Intent intent = new Intent();
         Bundle bundle = new Bundle();
         bundle.putString("devicename", devName);
         bundle.putInt("channel", channel);
         bundle.putInt("view", position);
         bundle.putInt("playtype", playtype);
         intent.putExtras(bundle);
         // Reuses the result path as if a channel had been picked. No isNormalPlayView flag is
         // set, so onActivityResult adds currPageIndex back: view 2 becomes slot 10 again.
         onActivityResult(3, 2, intent);
      }
   }


   @Override protected void onStop() {
      isOnLive = false;
      // When the picker was opened, playback is left running and nothing is saved.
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
      if(isOrientationPort()){
         if(toolbar_explorerLayout != null){
            // In portrait the third child of the toolbar is removed.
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
            // In landscape, hiding PTZ means showing the normal tool bar again and hiding the
            // landscape one.
            findViewById(R.id.livetool).setVisibility(View.VISIBLE);
            findViewById(R.id.livetool_land).setVisibility(View.GONE);
            MultiViewLayout currentPagelayout = pageViews.get(liveViewPager.getCurrentItem());
            VideoViewerLayout videoView = currentPagelayout.obtainView(currPosition);
            videoView.hidePTZArrowTool();
         }
      }
   }

   @Override protected void onResume() {
      isOnLive = true;
      application.addActivity(this);
      super.onResume();
      initBroadcastReceiver();
      if(!isRegisterObserver){
         mDataUpdater.registerObserver(mLiveVideoViewerManager);
         isRegisterObserver = true;
      }

      // isLiveToStop is false only while ChannelSetActivity is open, so returning from it does not
      // restart playback here. isPush skips one restart and is then cleared.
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

   @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // onActivityResult runs before onResume, so the observer dropped in onStop is registered
      // here first. The flag keeps onResume from registering it twice.
      if(!isRegisterObserver){
         mDataUpdater.registerObserver(mLiveVideoViewerManager);
         isRegisterObserver = true;
      }
      // In portrait, returning from another screen always closes the PTZ panel and resets the
      // flag.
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
      // Set before the null check so that a cancelled picker still lets the next onStop save and
      // stop playback.
      isLiveToStop = true;
      if (data == null) {
         return;
      }
      Bundle bundle = data.getExtras();
      boolean isFavorite = bundle.getBoolean("isFavorite");
      String devicename = bundle.getString("devicename");
      int channel = bundle.getInt("channel");
      int playtype = bundle.getInt("playtype", -1);
      boolean isNormalView = bundle.getBoolean("isNormalPlayView");
      int view = bundle.getInt("view");
      if (!isNormalView) {
         // Unless the caller marks a normal play view, "view" is page-relative and is turned into
         // an index into mPlayVideoDataList here.
         view += currPageIndex;
      }

      // channels selected on ChannelSetActivity.
      ArrayList<Integer> selList = bundle.getIntegerArrayList("sel_list");

      // Favorites take priority over a multi-channel selection, and a single channel is played
      // only when neither applies.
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
      // The PTZ arrows appear only on a used slot whose page is scaled to full screen.
      if (isShowPTZTool) {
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

   private void dismissPopupWindow(){
      if(mModePopupWindow != null){
         mModePopupWindow.dismiss();
         // Setting the field to null makes a second call a no-op.
         mModePopupWindow = null;
      }
      if(mPlayTypePopupWindow != null){
         mPlayTypePopupWindow.dismiss();
         mPlayTypePopupWindow = null;
      }

   }
}
