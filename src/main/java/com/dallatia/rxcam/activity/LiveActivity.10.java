package com.dallatia.rxcam.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customwidget.ModePopupWindow;
import com.dallatia.rxcam.customwidget.VideoViewPager;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.util.CrashHandler;
import com.dallatia.rxcam.viewdata.PlayVideoData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class LiveActivity extends AppBaseActivity {

    private RelativeLayout liveViewMenu_land;
    private Button liveSnapShotHideBtnButton;
    private PlayTypePopupWindow mPlayTypePopupWindow;
    private ModePopupWindow mModePopupWindow; // 视频分屏模式菜单
    private VideoViewPager liveViewPager; // 滑动布局

    private List<ImageButton> snapshotList;
    private ImageButton snapshot_all_view;
    private ImageButton snapshot_view1, snapshot_view2, snapshot_view3, snapshot_view4;
    private ImageButton snapshot_view5, snapshot_view6, snapshot_view7, snapshot_view8;
    private ImageButton snapshot_view9, snapshot_view10, snapshot_view11, snapshot_view12;
    private ImageButton snapshot_view13, snapshot_view14, snapshot_view15, snapshot_view16;

    private LinearLayout snapshotLayoutTwo, snapshotLayoutThree, snapshotLayoutFour; // 用户切分布局

    private ArrayList<PlayVideoData> mPlayVideoDataList;
    private boolean isFullScreen;       //是否处于全屏模式
    private int showViews;         //记录当前窗口要显示的分屏数
    public SCDevice scDevice;

    /**
     * Popup holding one snapshot button per view plus an "all" button. It is a non-static inner
     * class because initViews writes the activity's own fields and list, so snapshotList must
     * already exist before it is constructed.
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
            // initViews has to run after the layout is inflated, since every lookup goes through
            // snapshotToolView.
            initViews();

            popupWindow = new PopupWindow(snapshotToolView,
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

            // 设置非焦点
            popupWindow.setFocusable(false);
            popupWindow.setOutsideTouchable(false);

            popupWindow.setBackgroundDrawable(new BitmapDrawable());
        }

        public void showWindow(View parent) {

            // The tool layout is not attached yet, so it is measured with UNSPECIFIED specs to get
            // its natural height before showing.
            int w = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            int h = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            mViewSnapshotLayout.measure(w, h);

            leftMargin = 0;
            // Negative measured height, e.g. a 120 px tall layout gives -120.
            topMargin = mViewSnapshotLayout.getMeasuredHeight() * -1;

            // Pinned to the bottom-left of the parent's window with zero offsets; MATCH_PARENT
            // width makes it span the full width.
            popupWindow.showAtLocation(parent, Gravity.BOTTOM
                    | Gravity.LEFT, leftMargin, 0);
        }

        public void hideWindow() {

            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }

        /**
         * Shared by every button in the popup. Button N saves view index N-1, so views 1..16 map
         * to indexes 0..15.
         */
        View.OnClickListener snapshotOnClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The "all" button passes showViews, the current split count, not an index. With 4
                // views that is 4, one past the last index 3, so saveSnapshot has to read a value
                // equal to the count as every view.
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
         * The add order fixes snapshotList position i as the button for view i, matching the
         * indexes the listener passes. Entries are only appended, so each new popup adds 16 more
         * to the same list.
         */
        private void initViews() {

            mViewSnapshotLayout = (LinearLayout) snapshotToolView.findViewById(R.id.play_snapshot_popupwindow);

            // These rows are stored in the activity's fields, not the popup's, so the activity can
            // reach them directly.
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

        WeakReference<LiveActivity> mWeakReference;

        public ProcessHandler(LiveActivity liveActivity) {
            mWeakReference = new WeakReference<LiveActivity>(liveActivity);
        }

        @Override
        public void handleMessage(Message msg) {

            if (mWeakReference == null) {
                CrashHandler.saveCrashInfo2File("LiveActivity-889");
                return;
            }
            // Once the activity has been collected, messages are dropped and only a marker is
            // written to the crash file.
            LiveActivity activity = mWeakReference.get();
            if (activity == null) {
                CrashHandler.saveCrashInfo2File("LiveActivity-888");
                return;
            }

            // Message.getData() creates an empty Bundle when none was set. Missing keys then read
            // as 0 through getInt and as null through getString.
            Bundle data = msg.getData();
            switch (msg.what) {
                case 16: {
                    PlayVideoData playVideoData = (PlayVideoData) msg.obj;
                    if (playVideoData != null) {
                        // A negative result means no render view currently shows this device,
                        // channel and flag. Only a non-negative value may index
                        // mPlayVideoDataList.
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
                // Both codes are consumed on purpose with no action.
                case 110:
                case 111: {
                    break;
                }
                case 105: {
                    activity.removeLiveAnimAndView(msg.arg1, 0);
                    break;
                }
                case 124: {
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
                    // Playback is stopped for any arg1, but logout is attempted only for a
                    // non-negative device id.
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
                // The type of obj depends on arg1. When arg1 is 0, obj is a LinearLayout whose
                // first child is an ImageView. Otherwise obj is an ImageView and arg2 is the image
                // resource to show. Sending the wrong type throws ClassCastException.
                case 10004: {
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
                    // In full screen the mode is always re-applied, even for the same count.
                    // Outside it, an unchanged count is skipped to avoid a needless refresh.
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
                    activity.showNextOrPreViewPager(true);
                    activity.stopAppointedLiveVideoViews(false, msg.arg1);
                    // View 0 also locks paging; code 120 unlocks it.
                    if (msg.arg1 == 0) {
                        activity.liveViewPager.setNoScroll(true);
                    }
                    break;
                }
                case 120:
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
                    // A missing "view" key reads as 0, so view 0 is targeted.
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
                        // Null and empty ids are both ignored, so nothing is stopped without a
                        // concrete device.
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
                    // A missing "view" key reads as 0 and passes this check.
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
                    // arg2 == 1 asks for the view's live playback to be stopped first. arg1 is the
                    // view index, passed on below as "view".
                    if (msg.arg2 == 1) {
                        activity.stopAppointedLiveVideoViews(false, msg.arg1);
                    }
                    // obj must be a non-null PlayVideoData here. Unlike codes 15, 16 and 109,
                    // there is no null check.
                    PlayVideoData playVideoData = (PlayVideoData) msg.obj;
                    // Only a view that has played and is not stopped is handed on.
                    if (!playVideoData.isStop() && playVideoData.isPlayed()) {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putString("devicename", playVideoData.getDeviceName());
                        bundle.putInt("channel", playVideoData.getChannel());
                        bundle.putInt("playtype", playVideoData.getStreamType());
                        bundle.putInt("view", msg.arg1);
                        bundle.putBoolean("isNormalPlayView", true);
                        intent.putExtras(bundle);
                        // Reuses the activity's own result path with request code 3 and result
                        // code 2, so the bundle keys must match what that path reads.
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
