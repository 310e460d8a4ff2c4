/*
 * Feeds blood pressure records from a BloodPressureCache into a paged list and reports whether
 * that cache is empty. getItemType maps each record to a view type, and inflateView builds a row
 * only for type 1. update runs when the observed data changes: it lets the superclass react first,
 * then broadcasts an empty flag through PropertyCenter.
 */
package com.sellarel.cloud.measure.bloodpressure.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.sellarel.cloud.base.PagingListCacheAdapter;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.measure.bloodpressure.cache.BloodPressureCache;
import com.sellarel.cloud.measure.bloodpressure.viewholder.BloodPressureViewHolder;
import com.sellarel.framework.data.navigation.LongStepable;
import com.sellarel.mcloud.data.bean.dbtable.BloodPressure;
import com.sellarel.mcloud.kidney.R;

import java.util.Observable;

public class BloodPressureAdapter extends
		PagingListCacheAdapter<BloodPressure, LongStepable, BloodPressureCache> {

	public BloodPressureAdapter(Context context) {
		super(context);
	}

	@Override
	public int getItemType(BloodPressure t) {
		// A null entry gets type 0 and a real record gets type 1.
		if (t == null)
			return 0;
		return 1;
	}

	@Override
	public View inflateView(int type, int pos) {
		View contentView = null;
		// For type 0 no layout is inflated, so this returns null.
		switch (type) {
		case 1:
			contentView = LayoutInflater.from(context).inflate(
					R.layout.list_item_record, null);
			// The holder is stored in the view's tag so that it comes back with the row.
			contentView.setTag(new BloodPressureViewHolder(contentView, context));
			break;
		}
		return contentView;
	}

	@Override
	public void update(Observable observable, Object data) {
		super.update(observable, data);
		// 通知外界是否显示Viewstub
		// - 显示: true, 不显示:false
		boolean isEmpty = (cache == null || cache.size() <= 0);
		PropertyCenter.getInstance().firePropertyChange(
				"property_refresh_home_history_empty_view_bp", null, isEmpty);
	}
}
