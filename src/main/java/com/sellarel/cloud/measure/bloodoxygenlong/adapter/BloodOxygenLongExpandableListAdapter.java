/*
 * Shows statistic groups in an expandable list, each group with its own list of measurement
 * records. setContent swaps in both lists and triggers a redraw. Every notification from an
 * observed Observable also triggers a redraw. Child rows take a normal or exception view type from
 * each record's health state. Both group and child views are reused when the list passes one in,
 * and they are tagged with their group and child positions. Each view is then filled through the
 * view holder stored as its tag.
 */
package com.sellarel.cloud.measure.bloodoxygenlong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.sellarel.cloud.base.BaseViewHolder;
import com.sellarel.cloud.measure.bloodoxygenlong.viewholder.BloodOxygenLongHistoryLongChildViewHolder;
import com.sellarel.cloud.measure.bloodpressure.viewholder.PressureListExpandableGroupViewHolder;
import com.sellarel.mcloud.data.bean.dbtable.BaseMeasureData;
import com.sellarel.mcloud.data.bean.java.MeasureStatistical;
import com.sellarel.mcloud.kidney.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class BloodOxygenLongExpandableListAdapter extends BaseExpandableListAdapter implements Observer{

	/** 非异常类型 */
	private static final int NORMAL_TYPE = 0;

	/** 异常类型 */
	private static final int EXCEPTION_TYPE = 1;

	/** 总共2个类型 */
	private static final int TYPE_COUNT = 2;

	protected Context context;

	private List<MeasureStatistical> groupData = new ArrayList<MeasureStatistical>();
	/**
	 * childData.get(i) holds the children of groupData.get(i). Counting, typing and binding
	 * children all index childData by group position, so it needs a list for every group.
	 */
	private List<? extends List<? extends BaseMeasureData>> childData = new ArrayList<List<BaseMeasureData>>();

	/**
	 * Set on each getChildView call just before the row is filled, so it holds the type of the
	 * last bound child.
	 */
	private int currentType;

	public BloodOxygenLongExpandableListAdapter(Context context) {
		this.context = context;
	}

	/**
	 * 替换分组与子项数据并刷新ui
	 */
	public void setContent(List<MeasureStatistical> groupData,
			List<? extends List<? extends BaseMeasureData>> childData) {

		// Both references are simply replaced, not copied, so later changes to the passed lists
		// show up after the next refresh.
		this.childData = childData;
		this.groupData = groupData;

		notifyDataSetChanged();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {

		// Rows are bound straight from childData in getChildView rather than through this method.
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {

		// A child's id is its position inside its group, so the third child has id 2.
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {

		return childData.get(groupPosition).size();
	}

	@Override
	public int getChildType(int groupPosition, int childPosition) {
		// Healthy records are type 0 and all others are type 1. This matches TYPE_COUNT of 2, so
		// reused views only pass between rows of the same type.
		return childData.get(groupPosition).get(childPosition).isHealthState() ? NORMAL_TYPE
				: EXCEPTION_TYPE;
	}

	@Override
	public int getChildTypeCount() {
		return TYPE_COUNT;

	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		View result = convertView;
		// A passed-in view came from inflafeChildView earlier and already carries its holder, so
		// only a missing view is inflated.
		if (result == null) {

			result = inflafeChildView();
		}
		currentType = getChildType(groupPosition, childPosition);
		// Keyed tags sit beside the holder stored with setTag(Object) and do not replace it. They
		// record which group and child the row shows.
		result.setTag(R.id.oxygen_history_list_sum_times, groupPosition);
		result.setTag(R.id.oxygen_history_list_child_time, childPosition);

		fillChildView(result, currentType,
				childData.get(groupPosition).get(childPosition));
		return result;
	}

	protected View inflafeChildView() {

		View result = LayoutInflater.from(context).inflate(
				R.layout.fragment_oxygen_long_history_list_child_item, null);
		// fillChildView later reads this holder back from the tag and casts it.
		result.setTag(new BloodOxygenLongHistoryLongChildViewHolder(result));
		return result;

	}

	/**
	 * 将control的内容修改为传入数据中的信息
	 */
	private void fillChildView(View result, int type, Object objData) {

		((BaseViewHolder) result.getTag())
				.fillFromItem(objData, type);
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View result = convertView;
		if (result == null) {

			result = inflafeGroupView();
		}

		result.setTag(R.id.oxygen_history_list_sum_times, groupPosition);
		// A child index of -1 marks this view as a group header rather than a child row.
		result.setTag(R.id.oxygen_history_list_child_time, -1);

		// isExpanded is passed on so the holder can show the group's open or closed state.
		fillGroupView(result, isExpanded, groupData.get(groupPosition));
		return result;

	}

	private View inflafeGroupView() {
		View result = LayoutInflater.from(context).inflate(
				R.layout.fragment_oxygen_long_history_list_item, null);
		result.setTag(new PressureListExpandableGroupViewHolder(result));
		return result;

	}

	/**
	 * 将control的内容修改为传入数据中的信息
	 */
	private void fillGroupView(View result, boolean isExpanded, Object objData) {

		((PressureListExpandableGroupViewHolder) result.getTag()).fillFromItem(
				objData, isExpanded);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Group ids are positions, so the first group has id 0.
		return groupPosition;

	}

	@Override
	public Object getGroup(int arg0) {
		return null;
	}

	@Override
	public int getGroupCount() {
		return groupData.size();
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int arg0, int arg1) {
		return true;
	}

	public void hideGroup(int groupPosition) {


	}
	@Override
	public void update(Observable observable, Object arg) {
		// The arg value is ignored; the list just redraws from the current group and child lists.
		notifyDataSetChanged();

	}
}
