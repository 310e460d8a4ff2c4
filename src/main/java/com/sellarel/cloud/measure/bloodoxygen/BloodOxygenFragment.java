/*
 * Lists blood-oxygen records on a paging list screen tied to the blood-oxygen module. The
 * constructor sets the layout and module class name, createAdapter supplies the list adapter, and
 * initModule obtains the OXY module for the current account. A property-change event toggles the
 * empty view.
 */
package com.sellarel.cloud.measure.bloodoxygen;

import android.view.View;

import com.sellarel.cloud.base.BasePagingListModuleFragment;
import com.sellarel.cloud.base.PagingListCacheAdapter;
import com.sellarel.cloud.base.controller.module.CloudMeasureModule;
import com.sellarel.cloud.base.controller.module.CloudMeasureModuleCentreRoot;
import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.measure.bloodoxygen.adapter.BloodOxygenAdapter;
import com.sellarel.cloud.measure.bloodoxygen.cache.BloodOxygenCache;
import com.sellarel.framework.data.navigation.LongStepable;
import com.sellarel.mcloud.data.bean.dbtable.BloodOxygen;
import com.sellarel.mcloud.kidney.R;

import java.beans.PropertyChangeEvent;

public class BloodOxygenFragment extends BasePagingListModuleFragment<BloodOxygen, LongStepable, BloodOxygenCache> {

    /**
     * Fills base-class fields in the constructor, so they are set before any lifecycle method
     * reads them.
     */
    public BloodOxygenFragment() {
        mainViewResId = R.layout.fragment_main;
        mModuleClazzName = BloodOxygenModule.class.getCanonicalName();
    }

    @Override
    protected PagingListCacheAdapter<BloodOxygen, LongStepable, BloodOxygenCache> createAdapter() {
        return new BloodOxygenAdapter(getActivity());
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        // The base handling runs first for every event; only the empty-view event is handled here.
        super.propertyChange(event);
        if (event.getPropertyName().equals("property_refresh_home_history_empty_view_oxy")) {

            // The event's new value is a Boolean: true shows the empty view, false hides it with
            // GONE so it takes no space.
            boolean canShow = (Boolean) event.getNewValue();
            if (canShow) {
                emptyViewHolder.setVisibility(View.VISIBLE);
            } else {
                emptyViewHolder.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected CloudMeasureModule<?> initModule() {
        // Obtained from the module centre for mAccount and the OXY device.
        return CloudMeasureModuleCentreRoot.getInstance().obtain(mAccount,
                MCloudDevice.OXY);
    }

}
