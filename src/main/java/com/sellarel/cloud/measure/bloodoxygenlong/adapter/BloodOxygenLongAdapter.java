/*
 * Shows a paged list of long-term blood oxygen records taken from a BloodOxygenLongCache. Each
 * item is typed by getItemType: null entries get type 0, for which inflateView makes no view, and
 * real records get type 1, which inflates a row with its own view holder. When the cache reports a
 * change, update logs the cached ids in developer mode and publishes whether the list is empty.
 * Only then does it hand the change to the superclass.
 */
package com.sellarel.cloud.measure.bloodoxygenlong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.sellarel.cloud.base.PagingListCacheAdapter;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.measure.bloodoxygenlong.cache.BloodOxygenLongCache;
import com.sellarel.cloud.measure.bloodoxygenlong.viewholder.BloodOxygenLongViewHolder;
import com.sellarel.framework.Config;
import com.sellarel.framework.Log;
import com.sellarel.framework.data.navigation.LongStepable;
import com.sellarel.mcloud.data.bean.dbtable.BloodOxygenLong;
import com.sellarel.mcloud.kidney.R;

import java.util.Observable;

/**
 * 长效血氧列表项，非扩展列表使用此列表项。
 */
public class BloodOxygenLongAdapter extends
		PagingListCacheAdapter<BloodOxygenLong, LongStepable, BloodOxygenLongCache> {

	/**
	 * Added to the superclass's view type count so that the two values returned by getItemType, 0
	 * and 1, are both counted.
	 */
	private static final int VIEW_TYPE_COUNT = 2;

	public BloodOxygenLongAdapter(Context context) {
		super(context);
	}

	@Override
	public int getItemType(BloodOxygenLong item) {
		// A null entry maps to type 0, which inflateView leaves without a view; every non-null
		// record is type 1.
		if (item == null)
			return 0;
		return 1;
	}

	@Override
	public View inflateView(int viewType, int position) {
		View convertView = null;
		switch (viewType) {
		case 1:
			convertView = LayoutInflater.from(context).inflate(
					R.layout.list_item_record_oxyl, null);
			// The view holder is kept as the row's tag, tying one holder to each inflated row.
			convertView.setTag(new BloodOxygenLongViewHolder(convertView,
					context));
			break;
		default:
			break;
		}
		return convertView;
	}

	@Override
	public void update(Observable observable, Object data) {

		// Developer mode only: builds the cache size followed by every cached id from a snapshot.
		// For ids 5 and 7 this gives "总大小：2>>>5,7,".
		if (Config.isDeveloperMode) {
			StringBuilder idBuilder = new StringBuilder();
			if (cache != null) {
				idBuilder.append("总大小：" + cache.size() + ">>>");
				for (BloodOxygenLong item : cache
						.snapshot()) {
					idBuilder.append(item.getId());
					idBuilder.append(",");
				}
			}

			Log.v(this.getClass().getSimpleName(),
					"内存分析：检测中变量：（update）" + idBuilder.toString());
		}

		// True when there is no cache or it holds nothing. The empty-view flag is published before
		// the superclass handles the update.
		boolean result = cache == null || cache.size() <= 0;
		PropertyCenter
				.getInstance()
				.firePropertyChange(
						"property_refresh_home_history_empty_view_oxyl", null,
						result);
		super.update(observable, data);

	}

	@Override
	public int getViewTypeCount() {
		return super.getViewTypeCount() + VIEW_TYPE_COUNT;
	}

}
