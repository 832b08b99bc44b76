/*
 * The mutable state of one video slot: which device and channel it shows, at which stream type and
 * flag, and where it stands between loading, playing, recording and stopped. It has no logic of
 * its own; each field is read and written through a plain accessor, and no setter touches any
 * other field, so keeping the flags in step with each other falls to the code that drives the
 * slot.
 */
package com.dallatia.rxcam.viewdata;

/** The state of one live (or playback) video slot. */
public class PlayVideoData {
	private boolean used;
	private boolean played;
	private boolean stop;
	private String deviceName;
	// an empty slot holds channel and dvrId -1, as a stopped one does
	private int channel = -1;
	/**
	 * With channel and dvrId at -1 and every flag false, a new object already reads as an empty
	 * slot before any setter runs.
	 */
	private int dvrId = -1;
	private int streamType;
	/**
	 * Separate storage: setStreamType does not move the earlier value here, so it changes only
	 * when setOldStreamType is called.
	 */
	private int oldStreamType;
	private long flag;
	private boolean loading;
	private boolean playSuccessful;
	private boolean recording;
	private int position;
	private boolean usedBeforeSaveStatus;

	public boolean isUsed() {
		return used;
	}

	public void setUsed(boolean used) {
		this.used = used;
	}

	public boolean isPlayed() {
		return played;
	}

	public void setPlayed(boolean played) {
		this.played = played;
	}

	public boolean isStop() {
		return stop;
	}

	public void setStop(boolean stop) {
		this.stop = stop;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public int getChannel() {
		return channel;
	}

	public void setChannel(int channel) {
		this.channel = channel;
	}

	public int getDvrId() {
		return dvrId;
	}

	public void setDvrId(int dvrId) {
		this.dvrId = dvrId;
	}

	public int getStreamType() {
		return streamType;
	}

	public void setStreamType(int streamType) {
		this.streamType = streamType;
	}

	public int getOldStreamType() {
		return oldStreamType;
	}

	public void setOldStreamType(int oldStreamType) {
		this.oldStreamType = oldStreamType;
	}

	public long getFlag() {
		return flag;
	}

	public void setFlag(long flag) {
		this.flag = flag;
	}

	public boolean isLoading() {
		return loading;
	}

	public void setLoading(boolean loading) {
		this.loading = loading;
	}

	public boolean isPlaySuccessful() {
		return playSuccessful;
	}

	public void setPlaySuccessful(boolean playSuccessful) {
		this.playSuccessful = playSuccessful;
	}

	public boolean isRecording() {
		return recording;
	}

	public void setRecording(boolean recording) {
		this.recording = recording;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	/** Whether the slot was in use when the live state was saved. */
	public void setUsedBeforeSaveStatus(boolean usedBeforeSaveStatus) {
		this.usedBeforeSaveStatus = usedBeforeSaveStatus;
	}
}
