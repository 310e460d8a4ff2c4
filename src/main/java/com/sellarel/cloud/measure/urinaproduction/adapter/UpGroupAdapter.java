/*
 * Drives the outer list of the urine volume history: one group row per month from groupData, and a
 * single child row filled by UpMonthViewHolder with that month's map of days to records. The
 * adapter keeps the caller's lists rather than copies. It redraws when notified as an Observer, so
 * the data owner can refill the lists in place and then notify. The delete listener is passed on
 * to each month holder as it is bound.
 */
package com.sellarel.cloud.measure.urinaproduction.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import com.sellarel.cloud.measure.urinaproduction.viewholder.UpGroupViewHolder;
import com.sellarel.cloud.measure.urinaproduction.viewholder.UpMonthViewHolder;
import com.sellarel.mcloud.data.bean.dbtable.UrinaryProduction;
import com.sellarel.mcloud.data.bean.java.MeasureStatistical;
import com.sellarel.mcloud.kidney.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.TreeMap;

/**
 * Month groups of the urine volume list. Each month has one child row, the month's days and their
 * records (UpMonthViewHolder); childData.get(i) belongs to groupData.get(i).
 */
public class UpGroupAdapter extends BaseExpandableListAdapter implements Observer {

	private Context context;
	/**
	 * Starts empty, so the counts are zero until setContext is called.
	 */
	private List<MeasureStatistical> groupData = new ArrayList<MeasureStatistical>();
	/**
	 * Aligned by index with groupData, so each month needs a map at the same index, or getChild
	 * throws.
	 */
	private List<TreeMap<UrinaryProduction, List<UrinaryProduction>>> childData = new ArrayList<TreeMap<UrinaryProduction, List<UrinaryProduction>>>();
	/**
	 * Null until setDeleteLnstener is called; it is handed to each holder as it stands, null
	 * included.
	 */
	private UpMonthViewHolder.DeleteLnstener deleteLnstener;

	public UpGroupAdapter(Context context) {
		this.context = context;
	}

	public void setDeleteLnstener(UpMonthViewHolder.DeleteLnstener deleteLnstener) {
		this.deleteLnstener = deleteLnstener;
	}

	/**
	 * Both lists are kept by reference, so the controller's refills show on the next notify.
	 */
	public void setContext(List<MeasureStatistical> groupData,
			List<TreeMap<UrinaryProduction, List<UrinaryProduction>>> childData) {
		this.groupData = groupData;
		this.childData = childData;
		// A notify after the swap makes the list read the new lists at once.
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		return groupData.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Each month has exactly one child, whatever its number of days, because the whole month
		// is a single nested list row.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupData.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// childPosition is ignored; the child is always the month's whole map.
		return childData.get(groupPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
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
		// The month header is inflated only when no recycled view is given, and its
		// UpGroupViewHolder is reused from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.fragment_up_history_list_group_item, null);
			convertView.setTag(new UpGroupViewHolder(convertView));
		}
		((UpGroupViewHolder) convertView.getTag()).fillView(groupData.get(groupPosition), isExpanded);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.up_history_list_month_item, null);
			convertView.setTag(new UpMonthViewHolder(convertView));
		}
		UpMonthViewHolder holder = (UpMonthViewHolder) convertView.getTag();
		// The listener is set on every bind, so a recycled holder picks up the current listener
		// even if it was set after the holder was created.
		holder.setDeleteLnstener(deleteLnstener);
		holder.fillItem(getChild(groupPosition, childPosition));
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public void update(Observable observable, Object data) {
		// Any notifying Observable redraws every row; the data argument is not read.
		notifyDataSetChanged();
	}

	/**
	 * The days list inside a month row: it takes the height of all its rows, as a list inside a
	 * list row would otherwise show one row only.
	 */
	public static class MonthListView extends ExpandableListView {

		public MonthListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Measures with AT_MOST and a very large size, so the list takes the full height of
			// its rows. Integer.MAX_VALUE >> 2 keeps the size within the 30 bits that MeasureSpec
			// leaves below its mode bits, and the parent's height spec is discarded.
			super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
		}
	}
}
