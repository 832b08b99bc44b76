/*
 * Uses the caller's GroupInfo list object directly, so changes to it appear after
 * notifyDataSetChanged. Groups render as one-line text with the device name, plus a login state
 * for non-favourite groups, looked up in DevicesManager by dvr id at bind time. Children render
 * the channel name and are disabled unless online and not stopped. The code from setRequestCode
 * decides whether children can be clicked, and the expand and collapse callbacks write the
 * selection back into GroupInfo.
 */
package com.dallatia.rxcam.customadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.viewdata.ChildInfo;
import com.dallatia.rxcam.viewdata.GroupInfo;

import java.util.List;

/**
 * Devices (and the favourites) as groups, their channels as children. A device row shows its
 * login state, read again on every refresh; a channel row is greyed when it is offline or already
 * playing. Request codes 2 and 5 pick one channel, so only then are channels clickable; a group
 * is selected while it is expanded.
 */
public class ExpandableAdapter extends BaseExpandableListAdapter {
	private final Context mContext;
	private final List<GroupInfo> mGroups;
	private final LayoutInflater mInflater;
	/**
	 * Stays -1 until setRequestCode is called, which leaves every child unselectable.
	 */
	private int mRequestCode = -1;

	/** The channel list passes false, false, false and null for the last four arguments, which are not used. */
	public ExpandableAdapter(Context context, List<GroupInfo> groups, boolean option1, boolean option2,
			boolean option3, Object extra) {
		mContext = context;
		mGroups = groups;
		mInflater = LayoutInflater.from(context);
	}

	public void setRequestCode(int requestCode) {
		mRequestCode = requestCode;
	}

	@Override
	public int getGroupCount() {
		return mGroups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Relies on getListChilds returning a list; an empty list gives a group with no children.
		return mGroups.get(groupPosition).getListChilds().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mGroups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mGroups.get(groupPosition).getListChilds().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions and repeat across groups, which matches hasStableIds returning
		// false.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// Both system layouts used here are a single TextView, so the cast holds for a new view
		// and a reused one alike.
		TextView view = (TextView) (convertView != null ? convertView
				: mInflater.inflate(android.R.layout.simple_expandable_list_item_1, parent, false));
		GroupInfo group = mGroups.get(groupPosition);
		String text = group.getDeviceName();
		if (!group.isFavorite()) {
			// An unknown dvr id gives null and shows as disconnected, the same as a device that is
			// not logged in.
			EyeHomeDevice dev = DevicesManager.getInstance(mContext).getEyeHomeDeviceByDvrID(group.getDvrId());
			// For example, a group named "Door" whose device is logged in shows "Door - " followed
			// by the connect_success text.
			text += " - " + mContext.getString(dev != null && dev.isLogined() ? R.string.connect_success : R.string.disconnect);
		}
		view.setText(text);
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		TextView view = (TextView) (convertView != null ? convertView
				: mInflater.inflate(android.R.layout.simple_list_item_1, parent, false));
		ChildInfo child = mGroups.get(groupPosition).getListChilds().get(childPosition);
		view.setText(child.getChannelName());
		view.setEnabled(child.isOnline() && !child.isStop());
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// One answer covers every child at once, whatever its online or stop state.
		return mRequestCode == 2 || mRequestCode == 5;
	}

	@Override
	public void onGroupExpanded(int groupPosition) {
		// Selection follows expansion, so several groups are selected at the same time when
		// several are expanded.
		mGroups.get(groupPosition).setSelect(true);
	}

	@Override
	public void onGroupCollapsed(int groupPosition) {
		mGroups.get(groupPosition).setSelect(false);
	}
}
