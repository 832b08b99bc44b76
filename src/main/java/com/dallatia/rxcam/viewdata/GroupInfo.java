/*
 * One group header of the channel list, naming a device and owning the mutable list of its channel
 * rows; getListChilds returns that same list, so rows are added through it. The id, favourite and
 * selection values are set after construction and start as 0 and false.
 */
package com.dallatia.rxcam.viewdata;

import java.util.ArrayList;
import java.util.List;

/** A device (or the favourites) with its channel rows in the channel list. */
public class GroupInfo {
	private final String deviceName;
	private int dvrId;
	private boolean favorite;
	private boolean select;
	private final List<ChildInfo> listChilds = new ArrayList<ChildInfo>();

	public GroupInfo(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public int getDvrId() {
		return dvrId;
	}

	public void setDvrId(int dvrId) {
		this.dvrId = dvrId;
	}

	public boolean isFavorite() {
		return favorite;
	}

	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

	public List<ChildInfo> getListChilds() {
		return listChilds;
	}
}
