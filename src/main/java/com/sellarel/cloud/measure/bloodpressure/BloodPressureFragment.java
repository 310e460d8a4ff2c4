/*
 * Shows the blood-pressure home history as a paging list. The constructor gives the base class its
 * layout and module class name, createAdapter supplies a BloodPressureAdapter, and initModule
 * obtains the BP module for the current account. A specific property change event shows or hides
 * the empty view.
 */
package com.sellarel.cloud.measure.bloodpressure;

import android.view.View;

import com.sellarel.cloud.base.BasePagingListModuleFragment;
import com.sellarel.cloud.base.PagingListCacheAdapter;
import com.sellarel.cloud.base.controller.module.CloudMeasureModule;
import com.sellarel.cloud.base.controller.module.CloudMeasureModuleCentreRoot;
import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.measure.bloodpressure.adapter.BloodPressureAdapter;
import com.sellarel.cloud.measure.bloodpressure.cache.BloodPressureCache;
import com.sellarel.framework.Log;
import com.sellarel.framework.data.navigation.LongStepable;
import com.sellarel.mcloud.data.bean.dbtable.BloodPressure;
import com.sellarel.mcloud.kidney.R;

import java.beans.PropertyChangeEvent;

public class BloodPressureFragment extends
        BasePagingListModuleFragment<BloodPressure, LongStepable, BloodPressureCache> {

    public BloodPressureFragment() {
        Log.d(getClass().getSimpleName(), "-->construct");
        // Set in the constructor, so the base class has the layout and module class name before
        // any lifecycle callback runs.
        mainViewResId = R.layout.fragment_main;
        mModuleClazzName = BloodPressureModule.class.getCanonicalName();
    }

    @Override
    protected PagingListCacheAdapter<BloodPressure, LongStepable, BloodPressureCache> createAdapter() {
        return new BloodPressureAdapter(getActivity());
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        // super runs first so the base class still sees every event.
        super.propertyChange(event);
        if (event.getPropertyName().equals(
                "property_refresh_home_history_empty_view_bp")) {
            // Only this property toggles the empty view; its new value must be a non-null Boolean,
            // or the cast or the unboxing throws.
            boolean isEmpty = (Boolean) event.getNewValue();
            if (isEmpty) {
                emptyViewHolder.setVisibility(View.VISIBLE);
            } else {
                emptyViewHolder.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected CloudMeasureModule<?> initModule() {
        // The module comes from the shared module root, keyed by the current account and the BP
        // device.
        return CloudMeasureModuleCentreRoot
                .getInstance().obtain(mAccount, MCloudDevice.BP);
    }

}
