/*
 * Backs a small expandable list with exactly one group row and one child row, both drawn from a
 * single Urinalysis record. setContent sets and shows the record. setPosition stores a pair of
 * positions, which are written onto both rows under the same tag keys that UlsGroupAdapter uses on
 * its child rows.
 */
package com.sellarel.cloud.measure.urinalysis.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.sellarel.cloud.measure.urinalysis.viewholder.UlsItemChildChildViewHolder;
import com.sellarel.cloud.measure.urinalysis.viewholder.UlsItemChildGroupViewHolder;
import com.sellarel.mcloud.data.bean.dbtable.Urinalysis;
import com.sellarel.mcloud.kidney.R;

public class UlsHistoryChildGroupAdapter extends BaseExpandableListAdapter {

	/** 父类的点击位置 */
	int gPos;
	/** 子类在父类的位置 */
	int cPos;
	private Context context;

	/**
	 * Null until setContent, and passed to the holders even then.
	 */
	private Urinalysis data;

	public UlsHistoryChildGroupAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Throws ClassCastException unless content is a Urinalysis. It is handed to the holders unchanged.
	 */
	public void setContent(Object content) {
		data = (Urinalysis) content;
		notifyDataSetChanged();
	}

	public void setPosition(int gPos, int cPos) {
		this.gPos = gPos;
		this.cPos = cPos;
	}

	@Override
	public int getGroupCount() {
		// The counts are fixed at one, whatever the content.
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
		// All ids are 0, which does not clash because there is only one group and one child.
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		UlsItemChildGroupViewHolder holder;

		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.item_uls_list_child_group, null);
			holder = new UlsItemChildGroupViewHolder(convertView);
			convertView.setTag(holder);
		} else
			holder = (UlsItemChildGroupViewHolder) convertView.getTag();
		// Written again on each bind, so a later setPosition reaches rows that already exist.
		convertView.setTag(R.id.weight_history_list_sum_times, gPos);
		convertView.setTag(R.id.weight_history_list_month, cPos);

		holder.fillItemView(data, isExpanded);

		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		UlsItemChildChildViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.item_uls_list_child_child, null);
			// setOnClickListener marks the view clickable even when given null, so this row takes
			// its own taps.
			convertView.setOnClickListener(null);
			holder = new UlsItemChildChildViewHolder(convertView);
			convertView.setTag(holder);
		} else
			holder = (UlsItemChildChildViewHolder) convertView.getTag();
		convertView.setTag(R.id.weight_history_list_sum_times, gPos);
		convertView.setTag(R.id.weight_history_list_month, cPos);
		holder.fillItemView(data);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
