/*
 * Holds one recorder's saved settings and its login state. The saved fields (name, address, port,
 * user, password, DDNS id, push id, channel count) are set from a database row. Device type,
 * channel status and P2P connect status are not stored. They are read on each call from the
 * LoginRsp handed in after login, so they give fallback values until then. The volatile flags are
 * written and read on different threads, and volatile makes each write visible to the other
 * threads at once.
 */
package com.dallatia.rxcam.db;

import com.dallatia.rxcam.network.UserRightParam;
import com.dallatia.rxcam.viewdata.LoginRsp;

import java.util.ArrayList;
import java.util.List;

/** One saved recorder. Device type, link and channel status come from the login response. */
public class EyeHomeDevice {
	/**
	 * Stays -1 until setDvrId is called. AppUtil.loadAllDevicesFromDB sets it to the row id, and
	 * SCDevice keys the device's session by the same number.
	 */
	private int mDvrId = -1;
	private String mDeviceName = "";
	private String mDeviceIP = "";
	private int mDevicePort;
	private String mUsrName = "";
	private String mUsrPassword = "";
	private String mDdnsid = "";
	private boolean mUseDDNSid;
	/**
	 * Set from the DDNS id's shape only when the device uses a DDNS id; otherwise it stays 0.
	 */
	private int mP2pType;
	private String mPushId = "";
	private String mMacAddress = "";
	private int mChannelNum;
	/**
	 * null before login; the derived getters below check it and fall back.
	 */
	private LoginRsp mLoginRsp;
	private UserRightParam mUsrRight;
	private volatile boolean mLogined;
	private int mConnectStatus;
	/** Set by DevicesManager while its login thread for this device runs. */
	volatile boolean mLoginThreadRunning;
	/** Asks the login thread to drop its result. */
	volatile boolean mLoginThreadStop;

	public int getDvrId() {
		return mDvrId;
	}

	public void setDvrId(int dvrId) {
		mDvrId = dvrId;
	}

	public String getDeviceName() {
		return mDeviceName;
	}

	public void setDeviceName(String deviceName) {
		mDeviceName = deviceName;
	}

	public LoginRsp getLoginRsp() {
		return mLoginRsp;
	}

	public void setLoginRsp(LoginRsp loginRsp) {
		mLoginRsp = loginRsp;
	}

	public int getChannelNum() {
		return mChannelNum;
	}

	public void setChannelNum(int channelNum) {
		mChannelNum = channelNum;
	}

	public UserRightParam getUsrRight() {
		return mUsrRight;
	}

	public void setUsrRight(UserRightParam usrRight) {
		mUsrRight = usrRight;
	}

	public boolean isLogined() {
		return mLogined;
	}

	public void setLogined(boolean logined) {
		mLogined = logined;
	}

	/** Per channel, the stream types it offers (0 = offline); empty before login. */
	public List<Integer> getChnStatusList() {
		// A new list is built on each call, so changing it leaves the LoginRsp untouched.
		List<Integer> list = new ArrayList<Integer>();
		if (mLoginRsp != null) {
			// For chnStatus {3, 0} the list is [3, 0]: channel 0 offers streams and channel 1 is
			// offline.
			for (int status : mLoginRsp.getChnStatus()) {
				list.add(status);
			}
		}
		return list;
	}

	public int getDeviceType() {
		// -1 means there is no login response yet.
		return mLoginRsp == null ? -1 : mLoginRsp.getDeviceType();
	}

	/** 1 when reached by DDNS id, 0 by address. */
	public int getLoginType() {
		return mUseDDNSid ? 1 : 0;
	}

	public int getP2pConnectStatus() {
		// 0 before login; after login it is 10 when SCDevice stored NetTypeP2PRelay as the connect
		// type, else 0.
		return mLoginRsp == null ? 0 : mLoginRsp.getConnectType();
	}

	public String getDdnsid() {
		return mDdnsid;
	}

	public void setDdnsid(String ddnsid) {
		mDdnsid = ddnsid;
	}

	public boolean isUseDDNSid() {
		return mUseDDNSid;
	}

	public void setUseDDNSid(boolean useDDNSid) {
		mUseDDNSid = useDDNSid;
	}

	public int getP2pType() {
		return mP2pType;
	}

	public void setP2pType(int p2pType) {
		mP2pType = p2pType;
	}

	public String getUsrPassword() {
		return mUsrPassword;
	}

	public void setUsrPassword(String usrPassword) {
		mUsrPassword = usrPassword;
	}

	public String getUsrName() {
		return mUsrName;
	}

	public void setUsrName(String usrName) {
		mUsrName = usrName;
	}

	public boolean isLoginThreadRunning() {
		return mLoginThreadRunning;
	}

	public void setLoginThreadStop(boolean stop) {
		mLoginThreadStop = stop;
	}

	/** The last connect result (a PlayInfo value, or -1 after a failed password check). */
	public void setConnectStatus(int connectStatus) {
		mConnectStatus = connectStatus;
	}

	public String getDeviceIP() {
		return mDeviceIP;
	}

	public void setDeviceIP(String deviceIP) {
		mDeviceIP = deviceIP;
	}

	public int getDevicePort() {
		return mDevicePort;
	}

	public void setDevicePort(int devicePort) {
		mDevicePort = devicePort;
	}

	public String getMacAddress() {
		return mMacAddress;
	}

	public void setMacAddress(String macAddress) {
		mMacAddress = macAddress;
	}

	public String getPushId() {
		return mPushId;
	}

	public void setPushId(String pushId) {
		mPushId = pushId;
	}
}
