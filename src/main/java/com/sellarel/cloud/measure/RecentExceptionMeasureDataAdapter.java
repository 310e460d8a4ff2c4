/*
 * List adapter over BaseMeasureData items. setContent swaps in a new list and refreshes. getView
 * inflates a row only when there is nothing to recycle, keeps a
 * RecentExceptionMeasureDataViewHolder as the row's tag and refills that holder from the item on
 * every bind.
 */
package com.sellarel.cloud.measure;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.sellarel.mcloud.data.bean.dbtable.BaseMeasureData;
import com.sellarel.mcloud.kidney.R;

import java.util.ArrayList;
import java.util.List;

public class RecentExceptionMeasureDataAdapter<T extends BaseMeasureData> extends BaseAdapter {
	private Context context;
	private List<T> list = new ArrayList<>();

	public RecentExceptionMeasureDataAdapter(Context context) {
		this.context = context;
	}

	public void setContent(List<T> list) {
		// The caller's list is kept as given, not copied, so later changes to it show up on the
		// next refresh.
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public T getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The entity's id is narrowed with intValue before being widened back to long.
		return getItem(position).getId().intValue();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only rows made by inflateView carry the holder tag that fillView casts, so recycled
		// views must come from this adapter.
		if (null == convertView) {
			convertView = inflateView();
		}
		fillView(convertView, getItem(position));
		return convertView;
	}

	private View inflateView() {
		View view = LayoutInflater.from(context).inflate(R.layout.fragment_item_recent_exception_measure_data, null);
		view.setTag(new RecentExceptionMeasureDataViewHolder(view));
		return view;
	}

	private void fillView(View view, Object item) {
		((RecentExceptionMeasureDataViewHolder) view.getTag()).fillFromItem(item);
	}
}
