/*
 * Paging adapter for blood sugar history records backed by a BloodSugarCache. Null entries get
 * view type 0 and no view from this class. Records get type 1 and a view tagged with a
 * BloodSugarViewHolder. After each cache update it broadcasts whether the cache is empty, so an
 * empty-history view elsewhere can react.
 */
package com.sellarel.cloud.measure.bloodsugar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.sellarel.cloud.base.PagingListCacheAdapter;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.measure.bloodsugar.cache.BloodSugarCache;
import com.sellarel.cloud.measure.bloodsugar.viewholder.BloodSugarViewHolder;
import com.sellarel.framework.data.navigation.LongStepable;
import com.sellarel.mcloud.data.bean.dbtable.BloodSugar;
import com.sellarel.mcloud.kidney.R;

import java.util.Observable;

/**
 * <strong>血糖历史记录的Adapter</strong>
 */
public class BloodSugarAdapter extends PagingListCacheAdapter<BloodSugar, LongStepable, BloodSugarCache> {

	public BloodSugarAdapter(Context context) {
		super(context);
	}

	@Override
	public View inflateView(int viewType, int position) {
		View convertView = null;
		// Type 0, used for null entries, returns null; only type 1 inflates a record row.
		switch (viewType) {
		case 0:
			break;
		case 1:
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_record_bloodsugar, null);
			BloodSugarViewHolder holder = new BloodSugarViewHolder(convertView, context);
			convertView.setTag(holder);
			break;
		default:
			break;
		}
		return convertView;
	}

	@Override
	public int getItemType(BloodSugar obj) {
		// Example: a null entry gives 0, and any BloodSugar record gives 1.
		return obj == null ? 0 : 1;
	}

	@Override
	public void update(Observable observable, Object data) {
		super.update(observable, data);
		// A missing cache counts as empty; a size of 0 gives true and a size of 3 gives false.
		boolean isEmpty = (cache == null || cache.size() <= 0);
		// The old value is null, so listeners get only the new flag under this property name.
		PropertyCenter.getInstance().firePropertyChange("property_refresh_home_history_empty_view_bs", null, isEmpty);
	}
}
