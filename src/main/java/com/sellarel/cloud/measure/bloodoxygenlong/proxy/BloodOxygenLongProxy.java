/*
 * Supplies the screens for the long-term blood oxygen measurement of a given device to the shared
 * measure framework that calls these getters. Connecting and initial setup share one connect
 * fragment. The measure step uses its own fragment. Input, result and task detail screens are not
 * provided and come back as null. Each fragment-building getter makes a new fragment and attaches
 * the caller's arguments before returning it.
 */
package com.sellarel.cloud.measure.bloodoxygenlong.proxy;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.sellarel.cloud.base.BluetoothFragment;
import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.base.controller.module.measure.AbstractMeasureProxy;
import com.sellarel.cloud.measure.bloodoxygenlong.BloodOxygenLongConnectFragment;
import com.sellarel.cloud.measure.bloodoxygenlong.BloodOxygenLongMeasureFragment;
import com.sellarel.mcloud.data.bean.dbtable.BloodOxygenLong;

public class BloodOxygenLongProxy extends AbstractMeasureProxy<BloodOxygenLong> {

	private static final long serialVersionUID = 8854734917509062186L;

	public BloodOxygenLongProxy(MCloudDevice device) {
		super(device);
	}

	@Override
	public BluetoothFragment getConnectedView(Bundle arguments) {
		Fragment fragment = new BloodOxygenLongConnectFragment();
		fragment.setArguments(arguments);
		// The cast holds only while the fragment class extends BluetoothFragment; otherwise it
		// throws ClassCastException at runtime.
		return (BluetoothFragment) fragment;
	}

	@Override
	public BluetoothFragment getMeasureView(Bundle arguments) {
		Fragment fragment = new BloodOxygenLongMeasureFragment();
		fragment.setArguments(arguments);
		return (BluetoothFragment) fragment;
	}

	@Override
	public BluetoothFragment getInputView(Bundle arguments) {
		// Null tells the caller there is no manual input screen for this measurement.
		return null;
	}

	@Override
	public BluetoothFragment getInitView(Bundle arguments) {
		// The initial screen is the connect screen, so both entry points build the same fragment
		// type with the same arguments.
		return getConnectedView(arguments);
	}

	@Override
	public BluetoothFragment getResultView(Bundle arguments) {
		return null;
	}

	@Override
	protected String getGuideUrlImpl() {
		// A relative path, which the base class is left to turn into the full help page address.
		return "/wx-page/help/oxyl/index.html";
	}

	@Override
	public Fragment getTaskDetailFragment(Bundle args) {
		return null;
	}

}
