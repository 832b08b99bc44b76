/*
 * Holds one month-search result, made by one of two constructors that fill different fields, so
 * whatever the other constructor would set keeps its default. A cached result reads 0 from
 * getDvrId and getFlag; a fresh reply reads 0 from getYear and getMonth and null from
 * getDeviceName. Both set days and channel.
 */
package com.dallatia.rxcam.viewdata;

/**
 * A month search result: days is the mask of days that hold recordings. Cached results carry the
 * year, month and device name; fresh replies carry the dvr id and the request flag.
 */
public class SearchDeviceDaysData {
	private int year;
	private int month;
	private int days;
	private String deviceName;
	private int channel;
	private int dvrId;
	private long flag;

	public SearchDeviceDaysData(int year, int month, int days, String deviceName, int channel) {
		this.year = year;
		this.month = month;
		this.days = days;
		this.deviceName = deviceName;
		this.channel = channel;
	}

	/** The stream type of the search is not kept. */
	public SearchDeviceDaysData(int dvrId, int channel, int days, long flag, int streamType) {
		this.dvrId = dvrId;
		this.channel = channel;
		this.days = days;
		this.flag = flag;
	}

	public int getYear() {
		return year;
	}

	public int getMonth() {
		return month;
	}

	public int getDays() {
		return days;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public int getChannel() {
		return channel;
	}

	public int getDvrId() {
		return dvrId;
	}

	public long getFlag() {
		return flag;
	}
}
