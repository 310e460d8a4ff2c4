/*
 * Home-screen paging list of urine volume records. The constructor sets the layout and the module
 * class name, createAdapter supplies the adapter, and initModule obtains the UP module for the
 * account. A property change goes to the base class first. The change named for the urine volume
 * history empty view then shows or hides the empty view.
 */
package com.sellarel.cloud.measure.urinaproduction;

import android.view.View;

import com.sellarel.cloud.base.BasePagingListModuleFragment;
import com.sellarel.cloud.base.PagingListCacheAdapter;
import com.sellarel.cloud.base.controller.module.CloudMeasureModule;
import com.sellarel.cloud.base.controller.module.CloudMeasureModuleCentreRoot;
import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.measure.urinaproduction.adapter.UrinaryProductionAdapter;
import com.sellarel.cloud.measure.urinaproduction.cache.UrinaryProductionCache;
import com.sellarel.framework.data.navigation.LongStepable;
import com.sellarel.mcloud.data.bean.dbtable.UrinaryProduction;
import com.sellarel.mcloud.kidney.R;

import java.beans.PropertyChangeEvent;

/**
 * Home screen paging list of urine volume records, backed by UrinaryProductionCache.
 */
public class UrinaryProductionFragment extends
		BasePagingListModuleFragment<UrinaryProduction, LongStepable, UrinaryProductionCache> {

	public UrinaryProductionFragment() {
		mainViewResId = R.layout.fragment_main;
		mModuleClazzName = UrinaryProductionModule.class.getCanonicalName();
	}

	@Override
	protected PagingListCacheAdapter<UrinaryProduction, LongStepable, UrinaryProductionCache> createAdapter() {
		return new UrinaryProductionAdapter(getActivity());
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		super.propertyChange(evt);
		if (evt.getPropertyName().equals("property_refresh_home_history_empty_view_up")) {
			// A true new value makes the empty view VISIBLE and false makes it GONE; the value has
			// to be a non-null Boolean.
			emptyViewHolder.setVisibility((Boolean) evt.getNewValue() ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	protected CloudMeasureModule<?> initModule() {
		// The module is looked up by the UP device for the account held by the base fragment,
		// which is not the URINE device used by the urine test list.
		return CloudMeasureModuleCentreRoot.getInstance().obtain(mAccount, MCloudDevice.UP);
	}
}
