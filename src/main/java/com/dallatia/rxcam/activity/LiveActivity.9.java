package com.dallatia.rxcam.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.viewdata.PlayVideoData;
import java.util.ArrayList;
import java.util.List;

public class LiveActivity extends AppBaseActivity {
    private int currPageIndex;

    private Button mClearBtn;
    private Button mBlanceBtn;
    private Button mFluentBtn;

    private Button liveRecordHideBtnButton;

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

    private LinearLayout recordLayoutTwo;
    private LinearLayout recordLayoutThree;
    private LinearLayout recordLayoutFour;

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

    private List<LinearLayout> recordList;
    private List<RecordData> recordBtnList;
    private ArrayList<PlayVideoData> mPlayVideoDataList;
    private int currPosition;

    /**
     * Popup with three stream-type buttons, using codes 0 main, 1 sub and 2 snapshot, shown above
     * an anchor view.
     */
    class PlayTypePopupWindow {
        private final String TAG = PlayTypePopupWindow.class.getSimpleName();
        private final Context mContext;
        private PopupWindow popupWindow;
        private View playTypeToolView;
        private LinearLayout mViewRecordLayout;

        private int width = 0;
        private int height = 0;

        private int topMargin;
        private int leftMargin;
        private boolean isChangeAllChannel = false;
        private boolean isHideFluButton = false;

        public PlayTypePopupWindow(Context context) {
            mContext = context;
            playTypeToolView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.play_type_tool, null);
            initViews();
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Screen size is captured once here. A later rotation does not update width, height or
            // the popup width chosen below.
            width = dm.widthPixels;
            height = dm.heightPixels;

            if (isOrientationPort()) {
                popupWindow = new PopupWindow(playTypeToolView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            } else {
                popupWindow = new PopupWindow(playTypeToolView, width / 2, LinearLayout.LayoutParams.WRAP_CONTENT);
            }
            // The popup is not focusable and not dismissed by outside touches, so the activity
            // keeps input and the popup closes only through explicit dismiss calls.
            popupWindow.setFocusable(false);
            popupWindow.setOutsideTouchable(false);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
        }

        /**
         * Takes effect on the next setBtnTextColorByStreamType call, not immediately.
         */
        public void setisHideFlu(boolean isHide) {
            isHideFluButton = isHide;
        }

        public void setisChangeAllChannel(boolean isChangeAllChannel) {
            this.isChangeAllChannel = isChangeAllChannel;
        }

        public void showWindow(View parent) {
            // Measures the tool layout with no constraints so its height is known before the popup
            // is first shown. The anchor must already have been measured for the offsets below to
            // be right.
            int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            mViewRecordLayout.measure(w, h);
            if (isOrientationPort()) {
                leftMargin = 0;
            } else {
                // Shifts the popup, which is width / 2 wide in landscape, sideways relative to the
                // anchor. With width 1920 and an anchor 1920 wide, this gives (960 - 1920 + 480) *
                // -1 = 480.
                leftMargin = (width / 2 - parent.getMeasuredWidth() + width / 4) * -1;
            }
            // A negative offset lifts the popup from below the anchor to above it, leaving a 10 px
            // gap. An anchor 100 high and a tool layout 80 high give -(100 + 80 + 10) = -190.
            topMargin = (parent.getMeasuredHeight() + mViewRecordLayout.getMeasuredHeight() + 10) * -1;
            popupWindow.showAsDropDown(parent, leftMargin, topMargin);
        }

        public void dismiss() {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }

        public boolean isShowing() {
            if (popupWindow != null) {
                return popupWindow.isShowing();
            } else {
                return false;
            }
        }

        View.OnClickListener playTypeOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks do nothing while the selected channel's entry is unused. currPosition
                // must be a valid index into mPlayVideoDataList.
                if(!mPlayVideoDataList.get(currPosition).isUsed()){
                    return;
                }
                if (v.getId() == R.id.live_clear_button) {    //主码流
                    // Support is checked before any color or stream change, so an unsupported
                    // choice leaves the current selection as it is.
                    if (!isSupportMainStream()) {
                        showToast(R.string.ids_stream_not_support);
                        return;
                    }
                    setBtnTextColorByStreamType(0);
                    resetPlayTypeInVideo(0, isChangeAllChannel);
                } else if (v.getId() == R.id.live_balance_button) {               //子码流
                    if (!isSupportSubStream()) {
                        showToast(R.string.ids_stream_not_support);
                        return;
                    }
                    setBtnTextColorByStreamType(1);
                    resetPlayTypeInVideo(1, isChangeAllChannel);
                } else if (v.getId() == R.id.live_fluent_button) {               //抓拍码流
                    if (!isSupportSnapStream()) {
                        showToast(R.string.ids_stream_not_support);
                        return;
                    }
                    setBtnTextColorByStreamType(2);
                    resetPlayTypeInVideo(2, isChangeAllChannel);
                }
            }
        };

        public void hideFluentBtn() {
            mFluentBtn.setVisibility(View.GONE);
        }

        public void showFluentBtn() {
            mFluentBtn.setVisibility(View.VISIBLE);
        }

        public void setBtnTextColorByStreamType(int type) {
            // Visibility is applied before the colors because the type 2 branch reads it.
            if (isHideFluButton) {
                hideFluentBtn();
            } else {
                showFluentBtn();
            }
            //抓拍码流
            if (type == 2) {
                mClearBtn.setTextColor(getResources().getColor(R.color.live_type_btn_def));
                mBlanceBtn.setTextColor(Color.WHITE);
                // When the snapshot button is hidden, stream 2 is shown by highlighting the
                // balance button instead.
                if (mFluentBtn.getVisibility() == View.VISIBLE) {
                    mFluentBtn.setTextColor(getResources().getColor(R.color.live_type_btn_sel));
                } else {
                    mBlanceBtn.setTextColor(getResources().getColor(R.color.live_type_btn_sel));
                }
                //子码流
            } else if (type == 1) {
                mClearBtn.setTextColor(getResources().getColor(R.color.live_type_btn_def));
                mBlanceBtn.setTextColor(getResources().getColor(R.color.live_type_btn_sel));
                mFluentBtn.setTextColor(getResources().getColor(R.color.live_type_btn_def));
                //主码流
            } else if (type == 0 ) {
                mClearBtn.setTextColor(getResources().getColor(R.color.live_type_btn_sel));
                mBlanceBtn.setTextColor(getResources().getColor(R.color.live_type_btn_def));
                mFluentBtn.setTextColor(getResources().getColor(R.color.live_type_btn_def));
            }else {
                mClearBtn.setTextColor(getResources().getColor(R.color.live_type_btn_def));
                mBlanceBtn.setTextColor(getResources().getColor(R.color.live_type_btn_def));
                mFluentBtn.setTextColor(getResources().getColor(R.color.live_type_btn_def));
            }
        }

        /**
         * These button fields belong to the activity. The buttons of the most recently constructed
         * PlayTypePopupWindow are the ones the color methods change.
         */
        private void initViews() {
            mViewRecordLayout = (LinearLayout) playTypeToolView.findViewById(R.id.play_type_popupwindow);
            mClearBtn = (Button) playTypeToolView.findViewById(R.id.live_clear_button);
            mClearBtn.setOnClickListener(playTypeOnClickListener);
            mBlanceBtn = (Button) playTypeToolView.findViewById(R.id.live_balance_button);
            mBlanceBtn.setOnClickListener(playTypeOnClickListener);
            mFluentBtn = (Button) playTypeToolView.findViewById(R.id.live_fluent_button);
            mFluentBtn.setOnClickListener(playTypeOnClickListener);
        }

        public PopupWindow getPopupWindow() {
            return popupWindow;
        }

        private class TimeAsynTask extends AsyncTask<Void, Void, Void> {

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    // Keeps the popup visible for three seconds. An interrupt ends the wait early,
                    // and the popup is still dismissed.
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // onPostExecute runs on the UI thread, where the popup may be dismissed.
                popupWindow.dismiss();
            }
        }
    }

    /**
     * Popup with 16 per-slot record buttons and a hide button, docked at the bottom of the window.
     */
    class PlayRecordPopupWindow {
        private final String TAG = PlayRecordPopupWindow.class.getSimpleName();
        private final Context mContext;
        private PopupWindow popupWindow;
        private View recordToolView;

        private LinearLayout mViewRecordLayout;

        private int topMargin;
        private int leftMargin;

        public PlayRecordPopupWindow(Context context) {
            mContext = context;
            recordToolView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.live_record_tool, null);
            initViews();
            popupWindow = new PopupWindow(recordToolView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            popupWindow.setFocusable(false);
            popupWindow.setOutsideTouchable(false);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
        }

        public void showWindow(View parent) {
            int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            mViewRecordLayout.measure(w, h);
            leftMargin = 0;
            topMargin = mViewRecordLayout.getMeasuredHeight() * -1;
            // Placed at the bottom-left of the parent's window, flush with the bottom edge.
            popupWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.LEFT, leftMargin, 0);
        }

        public void hideWindow() {
            // The constructor always assigns popupWindow, so no null check is needed here.
            if (popupWindow.isShowing()) popupWindow.dismiss();
        }

        View.OnClickListener recordOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.live_record_hide_btn) {
                    if (popupWindow.isShowing()) popupWindow.dismiss();
                } else {
                    // The tag is the slot index 0 to 15 on the current page, and currPageIndex is
                    // added as an offset, so tag 3 with currPageIndex 4 passes 7. The hide button
                    // has no tag, so it must stay in the branch above, because casting its null
                    // tag to int would throw.
                    changeRecordState((int) v.getTag() + currPageIndex);
                }
            }
        };

        /**
         * Each construction appends 16 entries to recordBtnList and recordList, so both lists must
         * already exist. Entry i in both lists matches the view with tag i, and adding in tag
         * order keeps that true.
         */
        private void initViews() {
            mViewRecordLayout = (LinearLayout) recordToolView.findViewById(R.id.play_record_popupwindow);
            recordLayoutTwo = (LinearLayout) recordToolView.findViewById(R.id.record_layout_two);
            recordLayoutThree = (LinearLayout) recordToolView.findViewById(R.id.record_layout_three);
            recordLayoutFour = (LinearLayout) recordToolView.findViewById(R.id.record_layout_four);
            record_view1 = (ImageView) recordToolView.findViewById(R.id.live_record_view1_btn);
            record_view1.setTag(0);
            record_view1.setOnClickListener(recordOnClickListener);
            record_view1_layout = (LinearLayout) recordToolView.findViewById(R.id.live_record_view1_btn_layout);
            recordBtnList.add(new RecordData(record_view1));
            recordList.add(record_view1_layout);
            record_view2 = (ImageView) recordToolView.findViewById(R.id.live_record_view2_btn);
            record_view2.setTag(1);
            record_view2.setOnClickListener(recordOnClickListener);
            record_view2_layout = (LinearLayout) recordToolView.findViewById(R.id.live_record_view2_btn_layout);
            recordBtnList.add(new RecordData(record_view2));
            recordList.add(record_view2_layout);
            record_view3 = (ImageView) recordToolView.findViewById(R.id.live_record_view3_btn);
            record_view3.setTag(2);
            record_view3.setOnClickListener(recordOnClickListener);
            record_view3_layout = (LinearLayout) recordToolView.findViewById(R.id.live_record_view3_btn_layout);
            recordBtnList.add(new RecordData(record_view3));
            recordList.add(record_view3_layout);
            record_view4 = (ImageView) recordToolView.findViewById(R.id.live_record_view4_btn);
            record_view4.setTag(3);
            record_view4.setOnClickListener(recordOnClickListener);
            record_view4_layout = (LinearLayout) recordToolView.findViewById(R.id.live_record_view4_btn_layout);
            recordBtnList.add(new RecordData(record_view4));
            recordList.add(record_view4_layout);
            record_view5 = (ImageView) recordToolView.findViewById(R.id.live_record_view5_btn);
            record_view5.setTag(4);
            record_view5.setOnClickListener(recordOnClickListener);
            record_view5_layout = (LinearLayout) recordToolView.findViewById(R.id.live_record_view5_btn_layout);
            recordBtnList.add(new RecordData(record_view5));
            recordList.add(record_view5_layout);
            record_view6 = (ImageView) recordToolView.findViewById(R.id.live_record_view6_btn);
            record_view6.setTag(5);
            record_view6.setOnClickListener(recordOnClickListener);
            record_view6_layout = (LinearLayout) recordToolView.findViewById(R.id.live_record_view6_btn_layout);
            recordBtnList.add(new RecordData(record_view6));
            recordList.add(record_view6_layout);
            record_view7 = (ImageView) recordToolView.findViewById(R.id.live_record_view7_btn);
            record_view7.setTag(6);
            record_view7.setOnClickListener(recordOnClickListener);
            record_view7_layout = (LinearLayout) recordToolView.findViewById(R.id.live_record_view7_btn_layout);
            recordBtnList.add(new RecordData(record_view7));
            recordList.add(record_view7_layout);
            record_view8 = (ImageView) recordToolView.findViewById(R.id.live_record_view8_btn);
            record_view8.setTag(7);
            record_view8.setOnClickListener(recordOnClickListener);
            record_view8_layout = (LinearLayout) recordToolView.findViewById(R.id.live_record_view8_btn_layout);
            recordBtnList.add(new RecordData(record_view8));
            recordList.add(record_view8_layout);
            record_view9 = (ImageView) recordToolView.findViewById(R.id.live_record_view9_btn);
            record_view9.setTag(8);
            record_view9.setOnClickListener(recordOnClickListener);
            record_view9_layout = (LinearLayout) recordToolView.findViewById(R.id.live_record_view9_btn_layout);
            recordBtnList.add(new RecordData(record_view9));
            recordList.add(record_view9_layout);
            record_view10 = (ImageView) recordToolView.findViewById(R.id.live_record_view10_btn);
            record_view10.setTag(9);
            record_view10.setOnClickListener(recordOnClickListener);
            record_view10_layout = (LinearLayout) recordToolView.findViewById(R.id.live_record_view10_btn_layout);
            recordBtnList.add(new RecordData(record_view10));
            recordList.add(record_view10_layout);
            record_view11 = (ImageView) recordToolView.findViewById(R.id.live_record_view11_btn);
            record_view11.setTag(10);
            record_view11.setOnClickListener(recordOnClickListener);
            record_view11_layout = (LinearLayout) recordToolView.findViewById(R.id.live_record_view11_btn_layout);
            recordBtnList.add(new RecordData(record_view11));
            recordList.add(record_view11_layout);
            record_view12 = (ImageView) recordToolView.findViewById(R.id.live_record_view12_btn);
            record_view12.setTag(11);
            record_view12.setOnClickListener(recordOnClickListener);
            record_view12_layout = (LinearLayout) recordToolView.findViewById(R.id.live_record_view12_btn_layout);
            recordBtnList.add(new RecordData(record_view12));
            recordList.add(record_view12_layout);
            record_view13 = (ImageView) recordToolView.findViewById(R.id.live_record_view13_btn);
            record_view13.setTag(12);
            record_view13.setOnClickListener(recordOnClickListener);
            record_view13_layout = (LinearLayout) recordToolView.findViewById(R.id.live_record_view13_btn_layout);
            recordBtnList.add(new RecordData(record_view13));
            recordList.add(record_view13_layout);
            record_view14 = (ImageView) recordToolView.findViewById(R.id.live_record_view14_btn);
            record_view14.setTag(13);
            record_view14.setOnClickListener(recordOnClickListener);
            record_view14_layout = (LinearLayout) recordToolView.findViewById(R.id.live_record_view14_btn_layout);
            recordBtnList.add(new RecordData(record_view14));
            recordList.add(record_view14_layout);
            record_view15 = (ImageView) recordToolView.findViewById(R.id.live_record_view15_btn);
            record_view15.setTag(14);
            record_view15.setOnClickListener(recordOnClickListener);
            record_view15_layout = (LinearLayout) recordToolView.findViewById(R.id.live_record_view15_btn_layout);
            recordBtnList.add(new RecordData(record_view15));
            recordList.add(record_view15_layout);
            record_view16 = (ImageView) recordToolView.findViewById(R.id.live_record_view16_btn);
            record_view16.setTag(15);
            record_view16.setOnClickListener(recordOnClickListener);
            record_view16_layout = (LinearLayout) recordToolView.findViewById(R.id.live_record_view16_btn_layout);
            recordBtnList.add(new RecordData(record_view16));
            recordList.add(record_view16_layout);
            liveRecordHideBtnButton = (Button) recordToolView.findViewById(R.id.live_record_hide_btn);
            liveRecordHideBtnButton.setOnClickListener(recordOnClickListener);
        }

        public PopupWindow getPopupWindow() {
            return popupWindow;
        }
    }

    class RecordData {
        public ImageView imageView;
        /**
         * Starts at -1 until a position is assigned.
         */
        public int position = -1;

        public RecordData(ImageView imageView) {
            this.imageView = imageView;
        }
    }
}
