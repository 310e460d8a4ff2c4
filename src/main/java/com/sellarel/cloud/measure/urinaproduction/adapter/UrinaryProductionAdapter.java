/*
 * Feeds a paged, cache-backed list of urine volume records. Each record item gets a row view with
 * its view holder stored as the tag. Whenever the observed cache changes, the adapter first runs
 * the base update and then announces whether the list is empty, so a home screen view can react.
 */
package com.sellarel.cloud.measure.urinaproduction.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.sellarel.cloud.base.PagingListCacheAdapter;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.measure.urinaproduction.cache.UrinaryProductionCache;
import com.sellarel.cloud.measure.urinaproduction.viewholder.UrinaryProductionViewHolder;
import com.sellarel.framework.data.navigation.LongStepable;
import com.sellarel.mcloud.data.bean.dbtable.UrinaryProduction;
import com.sellarel.mcloud.kidney.R;

import java.util.Observable;

/**
 * Home list of urine volume records; type 1 is a record, type 0 (null) gets no view.
 */
public class UrinaryProductionAdapter extends PagingListCacheAdapter<UrinaryProduction, LongStepable, UrinaryProductionCache> {

	public UrinaryProductionAdapter(Context context) {
		super(context);
	}

	@Override
	public View inflateView(int type, int position) {
		View view = null;
		if (type == 1) {
			view = LayoutInflater.from(context).inflate(R.layout.list_item_record_up, null);
			view.setTag(new UrinaryProductionViewHolder(view, context));
		}
		return view;
	}

	@Override
	public int getItemType(UrinaryProduction item) {
		return item == null ? 0 : 1;
	}

	@Override
	public void update(Observable observable, Object data) {
		super.update(observable, data);
		// A missing cache counts as empty, so listeners get true even before any data has been
		// loaded.
		boolean isEmpty = cache == null || cache.size() <= 0;
		PropertyCenter.getInstance().firePropertyChange("property_refresh_home_history_empty_view_up", null, isEmpty);
	}
}
