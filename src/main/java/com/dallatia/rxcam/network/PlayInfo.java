/*
 * Maps each named result or event to the int code passed between the SDK wrapper and the handlers.
 * The enum holds no lookup from a code back to its constant, so receivers compare against
 * getValue().
 */
package com.dallatia.rxcam.network;

/**
 * Codes of connect results and SDK events. Connect results travel in msg.arg1; event codes are
 * the type handed to DataObserver.
 */
public enum PlayInfo {
	NetMsgConnectStart(1),
	NetMsgConnectFail(2),
	NetMsgLoginFail(3),
	NetMsgLoginPasswordError(4),
	NetMsgLoginNoUserName(5),
	NetMsgOverMaxUser(6),
	NetMsgLoginNoRight(7),
	NetMsgDisconnect(8),
	/**
	 * Not an event: SCDevice stores it as the LoginRsp connect type when info[3] is 1.
	 */
	NetTypeP2PRelay(10),
	NetMsgLiveConnecting(20),
	NetMsgLivePlaySuccess(21),
	NetMsgLivePlayFail(22),
	NetMsgLiveFrame(23),
	NetMsgPlaybackSuccess(30),
	NetMsgPlaybackFail(31),
	NetMsgPlaybackFrame(32),
	NetMsgSearchMonthDone(40),
	NetMsgSearchDayDone(41);

	private final int mValue;

	PlayInfo(int value) {
		mValue = value;
	}

	public int getValue() {
		return mValue;
	}
}
