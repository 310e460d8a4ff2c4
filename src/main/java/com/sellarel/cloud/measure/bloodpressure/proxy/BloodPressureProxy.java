/*
 * Maps each step of a blood pressure measurement to its fragment, handing the caller's Bundle over
 * as the fragment's arguments. The flow starts at the connect screen. Manual entry uses the shared
 * PostRecordFragment. Task details use TaskBloodPressureFragment. The guide is given as a
 * site-relative path.
 */
package com.sellarel.cloud.measure.bloodpressure.proxy;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.sellarel.cloud.assignment.TaskBloodPressureFragment;
import com.sellarel.cloud.base.BluetoothFragment;
import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.base.controller.module.measure.AbstractMeasureProxy;
import com.sellarel.cloud.measure.PostRecordFragment;
import com.sellarel.cloud.measure.bloodpressure.BloodPressureConnectFragment;
import com.sellarel.cloud.measure.bloodpressure.BloodPressureMeasureFragment;
import com.sellarel.cloud.measure.bloodpressure.BloodPressureResultFragment;
import com.sellarel.mcloud.data.bean.dbtable.BloodPressure;

/**
 * 血压测量代理：连接、测量、手工录入与结果界面（参数"high"、"low"、"rate"、"device_id"）。
 */
public class BloodPressureProxy extends AbstractMeasureProxy<BloodPressure> {

	private static final long serialVersionUID = 8854734917509062186L;

	public BloodPressureProxy(MCloudDevice device) {
		super(device);
	}

	@Override
	public BluetoothFragment getConnectedView(Bundle args) {
		BloodPressureConnectFragment fragment = new BloodPressureConnectFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public BluetoothFragment getMeasureView(Bundle args) {
		BloodPressureMeasureFragment fragment = new BloodPressureMeasureFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public BluetoothFragment getInputView(Bundle args) {
		// Manual input is not blood-pressure-specific; it uses the shared record form.
		PostRecordFragment fragment = new PostRecordFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public BluetoothFragment getResultView(Bundle args) {
		BloodPressureResultFragment fragment = new BloodPressureResultFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public BluetoothFragment getInitView(Bundle args) {
		// The initial view is the connect view, built with the same arguments.
		return getConnectedView(args);
	}

	@Override
	protected String getGuideUrlImpl() {
		// Returns a path only, not a full URL.
		return "/wx-page/help/bp/index.html";
	}

	@Override
	public Fragment getTaskDetailFragment(Bundle args) {
		TaskBloodPressureFragment fragment = new TaskBloodPressureFragment();
		fragment.setArguments(args);
		return fragment;
	}
}
