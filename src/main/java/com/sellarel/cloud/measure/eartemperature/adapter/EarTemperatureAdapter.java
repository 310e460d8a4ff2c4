/*
 * Fills the ear-temperature history list from a paging cache. It inflates a record row only for
 * non-null items. After each cache update it broadcasts whether the history is now empty.
 */
package com.sellarel.cloud.measure.eartemperature.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.sellarel.cloud.base.PagingListCacheAdapter;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.measure.eartemperature.cache.EarTemperatureCache;
import com.sellarel.cloud.measure.eartemperature.viewholder.EarTemperatureViewHolder;
import com.sellarel.framework.data.navigation.LongStepable;
import com.sellarel.mcloud.data.bean.dbtable.EarTemperature;
import com.sellarel.mcloud.kidney.R;

import java.util.Observable;

/**
 * 耳温的历史界面的列表视图适配器
 */
public class EarTemperatureAdapter extends
        PagingListCacheAdapter<EarTemperature, LongStepable, EarTemperatureCache> {

    public EarTemperatureAdapter(Context context) {
        super(context);
    }

    @Override
    public View inflateView(int itemType, int position) {
        // A null item has type 0, which matches no case and gives a null view. Type 1 inflates the
        // record row and attaches its view holder as the view's tag.
        View v = null;
        switch (itemType) {
            case 1:
                v = LayoutInflater.from(context).inflate(R.layout.list_item_record_temperature, null);
                EarTemperatureViewHolder holder = new EarTemperatureViewHolder(v, context);
                v.setTag(holder);
                break;
        }
        return v;
    }

    // 0: 空项, 1: 非空项
    @Override
    public int getItemType(EarTemperature item) {
        return item == null ? 0 : 1;
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        // A cache that is null counts as empty, the same as a cache of size zero. The flag goes
        // out as a property change with a null old value.
        boolean empty = (cache == null || cache.size() <= 0);
        PropertyCenter.getInstance().firePropertyChange("property_refresh_home_history_empty_view_et",
                null, empty);
    }
}
