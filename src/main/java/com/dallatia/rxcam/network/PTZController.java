/*
 * Gives each camera move its own method, which passes a fixed command name to SCDevice along with
 * the caller's dvrId, channel, speed and action. A move begins with action 1 and ends when the
 * same method is called with action 0. SCDevice returns a value below 0 when it refuses a command,
 * but that value is discarded, so callers are not told of a refusal.
 */
package com.dallatia.rxcam.network;

/** Sends PTZ commands through SCDevice. action: 1 press, 0 release; speed: the PTZ speed. */
public class PTZController {
	private final SCDevice mSCDevice;

	public PTZController(SCDevice scDevice) {
		mSCDevice = scDevice;
	}

	/** cmd "GOTO" or "SET" for preset point; the last argument is passed as 0 and not used. */
	public void presetPoint(int dvrId, int channel, String cmd, int point, int unused) {
		mSCDevice.ptzPreset(dvrId, channel, cmd, point);
	}

	public void directionUp(int dvrId, int channel, int speed, int action) {
		// A press sends "UP" with action 1 and the matching release sends "UP" with action 0. Both
		// reach the device through the session of dvrId.
		mSCDevice.ptzControl(dvrId, channel, "UP", speed, action);
	}

	public void directionDown(int dvrId, int channel, int speed, int action) {
		mSCDevice.ptzControl(dvrId, channel, "DOWN", speed, action);
	}

	public void directionLeft(int dvrId, int channel, int speed, int action) {
		mSCDevice.ptzControl(dvrId, channel, "LEFT", speed, action);
	}

	public void directionRight(int dvrId, int channel, int speed, int action) {
		mSCDevice.ptzControl(dvrId, channel, "RIGHT", speed, action);
	}

	public void directionLeftDown(int dvrId, int channel, int speed, int action) {
		mSCDevice.ptzControl(dvrId, channel, "LEFT_DOWN", speed, action);
	}

	public void directionRightDown(int dvrId, int channel, int speed, int action) {
		mSCDevice.ptzControl(dvrId, channel, "RIGHT_DOWN", speed, action);
	}

	public void directionLeftUp(int dvrId, int channel, int speed, int action) {
		mSCDevice.ptzControl(dvrId, channel, "LEFT_UP", speed, action);
	}

	public void directionRightUp(int dvrId, int channel, int speed, int action) {
		mSCDevice.ptzControl(dvrId, channel, "RIGHT_UP", speed, action);
	}

	public void cameraZoomin(int dvrId, int channel, int speed, int action) {
		// Zoom, focus and iris use the same press and release scheme as the directions, only with
		// another command name.
		mSCDevice.ptzControl(dvrId, channel, "ZOOM_IN", speed, action);
	}

	public void cameraZoomout(int dvrId, int channel, int speed, int action) {
		mSCDevice.ptzControl(dvrId, channel, "ZOOM_OUT", speed, action);
	}

	public void cameraFocusNear(int dvrId, int channel, int speed, int action) {
		mSCDevice.ptzControl(dvrId, channel, "FOCUS_NEAR", speed, action);
	}

	public void cameraFocusFar(int dvrId, int channel, int speed, int action) {
		mSCDevice.ptzControl(dvrId, channel, "FOCUS_FAR", speed, action);
	}

	public void cameraIrisClose(int dvrId, int channel, int speed, int action) {
		mSCDevice.ptzControl(dvrId, channel, "IRIS_CLOSE", speed, action);
	}

	public void cameraIrisOpen(int dvrId, int channel, int speed, int action) {
		mSCDevice.ptzControl(dvrId, channel, "IRIS_OPEN", speed, action);
	}
}
