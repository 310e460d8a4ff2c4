/*
 * Shows a paging cache in a ListView and redraws whenever the controller it observes reports a
 * change. Rows come from inflateView, and each row's tag has to be a BaseViewHolder that
 * fillFromItem fills.
 */
package com.sellarel.cloud.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.sellarel.framework.data.bean.BasePagingContent;
import com.sellarel.mcloud.cache.AbstractPagingListCache;

import java.util.Observable;
import java.util.Observer;

/**
 * 显示分页缓存的适配器。作为控制器的观察者，缓存变化时刷新列表。行视图由{@link #inflateView(int, int)}创建，
 * 其tag须为{@link BaseViewHolder}。
 */
public abstract class PagingListCacheAdapter<T extends BasePagingContent, S, C extends AbstractPagingListCache<T, S>> extends BaseAdapter
		implements Observer {

	protected Context context;

	protected C cache;

	public PagingListCacheAdapter(Context context) {
		this.context = context;
	}

	public void setCache(C cache) {
		this.cache = cache;
		notifyDataSetChanged();
	}

	/**
	 * @return 条目的视图类型，须小于{@link #getViewTypeCount()}
	 */
	public abstract int getItemType(T item);

	public abstract View inflateView(int type, int position);

	@Override
	public int getCount() {
		// Zero rows until setCache is called, so a list can take this adapter before the cache
		// exists.
		return cache == null ? 0 : cache.size();
	}

	@Override
	public T getItem(int position) {
		// Requires a cache; only called for positions below getCount.
		return cache.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they change whenever items are inserted in front.
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		return getItemType(getItem(position));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A convertView is only reused for a row of the same view type, so inflateView runs
			// only for new rows; the view it returns must carry a BaseViewHolder tag.
			convertView = inflateView(getItemViewType(position), position);
		}
		((BaseViewHolder) convertView.getTag()).fillFromItem(getItem(position));
		return convertView;
	}

	@Override
	public void update(Observable observable, Object data) {
		// Both arguments are ignored; any notification redraws the whole list.
		notifyDataSetChanged();
	}
}
