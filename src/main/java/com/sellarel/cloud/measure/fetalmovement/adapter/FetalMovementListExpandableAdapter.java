/*
 * Expandable list adapter whose groups are MeasureStatistical summaries and whose children are the
 * fetal-movement records at the same group index. setContent swaps both lists and refreshes, and
 * an Observable update only refreshes. Each row view keeps its view holder in the default tag and
 * its group and child positions in two id-keyed tags. Group rows store -1 as their child position.
 */
package com.sellarel.cloud.measure.fetalmovement.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.sellarel.cloud.measure.fetalmovement.viewholder.FetalMovementListExpandableChildViewHolder;
import com.sellarel.cloud.measure.fetalmovement.viewholder.FetalMovementListExpandableGroupViewHolder;
import com.sellarel.mcloud.data.bean.dbtable.FetalMovement;
import com.sellarel.mcloud.data.bean.java.MeasureStatistical;
import com.sellarel.mcloud.kidney.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 胎动分类列表适配器
 *
 */
public class FetalMovementListExpandableAdapter extends BaseExpandableListAdapter implements Observer {

	/**
	 * groupData and childData are parallel: childData.get(i) must exist for every group index i,
	 * or getChildrenCount and getChildView throw.
	 */
	private List<MeasureStatistical> groupData = new ArrayList<MeasureStatistical>();
	private List<List<FetalMovement>> childData = new ArrayList<List<FetalMovement>>();
	private Context context;
	/**
	 * Two child view types are declared for the list's view recycling.
	 */
	private int TYPE_COUNT = 2;
	private int NORMAL_TYPE = 0;
	private int EXCEPTION_TYPE = 1;
	/**
	 * Holds only the type computed for the most recent getChildView call.
	 */
	private int currentType;

	public FetalMovementListExpandableAdapter(Context context) {
		this.context = context;
	}

	public void setContent(List<MeasureStatistical> groupData, List<List<FetalMovement>> childData) {
		// The caller's lists are held by reference, so later edits to them show after the next
		// refresh.
		this.childData = childData;
		this.groupData = groupData;
		notifyDataSetChanged();
	}

	@Override
	public void update(Observable observable, Object data) {
		notifyDataSetChanged();
	}

	/**
	 * 每个孩子的数据
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	/**
	 * 拿唯一标识
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions, matching hasStableIds returning false.
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return childData.get(groupPosition).size();
	}

	/**
	 * 支持两种类型
	 */
	@Override
	public int getChildTypeCount() {
		return TYPE_COUNT;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// A recycled view is reused as is; a new one, with its holder in the tag, is inflated only
		// when none is given.
		if (convertView == null) {
			convertView = inflafeChildView();
		}
		currentType = getChildType(groupPosition, childPosition);
		// Positions go into keyed tags apart from the holder, so a child row carries both its
		// group index and its child index.
		convertView.setTag(R.id.tv_fhr_history_list_sum_times, groupPosition);
		convertView.setTag(R.id.tv_fhr_history_list_child_time, childPosition);
		// The record at this group and child index is bound together with the computed type.
		fillChildView(convertView, currentType, childData.get(groupPosition).get(childPosition));
		return convertView;
	}

	/**
	 * 子项布局
	 * 
	 * @return
	 */
	private View inflafeChildView() {
		View view = LayoutInflater.from(context).inflate(R.layout.fragment_fhr_history_list_child_item, null);
		view.setTag(new FetalMovementListExpandableChildViewHolder(view));
		return view;
	}

	private void fillChildView(View convertView, int currentType, Object object) {
		FetalMovementListExpandableChildViewHolder viewHolder = (FetalMovementListExpandableChildViewHolder) convertView.getTag();
		// The holder decides how to show the record for the given type.
		viewHolder.fillFromItem(object, currentType);
	}

	/**
	 * 每个组的数据
	 */
	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public int getGroupCount() {
		// The group count comes from groupData only; childData is indexed by these same positions.
		return groupData.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflafeGroupView();
		}
		/** 设置位置TAG标签，便于标识 **/
		convertView.setTag(R.id.tv_fhr_history_list_sum_times, groupPosition);
		// -1 as the child position marks this view as a group row rather than a child.
		convertView.setTag(R.id.tv_fhr_history_list_child_time, -1);
		fillGroupView(convertView, isExpanded, groupData.get(groupPosition));
		return convertView;
	}

	/**
	 * 组布局
	 * 
	 * @return
	 */
	private View inflafeGroupView() {
		View view = LayoutInflater.from(context).inflate(R.layout.fragment_fhr_history_list_group_item, null);
		view.setTag(new FetalMovementListExpandableGroupViewHolder(view));
		return view;
	}

	/**
	 * 填充组View
	 */
	private void fillGroupView(View convertView, boolean isExpanded, Object object) {
		FetalMovementListExpandableGroupViewHolder viewHolder = (FetalMovementListExpandableGroupViewHolder) convertView.getTag();
		// The expanded state is passed on so the holder can show the group's open or closed look.
		viewHolder.fillFromItem(object, isExpanded);
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	/**
	 * 子项是否可选
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every child is selectable, so child clicks reach the list's click listener.
		return true;
	}

	public void hideGroup(int groupPosition) {

	}
}
