/*
 * Feeds a subscription grid from a SubscribeCache and redraws it only when an observer
 * notification finds that the set of subscription ids has changed. setCache stores the cache and
 * takes a snapshot as the comparison baseline. getCount and getItem then read the cache live.
 * update takes a fresh snapshot, compares it with the baseline, and calls notifyDataSetChanged
 * only on a difference. Row views are inflated once and reused, with their view holder kept in the
 * view tag.
 */
package com.sellarel.cloud.subscribe.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.sellarel.cloud.subscribe.cache.SubscribeCache;
import com.sellarel.cloud.subscribe.viewholder.ServiceSubscribeViewHolder;
import com.sellarel.mcloud.data.bean.dbtable.Subscribe;
import com.sellarel.mcloud.kidney.R;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

@SuppressWarnings("rawtypes")
public class ServiceSubscribeAdapter extends BaseAdapter implements Observer {
	private Context context;
	private SubscribeCache cache;
	/**
	 * Baseline snapshot for isChanged; it is replaced only when a change is detected, so unchanged
	 * notifications keep the older list.
	 */
	private List<Subscribe> preList;

	public ServiceSubscribeAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Must run before the adapter is attached, because getCount and getItem dereference cache
	 * without a null check.
	 */
	public void setCache(SubscribeCache cache) {
		this.cache = cache;
		preList = this.cache.snapshot();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return cache.size();
	}

	@Override
	public Subscribe getItem(int position) {
		return cache.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			// Only freshly inflated rows get a holder; recycled rows already carry one in their
			// tag, which fillView casts back.
			convertView = inflateView();
		}
		fillView(convertView, getItem(position));
		return convertView;
	}

	private View inflateView() {
		View view;
		view = LayoutInflater.from(context).inflate(
				R.layout.gridview_item_service_subscribe, null);
		view.setTag(new ServiceSubscribeViewHolder(view));
		return view;
	}

	private void fillView(View convertView, Object object) {
		ServiceSubscribeViewHolder holder = (ServiceSubscribeViewHolder) convertView
				.getTag();
		holder.fillFromItem(object);
	}

	/**
	 * 检测数据源是否改变
	 */
	private boolean isChanged() {
		int preLen = preList == null ? 0 : preList.size();
		final List<Subscribe> newData = cache.snapshot();

		com.sellarel.framework.Log.i("SubscribeController",
				"数据源中机构号：" + newData.size() + "个" + cache.hashCode());
		int nextLen = newData == null ? 0 : newData.size();
		// 老数据为0，新数据长度为0，则不会走新老数据比较的这个逻辑，直接断定为数据变更。
		if (preLen == 0 || nextLen == 0 || preLen != nextLen) {
			preList = newData;
			return true;
		}
		// For equal lengths, each new item with a non-null id must match some old id; e.g. old ids
		// {1,2,3} and new {1,2,5} fail on 5 and report a change, while a reordering of the same
		// ids reports none.
		for (Subscribe c : newData) {
			if (c.getId() == null) {
				continue;
			}
			boolean exist = false;
			for (Subscribe oc : preList) {
				if (oc.getId() == null) {
					continue;
				}
				// Ids are compared as int values, so two distinct wrapper objects holding the same
				// number still match.
				if (c.getId().intValue() == oc.getId().intValue()) {
					exist = true;
					break;
				}
			}

			if (!exist) {
				preList = newData;
				return true;
			}
		}

		return false;
	}

	@Override
	public void update(Observable observable, Object data) {
		if (isChanged()) {
			notifyDataSetChanged();
			com.sellarel.framework.Log.i("SubscribeController", "检测到Adapter数据变更了。");
		} else {
			com.sellarel.framework.Log.i("SubscribeController", "检测到Adapter数据没有改变过。");
		}
	}
}
