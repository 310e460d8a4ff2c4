/*
 * Binds paged, cached urinalysis records to list rows. Each time the cache notifies it, it
 * publishes whether the record list is empty.
 */
package com.sellarel.cloud.measure.urinalysis.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.sellarel.cloud.base.PagingListCacheAdapter;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.measure.urinalysis.cache.UrinalysisCache;
import com.sellarel.cloud.measure.urinalysis.viewholder.UrinalysisViewHolder;
import com.sellarel.framework.data.navigation.LongStepable;
import com.sellarel.mcloud.data.bean.dbtable.Urinalysis;
import com.sellarel.mcloud.kidney.R;

import java.util.Observable;

public class UrinalysisAdapter extends PagingListCacheAdapter<Urinalysis, LongStepable, UrinalysisCache> {

	public UrinalysisAdapter(Context context) {
		super(context);
	}

	@Override
	public View inflateView(int position, int layoutRes) {
		View view = null;
		// Only position 1 inflates a record row and tags it with a UrinalysisViewHolder. Any other
		// value returns null.
		switch (position) {
		case 1:
			view = LayoutInflater.from(context).inflate(R.layout.list_item_record, null);
			view.setTag(new UrinalysisViewHolder(view, context));
			break;

		default:
			break;
		}
		return view;
	}

	@Override
	public int getItemType(Urinalysis data) {
		// Null data maps to type 0 and any record to type 1.
		return (data == null ? 0 : 1);
	}

	@Override
	public void update(Observable observable, Object data) {
		super.update(observable, data);

		// A missing cache counts as empty, so true is published in that case as well.
		boolean isEmpty = cache == null || cache.size() <= 0;
		PropertyCenter.getInstance().firePropertyChange("property_refresh_home_history_empty_view_ua", null,
				isEmpty);
	}
}
