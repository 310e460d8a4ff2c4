package com.sellarel.cloud.measure.bloodoxygen.proxy;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.sellarel.cloud.base.BluetoothFragment;
import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.base.controller.module.measure.AbstractMeasureProxy;
import com.sellarel.cloud.measure.bloodoxygenlong.BloodOxygenLongConnectFragment;
import com.sellarel.cloud.measure.bloodoxygenlong.BloodOxygenLongResultFragment;
import com.sellarel.mcloud.data.bean.dbtable.BloodOxygen;

/**
 * 血氧测量代理。连接界面与长期血氧共用（同一台血氧仪），结果界面为BloodOxygenLongResultFragment（参数"oxygen"、
 * "rate"、"device_id"）；测量与录入界面为null。
 */
public class BloodOxygenProxy extends AbstractMeasureProxy<BloodOxygen> {

	private static final long serialVersionUID = 8854734917509062186L;

	public BloodOxygenProxy(MCloudDevice device) {
		super(device);
	}

	@Override
	public BluetoothFragment getConnectedView(Bundle args) {
		BloodOxygenLongConnectFragment fragment = new BloodOxygenLongConnectFragment();
		fragment.setArguments(args);
		return fragment;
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
		BloodOxygenLongResultFragment fragment = new BloodOxygenLongResultFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public BluetoothFragment getInitView(Bundle args) {
		return getConnectedView(args);
	}

	@Override
	protected String getGuideUrlImpl() {
		return "/wx-page/help/oxy/index.html";
	}

	@Override
	public Fragment getTaskDetailFragment(Bundle args) {
		return null;
	}
}
