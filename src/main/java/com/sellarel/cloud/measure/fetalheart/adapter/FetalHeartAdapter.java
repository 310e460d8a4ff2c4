/*
 * Supplies list rows for fetal heart records from a paging cache: a non-null record inflates a
 * record row with its view holder attached, and each cache update also broadcasts whether the
 * cache is empty.
 */
package com.sellarel.cloud.measure.fetalheart.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.sellarel.cloud.base.PagingListCacheAdapter;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.measure.fetalheart.cache.FetalHeartCache;
import com.sellarel.cloud.measure.fetalheart.viewholder.FetalHeartViewHolder;
import com.sellarel.framework.data.navigation.LongStepable;
import com.sellarel.mcloud.data.bean.dbtable.FetalHeart;
import com.sellarel.mcloud.kidney.R;

import java.util.Observable;

/**
 * 胎心仪类Adapter
 */
public class FetalHeartAdapter extends PagingListCacheAdapter<FetalHeart, LongStepable, FetalHeartCache> {
	public FetalHeartAdapter(Context context) {
		super(context);
	}

	@Override
	public View inflateView(int type, int position) {
		// Only type 1, which getItemType gives to a non-null record, gets a view; any other type
		// returns null.
		View retView = null;
		switch (type) {
		// 1：记录数据项
		case 1:
			retView = LayoutInflater.from(context).inflate(R.layout.list_item_record_fetalheart, null);
			retView.setTag(new FetalHeartViewHolder(retView, context));
			break;
		default:
			break;
		}
		return retView;
	}

	/**
	 * 胎心仪只有两种情况，A记录，B null；
	 */
	@Override
	public int getItemType(FetalHeart t) {
		return t == null ? 0 : 1;
	}

	/**
	 * 用于刷新“没有更多记录显示”的问题，采用通知UI直接刷新。
	 */
	@Override
	public void update(Observable observable, Object data) {
		super.update(observable, data);
		// A null cache counts as empty, so the empty-state property fires true before any data is
		// attached.
		boolean isEmpty = cache == null || cache.size() <= 0;
		PropertyCenter.getInstance().firePropertyChange("property_refresh_home_history_empty_view_fh", null, isEmpty);
	}
}
