/*
 * Shows the current account's weight records as a paged list by plugging WeightEntity rows, a
 * WeightAdapter and the weight module into BasePagingListModuleFragment.
 */
package com.sellarel.cloud.measure.weight;

import android.view.View;

import com.sellarel.cloud.base.BasePagingListModuleFragment;
import com.sellarel.cloud.base.PagingListCacheAdapter;
import com.sellarel.cloud.base.controller.module.CloudMeasureModule;
import com.sellarel.cloud.base.controller.module.CloudMeasureModuleCentreRoot;
import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.measure.weight.adapter.WeightAdapter;
import com.sellarel.cloud.measure.weight.cache.WeightCache;
import com.sellarel.framework.data.navigation.LongStepable;
import com.sellarel.mcloud.data.bean.dbtable.WeightEntity;
import com.sellarel.mcloud.kidney.R;

import java.beans.PropertyChangeEvent;

public class WeightFragment extends BasePagingListModuleFragment<WeightEntity, LongStepable, WeightCache> {

	/**
	 * Sets two inherited fields: the main layout and the weight module's class name.
	 */
	public WeightFragment() {
		mainViewResId = R.layout.fragment_main;
		mModuleClazzName = WeightModule.class.getCanonicalName();
	}

	@Override
	protected PagingListCacheAdapter<WeightEntity, LongStepable, WeightCache> createAdapter() {
		return new WeightAdapter(getActivity());
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		super.propertyChange(evt);
		// The base class handles the event first; this fragment then reacts only to the weight
		// empty-view property. A new value of true shows the empty view and false hides it.
		if (evt.getPropertyName().equals("property_refresh_home_history_empty_view_weight")) {
			if ((Boolean) evt.getNewValue()) {
				emptyViewHolder.setVisibility(View.VISIBLE);
			} else {
				emptyViewHolder.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected CloudMeasureModule<?> initModule() {
		// The module is looked up by the account in mAccount and the WEIGHT device type.
		return CloudMeasureModuleCentreRoot.getInstance().obtain(mAccount, MCloudDevice.WEIGHT);
	}

}
