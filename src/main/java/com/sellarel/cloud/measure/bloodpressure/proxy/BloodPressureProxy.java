package com.sellarel.cloud.measure.bloodpressure.proxy;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.sellarel.cloud.assignment.TaskBloodPressureFragment;
import com.sellarel.cloud.base.BluetoothFragment;
import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.base.controller.module.measure.AbstractMeasureProxy;
import com.sellarel.cloud.measure.bloodpressure.BloodPressureResultFragment;
import com.sellarel.mcloud.data.bean.dbtable.BloodPressure;

/**
 * 血压测量代理。只有结果界面（参数"high"、"low"、"rate"、"device_id"）；连接、测量与录入界面为null。
 */
public class BloodPressureProxy extends AbstractMeasureProxy<BloodPressure> {

	private static final long serialVersionUID = 8854734917509062186L;

	public BloodPressureProxy(MCloudDevice device) {
		super(device);
	}

	@Override
	public BluetoothFragment getConnectedView(Bundle args) {
		return null;
	}

	@Override
	public BluetoothFragment getMeasureView(Bundle args) {
		return null;
	}

	@Override
	public BluetoothFragment getInputView(Bundle args) {
		return null;
	}

	@Override
	public BluetoothFragment getResultView(Bundle args) {
		BloodPressureResultFragment fragment = new BloodPressureResultFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public BluetoothFragment getInitView(Bundle args) {
		return getConnectedView(args);
	}

	@Override
	protected String getGuideUrlImpl() {
		return "/wx-page/help/bp/index.html";
	}

	@Override
	public Fragment getTaskDetailFragment(Bundle args) {
		TaskBloodPressureFragment fragment = new TaskBloodPressureFragment();
		fragment.setArguments(args);
		return fragment;
	}
}
