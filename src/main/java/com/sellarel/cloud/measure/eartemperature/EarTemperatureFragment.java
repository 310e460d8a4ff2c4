/*
 * Shows ear temperature records as a paged list, with rows built by EarTemperatureAdapter and the
 * module found for the current account and the ET device. An empty view is shown or hidden from a
 * property event.
 */
package com.sellarel.cloud.measure.eartemperature;

import android.view.View;

import com.sellarel.cloud.base.BasePagingListModuleFragment;
import com.sellarel.cloud.base.PagingListCacheAdapter;
import com.sellarel.cloud.base.controller.module.CloudMeasureModule;
import com.sellarel.cloud.base.controller.module.CloudMeasureModuleCentreRoot;
import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.measure.eartemperature.adapter.EarTemperatureAdapter;
import com.sellarel.cloud.measure.eartemperature.cache.EarTemperatureCache;
import com.sellarel.framework.data.navigation.LongStepable;
import com.sellarel.mcloud.data.bean.dbtable.EarTemperature;
import com.sellarel.mcloud.kidney.R;

import java.beans.PropertyChangeEvent;

/**
 * 耳温记录的分页列表（如联系人的测量数据页），由EarTemperatureCache提供数据。
 */
public class EarTemperatureFragment extends BasePagingListModuleFragment<EarTemperature, LongStepable, EarTemperatureCache> {

	/**
	 * Sets the layout to inflate and the module class name, which is the canonical name of
	 * EarTemperatureModule.
	 */
	public EarTemperatureFragment() {
		mainViewResId = R.layout.fragment_main;
		mModuleClazzName = EarTemperatureModule.class.getCanonicalName();
	}

	@Override
	protected PagingListCacheAdapter<EarTemperature, LongStepable, EarTemperatureCache> createAdapter() {
		return new EarTemperatureAdapter(getActivity());
	}

	/**
	 * EarTemperatureAdapter告知列表是否为空
	 */
	@Override
	public void propertyChange(PropertyChangeEvent event) {
		// The base handling runs first. Only the empty-view event is handled here; its new value
		// must be a Boolean, and true shows the empty view.
		super.propertyChange(event);
		if (event.getPropertyName().equals("property_refresh_home_history_empty_view_et")) {
			emptyViewHolder.setVisibility((Boolean) event.getNewValue() ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	protected CloudMeasureModule<?> initModule() {
		return CloudMeasureModuleCentreRoot.getInstance().obtain(mAccount, MCloudDevice.ET);
	}
}
