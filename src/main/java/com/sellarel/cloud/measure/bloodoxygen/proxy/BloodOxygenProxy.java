/*
 * Supplies the screens for each step of a blood-oxygen measurement to the shared measure
 * framework. Each of the four view getters builds a new fragment and passes the caller's Bundle
 * through unchanged as its arguments, so keys written by one screen reach the next. The first
 * screen shown is the connect screen.
 */
package com.sellarel.cloud.measure.bloodoxygen.proxy;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.sellarel.cloud.base.BluetoothFragment;
import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.base.controller.module.measure.AbstractMeasureProxy;
import com.sellarel.cloud.measure.bloodoxygen.BloodOxygenInputFragment;
import com.sellarel.cloud.measure.bloodoxygen.BloodOxygenMeasureFragment;
import com.sellarel.cloud.measure.bloodoxygenlong.BloodOxygenLongConnectFragment;
import com.sellarel.cloud.measure.bloodoxygenlong.BloodOxygenLongResultFragment;
import com.sellarel.mcloud.data.bean.dbtable.BloodOxygen;

/**
 * 血氧测量代理。连接界面与长期血氧共用（同一台血氧仪），测量界面BloodOxygenMeasureFragment把读数以参数"oxygen"、
 * "rate"、"device_id"交给结果界面BloodOxygenLongResultFragment；录入界面BloodOxygenInputFragment自己保存。
 */
public class BloodOxygenProxy extends AbstractMeasureProxy<BloodOxygen> {

	private static final long serialVersionUID = 8854734917509062186L;

	public BloodOxygenProxy(MCloudDevice device) {
		super(device);
	}

	/**
	 * A fresh fragment is built on every call, and its arguments are set right after construction,
	 * because Android does not accept setArguments once the fragment's state has been saved.
	 */
	@Override
	public BluetoothFragment getConnectedView(Bundle args) {
		BloodOxygenLongConnectFragment fragment = new BloodOxygenLongConnectFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public BluetoothFragment getMeasureView(Bundle args) {
		BloodOxygenMeasureFragment fragment = new BloodOxygenMeasureFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public BluetoothFragment getInputView(Bundle args) {
		BloodOxygenInputFragment fragment = new BloodOxygenInputFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public BluetoothFragment getResultView(Bundle args) {
		BloodOxygenLongResultFragment fragment = new BloodOxygenLongResultFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Measurement starts at the connect step, so any change to getConnectedView also changes the
	 * first screen shown.
	 */
	@Override
	public BluetoothFragment getInitView(Bundle args) {
		return getConnectedView(args);
	}

	@Override
	protected String getGuideUrlImpl() {
		return "/wx-page/help/oxy/index.html";
	}

	/**
	 * Returns null, so callers that ask for a task detail get no fragment for this device and must
	 * handle the null.
	 */
	@Override
	public Fragment getTaskDetailFragment(Bundle args) {
		return null;
	}
}
