/*
 * Supplies the AbstractMeasureProxy base with the fragment for each stage of an ear-temperature
 * measurement. Each view getter creates a new fragment and gives it the passed Bundle as its
 * arguments. The initial view is the connect view, the guide URL is a fixed relative path, and no
 * task-detail fragment is provided.
 */
package com.sellarel.cloud.measure.eartemperature.proxy;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.sellarel.cloud.base.BluetoothFragment;
import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.base.controller.module.measure.AbstractMeasureProxy;
import com.sellarel.cloud.measure.eartemperature.EarTemperatureConnectFragment;
import com.sellarel.cloud.measure.eartemperature.EarTemperatureInputFragment;
import com.sellarel.cloud.measure.eartemperature.EarTemperatureMeasureFragment;
import com.sellarel.cloud.measure.eartemperature.EarTemperatureResultFragment;
import com.sellarel.mcloud.data.bean.dbtable.BloodOxygen;

/**
 * @功能描述 : 耳温测量控制代理。对外提供各阶段的Fragment实例。
 */

public class EartemperatureProxy extends AbstractMeasureProxy<BloodOxygen> {

	/**
	 * A fixed serialVersionUID keeps serialized instances compatible while the class shape is
	 * unchanged.
	 */
	private static final long serialVersionUID = 8854734917509062186L;

	public EartemperatureProxy(MCloudDevice mCloudDevice) {
		super(mCloudDevice);
	}

	@Override
	public BluetoothFragment getConnectedView(Bundle args) {
		EarTemperatureConnectFragment mFragment = new EarTemperatureConnectFragment();
		mFragment.setArguments(args);
		return mFragment;
	}

	@Override
	public BluetoothFragment getMeasureView(Bundle args) {
		EarTemperatureMeasureFragment mFragment = new EarTemperatureMeasureFragment();
		mFragment.setArguments(args);
		return mFragment;
	}

	@Override
	public BluetoothFragment getResultView(Bundle args) {
		EarTemperatureResultFragment mFragment = new EarTemperatureResultFragment();
		mFragment.setArguments(args);
		return mFragment;
	}

	@Override
	public BluetoothFragment getInputView(Bundle args) {
		EarTemperatureInputFragment mFragment = new EarTemperatureInputFragment();
		mFragment.setArguments(args);
		return mFragment;
	}

	@Override
	public BluetoothFragment getInitView(Bundle args) {
		// The flow starts at the connect stage, with the same arguments passed through.
		return getConnectedView(args);
	}

	@Override
	protected String getGuideUrlImpl() {
		return "/wx-page/help/et/index.html";
	}

	@Override
	public Fragment getTaskDetailFragment(Bundle args) {
		// Callers always receive null here, so no task-detail fragment exists for this device.
		return null;
	}

}
