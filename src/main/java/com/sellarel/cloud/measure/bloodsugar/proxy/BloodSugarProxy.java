/*
 * Supplies the blood sugar measurement flow with its screens. Each getter makes a new fragment
 * (connect, measure, result, manual input or task details) and sets the given bundle as its
 * arguments. The initial view is the connect screen, and the guide path points at the blood sugar
 * help page.
 */
package com.sellarel.cloud.measure.bloodsugar.proxy;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.sellarel.cloud.assignment.TaskBloodSugarFragment;
import com.sellarel.cloud.base.BluetoothFragment;
import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.base.controller.module.measure.AbstractMeasureProxy;
import com.sellarel.cloud.measure.bloodsugar.BloodSugarConnectFragment;
import com.sellarel.cloud.measure.bloodsugar.BloodSugarInputFragment;
import com.sellarel.cloud.measure.bloodsugar.BloodSugarMeasureFragment;
import com.sellarel.cloud.measure.bloodsugar.BloodSugarResultFragment;
import com.sellarel.mcloud.data.bean.dbtable.BloodOxygen;

public class BloodSugarProxy extends AbstractMeasureProxy<BloodOxygen>{

	private static final long serialVersionUID = 8854734917509062186L;

	/**
	 * @param mDevice
	 *            此参数用来标记为哪一个模块测量设备
	 */
	public BloodSugarProxy(MCloudDevice mDevice) {
		super(mDevice);
	}


	@Override
	public BluetoothFragment getConnectedView(Bundle bundle) {
		BloodSugarConnectFragment connect = new BloodSugarConnectFragment();
		connect.setArguments(bundle);
		return connect;
	}


	@Override
	public BluetoothFragment getMeasureView(Bundle bundle) {
		BloodSugarMeasureFragment mesaure = new BloodSugarMeasureFragment();
		mesaure.setArguments(bundle);
		return mesaure;
	}


	@Override
	public BluetoothFragment getResultView(Bundle bundle) {
		BloodSugarResultFragment result = new BloodSugarResultFragment();
		result.setArguments(bundle);
		return result;
	}


	@Override
	public BluetoothFragment getInputView(Bundle bundle) {
		BloodSugarInputFragment input = new BloodSugarInputFragment();
		input.setArguments(bundle);
		return input;
	}


	@Override
	public BluetoothFragment getInitView(Bundle bundle) {
		// The flow starts at the connect screen, and the bundle is passed through unchanged.
		return getConnectedView(bundle);
	}


	@Override
	protected String getGuideUrlImpl() {
		// Returns a relative path, and the superclass decides how it is used.
		return "/wx-page/help/bs/index.html";
	}

	@Override
	public Fragment getTaskDetailFragment(Bundle mArguments) {
		TaskBloodSugarFragment fragment = new TaskBloodSugarFragment();
		fragment.setArguments(mArguments);
		return fragment;
	}
}
