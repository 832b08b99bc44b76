/*
 * Holds one channel row: the device name, channel name and channel number are fixed at
 * construction, while two flags can change later. Both flags start false, so a new row reads as
 * offline and not playing until setOnline and setStop are called.
 */
package com.dallatia.rxcam.viewdata;

/** A channel row of a device group in the channel list. */
public class ChildInfo {
	private final String deviceName;
	private final String channelName;
	private final int channel;
	private boolean stop;
	private boolean online;

	/** Callers pass null as the last argument, which is not kept. */
	public ChildInfo(String deviceName, String channelName, int channel, Object extra) {
		this.deviceName = deviceName;
		this.channelName = channelName;
		this.channel = channel;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public String getChannelName() {
		return channelName;
	}

	public int getChannel() {
		return channel;
	}

	/** True when the channel is already playing. */
	public boolean isStop() {
		return stop;
	}

	public void setStop(boolean stop) {
		this.stop = stop;
	}

	public boolean isOnline() {
		return online;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}
}
