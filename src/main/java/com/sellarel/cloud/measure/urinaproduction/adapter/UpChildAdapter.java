/*
 * Feeds one month's expandable list. setContent copies a TreeMap's keys as the day rows and its
 * values as the record lists. Both copies come from the same map in its iteration order, so they
 * stay aligned by index. ChildGroupViewHolder fills the day rows and UpOndayMeasureHolder the
 * record rows; each holder is made once per inflated row and reused through the plain tag.
 */
package com.sellarel.cloud.measure.urinaproduction.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.sellarel.cloud.measure.urinaproduction.viewholder.ChildGroupViewHolder;
import com.sellarel.cloud.measure.urinaproduction.viewholder.UpOndayMeasureHolder;
import com.sellarel.mcloud.data.bean.dbtable.UrinaryProduction;
import com.sellarel.mcloud.kidney.R;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Days of one month (groups, each the day's total) and their records (children). Every row is
 * tagged with its child index (-1 for a day row) under R.id.tv_all_up_history_list_child and its
 * group index under R.id.tv_up_history_value, which UpMonthViewHolder reads on a click.
 */
public class UpChildAdapter extends BaseExpandableListAdapter {

	private Context context;
	// the month's TreeMap never finds a key by get() (its order never answers equal), so its
	// days and records are taken in iteration order
	private List<UrinaryProduction> days = new ArrayList<UrinaryProduction>();
	/**
	 * records.get(i) holds the records of days.get(i).
	 */
	private List<List<UrinaryProduction>> records = new ArrayList<List<UrinaryProduction>>();

	public UpChildAdapter(Context context) {
		this.context = context;
	}

	public void setContent(TreeMap<UrinaryProduction, List<UrinaryProduction>> content) {
		// A null map clears both lists. The lists are copies, so later changes to the map only
		// show after another setContent.
		days = content == null ? new ArrayList<UrinaryProduction>() : new ArrayList<UrinaryProduction>(content.keySet());
		records = content == null ? new ArrayList<List<UrinaryProduction>>() : new ArrayList<List<UrinaryProduction>>(content.values());
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		return days.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// The group position has to be below getGroupCount, since it indexes records directly.
		return records.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return days.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return records.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// The ids are plain positions and hasStableIds is false, so an id does not follow its row
		// after setContent.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// A day row is inflated only when no recycled view is passed in; otherwise the holder
		// stored in its tag is reused.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.up_history_list_day_item, null);
			convertView.setTag(new ChildGroupViewHolder(convertView));
		}
		((ChildGroupViewHolder) convertView.getTag()).fillItem(days.get(groupPosition), isExpanded);
		// The index tags are set on every bind, new or recycled, so a reused row never keeps the
		// indices of its previous position. The third record of the second day, for example, gets
		// child 2 and group 1.
		convertView.setTag(R.id.tv_all_up_history_list_child, -1);
		convertView.setTag(R.id.tv_up_history_value, groupPosition);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.up_history_list_record_item, null);
			convertView.setTag(new UpOndayMeasureHolder(convertView));
		}
		((UpOndayMeasureHolder) convertView.getTag()).fillItem(getChild(groupPosition, childPosition));
		convertView.setTag(R.id.tv_all_up_history_list_child, childPosition);
		convertView.setTag(R.id.tv_up_history_value, groupPosition);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every record row can be selected, so child clicks reach the list's listener.
		return true;
	}
}
