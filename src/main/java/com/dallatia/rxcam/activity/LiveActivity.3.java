package com.dallatia.rxcam.activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customadapter.DragGridViewAdapter;
import com.dallatia.rxcam.customwidget.DataUpdater;
import com.dallatia.rxcam.customwidget.FixedScroller;
import com.dallatia.rxcam.customwidget.HeadLayout;
import com.dallatia.rxcam.customwidget.MultiViewLayout;
import com.dallatia.rxcam.customwidget.VideoViewPager;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.layouteffect.LayoutEffectManager;
import com.dallatia.rxcam.mediamanager.LiveVideoViewerManager;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.util.TimerTaskManager;
import com.dallatia.rxcam.viewdata.PlayVideoData;
import com.dallatia.rxcam.viewpage.IconPageIndicator;
import com.dallatia.rxcam.viewpage.PageIndicator;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class LiveActivity extends AppBaseActivity {
    // --------------------------------------------------------------------
    /**
     * Whether live video is stopped. set true, if it should be stopped, or set false.
     */
    public static boolean isLiveToStop = true;
    /**
     * The tool bar layout.
     */
    private LinearLayout mLiveTooLBarLayout = null;
    private LinearLayout mLiveGoBackLayout;
    private ImageView liveplayStopBtn;
    private ImageView liveplayStopAllBtn;
    private ImageView liveplaySoundBtn;
    private ImageView toolArrowLeftBtn;
    private ImageView toolArrowRightBtn;
    // --------for portrait
    private VideoViewPager liveViewPager;
    /**
     * The indicator mIndicator
     */
    private PageIndicator mIndicator;
    private LiveViewPageAdapter mLiveViewPageAdapter;
    /**
     * The pager layout in portrait layout view.
     */
    private FrameLayout liveViewPager_layout;
    private LinearLayout liveViewPageIndicator_layout_port;
    /**
     * The views list of the pager, every item is a MultiViewLayout view.
     */
    private List<MultiViewLayout> pageViews;
    /**
     * The adapter of the GridView.
     */
    private DragGridViewAdapter dragGridViewAdapter;
    /**
     * Video play manager.
     */
    private LiveVideoViewerManager mLiveVideoViewerManager;
    HeadLayout mHead;

    private LinearLayout mLivePlayStopLayout;
    private LinearLayout mLivePlayStopAllLayout;
    private LinearLayout mLiveScreenShottopLayout;

    private LinearLayout mLivePlaySoundLayout;
    private LinearLayout mLivePlayRecordLayout;
    private LinearLayout mLiveListLayout;
    private LinearLayout mLivePlayCloudLayout;
    private LinearLayout mLivePlayCloudLandLayout;
    private LinearLayout mCloudLayout;
    private LinearLayout mLiveViewModeLayout;
    private LinearLayout mLivePlayTypeLayout;
    private LinearLayout mLiveAllPlayTypeLayout;
    private LinearLayout mLiveFavoriteLayout;
    private ProcessHandler mLiveHandler;
    private ArrayList<PlayVideoData> mPlayVideoDataList;
    /**
     * The msg text on message bar which shows device states.
     */
    private TextView msgText;
    /**
     * The explorer toolbar layout.
     */
    private RelativeLayout toolbar_explorerLayout;
    /**
     * the real time sound open status.
     */
    private boolean isOpenAudio;
    /**
     * Index into mPlayVideoDataList of the selected video slot, 0..31.
     */
    private int currPosition;
    private DevicesManager devManager;
    private DBhelper mDBhelper;
    private LinearLayout liveViewPager_layout_land;
    private LinearLayout liveViewPageIndicator_layout_land;

    //--------for landscape
    private RelativeLayout liveViewMenu_land;

    private float rawX;
    /**
     * This manager manage device and video player.
     */
    public SCDevice scDevice;
    /**
     * This manager manage all running task.
     *
     *      @see TimerTaskManager
     *
     */
    private TimerTaskManager timerTaskManager;
    /**
     * This manager manage device state get/set and display.
     *
     *      @see DataUpdater
     *
     */
    private DataUpdater mDataUpdater;
    private LayoutEffectManager mLayoutEffectManager;

    /**
     * The width of viewpage in portrait layout.
     */
    int mViewPageWidthPort;
    /**
     * The height of viewpage in portrait layout.
     */
    int mViewPageHeightPort;
    /**
     * The width of screen.
     */
    int mViewPageWidthLand;
    /**
     * The height of screen.
     */
    int mViewPageHeightLand;

    View.OnTouchListener onLivePlusImageBtnTouchListener;
    private List<LinearLayout> toolLayoutsList;
    View.OnClickListener toolBarBtnonClickListener;

    // --------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView below, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (isOrientationLand()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.live);
        // Fills one PlayVideoData slot per index 0..31. currPosition and every get(currPosition)
        // below rely on the index staying under 32.
        for (int i = 0; i < 32; i++) {
            PlayVideoData playData = new PlayVideoData();
            mPlayVideoDataList.add(playData);
        }

        // The handler must exist before initDevice and initPageView, which hand mLiveHandler to
        // DevicesManager, LayoutEffectManager and DragGridViewAdapter.
        initHandler();

        initDevice();
        initPageView();
        if (isOrientationPort()) {
            initPortView();
        }
        if (isOrientationLand()) {
            initLandView();
        }

        // Static flag, so this reset is seen by every other user of the class, not just this
        // instance.
        isLiveToStop = true;

        mLiveVideoViewerManager = new LiveVideoViewerManager(mLiveHandler);
        // Runs after the viewer manager is created, since it feeds a device into onActivityResult.
        isDeviceJumpToLivePlay();
    }

    private void initPortView() {
        // liveViewPager and mIndicator are single instances shared by both layouts. A View can
        // have only one parent, so they are detached from the landscape containers before addView
        // below, which would otherwise throw.
        if (null != liveViewPager_layout_land) {
            liveViewPager_layout_land.removeAllViews();
        }
        if (null != liveViewPageIndicator_layout_land) {
            liveViewPageIndicator_layout_land.removeAllViews();
        }

        liveViewPager_layout = (FrameLayout) findViewById(R.id.pager_layout);

        // The listener is never removed, so it reapplies the square shape on every layout pass.
        liveViewPager_layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            // Wait until layout to started get the width and height of viewpage container.
            @Override
            public void onGlobalLayout() {
                mViewPageWidthPort = liveViewPager_layout.getMeasuredWidth();
                mViewPageHeightPort = liveViewPager_layout.getMeasuredHeight();

                if (isOrientationPort()) {
                    // Makes the pager container square using the shorter side. For example, 1080
                    // wide by 1400 high sets the height to 1080.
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

        restoreSnapshotMenuState();
        restoreRecordMenuState();
        restorePlayTypeMenuState();
        initPlayTool();
    }

    // Full screen when in landscape.
    private void initLandView() {
        // Same single-parent rule as in initPortView, in the opposite direction.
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
            // Dropping any pending 124 first keeps a single hide timer, so the 8 s restart from
            // now.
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
        if (isOrientationLand()) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Remembered only in landscape, where it is compared at ACTION_UP.
                    rawX = ev.getX();
                    break;
                case MotionEvent.ACTION_UP:
                    // Counts as a tap when the finger moved less than 5 px horizontally between
                    // down and up. The tap shows the menu and restarts the 8 s hide timer. Swipes
                    // leave the menu alone.
                    if (Math.abs((int) ev.getX() - rawX) < 5.0F) {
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
        // The event is always passed on, so the pager still receives swipes and taps.
        return super.dispatchTouchEvent(ev);
    }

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

    private void initPageView() {
        pageViews = new ArrayList<MultiViewLayout>();
        dragGridViewAdapter = new DragGridViewAdapter(this, onLivePlusImageBtnTouchListener, mLiveHandler);

        liveViewPager = new VideoViewPager(this);
        mIndicator = new IconPageIndicator(this);

        // Replace the pager's scroller through reflection.
        try {
            Field mScroller;
            // Reads ViewPager's private "mScroller" field by name. If the field is missing or
            // cannot be set, the exceptions are swallowed and the pager keeps its default
            // scroller.
            mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            Interpolator sInterpolator = new AccelerateDecelerateInterpolator();
            FixedScroller scroller = new FixedScroller(liveViewPager.getContext(), sInterpolator);
            mScroller.set(liveViewPager, scroller);
        } catch (NoSuchFieldException ignored) {
        } catch (IllegalArgumentException ignored) {
        } catch (IllegalAccessException ignored) {
        }

        liveViewPager.initVideoPageView(pageViews);

        mLiveViewPageAdapter = new LiveViewPageAdapter(this);
        liveViewPager.setAdapter(mLiveViewPageAdapter);
        mLiveViewPageAdapter.notifyDataSetChanged();
        mIndicator.setViewPager(liveViewPager);
        mIndicator.notifyDataSetChanged();
        mIndicator.setOnPageChangeListener(new LivePageChangeListener());
        // Set after the indicator is bound, so the indicator starts on the first page too.
        liveViewPager.setCurrentItem(0);
    }

    private void initDevice() {
        // Each null check makes repeated calls reuse the existing instances, so scDevice.init()
        // runs once per activity instance.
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
        // Must follow the scDevice block, which guarantees scDevice is set before setDataUpdater
        // is called.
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
            // A missing or empty "name" extra leaves the activity without starting any playback.
            if (name == null || name.equalsIgnoreCase("")) {
                return;
            }
            cleanSharedPreferences();
            Intent intent = new Intent();
            Bundle bd = new Bundle();
            bd.putString("devicename", name);
            bd.putInt("channel", 0);
            intent.putExtras(bd);
            // Reuses the onActivityResult path with request and result code 4, opening channel 0
            // of the named device.
            onActivityResult(4, 4, intent);
        }
    }

    private void initPlayTool() {
        this.mLiveTooLBarLayout = (LinearLayout) findViewById(R.id.live_tool_bar);
        // Called from both initPortView and initLandView. Clearing prevents the same layouts being
        // added twice after a rotation.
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
        // The tool layouts below must be children of live_tool_bar in the layout. removeAllViews
        // detaches them, and addView would throw for a view still attached to another parent.
        mLiveTooLBarLayout.removeAllViews();
        int viewCount = toolLayoutsList.size();
        if (isOrientationPort()) {
            // Portrait shows at most 8 tools plus the right arrow. With the 4 layouts listed
            // above, every tool is shown and the arrow is not added.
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

        if (!isOpenAudio && liveplaySoundBtn != null) {
            liveplaySoundBtn.setBackgroundResource(R.drawable.sound_off);
        } else if (liveplaySoundBtn != null)
            liveplaySoundBtn.setBackgroundResource(R.drawable.sound_on);

        // currPosition must be 0..31. A slot that is neither used nor played leaves the stop
        // button icon unchanged.
        PlayVideoData mPlayVideoData = mPlayVideoDataList.get(currPosition);

        if (mPlayVideoData.isUsed()) {
            if (liveplayStopBtn != null)
                liveplayStopBtn.setBackgroundResource(R.drawable.livestopbtn);
        } else if (mPlayVideoData.isPlayed()) {
            if (liveplayStopBtn != null)
                liveplayStopBtn.setBackgroundResource(R.drawable.livestopbtn_replay);
        }

        boolean allviewno = checkAllVideoViewIsNotUsedAndPlayed();
        // The replay variant of the stop-all icon is shown when the check returns true. Otherwise
        // the plain stop-all icon is shown.
        if (allviewno) {
            if (liveplayStopAllBtn != null)
                liveplayStopAllBtn.setBackgroundResource(R.drawable.livestopallbtn_replay);
        } else {
            if (liveplayStopAllBtn != null)
                liveplayStopAllBtn.setBackgroundResource(R.drawable.livestopallbtn);
        }
    }

    /**
     * The landscape cloud layout forwards to the same listener as the toolbar buttons, so both
     * orientations share one click path.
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

    private void progressActionFavorite() {
        PlayVideoData mPlayVideoData = mPlayVideoDataList.get(currPosition);
        // Toggles the favorite for the current slot's device and channel. An unused slot does
        // nothing. 132 is sent after saving, 149 after deleting.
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

}
