/*
 * Builds and runs the app's main menu screen: a list of feature entries that open their activities
 * when tapped, with an unread-alarm badge on the alarm entry. onCreate sets up the layout and a
 * message handler exposed through the static mHandler. It also does one-time library and device
 * loading and sets up the image loader. onResume registers the activity and a local broadcast
 * receiver, then refreshes the list. Broadcasts from NotificationService either refresh the badge
 * count or show a notification dialog, while messages posted to mHandler can tear down P2P,
 * database and device state and end the process.
 */
package com.dallatia.rxcam.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customwidget.AlarmMsgTextLayout;
import com.dallatia.rxcam.customwidget.HeadLayout;
import com.dallatia.rxcam.customwidget.Intents;
import com.dallatia.rxcam.db.ApplicationAttr;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.service.NotificationService;
import com.dallatia.rxcam.util.AppUtil;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppBaseActivity implements AdapterView.OnItemClickListener {

    private static final String TAG = MainActivity.class.getSimpleName();
    private TextView textView;
    private List<String> listText = new ArrayList<String>();
    private List<Integer> listImage = new ArrayList<Integer>();
    public static float density = 1.0f;
    /**
     * Public and static so it can be read without an instance; set true in onCreate and false only
     * when back is pressed.
     */
    public static boolean isCreate = false;
    static boolean onExitProgress = false;
    private MainMenuAdapter mainMenuAdapter;
    /**
     * Static so code outside this activity can post to it; messages are handled by ProcessHandler,
     * which holds the activity only weakly.
     */
    public static Handler mHandler;

    private long waitTime = 3000;
    private long touchTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The no-title feature has to be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.menu);

        isCreate = true;

        mHandler = new ProcessHandler(this);
        AppUtil.initTable(this);
        initView();
        // Intents.isInitLib limits library init and the load of all devices from the database to
        // the first creation in the process, so recreating this activity does not repeat them.
        if (!Intents.isInitLib) {
            AppUtil.init(MainActivity.this);
            AppUtil.loadAllDevicesFromDB(MainActivity.this);
            Intents.isInitLib = true;
        }

        // Below-normal thread priority keeps image work from competing with the UI thread, LIFO
        // order loads the most recently requested images first, and disk cache files are named by
        // MD5.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator()).tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs()
                .build();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
    }

    /** 判断mainActivity处理事件类型 */

    static class ProcessHandler extends Handler {
        /**
         * Held weakly so a message still queued after the activity is gone does not keep it in
         * memory; such messages are then dropped at the null check below.
         */
        WeakReference<MainActivity> mWeakReference;

        public ProcessHandler(MainActivity mainActivity) {
            mWeakReference = new WeakReference<MainActivity>(mainActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            final MainActivity mMainActivity = mWeakReference.get();
            if (null != mMainActivity) {
                // What 2000 releases P2P, database and device state before exiting, while what
                // 1000 exits at once with none of that cleanup; any other value is ignored.
                switch (msg.what) {
                    case 2000:
                        mMainActivity.destoryInit();
                        break;

                    case 1000:
                        System.exit(0);
                        break;
                }
            }

        }
    }

    private void setHeadListener() {
        HeadLayout mHeadLayout = (HeadLayout) findViewById(R.id.title_head);
        mHeadLayout.setTitle(0, R.string.app_name, 0, 0);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Both orientations reload the same layout and rebuild the views and adapter, because
        // setContentView replaces the old view tree; only the fullscreen flag differs, cleared in
        // portrait and set in landscape.
        if (isOrientationPort()) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(R.layout.menu);
            initView();
        }

        if (isOrientationLand()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(R.layout.menu);
            initView();
        }
        super.onConfigurationChanged(newConfig);
    }

    private boolean isOrientationPort() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    private boolean isOrientationLand() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    public void onBackPressed() {
        // Clears the flag before finishing, so isCreate reads false once the menu is left with
        // back.
        isCreate = false;
        finish();
    }

    /** 释放资源操作 */
    public void destoryInit() {
        // Runs in a fixed order: P2P is deinitialised, the database helper destroyed, all device
        // objects destroyed, the device manager emptied and the de-init flag set, then the process
        // exits, so nothing placed after System.exit would run.
        SCDevice.getInstance().deInitP2P();
        DBhelper.getInstance(MainActivity.this).destroy();
        SCDevice.getInstance();
        SCDevice.destroyAll();
        DevicesManager.getInstance(MainActivity.this).deleteAllDevices();
        Intents.isDeInitLib = true;
        System.exit(0);
    }

    @Override
    protected void onResume() {
        // Runs on every resume; the isRegister guard in initBroadcastReceiver keeps the receiver
        // from being registered twice.
        application.addActivity(this);

        initBroadcastReceiver();

        /** 判断路径是否有变更 */
        if (ApplicationAttr.getSnapshotImageDir() == null || ApplicationAttr.getRecordVideoDir() == null
                || ApplicationAttr.getCrashLogSaveDir() == null || ApplicationAttr.getEyehomedbdir() == null) {
            // Path setup is rerun when any of the four directories (snapshots, videos, crash logs,
            // database) is unset.
            AppUtil.initProgramName(MainActivity.this);
        }

        // Redraws the rows so the alarm badge shows the current unread count after returning from
        // another screen.
        mainMenuAdapter.notifyDataSetChanged();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        application.removeActivity(this);
        Intents.isStartInit = false;
        // Empties the alarm list shared through NotificationService when this activity is
        // destroyed; the null check covers a list that was never created.
        if ((NotificationService.mAlarmInfoList != null)) {
            NotificationService.mAlarmInfoList.clear();
        }
        super.onDestroy();
    }

    @Override
    protected void initBroadcastReceiver() {
        // The receiver, filter and broadcast manager are inherited fields, each created only when
        // still null; isRegister prevents a second registration of the same receiver.
        if (isRegister == false) {
            if (mBroadcastReceiver == null) {
                mBroadcastReceiver = new LocalBroadcastReceiver();
            }
            if (mIntentFilter == null) {
                mIntentFilter = new IntentFilter();
            }
            if (mLocalBroadcastManager == null) {
                mLocalBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
            }

            mIntentFilter.addAction(NotificationService.ACTION_REFRESH_ALARM_MSG);
            mIntentFilter.addAction(NotificationService.ACTION_SHOW_ALARM_DIALOG);

            mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, mIntentFilter);

            isRegister = true;
        }
    }

    /** BroadcastReceiver改进方法 */
    class LocalBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Only the two actions added to the filter arrive here; the refresh action just
            // redraws the list so getView rereads the unread count, and the dialog action hands
            // the whole intent to showNotificationDialog.
            if (action.equals(NotificationService.ACTION_REFRESH_ALARM_MSG)) {
                // 刷新告警信息未选择信息数量
                if (mainMenuAdapter != null) {
                    mainMenuAdapter.notifyDataSetChanged();
                }
            } else if (action.equals(NotificationService.ACTION_SHOW_ALARM_DIALOG)) {
                showNotificationDialog(intent);
            }
        }
    }

    private void initView() {
        setHeadListener();
        textView = (TextView) findViewById(R.id.version_textview);
        textView.setVisibility(View.GONE);

        ListView listView = (ListView) findViewById(R.id.mainmenulistview);

        // A new adapter is made each time initView runs; its constructor clears and refills the
        // shared text and icon lists, so they hold no duplicates after a configuration change.
        mainMenuAdapter = new MainMenuAdapter(this);

        listView.setAdapter(mainMenuAdapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Dispatches on the row's id, which getView sets to the entry's icon resource; e.g.
        // tapping the row with menu_playback opens PlaybackVideosActivity. Single-top on the live
        // intent reuses a LiveActivity already at the top of the task instead of stacking another.
        switch (view.getId()) {
            case R.drawable.menu_live:
                Intent liveIntent = new Intent();
                liveIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                liveIntent.setClass(this, LiveActivity.class);
                startActivity(liveIntent);
                break;

            case R.drawable.menu_playback:
                startActivity(new Intent(this, PlaybackVideosActivity.class));
                break;

            case R.drawable.menu_record:
                startActivity(new Intent(this, RecordManagerActivity.class));
                break;

            case R.drawable.menu_image:
                startActivity(new Intent(this, SnapShotManagerActivity.class));
                break;

            case R.drawable.menu_alarm:
                startActivity(new Intent(this, PushNotificationsActivity.class));
                break;

            case R.drawable.menu_device:
                startActivity(new Intent(this, DeviceManagerActivity.class));
                break;
            case R.drawable.menu_channel:
                startActivity(new Intent(this, ConfSelDeviceActivity.class));
                break;
            case R.drawable.menu_about:
                startActivity(new Intent(this, AboutActivity.class));
                break;
        }
    }

    /** 数据适配器 */
    class MainMenuAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public MainMenuAdapter(Context context) {
            // listText and listImage are parallel: the text at each index goes with the icon at
            // the same index, so entries must be added in the same order and both lists kept the
            // same length; getCount uses only listText's size.
            listText.clear();
            listImage.clear();
            this.mInflater = LayoutInflater.from(context);
            listText.add(getString(R.string.menu_live_title));
            listText.add(getString(R.string.menu_playback_title));
            listText.add(getString(R.string.menu_record_title));
            listText.add(getString(R.string.menu_images_title));
            listText.add(getString(R.string.menu_device_title));
            listText.add(getString(R.string.menu_alarm_title));
            listText.add(getString(R.string.menu_help_title));

            listImage.add(R.drawable.menu_live);
            listImage.add(R.drawable.menu_playback);
            listImage.add(R.drawable.menu_record);
            listImage.add(R.drawable.menu_image);
            listImage.add(R.drawable.menu_device);
            listImage.add(R.drawable.menu_alarm);
            listImage.add(R.drawable.menu_about);
        }

        @Override
        public int getCount() {
            return listText.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself; no row data object is looked up.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Child views are found and cached in a ViewHolder only for newly inflated rows;
            // recycled rows reuse the holder stored in their tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.menulist, null);
                holder = new ViewHolder();
                holder.menuIcon = (ImageView) convertView.findViewById(R.id.icon);
                holder.menuText = (TextView) convertView.findViewById(R.id.text);
                holder.alarmCountIcon = (AlarmMsgTextLayout) convertView.findViewById(R.id.alarm_msg_count_icon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The row's id is taken from its icon resource so that onItemClick can dispatch by
            // icon and not depend on the order of the menu entries; a recycled row takes its new one.
            convertView.setId(listImage.get(position));
            holder.menuIcon.setImageResource(listImage.get(position));
            holder.menuText.setText(listText.get(position));

            // 告警信息未选数量显示
            if ((R.drawable.menu_alarm == listImage.get(position))
                    && (NotificationService.mAlarmInfoList != null)
                    && NotificationService.getAlarmListNotSel() > 0) {
                // The badge appears only on the alarm row and only when NotificationService's list
                // exists and its unread count is above zero; e.g. 3 unread alarms show "3".
                holder.alarmCountIcon.setVisibility(View.VISIBLE);
                holder.alarmCountIcon.getButtonFloatText().getTextView()
                        .setText(String.valueOf(NotificationService.getAlarmListNotSel()));
            } else {
                // Hiding is needed because rows are recycled: without it a view that once held the
                // alarm row could keep showing the badge at another position.
                holder.alarmCountIcon.setVisibility(View.GONE);
            }

            return convertView;
        }

        class ViewHolder {
            ImageView menuIcon;
            TextView menuText;
            AlarmMsgTextLayout alarmCountIcon;
        }
    }
}
