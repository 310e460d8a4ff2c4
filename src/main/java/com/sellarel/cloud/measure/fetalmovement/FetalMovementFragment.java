/*
 * Shows the paged fetal movement history. It supplies the list adapter and the module obtained for
 * the current account and the FM device, and shows or hides the empty view when a matching
 * property change event arrives.
 */
package com.sellarel.cloud.measure.fetalmovement;

import android.view.View;

import com.sellarel.cloud.base.BasePagingListModuleFragment;
import com.sellarel.cloud.base.PagingListCacheAdapter;
import com.sellarel.cloud.base.controller.module.CloudMeasureModule;
import com.sellarel.cloud.base.controller.module.CloudMeasureModuleCentreRoot;
import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.measure.fetalmovement.adapter.FetalMovementAdapter;
import com.sellarel.cloud.measure.fetalmovement.cache.FetalMovementCache;
import com.sellarel.framework.data.navigation.LongStepable;
import com.sellarel.mcloud.data.bean.dbtable.FetalMovement;
import com.sellarel.mcloud.kidney.R;

import java.beans.PropertyChangeEvent;

public class FetalMovementFragment extends
		BasePagingListModuleFragment<FetalMovement, LongStepable, FetalMovementCache> {

	public FetalMovementFragment() {
		// Chooses the main layout and records the module class name for the base fragment.
		mainViewResId = R.layout.fragment_main;
		mModuleClazzName = FetalMovementModule.class.getCanonicalName();
	}

	@Override
	protected PagingListCacheAdapter<FetalMovement, LongStepable, FetalMovementCache> createAdapter() {
		return new FetalMovementAdapter(getActivity());
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		super.propertyChange(evt);
		// Only this property toggles the empty view; its new value is cast to Boolean and unboxed,
		// true showing the view and false hiding it. Every other event gets only the base class
		// handling.
		if (evt.getPropertyName().equals("property_refresh_home_history_empty_view_fh")) {
			Boolean show = (Boolean) evt.getNewValue();
			if (show) {
				emptyViewHolder.setVisibility(View.VISIBLE);
			} else {
				emptyViewHolder.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected CloudMeasureModule<?> initModule() {
		return CloudMeasureModuleCentreRoot.getInstance().obtain(mAccount, MCloudDevice.FM);
	}
}
