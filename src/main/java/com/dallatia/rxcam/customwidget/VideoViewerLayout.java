/*
 * Builds one tile in code as layers stacked over a coloured frame. The GL view fills the frame,
 * with the "+" button, the spinner and the PTZ arrow overlay on top. The inner VideoViewer
 * switches those layers as a stream opens, starts drawing and stops, and binds the GL view to the
 * device and channel. PTZ presses go to the handler passed in, and the "+" button's raw touch
 * events go to the caller's listener.
 */
package com.dallatia.rxcam.customwidget;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.dallatia.rxcam.R;

/**
 * One video tile: the video view (child 0), a "+" button while the tile is empty, a loading
 * spinner until the first frame, and the PTZ arrows. The frame colour marks the selected tile.
 */
public class VideoViewerLayout extends FrameLayout {
	private static final int COLOR_NORMAL = 0xFF303030;
	private static final int COLOR_SELECTED = 0xFFFFC107;

	private final OpenGLSurfaceView mGLView;
	private final ImageButton mPlusBtn;
	private final ProgressBar mLoading;
	private final FrameLayout mPTZTool;
	private final VideoViewer mVideoViewer = new VideoViewer();

	public VideoViewerLayout(Context context, View.OnTouchListener plusTouchListener, final Handler handler) {
		super(context);
		int pad = (int) (2 * getResources().getDisplayMetrics().density);
		// The 2 dp padding leaves a border of the background colour visible around the video,
		// which is where the selection colour shows.
		setPadding(pad, pad, pad, pad);
		setBgColor(true);

		mGLView = new OpenGLSurfaceView(context);
		addView(mGLView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		mPlusBtn = new ImageButton(context);
		mPlusBtn.setImageResource(android.R.drawable.ic_input_add);
		mPlusBtn.setBackgroundResource(R.drawable.imagebutton);
		mPlusBtn.setOnTouchListener(plusTouchListener);
		addView(mPlusBtn, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

		mLoading = new ProgressBar(context);
		mLoading.setVisibility(GONE);
		addView(mLoading, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

		// Arrows up, down, left, right send 112..115 with arg1 1 on press and 0 on release.
		mPTZTool = new FrameLayout(context);
		mPTZTool.setVisibility(GONE);
		int[] gravity = { Gravity.TOP | Gravity.CENTER_HORIZONTAL, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
				Gravity.LEFT | Gravity.CENTER_VERTICAL, Gravity.RIGHT | Gravity.CENTER_VERTICAL };
		// The rotations turn the one up-arrow drawable to face each side: 0 up, 180 down, 270
		// left, 90 right, in the same order as the gravities.
		float[] rotation = { 0, 180, 270, 90 };
		for (int i = 0; i < 4; i++) {
			// Copied into a final local so each anonymous listener captures its own message code.
			final int what = 112 + i;
			RepeatingImageButton arrow = new RepeatingImageButton(context);
			arrow.setImageResource(android.R.drawable.arrow_up_float);
			arrow.setBackgroundResource(R.drawable.imagebutton);
			arrow.setRotation(rotation[i]);
			arrow.setRepeatListener(new RepeatingImageButton.RepeatListener() {
				@Override
				public void onRepeat(ImageView button, boolean start) {
					handler.obtainMessage(what, start ? 1 : 0, 0).sendToTarget();
				}
			});
			mPTZTool.addView(arrow, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity[i]));
		}
		// Added last, so in the FrameLayout the arrows are drawn above the video, the button and
		// the spinner.
		addView(mPTZTool, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public VideoViewer getVideoViewer() {
		return mVideoViewer;
	}

	/** Draws the latest frame of the tile's stream. */
	public void videoViewerDraw() {
		mGLView.DrawFrame();
	}

	/** true paints the tile as not selected, false as the selected one. */
	public void setBgColor(boolean isOld) {
		setBackgroundColor(isOld ? COLOR_NORMAL : COLOR_SELECTED);
	}

	public void showPTZArrowTool() {
		mPTZTool.setVisibility(VISIBLE);
	}

	public void hidePTZArrowTool() {
		mPTZTool.setVisibility(GONE);
	}

	/** The tile's play states; dvrId and channel name the stream the video view is bound to. */
	public class VideoViewer {

		/** The first frame has come: the stream is drawn from now on. */
		public void playRefresh(int dvrId, int channel, Object obj) {
			mPlusBtn.setVisibility(GONE);
			mLoading.setVisibility(GONE);
			// The clear flag is set before binding, so this stream's first frame restarts the GL
			// view's frame count.
			mGLView.setClearFlag(true);
			mGLView.setRenderDevice(dvrId, channel);
		}

		/** A stream is being opened: the spinner shows; -1, -1 draws nothing meanwhile. */
		public void loadingRefresh(int dvrId, int channel, Object obj) {
			mPlusBtn.setVisibility(GONE);
			mLoading.setVisibility(VISIBLE);
			// The GL view binds at once, but it counts frames only when both values are
			// non-negative.
			mGLView.setRenderDevice(dvrId, channel);
		}

		/** The stream is stopped: drawing ends and the tile is empty again. */
		public void stopRefresh(int dvrId, int channel) {
			mLoading.setVisibility(GONE);
			mPlusBtn.setVisibility(VISIBLE);
			// Unbinding makes DrawFrame return at once. The clear flag then resets the count on
			// the next stream's first frame.
			mGLView.setRenderDevice(-1, -1);
			mGLView.setClearFlag(true);
		}
	}
}
