package com.dallatia.rxcam.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customadapter.DragGridViewAdapter;
import com.dallatia.rxcam.customwidget.MultiViewLayout;
import com.dallatia.rxcam.customwidget.VideoViewPager;
import com.dallatia.rxcam.customwidget.VideoViewerLayout;
import com.dallatia.rxcam.db.ApplicationAttr;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.network.PTZController;
import com.dallatia.rxcam.network.PlayInfo;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.viewdata.PlayVideoData;
import java.util.ArrayList;
import java.util.List;

public class LiveActivity extends AppBaseActivity {

    private int currPageIndex;
    private int currPosition;
    private int oldCurrPosition;
    private int totalViews;
    private int focusView;
    private int ptzSpeed;
    private LinearLayout mCloudLayout;
    private RelativeLayout toolbar_explorerLayout;
    private DragGridViewAdapter dragGridViewAdapter;
    private VideoViewPager liveViewPager;
    public SCDevice scDevice;
    private DevicesManager devManager;
    private List<MultiViewLayout> pageViews;
    private ArrayList<PlayVideoData> mPlayVideoDataList;
    private PTZController ptzController;
    private TextView msgText;
    private DBhelper mDBhelper;

    private PlayTypePopupWindow mPlayTypePopupWindow;
    private List<RecordData> recordBtnList;
    private int[] onRecordViews;
    private int[] notRecordViews;
    private SeekBar ptzspeexBar;
    private Dialog ptzspeexDialog;

    /**
     * Static, so the PTZ state is shared by every LiveActivity instance and survives layout
     * rebuilds.
     */
    public static boolean isShowPTZTool;

    /**
     * 根据录像状态改变录像按钮图片
     * @param recordIndex 历史列表中的位置，该位置在DragGridView中能够获取到对应的View
     */
    private void changeRecordState(int recordIndex) {

        PlayVideoData playVideoData = null;
        // Out-of-range indexes leave playVideoData null and fall into the early return below.
        if ((mPlayVideoDataList.size() > recordIndex) && (recordIndex >= 0)) {

            playVideoData = mPlayVideoDataList.get(recordIndex);
        }

        if (playVideoData == null || !playVideoData.isUsed()) {

            return;
        }

        if (scDevice != null) {

            // Recording needs mounted external storage; otherwise only a toast is shown and the
            // recording state is left as it was.
            if (!(Environment.getExternalStorageState()).equals(Environment.MEDIA_MOUNTED)) {

                Toast.makeText(this, getString(R.string.nostorage), Toast.LENGTH_SHORT).show();
                return;
            }

            int dvrId = playVideoData.getDvrId(), chId = playVideoData.getChannel();

            if (!playVideoData.isRecording()) {

                playVideoData.setRecording(true);

                // The button index is the history position minus the first position of the current
                // page; recordIndex 5 with currPageIndex 4 gives button 1. A negative result means
                // the view is not on the current page, so no button changes.
                int viewIndex = recordIndex - currPageIndex;
                if (viewIndex > -1) {

                    recordBtnList.get(viewIndex).imageView.setBackgroundResource(onRecordViews[viewIndex]);
                    // The button remembers which history position it is recording, so the stop
                    // branch can find it by position even after the page changes.
                    recordBtnList.get(viewIndex).position = recordIndex;
                }

                // The file name is built from viewIndex, so it can hold -1 when recording starts
                // off the current page.
                String strTime = AppUtil.getMediaFileName("VIDEO", String.valueOf(viewIndex));

                scDevice.liveStartRecord(dvrId, chId, ApplicationAttr.getRecordVideoDir() + strTime);
                // 存数据库
                String sql = "insert into videos values(null, '"
                        + AppUtil.sqliteEscape(devManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId()).getDeviceName()) + "', '"
                        + (playVideoData.getChannel() + 1) + "', '" + strTime + "',''"  + ")";

                mDBhelper.getSqlDB().execSQL(sql);

            } else if (playVideoData.isRecording()) {

                // The button is found by the stored position rather than recomputed, because the
                // page may have moved since recording started.
                int viewIndex = -1;
                int count = recordBtnList.size();
                for (int i = 0; i < count; i++) {

                    if (recordBtnList.get(i).position == recordIndex) {

                        viewIndex = i;
                        break;
                    }
                }

                // The flag is cleared and stop is sent even when no button holds this position.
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

        toolbar_explorerLayout.removeView(toolbar_explorerLayout.getChildAt(2));

        MultiViewLayout mViewLayout = pageViews.get(liveViewPager.getCurrentItem());
        VideoViewerLayout mViewerLayout = (VideoViewerLayout) dragGridViewAdapter.getItem(currPosition);

        // When the flag is set, this call hides the panel and arrows and shows the channel text.
        // Otherwise it shows the panel and arrows and hides the channel text.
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

            // The arrow tool appears only when the focused view is in use and scaled to full.
            if (mViewLayout.isUseVideoView(focusView) && mViewLayout.isScaledToFull()) {

                mViewerLayout.showPTZArrowTool();
            }
        }
    }

    /**
     * Landscape 检测是否加载云台控制界面
     */
    private void doPlayLiveCloudLand() {

        MultiViewLayout mViewLayout = pageViews.get(liveViewPager.getCurrentItem());
        // Landscape takes the viewer from the current page, while portrait takes it from the grid
        // adapter.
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
     * @param showAuto 当前码流类型
     * @param isChangeAllChannel 是否改变所有通道
     */
    private void resetPlayType(View anchor, boolean isHideFlu, int showAuto, boolean isChangeAllChannel) {

        // The channel text is made visible while the stream menu is in use.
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
        mPlayTypePopupWindow.setBtnTextColorByStreamType(showAuto);

        if (!mPlayTypePopupWindow.getPopupWindow().isShowing()) {

            if (toolbar_explorerLayout != null) {

                toolbar_explorerLayout.removeView(toolbar_explorerLayout.getChildAt(2));
            }

            // The PTZ panel is hidden and the flag cleared before the stream popup opens, so the
            // two are not shown together.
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

        if (isChangeAllChannel) {

            int count = mPlayVideoDataList.size();

            for (int i = 0; i < count; i++) {

                PlayVideoData playVideoData = mPlayVideoDataList.get(i);

                // Only views that are both in use and playing get the new stream type; all others
                // keep their old one.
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
                // The stream change is routed through onActivityResult with request 3 and result
                // 2, using the bundle keys below. In all-channel mode "view" is the list index.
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
            // In single-channel mode the data comes from currPosition but "view" is focusView.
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

        // The text is updated only for currPosition; other positions return without changes,
        // except that a missing device still clears the text when the position is current.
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
        // The analog channel count is used only for device type 6 with a login response; otherwise
        // it is 0 when the channel name is built.
        if ((eyeHomeDevice.getLoginRsp() != null) && (AppUtil.getDeviceType(eyeHomeDevice) == 6)) {

            analogChNum = eyeHomeDevice.getLoginRsp().getAnalogChNum();
        }

        StringBuffer buffer = new StringBuffer();
        buffer.append(deviceName + "-");
        buffer.append(AppUtil.getChannelName(this, playVideoData.getChannel(), eyeHomeDevice, analogChNum));

        // The link suffix is added only for P2P devices using a DDNS id: RELAY when the connect
        // status matches NetTypeP2PRelay, P2P otherwise.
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

        // The text is not forced visible while the PTZ panel is showing.
        if (!isShowPTZTool && (msgText != null)) {

            msgText.setVisibility(View.VISIBLE);
        }
    }

    private void setSelectedVideoViewsBGColor() {

        VideoViewerLayout vLayout = (VideoViewerLayout) dragGridViewAdapter.getItem(oldCurrPosition);
        if (vLayout != null) {

            vLayout.setBgColor(true);
        }

        // The old position is painted first, so when old and current are the same view the current
        // color wins.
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

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        // The popup is closed before setContentView replaces the views it may be attached to.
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

        // The PTZ flag is cleared for both orientations after the new layout is built, so the
        // panel always starts hidden.
        isShowPTZTool = false;
        super.onConfigurationChanged(newConfig);
    }

    /**
     * 清除多余页面中的View
     */
    private void removeAllViewsInMultiViewLayout() {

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

        // Preset commands need a focused view; focusView -1 opens nothing.
        if (focusView == -1) {

            return;
        }

        final Dialog ptzsetDialog = new Dialog(LiveActivity.this, R.style.dialog_style);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.live_ptzset_dialog, null);

        final EditText pointsetText = (EditText) view.findViewById(R.id.pointset_text);
        Button btnPtz_call = (Button) view.findViewById(R.id.ptzset_call);
        btnPtz_call.getBackground().setAlpha(80);
        btnPtz_call.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String strpoint = pointsetText.getText().toString().trim();
                // Empty or non-numeric input is ignored and the dialog stays open.
                if ((strpoint.length() == 0) || (!AppUtil.checkStrIsNum(strpoint))) {

                    return;
                }

                int npoint = Integer.parseInt(strpoint);

                PlayVideoData playVideoData = mPlayVideoDataList.get(currPosition);
                if (playVideoData.isUsed()) {

                    EyeHomeDevice eyeHomeDevice = devManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
                    int dvrId = eyeHomeDevice.getDvrId();
                    int channel = playVideoData.getChannel();

                    // Channels 33 to 63 are checked against PtzControlChannelEX[0] and every other
                    // channel against PtzControlChannel; channel 40 uses the EX mask, while 32 and
                    // 64 use the base mask. The call button sends a GOTO preset command, and the
                    // dialog stays open when the right check fails.
                    long pResource = channel > 32 && channel < 64 ? eyeHomeDevice.getUsrRight().PtzControlChannelEX[0] : eyeHomeDevice.getUsrRight().PtzControlChannel;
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

                    // The same channel split applies here, but this button sends a SET preset
                    // command for the typed point.
                    long pResource = channel > 32 && channel < 64 ? eyeHomeDevice.getUsrRight().PtzControlChannelEX[0] : eyeHomeDevice.getUsrRight().PtzControlChannel;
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

        // The speed dialog is built by initPTZDialog and only shown here; it must not be null by
        // this point.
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

        // The direction methods skip the command while ptzController is null, so this must run
        // before PTZ moves are possible.
        if (ptzController == null) {

            ptzController = new PTZController(scDevice);
        }

        if (ptzspeexDialog == null) {

            ptzspeexDialog = new Dialog(LiveActivity.this, R.style.dialog_style);
            View view = LayoutInflater.from(this).inflate(R.layout.live_ptzspeex_dialog, null);

            // The bar is taken from the new layout only the first time; a bar that already exists
            // keeps its view and gets the stored speed.
            if (ptzspeexBar == null) {

                ptzspeexBar = (SeekBar) view.findViewById(R.id.ptzspeexseek);

            } else {

                ptzspeexBar.setProgress(ptzSpeed);
            }

            ptzspeexBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                int totalProgress = 0;

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                    // ptzSpeed is updated only when a drag ends. totalProgress holds the last
                    // reported progress and starts at 0 for each new listener.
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

        PlayVideoData playVideoData = mPlayVideoDataList.get(currPosition);
        if (!playVideoData.isUsed()) {

            return;
        }

        EyeHomeDevice eyeHomeDevice = devManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());

        int dvrId = eyeHomeDevice.getDvrId();
        int channel = playVideoData.getChannel();

        // Without user rights the mask stays 0 and goes to checkChannelRight unchanged.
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

}
