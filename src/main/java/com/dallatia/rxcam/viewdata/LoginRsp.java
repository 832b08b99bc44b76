/*
 * An immutable record of a recorder's login answer, filled once by the constructor. The status
 * array is stored and returned as the same object, so a change made by either side shows in both.
 */
package com.dallatia.rxcam.viewdata;

/** What a recorder reports on login. */
public class LoginRsp {
	private final int mChannelNum;
	private final int mAnalogChNum;
	private final int mPageControl;
	private final int mDeviceType;
	private final int mConnectType;
	private final int[] mChnStatus;

	/**
	 * @param connectType PlayInfo.NetTypeP2PRelay's value for a relay link, else 0
	 * @param chnStatus per channel, bit n set when stream type n is offered; 0 = offline
	 */
	public LoginRsp(int channelNum, int analogChNum, int pageControl, int deviceType, int connectType, int[] chnStatus) {
		mChannelNum = channelNum;
		mAnalogChNum = analogChNum;
		mPageControl = pageControl;
		mDeviceType = deviceType;
		mConnectType = connectType;
		// Example: a channel status of 5 has bits 0 and 2 set, so stream types 0 and 2 are offered
		// on that channel.
		mChnStatus = chnStatus;
	}

	public int getChannelNum() {
		return mChannelNum;
	}

	public int getAnalogChNum() {
		return mAnalogChNum;
	}

	public int getPageControl() {
		return mPageControl;
	}

	public int getDeviceType() {
		return mDeviceType;
	}

	public int getConnectType() {
		return mConnectType;
	}

	public int[] getChnStatus() {
		return mChnStatus;
	}
}
