/*
 * Lists the account's long-term blood oxygen records as a paged list through
 * BasePagingListModuleFragment, with a BloodOxygenLongAdapter and the module obtained for the OXYL
 * device. The constructor sets the inherited layout id and module class name fields.
 * propertyChange additionally toggles the empty-list view.
 */
package com.sellarel.cloud.measure.bloodoxygenlong;

import android.view.View;

import com.sellarel.cloud.base.BasePagingListModuleFragment;
import com.sellarel.cloud.base.PagingListCacheAdapter;
import com.sellarel.cloud.base.controller.module.CloudMeasureModule;
import com.sellarel.cloud.base.controller.module.CloudMeasureModuleCentreRoot;
import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.measure.bloodoxygenlong.adapter.BloodOxygenLongAdapter;
import com.sellarel.cloud.measure.bloodoxygenlong.cache.BloodOxygenLongCache;
import com.sellarel.framework.data.navigation.LongStepable;
import com.sellarel.mcloud.data.bean.dbtable.BloodOxygenLong;
import com.sellarel.mcloud.kidney.R;

import java.beans.PropertyChangeEvent;

public class BloodOxygenLongFragment
        extends
        BasePagingListModuleFragment<BloodOxygenLong, LongStepable, BloodOxygenLongCache> {

    public BloodOxygenLongFragment() {
        super();
        mainViewResId = R.layout.fragment_main;
        mModuleClazzName = BloodOxygenLongModule.class.getCanonicalName();
    }


    @Override
    protected PagingListCacheAdapter<BloodOxygenLong, LongStepable, BloodOxygenLongCache> createAdapter() {
        return new BloodOxygenLongAdapter(getActivity());
    }


    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        super.propertyChange(evt);
        // Only this event name is handled here; its new value is cast and unboxed, so it must be a
        // non-null Boolean, with true showing the empty view and false hiding it.
        if (evt.getPropertyName().equals(
                "property_refresh_home_history_empty_view_oxyl")) {
            if ((Boolean) evt.getNewValue()) {
                emptyViewHolder.setVisibility(View.VISIBLE);
            } else {
                emptyViewHolder.setVisibility(View.GONE);
            }
        }
    }
    @Override
    protected CloudMeasureModule<?> initModule() {
        // Passes the inherited mAccount with the OXYL device type to the module registry.
        return CloudMeasureModuleCentreRoot.getInstance().obtain(mAccount, MCloudDevice.OXYL);
    }

}
