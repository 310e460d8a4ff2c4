/*
 * Backs an expandable history list in which each group is a MeasureStatistical summary and its
 * children are that group's Urinalysis records. setContent replaces both lists together and
 * refreshes the view. Group rows use UrinalysisListExpandableGroupViewHolder. Child rows use
 * UlsDataGroupVIewHolder, which gets the four listeners stored here when the row is first
 * inflated. Each row is tagged with its group and child positions for the code that handles
 * clicks. As an Observer, update also refreshes the list.
 */
package com.sellarel.cloud.measure.urinalysis.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import com.sellarel.cloud.measure.urinalysis.viewholder.UlsDataGroupVIewHolder;
import com.sellarel.cloud.measure.urinalysis.viewholder.UrinalysisListExpandableGroupViewHolder;
import com.sellarel.mcloud.data.bean.dbtable.Urinalysis;
import com.sellarel.mcloud.data.bean.java.MeasureStatistical;
import com.sellarel.mcloud.kidney.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class UlsGroupAdapter extends BaseExpandableListAdapter implements
		Observer {

	private Context context;
	/**
	 * Index-aligned with childData: childData.get(i) holds the children of group i.
	 */
	private List<MeasureStatistical> groupData = new ArrayList<MeasureStatistical>();
	/**
	 * If this list is shorter than groupData, getChildrenCount throws IndexOutOfBoundsException.
	 */
	private List<List<Urinalysis>> childData = new ArrayList<List<Urinalysis>>();

	/**
	 * Listeners reach a holder only when a child row is first inflated, so they should be set
	 * before the list is shown. Rows made earlier keep the listeners they had.
	 */
	private UlsDataGroupVIewHolder.SelectItem selectItem;
	private UlsDataGroupVIewHolder.DeleteItemListener deleteItemListener;
	private ExpandableListView.OnChildClickListener childListener;
	private AdapterView.OnItemLongClickListener itemLongLisener;

	public UlsGroupAdapter(Context context) {
		this.context = context;
	}

	public void setSelectItem(UlsDataGroupVIewHolder.SelectItem selectItem) {
		this.selectItem = selectItem;
	}

	public void setDeleteItemListener(
			UlsDataGroupVIewHolder.DeleteItemListener deleteItemListener) {
		this.deleteItemListener = deleteItemListener;
	}

	public void setOnChildClickListener(
			ExpandableListView.OnChildClickListener childListener) {
		this.childListener = childListener;
	}

	public void setOnItemLongClickListener(
			AdapterView.OnItemLongClickListener itemLongLisener) {
		this.itemLongLisener = itemLongLisener;
	}

	/**
	 * Both lists are stored as given, so later changes to them appear on the next
	 * notifyDataSetChanged, such as one from update.
	 */
	public void setContent(List<MeasureStatistical> groupData,
			List<List<Urinalysis>> childData) {
		this.childData = childData;
		this.groupData = groupData;
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		return groupData.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return childData.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		// Group data is read from groupData in getGroupView rather than through this method.
		return null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childData.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Every id is 0; hasStableIds returns false.
		return 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	private void fillGroupView(View view, boolean isExpanded, Object data) {
		UrinalysisListExpandableGroupViewHolder holder = (UrinalysisListExpandableGroupViewHolder) view
				.getTag();
		holder.fillFromItem(data, isExpanded);
	}

	/**
	 * The holder becomes the row's plain tag; the position tags set in getGroupView are stored
	 * under separate keys.
	 */
	private View inflafeGroupView() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.fragment_uls_history_list_group_item, null);
		UrinalysisListExpandableGroupViewHolder holder = new UrinalysisListExpandableGroupViewHolder(
				view);
		view.setTag(holder);
		return view;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflafeGroupView();
		}
		// 标记为分组行：子项位置为-1
		convertView.setTag(R.id.uls_history_list_sum_times, groupPosition);
		convertView.setTag(R.id.uls_history_list_child_time, -1);

		// Passes the MeasureStatistical for this group to the holder along with the expanded
		// state.
		fillGroupView(convertView, isExpanded, groupData.get(groupPosition));
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		UlsDataGroupVIewHolder holder = null;
		if (convertView == null) {
			// Only a new row is given a holder and the listeners; a recycled row reuses the holder
			// from its tag.
			convertView = View.inflate(context, R.layout.weight_data_group_list,
					null);
			holder = new UlsDataGroupVIewHolder(convertView, context);
			holder.setChildClickListener(childListener);
			holder.setOnChildItemLongListener(itemLongLisener);
			holder.setDeleteItemListener(deleteItemListener);
			holder.setSelectItem(selectItem);
			convertView.setTag(holder);
		} else
			holder = (UlsDataGroupVIewHolder) convertView.getTag();

		// Child rows store the group under weight_history_list_sum_times and the child under
		// weight_history_list_month, not the uls keys used on group rows.
		convertView.setTag(R.id.weight_history_list_sum_times, groupPosition);
		convertView.setTag(R.id.weight_history_list_month, childPosition);

		// getChild gives the Urinalysis record at these positions.
		holder.fillItemView(getChild(groupPosition, childPosition),
				groupPosition, childPosition);

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public void update(Observable observable, Object data) {
		notifyDataSetChanged();
	}

}
