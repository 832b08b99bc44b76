package com.dallatia.rxcam.activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customadapter.DragGridViewAdapter;
import com.dallatia.rxcam.customwidget.VideoViewerLayout;
import com.dallatia.rxcam.db.ApplicationAttr;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.network.PlayInfo;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.network.UserRightParam;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.util.RalayStopTimerTask;
import com.dallatia.rxcam.util.TimerTaskManager;
import com.dallatia.rxcam.viewdata.PlayVideoData;
import com.dallatia.rxcam.viewdata.SnapshotInfo;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class LiveActivity extends AppBaseActivity {
    public static boolean isOnLive;

    public static boolean isShowPTZTool;

    private int totalViews, showViews, currPageIndex;

    private Timer relayStopTimer;

    private ArrayList<PlayVideoData> mPlayVideoDataList;

    private DevicesManager devManager;

    private int currPosition;

    private boolean isOnSnapShotAll;

    public SCDevice scDevice;

    private DragGridViewAdapter dragGridViewAdapter;

    private List<ImageButton> snapshotList;

    private List<LinearLayout> recordList;

    private LinearLayout snapshotLayoutTwo, snapshotLayoutThree, snapshotLayoutFour;

    private LinearLayout recordLayoutTwo, recordLayoutThree, recordLayoutFour;

    private TextView msgText;


    private LinearLayout mCloudLayout;

    private RelativeLayout toolbar_explorerLayout;

    private DBhelper mDBhelper;

    private TimerTaskManager timerTaskManager;

    private PlaySnapshotPopupWindow mPlaySnapshotPopupWindow;

    private PlayRecordPopupWindow mPlayRecordPopupWindow;

    private ProcessHandler mLiveHandler;


    private void toastUserAuthorized() {
    	
        // The handler may be null, in which case no message is sent.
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


    public boolean getUsedDeviceChannel(String strMacID, int chnID) {
    	
        // Only the first four slots are scanned, whatever totalViews is.
        for (int i = 0; i < 4; i++) {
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
     * This returns null when there is no device or when getUserRight returns a negative code.
     */
    private UserRightParam getUserRight(int strID) {
    	
        UserRightParam userRight;
        if (scDevice != null) {
            userRight = new UserRightParam();
            if (scDevice.getUserRight(strID, userRight) < 0) {
                return null;
            }
            return userRight;
        }
        return null;
    }

    private void startRelayTimerTask(int position) {
    	
        PlayVideoData video = mPlayVideoDataList.get(position);
        if (video == null)
            return;
        EyeHomeDevice device = devManager.getEyeHomeDeviceByDvrID(video.getDvrId());
        if (device == null)
            return;
        // A relay timer is armed only for login type 1 on a P2P relay connection. At most one
        // timer exists per ddnsid, because the manager is checked before scheduling.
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
            // This fires once after 600000 ms, which is 10 minutes. The task only posts message
            // 108 carrying the ddnsid, so the stop is handled on the handler's thread, not on the
            // timer thread.
            relayStopTimer.schedule(task, 600000L);
            // Registering the task lets the ddnsid lookups, removeTimerTask and clearTimerTask
            // find it later.
            timerTaskManager.insertTimerTask(task);
            Toast.makeText(this, R.string.relay_mode_connection, Toast.LENGTH_SHORT).show();
        }

    }

    private void stopRelayTimerTask(String ddnsid) {
    	
        // A null or empty ddnsid is ignored.
        if (ddnsid != null && !"".equals(ddnsid)) {
            timerTaskManager.removeTimerTask(ddnsid);
        }
    }

    private void stopAllRelayTimerTask() {
    	
        timerTaskManager.clearTimerTask();
    }


    /**
     * Every used slot whose device ddnsid matches devName, ignoring case, is stopped with reset.
     * Nothing happens while scDevice is null.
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

    private void stopLivePlay(int id, boolean isRest) {
    	
        if (id == currPosition && msgText != null) {
            msgText.setText("");
        }
        PlayVideoData video = mPlayVideoDataList.get(id);
        if (video != null) {
            video.setPlaySuccessful(false);
        }
        // liveStop is issued only for a used or loading slot while scDevice exists. Otherwise only
        // the flag resets below apply.
        if ((video.isUsed() || video.isLoading()) && scDevice != null) {

            int dvrId = video.getDvrId();
            int chl = video.getChannel();
            if (video.isRecording()) {
                changeRecordState(id);
            }
            scDevice.liveStop(dvrId, chl);
            // The view is stopped with the slot's current dvr id and channel, so this must run
            // before they are reset to -1.
            removeLiveAnimAndView(id, 0);

            // The relay timer is per ddnsid and shared by every view on that device. Other used
            // views on the same ddnsid (compared ignoring case) are counted, skipping this one,
            // and the timer is removed only when none remain. Two open channels of one device
            // therefore keep the timer until the second one stops.
            EyeHomeDevice device = devManager.getEyeHomeDeviceByDvrID(video.getDvrId());
            if (device.isUseDDNSid()) {
                String ddnsId = device.getDdnsid();
                int count = 0;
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
            // With isRest false, channel and dvr id survive. Only the used and loading flags are
            // cleared.
            if (isRest) {
                video.setChannel(-1);
                device.setUsrRight(null);
                video.setDvrId(-1);
                video.setPlayed(false);
                video.setStreamType(-1);
            }
        }
        // The reset also runs when the slot was idle or scDevice is null.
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
     * The streams are stopped first, then views 0 to totalViews - 1 are cleared.
     */
    private void stopAllLivePlay(boolean isRest) {
    	
        stopAllLiveVideoViews(isRest);
        removeLiveAnimAndView(0, totalViews);
    }

    /**
     * Relay timers are cleared first. Recording is ended on every used view in its own pass,
     * before any stream is stopped.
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
                // With isRest false, channel and dvr id are kept so the slot can be restarted.
                // Stream type is not touched here.
                if (isRest) {
                    video.setChannel(-1);
                    video.setDvrId(-1);
                    video.setPlayed(false);
                }
            }
        }
    }

    private void playVideoAfterStopPreVideo(final int pos, final String deviceName,
            final int channel, final boolean isRefior, boolean bool, final int entype) {
    	
        stopPreVideoView(pos, isRefior);
        if (bool) {
            checkAndStopSameVideoView(deviceName, channel);
        }
        final PlayVideoData playVideo = mPlayVideoDataList.get(pos);
        playVideo.setChannel(channel);
        playVideo.setDeviceName(deviceName);
        playVideo.setPlayed(true);
        playVideo.setStop(false);
        // The start time becomes the slot's flag. startRender passes it to getRenderView together
        // with the dvr id and channel.
        playVideo.setFlag(System.currentTimeMillis());
        // handleLiveStart runs on a new thread. The slot fields above are set before it starts.
        new Thread() {

            @Override
            public void run() {
            	
                handleLiveStart(deviceName, channel, pos, isRefior, entype);
                super.run();
            }
        }.start();
    }

    /**
     * With isPlay true, the view shows the loading animation and the slot stays loading and played
     * for the coming restart. With false, the view is stopped and the slot left idle. Channel and
     * dvr id always become -1 and stop becomes true.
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
            // Only the currently selected view is muted before its stream stops.
            if (currPosition == position) {
                scDevice.liveMute(dvrId, chl, -1);
            }
            scDevice.liveStop(dvrId, chl);

            // This is the same rule as in stopLivePlay. The device's relay timer is dropped only
            // when no other used view shares its ddnsid.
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
     * With viewsNum above 0, all showViews views from index 0 animate and position is ignored.
     * Otherwise only position animates, if it lies in 0..89.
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
     * With viewsNum above 0, the first viewsNum slots from index 0 are cleared and position is
     * ignored. Otherwise only position is cleared.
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

    public void startRender(PlayVideoData playVideo) {
    	
        if ((!isOnLive) || playVideo == null) {
            return;
        }
        int position = getRenderView(playVideo.getDvrId(), playVideo.getChannel(),
                playVideo.getFlag());
        // Only slots on the current page are drawn, that is, indexes currPageIndex up to
        // currPageIndex + showViews - 1. With index 4 and 4 views, slots 4 to 7 are drawn. A slot
        // is drawn only when it is used and its play succeeded.
        if (position == -1 || position < currPageIndex || position >= currPageIndex + showViews) {
            return;
        } else {
            playVideo = mPlayVideoDataList.get(position);
            if (playVideo.isUsed() && playVideo.isPlaySuccessful()) {
                ((VideoViewerLayout) dragGridViewAdapter.getItem(position)).videoViewerDraw();
            }

        }

    }

    private void doSnapshot(View view) {
    	
        if (msgText != null && !msgText.isShown()) {
            msgText.setVisibility(View.VISIBLE);
        }
        if (mPlaySnapshotPopupWindow == null) {
            mPlaySnapshotPopupWindow = new PlaySnapshotPopupWindow(this.getApplicationContext());
        }
        resetSnapshotTool(showViews);

        // The toolbar, PTZ and record popup are changed only when the snapshot popup is not
        // already showing.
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

    private void restoreSnapshotMenuState() {
    	
        if (mPlayRecordPopupWindow != null) {
            mPlayRecordPopupWindow.hideWindow();
        }
    }

    private void resetSnapshotTool(int totalViews) {
    	
        if (mPlaySnapshotPopupWindow == null) {
            mPlaySnapshotPopupWindow = new PlaySnapshotPopupWindow(this.getApplicationContext());
        }
        // The parameter shadows the field. 4 views show the first row only, 6 or 8 show two rows,
        // 9 show three and 16 show four. Other counts leave row visibility unchanged.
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
        // Buttons below the view count become visible and the rest up to 16 become invisible.
        // snapshotList needs at least 16 entries, and the count may not exceed 16.
        int i = 0;
        for (; i < totalViews; i++) {
            snapshotList.get(i).setVisibility(View.VISIBLE);
        }
        for (; i < 16; i++) {
            snapshotList.get(i).setVisibility(View.INVISIBLE);
        }
    }

    private void saveSnapshot(int position) {
    	
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_UNMOUNTABLE)
                || Environment.getExternalStorageState().equals(Environment.MEDIA_UNMOUNTABLE)
                || Environment.getExternalStorageState().equals(Environment.MEDIA_REMOVED)
                || Environment.getExternalStorageState().equals(Environment.MEDIA_REMOVED)) {
            showToast(R.string.nostorage);
            return;
        }
        final SQLiteDatabase db = mDBhelper.getSqlDB();
        // A position outside 0..showViews-1 means capture every view on the current page. Nothing
        // happens while a batch is running. The flag is set inside the worker thread.
        if (position < 0 || position >= showViews) {
            if (isOnSnapShotAll) {
                return;
            }
            new Thread() {

                @Override
                public void run() {
                	
                    isOnSnapShotAll = true;
                    SCDevice.snapshotCapture();
                    // The page index and view count are copied once, so a page change during
                    // capture does not move the loop bounds.
                    int localPageIndex = currPageIndex;
                    int localShowViews = showViews;
                    SnapshotInfo[] tempInfo = new SnapshotInfo[localShowViews];
                    for (int i = 0; i < localShowViews; i++) {
                        tempInfo[i] = new SnapshotInfo();
                    }
                    // j packs the used slots to the front of tempInfo. The remaining entries keep
                    // gotPic false and are skipped below. File names use the absolute slot index
                    // i.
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
                            // Only a positive return counts as a saved picture. The channel is
                            // stored 1-based, so channel 0 is written as '1'.
                            if (errCode > 0) {
                                String sql = "insert into images values(" + null + ", '"
                                        + AppUtil.sqliteEscape(tempInfo[i].devName) + "', '"
                                        + (tempInfo[i].channel + 1) + "', '"
                                        + tempInfo[i].imagepath + "')";
                                db.execSQL(sql);
                                totalPicCount++;
                            }
                        }
                    }
                    // The capture is always released after the loop, even if no picture was taken.
                    // Message 501 is sent only when at least one picture was saved.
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

            // position is relative to the page. For example, currPageIndex 4 and position 1 give
            // slot 5.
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

    private void resetRecordTool(int totalViews) {
    	
        if (mPlayRecordPopupWindow == null) {
            mPlayRecordPopupWindow = new PlayRecordPopupWindow(this.getApplicationContext());
        }
        // The same row layout is used as for snapshots: 4 views show one row, 6 or 8 two, 9 three
        // and 16 four.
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
        // Record buttons below the view count are shown and the rest up to 16 are hidden.
        // recordList needs at least 16 entries.
        int i = 0;
        for (; i < totalViews; i++) {
            recordList.get(i).setVisibility(View.VISIBLE);
        }
        for (; i < 16; i++) {
            recordList.get(i).setVisibility(View.INVISIBLE);
        }

    }

}
