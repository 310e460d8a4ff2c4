/*
 * Paged list adapter over a WeightCache of WeightEntity records. A null entry is view type 0 and
 * gets no view from inflateView here, while a record is view type 1 and gets list_item_record with
 * a WeightViewHolder stored as its tag. On each cache update it first logs the cached ids in
 * developer mode. It then broadcasts whether the cache is empty through PropertyCenter, and only
 * after that passes the update to the superclass.
 */
package com.sellarel.cloud.measure.weight.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.sellarel.cloud.base.PagingListCacheAdapter;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.measure.weight.cache.WeightCache;
import com.sellarel.cloud.measure.weight.viewholder.WeightViewHolder;
import com.sellarel.framework.Config;
import com.sellarel.framework.Log;
import com.sellarel.framework.data.navigation.LongStepable;
import com.sellarel.mcloud.data.bean.dbtable.WeightEntity;
import com.sellarel.mcloud.kidney.R;

import java.util.List;
import java.util.Observable;

public class WeightAdapter extends PagingListCacheAdapter<WeightEntity, LongStepable, WeightCache> {

	public WeightAdapter(Context context) {
		super(context);
	}

	private static final int VIEW_TYPE_COUNT = 2;

	@Override
	public int getItemType(WeightEntity entity) {
		// Null entries map to type 0 and real records to type 1; both values must stay below the
		// count returned by getViewTypeCount.
		return (entity == null) ? 0 : 1;
	}

	@Override
	public View inflateView(int viewType, int position) {
		View retView = null;
		switch (viewType) {
		case 0:
			break;
		case 1:
			retView = LayoutInflater.from(context).inflate(R.layout.list_item_record, null);
			retView.setTag(new WeightViewHolder(retView, context));
			break;
		default:
			break;
		}
		return retView;
	}

	@Override
	public void update(Observable observable, Object data) {
		if (Config.isDeveloperMode) {
			StringBuilder stringBuilder = new StringBuilder();
			if (cache != null) {
				// Builds a line like "size>>>id1,id2," from a snapshot of the cache.
				stringBuilder.append("总大小：" + cache.size() + ">>>");
				List<WeightEntity> entityList = cache.snapshot();
				for (WeightEntity weightEntity : entityList) {
					stringBuilder.append(weightEntity.getId());
					stringBuilder.append(",");
				}
			}
			Log.v(getClass().getSimpleName(), "内存分析：检测中变量：（update）" + stringBuilder.toString());
		}
		// True when there is no cache or it holds nothing, so a cache of 3 entries sends false.
		boolean data_status = cache == null || cache.size() <= 0 ? true : false;
		PropertyCenter.getInstance().firePropertyChange("property_refresh_home_history_empty_view_weight", null, data_status);
		super.update(observable, data);
	}

	// 覆写父类方法
	@Override
	public int getViewTypeCount() {
		// Adds the two types that getItemType can return to those the superclass declares.
		return super.getViewTypeCount() + VIEW_TYPE_COUNT;
	}

}
