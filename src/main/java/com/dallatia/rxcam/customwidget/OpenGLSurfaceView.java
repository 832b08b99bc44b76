/*
 * Holds the device and channel a tile is bound to and counts the frames drawn for it. DrawFrame
 * does nothing until setRenderDevice has given both a non-negative id and channel. A pending clear
 * flag restarts the count before the frame is counted.
 */
package com.dallatia.rxcam.customwidget;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

/**
 * The video view. Decoding and drawing the recorder's video belong to the SDK, so drawing here is
 * a stand-in: no GL renderer is set (no GPU is needed) and DrawFrame only counts the frames it is
 * asked to draw for the render device. onPause/onResume stay those of GLSurfaceView.
 */
public class OpenGLSurfaceView extends GLSurfaceView {
	private int mDvrId = -1;
	private int mChannel = -1;
	private boolean mClearFlag;
	private boolean mConsume;
	private int mFrameCount;

	public OpenGLSurfaceView(Context context) {
		super(context);
	}

	/** With true the view keeps the touches it gets instead of leaving them to its parent. */
	public void setConSume(boolean consume) {
		mConsume = consume;
	}

	/** The device and channel whose frames are drawn here; -1, -1 stops drawing. */
	public void setRenderDevice(int dvrId, int channel) {
		mDvrId = dvrId;
		mChannel = channel;
	}

	/** With true the old picture is wiped before the next frame is drawn. */
	public void setClearFlag(boolean clear) {
		mClearFlag = clear;
	}

	public void DrawFrame() {
		if (mDvrId < 0 || mChannel < 0) {
			return;
		}
		// The clear flag works once: the first frame after it is set starts the count over at 1.
		if (mClearFlag) {
			mClearFlag = false;
			mFrameCount = 0;
		}
		mFrameCount++;
	}

	/** Frames drawn since the picture was last wiped. */
	public int getFrameCount() {
		return mFrameCount;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// When consuming, the event is reported as handled and GLSurfaceView's own touch handling
		// is skipped.
		return mConsume || super.onTouchEvent(event);
	}
}
