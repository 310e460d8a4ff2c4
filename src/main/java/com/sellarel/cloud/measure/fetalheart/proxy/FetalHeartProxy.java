/*
 * Supplies the screens for the fetal heart measurement flow. Each stage method creates a new
 * fragment and passes the caller's bundle to it as its arguments. The flow starts at the connect
 * screen and has no manual-input screen, for which null is returned. A task-detail fragment and a
 * site-relative help page path complete the set.
 */
package com.sellarel.cloud.measure.fetalheart.proxy;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.sellarel.cloud.assignment.TaskFetalHeartFragment;
import com.sellarel.cloud.base.BluetoothFragment;
import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.base.controller.module.measure.AbstractMeasureProxy;
import com.sellarel.cloud.measure.fetalheart.FetalHeartConnectFragment;
import com.sellarel.cloud.measure.fetalheart.FetalHeartMeasureFragment;
import com.sellarel.cloud.measure.fetalheart.FetalHeartResultFragment;
import com.sellarel.mcloud.data.bean.dbtable.BloodOxygen;

/**
 * 胎心仪代理类
 *
 */
public class FetalHeartProxy extends AbstractMeasureProxy<BloodOxygen> {

	private static final long serialVersionUID = 8854734917509062186L;

	public FetalHeartProxy(MCloudDevice mCloudDevice) {
		super(mCloudDevice);
	}

	@Override
	public BluetoothFragment getConnectedView(Bundle data) {
		FetalHeartConnectFragment fragment = new FetalHeartConnectFragment();
		fragment.setArguments(data);
		return fragment;
	}

	@Override
	public BluetoothFragment getMeasureView(Bundle data) {
		FetalHeartMeasureFragment fragment = new FetalHeartMeasureFragment();
		fragment.setArguments(data);
		return fragment;
	}

	@Override
	public BluetoothFragment getResultView(Bundle data) {
		FetalHeartResultFragment fragment = new FetalHeartResultFragment();
		fragment.setArguments(data);
		return fragment;
	}

	/**
	 * Returns null, so callers must cope with this device having no input stage.
	 */
	@Override
	public BluetoothFragment getInputView(Bundle data) {
		return null;
	}

	/**
	 * Delegates to getConnectedView, so the flow opens on the device-connection screen with the
	 * same bundle.
	 */
	@Override
	public BluetoothFragment getInitView(Bundle data) {
		return getConnectedView(data);
	}

	/**
	 * Returns a site-relative path rather than a full address.
	 */
	@Override
	protected String getGuideUrlImpl() {
		return "/wx-page/help/fh/index.html";
	}

	/**
	 * Unlike the stage views, this returns a plain support Fragment rather than a
	 * BluetoothFragment.
	 */
	@Override
	public Fragment getTaskDetailFragment(Bundle bundle) {
		TaskFetalHeartFragment fragment=new TaskFetalHeartFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

}
