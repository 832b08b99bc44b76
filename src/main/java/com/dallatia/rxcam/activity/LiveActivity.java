package com.dallatia.rxcam.activity;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.dallatia.rxcam.customadapter.DragGridViewAdapter;
import com.dallatia.rxcam.customwidget.DataUpdater;
import com.dallatia.rxcam.customwidget.HeadLayout;
import com.dallatia.rxcam.customwidget.ModePopupWindow;
import com.dallatia.rxcam.customwidget.MultiViewLayout;
import com.dallatia.rxcam.customwidget.RepeatingImageButton;
import com.dallatia.rxcam.customwidget.VideoViewPager;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.layouteffect.LayoutEffectManager;
import com.dallatia.rxcam.mediamanager.LiveVideoViewerManager;
import com.dallatia.rxcam.network.PTZController;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.util.TimerTaskManager;
import com.dallatia.rxcam.viewdata.PlayVideoData;
import com.dallatia.rxcam.viewpage.PageIndicator;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * Screen state for live viewing. The flags isOnLive, isShowPTZTool and isLiveToStop are static, so
 * they belong to the class rather than to any one instance of it.
 */
public class LiveActivity extends AppBaseActivity
{

    private static final String TAG = "LiveActivity";

    public static final int MAX_MINIVIEW_COUNT = 32;

    private int ptzSpeed;

    private ProcessHandler mLiveHandler;

    private ArrayList<PlayVideoData> mPlayVideoDataList;

    /**
     * This is a blank final with no initializer here, so every constructor must assign it exactly
     * once, and it cannot change after construction.
     */
    private final int FLING_MIN_DISTANCE;

    private int pages;

    private int totalViews;

    private int currPageIndex;

    private VideoViewPager liveViewPager;

    private FrameLayout liveViewPager_layout;

    private LinearLayout liveViewPageIndicator_layout_port;

    private LinearLayout liveViewPageIndicator_layout_land;

    private LinearLayout liveViewPager_layout_land;

    private PageIndicator mIndicator;

    private LiveViewPageAdapter mLiveViewPageAdapter;

    private List<MultiViewLayout> pageViews;

    private DataUpdater mDataUpdater;

    public boolean isUserOnQuit;

    /**
     * Because this is static, every instance of this activity shares one value, and the value
     * stays after an instance is gone for as long as the class stays loaded.
     */
    public static boolean isOnLive;

    private float rawX;

    private TimerTaskManager timerTaskManager;

    private LiveVideoViewerManager mLiveVideoViewerManager;

    private int currPosition;

    private int oldCurrPosition;

    private boolean isFullScreen;

    private ModePopupWindow mModePopupWindow;

    private DevicesManager devManager;

    private DragGridViewAdapter dragGridViewAdapter;

    public SCDevice scDevice;

    private Dialog ptzspeexDialog;

    private SeekBar ptzspeexBar;

    private LayoutEffectManager mLayoutEffectManager;

    private PTZController ptzController;

    private PlayTypePopupWindow mPlayTypePopupWindow;

    private PlaySnapshotPopupWindow mPlaySnapshotPopupWindow;

    private PlayRecordPopupWindow mPlayRecordPopupWindow;

    private boolean isPTZDialogInit;

    private boolean isPTZToolInit;

    private LinearLayout mLiveGoBackLayout;

    private LinearLayout mLiveListLayout;

    private LinearLayout mLiveFavoriteLayout;

    private LinearLayout mLiveViewModeLayout;

    private LinearLayout mLiveScreenShottopLayout;

    private LinearLayout mLiveTooLBarLayout;

    private List<LinearLayout> toolLayoutsList;

    private LinearLayout mLivePlayTypeLayout;

    private LinearLayout mLiveAllPlayTypeLayout;

    private LinearLayout mLivePlayCloudLayout;

    private LinearLayout mLivePlayCloudLandLayout;

    /**
     * This is set to false only when the class is first loaded. A newly created instance sees
     * whatever value the last instance left.
     */
    public static boolean isShowPTZTool = false;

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
        public int position = -1;

        public ImageView imageView;

        /**
         * RecordData is a non-static inner class, so each one holds a reference to the
         * LiveActivity that created it and can only be built where such an instance is available.
         */
        public RecordData(ImageView imageView)
        {
            this.imageView = imageView;
        }
    }

    private RelativeLayout toolbar_explorerLayout;

    private ImageView toolArrowLeftBtn;

    private ImageView toolArrowRightBtn;

    private List<ImageButton> snapshotList;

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

    private List<LinearLayout> recordList;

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

    private List<RecordData> recordBtnList;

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

    private boolean isOnSnapShotAll;

    private int showViews;

    /**
     * PLAY_PREVIOUS and PLAY_NEXT are blank finals like FLING_MIN_DISTANCE, so each instance fixes
     * their values in its constructor and cannot reassign them.
     */
    public final int PLAY_PREVIOUS;

    public final int PLAY_NEXT;

    HeadLayout mHead;

    private DBhelper mDBhelper;

    private int focusView;

    private boolean isOpenAudio;

    private Timer relayStopTimer;

    private int[] notRecordViews;

    private int[] onRecordViews;

    private Button mClearBtn;

    private Button mFluentBtn;

    private Button mBlanceBtn;

    private RelativeLayout liveViewMenu_land;

    /**
     * These page sizes are package-private, so other classes in this package can read and write
     * them directly.
     */
    int mViewPageWidthPort;
    int mViewPageHeightPort;
    int mViewPageWidthLand;
    int mViewPageHeightLand;

    private int isGoingToBePlayOrStopNum;

    /**
     * This is true only at class load. Each later instance inherits the last value written, not a
     * fresh true.
     */
    public static boolean isLiveToStop = true;

    private boolean isPush;

    long clicktime;

    View.OnTouchListener onLivePlusImageBtnTouchListener;

    View.OnClickListener toolBarBtnonClickListener;

    private int oldPage;

    int oldShowViews;

    private boolean isRegisterObserver;

    public MultiViewLayout.OnDragMultiViewListener onDragMultiViewListener;

    private TextView msgText;
}
