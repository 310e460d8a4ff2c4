/*
 * Adapts cached blood-oxygen records for a paged list. A null item maps to view type 0, which gets
 * no layout here, while each real record is type 1 and is inflated from the record-row layout with
 * a view holder set as its tag. When the observed cache changes, update logs the cache ids in
 * developer mode, broadcasts whether the cache is empty, and only then lets the superclass
 * refresh.
 */
package com.sellarel.cloud.measure.bloodoxygen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.sellarel.cloud.base.PagingListCacheAdapter;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.measure.bloodoxygen.cache.BloodOxygenCache;
import com.sellarel.cloud.measure.bloodoxygen.viewholder.BloodOxygenViewHolder;
import com.sellarel.framework.Config;
import com.sellarel.framework.Log;
import com.sellarel.framework.data.navigation.LongStepable;
import com.sellarel.mcloud.data.bean.dbtable.BloodOxygen;
import com.sellarel.mcloud.kidney.R;

import java.util.List;
import java.util.Observable;

public class BloodOxygenAdapter extends
		PagingListCacheAdapter<BloodOxygen, LongStepable, BloodOxygenCache> {
	private static final int VIEW_TYPE_COUNT = 2;

	public BloodOxygenAdapter(Context context) {
		super(context);
	}

	@Override
	public int getItemType(BloodOxygen item) {
		if (item == null) {
			return 0;
		} else {
			return 1;
		}
	}

	@Override
	public View inflateView(int type, int position) {
		// For type 0 or any other unknown type the switch matches nothing, so null is returned.
		View itemView = null;
		switch (type) {
		case 1:
			itemView = LayoutInflater.from(context).inflate(
					R.layout.list_item_record, null);
			itemView.setTag(new BloodOxygenViewHolder(itemView, context));
			break;

		}
		return itemView;
	}
	
	@Override
	public void update(Observable observable, final Object data) {
		if (Config.isDeveloperMode) {
			StringBuilder builder = new StringBuilder();
			if(cache !=null){
				builder.append("总大小："+cache.size()+">>>");
				List<BloodOxygen> list=cache.snapshot();
				for(BloodOxygen item:list){
					builder.append(item.getId());
					builder.append(",");
				}		
			}
			Log.v(this.getClass().getSimpleName(), "内存分析：检测中变量："+"（update）" + builder.toString());
		}
		// A missing cache counts as empty, so listeners still receive true before the superclass
		// update runs.
		boolean isCacheEmpty = cache == null || cache.size() <= 0;
		// 通知首页历史记录的空视图刷新
		PropertyCenter.getInstance().firePropertyChange("property_refresh_home_history_empty_view_oxy", null, isCacheEmpty);
		super.update(observable, data);
	}

	@Override
	public int getViewTypeCount() {
		// Adds the two types that getItemType returns, 0 and 1, to the superclass count.
		return super.getViewTypeCount() + VIEW_TYPE_COUNT;
	}
}
