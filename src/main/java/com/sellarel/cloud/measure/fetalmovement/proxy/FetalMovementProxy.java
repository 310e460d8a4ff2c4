/*
 * Maps each step of the fetal-movement measuring flow to a fragment. The measure, result and
 * task-detail views are new fragments carrying the given bundle. The connected and input views are
 * null, the initial view reuses the measure view, and the help guide is a fixed relative path.
 */
package com.sellarel.cloud.measure.fetalmovement.proxy;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.sellarel.cloud.assignment.TaskFetalMovementFragment;
import com.sellarel.cloud.base.BluetoothFragment;
import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.base.controller.module.measure.AbstractMeasureProxy;
import com.sellarel.cloud.measure.fetalmovement.FetalMovementMeasureFragment;
import com.sellarel.cloud.measure.fetalmovement.FetalMovementResultFragment;
import com.sellarel.mcloud.data.bean.dbtable.BloodOxygen;

public class FetalMovementProxy extends AbstractMeasureProxy<BloodOxygen> {

	private static final long serialVersionUID = 8854734917509062186L;

	public FetalMovementProxy(MCloudDevice device) {
        super(device);
    }

    @Override
    public BluetoothFragment getConnectedView(Bundle bundle) {
        // No connected-view fragment is built for this device.
        return null;
    }

    @Override
    public BluetoothFragment getMeasureView(Bundle bundle) {
        FetalMovementMeasureFragment mMeasureFgt = new FetalMovementMeasureFragment();
        mMeasureFgt.setArguments(bundle);
        return mMeasureFgt;
    }

    @Override
    public BluetoothFragment getResultView(Bundle bundle) {
        FetalMovementResultFragment mResultFgt = new FetalMovementResultFragment();
        mResultFgt.setArguments(bundle);
        return mResultFgt;
    }

    @Override
    public BluetoothFragment getInputView(Bundle bundle) {
        return null;
    }

    @Override
    public BluetoothFragment getInitView(Bundle bundle) {
        // The initial view is a new measure view with null arguments, so the bundle passed here is
        // dropped.
        return getMeasureView(null);
    }

    @Override
    protected String getGuideUrlImpl() {
        // A relative path, returned unchanged.
        return "/help/fm/index.html";
    }

    @Override
    public Fragment getTaskDetailFragment(Bundle bundle) {
        TaskFetalMovementFragment fragment = new TaskFetalMovementFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

}
