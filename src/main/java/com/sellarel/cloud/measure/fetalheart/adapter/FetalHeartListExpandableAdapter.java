/*
 * Feeds an expandable list of fetal heart history, where each group row shows one
 * MeasureStatistical and its children are the inner list at the same index in childData.
 * setContent replaces both lists together and refreshes the list. Group and child rows reuse
 * recycled views whose holder sits in the plain tag. Each bound view also records its group and
 * child positions under two resource-id tag keys, with -1 as the child position on group rows.
 */
package com.sellarel.cloud.measure.fetalheart.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.sellarel.cloud.measure.fetalheart.viewholder.FetalHeartListExpandableChildViewHolder;
import com.sellarel.cloud.measure.fetalheart.viewholder.FetalHeartListExpandableGroupViewHolder;
import com.sellarel.mcloud.data.bean.dbtable.BaseMeasureData;
import com.sellarel.mcloud.data.bean.java.MeasureStatistical;
import com.sellarel.mcloud.kidney.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class FetalHeartListExpandableAdapter extends BaseExpandableListAdapter implements Observer {

	private Context context;
	/**
	 * Returned by getChildTypeCount, which lets the list keep separate pools of recycled child
	 * views per type.
	 */
	private int TYPE_COUNT = 2;

	private List<MeasureStatistical> groupData = new ArrayList<MeasureStatistical>();
	private List<List<BaseMeasureData>> childData = new ArrayList<List<BaseMeasureData>>();


	public FetalHeartListExpandableAdapter(Context context) {
		this.context = context;
	}

	/**
	 * child must be a List<List<BaseMeasureData>> with one inner list per entry of group, at the
	 * same index; the cast is unchecked, so a wrong type only fails later when the list reads it.
	 */
	public void setContent(List<MeasureStatistical> group, Object child) {
		this.childData = (List<List<BaseMeasureData>>) child;
		this.groupData = group;
		notifyDataSetChanged();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Reads the inner list at the same index as the group, so childData needs at least as many
		// entries as groupData.
		return childData.get(groupPosition).size();
	}

	@Override
	public int getChildTypeCount() {
		return TYPE_COUNT;
	}

	private int NORMAL_TYPE = 0;
	private int EXCEPTION_TYPE = 1;

	private int currentType;

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (null == convertView) {
			convertView = inflafeChildView();
		}

		// getChildType is not overridden here, so the base adapter's default type is passed on to
		// the holder.
		currentType = getChildType(groupPosition, childPosition);
		// Positions go under resource-id keys so code holding only the view can tell which row it
		// is, while the holder stays in the plain tag.
		convertView.setTag(R.id.tv_fhr_history_list_sum_times, groupPosition);
		convertView.setTag(R.id.tv_fhr_history_list_child_time, childPosition);
		fillChildView(convertView, currentType, childData.get(groupPosition).get(childPosition));
		return convertView;
	}

	private View inflafeChildView() {
		View v = LayoutInflater.from(context).inflate(R.layout.fragment_fhr_history_list_child_item, null);
		v.setTag(new FetalHeartListExpandableChildViewHolder(v));
		return v;
	}

	private void fillChildView(View view, int type, Object data) {
		((FetalHeartListExpandableChildViewHolder) view.getTag()).fillFromItem(data, type);
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (null == convertView) {
			convertView = inflafeGroupView();
		}

		convertView.setTag(R.id.tv_fhr_history_list_sum_times, groupPosition);
		// -1 marks the view as a group row, since child positions start at 0.
		convertView.setTag(R.id.tv_fhr_history_list_child_time, -1);
		fillGroupView(convertView, isExpanded, groupData.get(groupPosition));

		return convertView;
	}

	private View inflafeGroupView() {
		View v = LayoutInflater.from(context).inflate(R.layout.fragment_fhr_history_list_group_item, null);
		v.setTag(new FetalHeartListExpandableGroupViewHolder(v));
		return v;
	}

	private void fillGroupView(View view, boolean isExpanded, Object data) {
		((FetalHeartListExpandableGroupViewHolder) view.getTag()).fillFromItem(data, isExpanded);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public int getGroupCount() {
		return groupData.size();
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	public void hideGroup(int groupPosition) {
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public void update(Observable observable, Object data) {
		// An observed change only asks the list to rebind from the current lists; nothing is
		// reloaded here.
		notifyDataSetChanged();
	}


}
