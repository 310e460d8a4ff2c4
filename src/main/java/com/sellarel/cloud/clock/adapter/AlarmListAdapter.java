/*
 * Backs an Android list of alarms with the rows of a ClockCache: the row count and each item come
 * from cache.read(), row views are inflated once and then reused, and an AlarmViewHolder kept in
 * each view's tag fills the row along with the current IClockAction. As an Observer, update only
 * triggers notifyDataSetChanged, so any observed change redraws the list from a fresh read.
 */
package com.sellarel.cloud.clock.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.sellarel.cloud.clock.cache.ClockCache;
import com.sellarel.cloud.clock.controller.IClockAction;
import com.sellarel.cloud.clock.viewholder.AlarmViewHolder;
import com.sellarel.mcloud.kidney.R;

import java.util.Observable;
import java.util.Observer;

@SuppressWarnings("rawtypes")
public class AlarmListAdapter extends BaseAdapter implements Observer {

	private Context context;

	private ClockCache cache;
	private IClockAction clockAction;

	/**
	 * 获取操作接口对象
	 */
	public IClockAction getClockAction() {
		return clockAction;
	}

	public void setClockAction(IClockAction controller) {
		this.clockAction = controller;
	}

	public AlarmListAdapter(Context context) {
		this.context = context;
	}

	public void setCache(ClockCache cache) {
		this.cache = cache;
		notifyDataSetChanged();
	}

	@SuppressWarnings("unchecked")
	@Override
	public int getCount() {
		// read() runs a new database query, so this calls it twice; a null cache or a null result
		// (invalid account or failed query) gives 0 rows.
		return cache != null && cache.read() != null ? cache.read().size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Reached only for positions below getCount, so the cache is set here; each item lookup
		// runs read() again.
		return cache.read().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled views already carry their holder in the tag, so only new views are inflated.
		if (convertView == null) {
			convertView = inflateView();
		}
		fillView(convertView, getItem(position));
		return convertView;
	}

	private View inflateView() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.list_item_clock, null);
		view.setTag(new AlarmViewHolder(view, context, this));
		return view;
	}

	private AlarmViewHolder fillView(View convertView, Object item) {
		AlarmViewHolder holder = (AlarmViewHolder) convertView.getTag();
		// The holder gets clockAction on every fill, so a setClockAction call after rows exist
		// takes effect at the next redraw.
		holder.fillFromItem(item, getClockAction());
		return holder;
	}

	@Override
	public void update(Observable observable, Object data) {
		notifyDataSetChanged();
	}

}
