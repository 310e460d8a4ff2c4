/*
 * Maps the stages of the urine-volume measuring flow to fragments for the given device. The init
 * and connected stages both lead to the input fragment, and results go to the result fragment.
 * Each call builds a new fragment that takes the bundle as its arguments. The measure view, guide
 * URL and task-detail fragment all return null.
 */
package com.sellarel.cloud.measure.urinaproduction.proxy;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.sellarel.cloud.base.BluetoothFragment;
import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.base.controller.module.measure.AbstractMeasureProxy;
import com.sellarel.cloud.measure.urinaproduction.UrinaryProductionInputFragment;
import com.sellarel.cloud.measure.urinaproduction.UrinaryProductionResultFragment;
import com.sellarel.mcloud.data.bean.dbtable.UrinaryProduction;

public class UrinaryProductionProxy extends
		AbstractMeasureProxy<UrinaryProduction> {

	public UrinaryProductionProxy(MCloudDevice device) {
		super(device);
	}

	@Override
	protected String getGuideUrlImpl() {
		return null;
	}

	@Override
	public BluetoothFragment getInitView(Bundle bundle) {
		// Entry starts straight on the input screen, the same screen getConnectedView returns.
		return getInputView(bundle);
	}

	@Override
	public BluetoothFragment getMeasureView(Bundle bundle) {
		// Returns null; there is no live measuring screen here, and values come in through the
		// input fragment.
		return null;
	}

	@Override
	public BluetoothFragment getConnectedView(Bundle bundle) {
		return getInputView(bundle);
	}

	@Override
	public BluetoothFragment getResultView(Bundle bundle) {
		UrinaryProductionResultFragment urinaryProductionResultFragment = new UrinaryProductionResultFragment();
		urinaryProductionResultFragment.setArguments(bundle);
		return urinaryProductionResultFragment;
	}

	@Override
	public BluetoothFragment getInputView(Bundle bundle) {
		// Builds a new fragment on each call, so state is never shared between calls.
		UrinaryProductionInputFragment inputUpFragment = new UrinaryProductionInputFragment();
		inputUpFragment.setArguments(bundle);
		return inputUpFragment;
	}

	@Override
	public Fragment getTaskDetailFragment(Bundle argsBundle) {
		return null;
	}
}
