/*
 * getUserRight sets each mask and word 0 of its EX array to the same value; each EX array holds
 * one word.
 */
package com.dallatia.rxcam.network;

/** The logged-in user's rights, filled by SCDevice.getUserRight. Bit n of a mask is channel n. */
public class UserRightParam {
	public int UserPreview;
	public int UserPlayBack;
	public long PreviewChannel;
	public long[] PreviewChannelEX = new long[1];
	public long PtzControlChannel;
	public long[] PtzControlChannelEX = new long[1];
	public long PlayBackChannel;
	public long[] PlayBackChannelEX = new long[1];
}
