/*
 * Shows one WeightEntity as an expandable list with exactly one group and one child, and both rows
 * are drawn from that same entity by their own view holders. setContent stores the entity and
 * redraws. getGroup and getChild return null because the views read the stored entity directly
 * instead of looking up items by position.
 */
package com.sellarel.cloud.measure.weight.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.sellarel.cloud.measure.weight.viewholder.WeightItemChildVIewHolder;
import com.sellarel.cloud.measure.weight.viewholder.WeightItemGroupViewHolder;
import com.sellarel.mcloud.data.bean.dbtable.WeightEntity;
import com.sellarel.mcloud.kidney.R;

public class WeightHistoryDataAdapter extends BaseExpandableListAdapter {

	private Context context;
	int gPos,cPos;
	private WeightEntity data;

	public WeightHistoryDataAdapter(Context context) {
		this.context = context;
	}

	public void setContent(Object data){
		// The argument must be a WeightEntity or null, and any other type throws
		// ClassCastException. A null entity is passed on to both holders as it is.
		this.data=(WeightEntity)data;
		notifyDataSetChanged();
	}
	
	/**
	 * Only stores the two positions; the view methods below do not use them.
	 */
	public void setPosition(int groupPosition,int childPosition){
		this.gPos=groupPosition;
		this.cPos=childPosition;
	}

	@Override
	public int getGroupCount() {
		// The counts are fixed at one group and one child, whatever the content is.
		return 1;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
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
		WeightItemGroupViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.weight_item_group_list, null);
			holder = new WeightItemGroupViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (WeightItemGroupViewHolder) convertView.getTag();
		}
		holder.fillItemView(data, isExpanded);
		return convertView;
	}

	/**
	 * setLayerType exists only from API 11, which is why the method is annotated this way.
	 */
	@TargetApi(11)
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		WeightItemChildVIewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.weight_item_child_list, null);
			// Forces software rendering for this row, and this is done only once, when the row is
			// inflated.
			convertView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			holder = new WeightItemChildVIewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (WeightItemChildVIewHolder) convertView.getTag();
		}
		holder.fillItemView(data);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
