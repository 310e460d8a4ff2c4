/*
 * Shows the blood sugar records as a paged list, built on the generic paging-list module fragment
 * with a BloodSugarCache and LongStepable paging. It supplies the layout, the module class name,
 * the adapter and the module, and shows or hides its empty view when a matching property change
 * event arrives.
 */
package com.sellarel.cloud.measure.bloodsugar;

import android.view.View;

import com.sellarel.cloud.base.BasePagingListModuleFragment;
import com.sellarel.cloud.base.PagingListCacheAdapter;
import com.sellarel.cloud.base.controller.module.CloudMeasureModule;
import com.sellarel.cloud.base.controller.module.CloudMeasureModuleCentreRoot;
import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.measure.bloodsugar.adapter.BloodSugarAdapter;
import com.sellarel.cloud.measure.bloodsugar.cache.BloodSugarCache;
import com.sellarel.framework.data.navigation.LongStepable;
import com.sellarel.mcloud.data.bean.dbtable.BloodSugar;
import com.sellarel.mcloud.kidney.R;

import java.beans.PropertyChangeEvent;

public class BloodSugarFragment extends BasePagingListModuleFragment<BloodSugar, LongStepable, BloodSugarCache> {

    /**
     * Sets fields inherited from the base class: the layout to inflate and the module class name.
     */
    public BloodSugarFragment() {
        mainViewResId = R.layout.fragment_main;
        mModuleClazzName = BloodSugarModule.class.getCanonicalName();
    }

    @Override
    protected PagingListCacheAdapter<BloodSugar, LongStepable, BloodSugarCache> createAdapter() {
        return new BloodSugarAdapter(getActivity());
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        super.propertyChange(evt);
        // The base class handles the event first; here a new value of true shows the empty view,
        // false hides it, and a null value would fail when unboxed.
        if (evt.getPropertyName().equals("property_refresh_home_history_empty_view_bs")) {
            boolean refresh = (Boolean) evt.getNewValue();
            if (refresh) {
                emptyViewHolder.setVisibility(View.VISIBLE);
            } else {
                emptyViewHolder.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected CloudMeasureModule<?> initModule() {
        // Fetches the blood sugar module for the account held in mAccount and the BS device.
        return (CloudMeasureModuleCentreRoot.getInstance()).obtain(mAccount, MCloudDevice.BS);
    }
}
