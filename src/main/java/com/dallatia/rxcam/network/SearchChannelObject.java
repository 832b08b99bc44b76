/*
 * Filled field by field from one SDK row in SCDevice.searchDayDetail.
 */
package com.dallatia.rxcam.network;

/** One recording segment of a day search. */
public class SearchChannelObject {
	public int type;
	public int startHour;
	public int startMin;
	public int startSec;
	public int endHour;
	public int endMin;
	public int endSec;
}
