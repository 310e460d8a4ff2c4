/*
 * Backs a two-level list in which each group row is one MeasureStatistical summary and its child
 * rows are the WeightEntity records held at the same index of a parallel list. setContent supplies
 * both lists and redraws, and an Observer update only triggers a redraw. Each row view is tagged
 * with its group position and child position, with -1 as the child position on group rows, so the
 * click listeners given to the child holders can tell which record was touched. Listeners should
 * be set before child rows are first inflated, because they are passed to a holder only when it is
 * created.
 */
package com.sellarel.cloud.measure.weight.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import com.sellarel.cloud.measure.weight.viewholder.WeightDataGroupViewHolder;
import com.sellarel.cloud.measure.weight.viewholder.WeightMonViewHolder;
import com.sellarel.mcloud.data.bean.dbtable.WeightEntity;
import com.sellarel.mcloud.data.bean.java.MeasureStatistical;
import com.sellarel.mcloud.kidney.R;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class WehigtMonHisotryListAdapter extends BaseExpandableListAdapter implements Observer {

	private Context context;
	private List<MeasureStatistical> groupData;
	private List<List<WeightEntity>> childData;
	private ExpandableListView.OnChildClickListener childListener;
	private AdapterView.OnItemLongClickListener itemLongLisener;
	private WeightDataGroupViewHolder.DeleteItemListener deleteItemListener;

	public WehigtMonHisotryListAdapter(Context context) {
		this.context = context;

	}

	/**
	 * Both lists must line up by index: childData.get(i) holds the records summarised by
	 * groupData.get(i), because getChildrenCount and getChild index childData by group position.
	 */
	public void setContent(List<MeasureStatistical> groupData, List<List<WeightEntity>> childData) {
		this.childData = childData;
		this.groupData = groupData;
		notifyDataSetChanged();
	}

	public void setOnChildClickListener(ExpandableListView.OnChildClickListener listener) {
		this.childListener = listener;
	}

	public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
		this.itemLongLisener = listener;
	}

	public void setDeleteItemListener(WeightDataGroupViewHolder.DeleteItemListener deleteItemListener) {
		this.deleteItemListener = deleteItemListener;
	}

	@Override
	public int getGroupCount() {
		// groupData starts null, so setContent must be called before the list asks for counts.
		return groupData.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return childData.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupData.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childData.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// The group id is simply its position.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		WeightMonViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.weight_mon_group_list, null);
			holder = new WeightMonViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (WeightMonViewHolder) convertView.getTag();
		}
		// 因为测量月列表是分组列表，所以利用view的SetTag方法保存信息，再通过OnChildClickListener传递给详细
		convertView.setTag(R.id.weight_history_list_sum_times, groupPosition);
		// The -1 child position marks this as a group row; child rows store their real
		// childPosition under the same key.
		convertView.setTag(R.id.weight_history_list_month, -1);

		holder.fillView(groupData.get(groupPosition), isExpanded);

		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		WeightDataGroupViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.weight_data_group_list, null);
			holder = new WeightDataGroupViewHolder(convertView, context);
			// The three listeners reach a holder only here, at creation, so a listener set later
			// is not passed to holders that already exist and are being recycled.
			holder.setChildClickListener(childListener);
			holder.setOnChildItemLongListener(itemLongLisener);
			holder.setDeleteItemListener(deleteItemListener);
			convertView.setTag(holder);
		} else {
			holder = (WeightDataGroupViewHolder) convertView.getTag();
		}
		// 因为测量月列表是分组列表，所以利用view的SetTag方法保存信息，再通过childListener传递给详细
		convertView.setTag(R.id.weight_history_list_sum_times, groupPosition);
		convertView.setTag(R.id.weight_history_list_month, childPosition);

		// getChild reads childData[groupPosition][childPosition], and both positions are also
		// passed so the holder can report them back through its listeners.
		holder.fillItemView(getChild(groupPosition, childPosition), groupPosition, childPosition);

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public void update(Observable observable, Object data) {
		// Any change in an observed Observable just triggers a redraw of the current lists.
		notifyDataSetChanged();
	}
}
