/*
 * A mutable holder pairing a device id and name with channel numbers; the channel list is public
 * and handed out as the same object, so callers add to it directly.
 */
package com.dallatia.rxcam.viewdata;

import java.util.ArrayList;
import java.util.List;

/** A device with the channels it shows on the current page. */
public class DvrInfo {
	public List<Integer> channelList = new ArrayList<Integer>();
	private int dvrID;
	private String dvrName;

	public List<Integer> getChannelList() {
		return channelList;
	}

	public int getDvrID() {
		return dvrID;
	}

	public void setDvrID(int dvrID) {
		this.dvrID = dvrID;
	}

	public String getDvrName() {
		return dvrName;
	}

	public void setDvrName(String dvrName) {
		this.dvrName = dvrName;
	}
}
