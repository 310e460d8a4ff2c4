/*
 * Lists stored fetal heart records in a paged list built on BasePagingListModuleFragment. The
 * constructor sets the main layout and the module class name. createAdapter supplies a
 * FetalHeartAdapter, and initModule gets the fetal heart module for the current account.
 * propertyChange shows or hides the empty view.
 */
package com.sellarel.cloud.measure.fetalheart;

import android.view.View;

import com.sellarel.cloud.base.BasePagingListModuleFragment;
import com.sellarel.cloud.base.PagingListCacheAdapter;
import com.sellarel.cloud.base.controller.module.CloudMeasureModule;
import com.sellarel.cloud.base.controller.module.CloudMeasureModuleCentreRoot;
import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.measure.fetalheart.adapter.FetalHeartAdapter;
import com.sellarel.cloud.measure.fetalheart.cache.FetalHeartCache;
import com.sellarel.framework.data.navigation.LongStepable;
import com.sellarel.mcloud.data.bean.dbtable.FetalHeart;
import com.sellarel.mcloud.kidney.R;

import java.beans.PropertyChangeEvent;

public class FetalHeartFragment extends BasePagingListModuleFragment<FetalHeart, LongStepable, FetalHeartCache> {

	public FetalHeartFragment() {
		super();
		mainViewResId = R.layout.fragment_main;
		mModuleClazzName = FetalHeartModule.class.getCanonicalName();
	}

	@Override
	protected PagingListCacheAdapter<FetalHeart, LongStepable, FetalHeartCache> createAdapter() {
		return new FetalHeartAdapter(getActivity());
	}

	@Override
	protected CloudMeasureModule<?> initModule() {
		// Looks up the module for mAccount and device type FH from the shared
		// CloudMeasureModuleCentreRoot instance.
		return CloudMeasureModuleCentreRoot.getInstance().obtain(mAccount, MCloudDevice.FH);
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		super.propertyChange(event);
		// The base class handles the event first; for this property the new value must be a
		// non-null Boolean, since the cast and unboxing throw otherwise. True shows
		// emptyViewHolder and false sets it to GONE.
		if (event.getPropertyName().equals("property_refresh_home_history_empty_view_fh"))
			if ((Boolean) event.getNewValue())
				emptyViewHolder.setVisibility(View.VISIBLE);
			else
				emptyViewHolder.setVisibility(View.GONE);
	}

}
