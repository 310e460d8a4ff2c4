/*
 * Home-screen paging list of urine test records. The constructor sets the layout and the module
 * class name, createAdapter supplies the list adapter, and initModule fetches the URINE module for
 * the account. A property change goes to the base class first. The change named for the urine test
 * history empty view then also toggles the empty view.
 */
package com.sellarel.cloud.measure.urinalysis;

import android.view.View;

import com.sellarel.cloud.base.BasePagingListModuleFragment;
import com.sellarel.cloud.base.PagingListCacheAdapter;
import com.sellarel.cloud.base.controller.module.CloudMeasureModule;
import com.sellarel.cloud.base.controller.module.CloudMeasureModuleCentreRoot;
import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.measure.urinalysis.adapter.UrinalysisAdapter;
import com.sellarel.cloud.measure.urinalysis.cache.UrinalysisCache;
import com.sellarel.framework.data.navigation.LongStepable;
import com.sellarel.mcloud.data.bean.dbtable.Urinalysis;
import com.sellarel.mcloud.kidney.R;

import java.beans.PropertyChangeEvent;

/**
 * Home screen paging list of urine test records, backed by UrinalysisCache.
 */
public class UrinalysisFragment extends BasePagingListModuleFragment<Urinalysis, LongStepable, UrinalysisCache> {

	public UrinalysisFragment() {
		mainViewResId = R.layout.fragment_main;
		mModuleClazzName = UrinalysisModule.class.getCanonicalName();
	}

	@Override
	protected PagingListCacheAdapter<Urinalysis, LongStepable, UrinalysisCache> createAdapter() {
		return new UrinalysisAdapter(getActivity());
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		super.propertyChange(evt);
		if (evt.getPropertyName().equals("property_refresh_home_history_empty_view_ua")) {
			// The new value is unboxed as a Boolean: true shows the empty view and false removes
			// it with GONE.
			emptyViewHolder.setVisibility((Boolean) evt.getNewValue() ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	protected CloudMeasureModule<?> initModule() {
		// The module is looked up by the URINE device for the account held by the base fragment.
		return CloudMeasureModuleCentreRoot.getInstance().obtain(mAccount, MCloudDevice.URINE);
	}
}
