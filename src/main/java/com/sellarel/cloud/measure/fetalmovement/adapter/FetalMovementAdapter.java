/*
 * Cache-backed, paged list adapter for fetal-movement records: each non-null record gets one row
 * view with its view holder kept in the view tag. Whenever the observed cache reports a change, it
 * refreshes through the base class and then broadcasts whether the record list is empty.
 */
package com.sellarel.cloud.measure.fetalmovement.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.sellarel.cloud.base.PagingListCacheAdapter;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.measure.fetalmovement.cache.FetalMovementCache;
import com.sellarel.cloud.measure.fetalmovement.viewholder.FetalMovementViewHolder;
import com.sellarel.framework.data.navigation.LongStepable;
import com.sellarel.mcloud.data.bean.dbtable.FetalMovement;
import com.sellarel.mcloud.kidney.R;

import java.util.Observable;

public class FetalMovementAdapter extends
		PagingListCacheAdapter<FetalMovement, LongStepable, FetalMovementCache> {

	public FetalMovementAdapter(Context context) {
		super(context);
	}

	@Override
	public View inflateView(int type, int position) {
		View view = null;
		switch (type) {
		case 1: {
			view = LayoutInflater.from(context).inflate(
					R.layout.list_item_record_fetalheart, null);
			// The holder is kept in the view's tag for later binding of this row.
			view.setTag(new FetalMovementViewHolder(view, context));
			break;
		}
		}
		return view;
	}

	@Override
	public int getItemType(FetalMovement data) {
		// A null record maps to type 0, for which inflateView returns null; any non-null record
		// uses type 1.
		return data == null ? 0 : 1;
	}

	@Override
	public void update(Observable observable, Object data) {
		super.update(observable, data);
		// The list counts as empty when there is no cache or it holds no entries; the flag is
		// fired on every update with a null old value.
		boolean notifyEmptyRecord = (cache == null || (cache.size() <= 0));
		PropertyCenter.getInstance().firePropertyChange(
				"property_refresh_home_history_empty_view_fh",
				null, notifyEmptyRecord);
	}
}
