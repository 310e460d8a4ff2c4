/*
 * Supplies the ECG measurement flow with its fragments for a given device through the
 * AbstractMeasureProxy hooks. The initial step reuses the connect screen, and the measure and
 * result steps each build a new fragment that carries the caller's bundle as its arguments. The
 * input and task-detail hooks return null, and the help guide is given as a relative HTML path.
 */
package com.sellarel.cloud.measure.electrocardiogram.proxy;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.sellarel.cloud.base.BluetoothFragment;
import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.base.controller.module.measure.AbstractMeasureProxy;
import com.sellarel.cloud.measure.electrocardiogram.EcgConnectFragment;
import com.sellarel.cloud.measure.electrocardiogram.EcgMeasureFragment;
import com.sellarel.cloud.measure.electrocardiogram.EcgResultDetectFragment;
import com.sellarel.mcloud.data.bean.dbtable.ElectroCardioGram;

public class ElectrocardioProxy extends AbstractMeasureProxy<ElectroCardioGram> {

    /**
     * 序列化
     */
    private static final long serialVersionUID = 8854734917509062186L;

    public ElectrocardioProxy(MCloudDevice device) {
        super(device);
    }

    @Override
    public BluetoothFragment getInputView(Bundle bundle) {
        // No manual-input fragment is provided, so callers of this hook always get null.
        return null;
    }

    @Override
    protected String getGuideUrlImpl() {
        return "/help/ecg/index.html";
    }

    @Override
    public BluetoothFragment getInitView(Bundle bundle) {
        // Delegates to getConnectedView, so the flow opens on the connect fragment with the same
        // arguments.
        return getConnectedView(bundle);
    }

    @Override
    public BluetoothFragment getConnectedView(Bundle bundle) {
        // A new fragment is built on each call, so every request gets its own instance.
        BluetoothFragment mConnectFragment = new EcgConnectFragment();
        mConnectFragment.setArguments(bundle);
        return mConnectFragment;
    }

    @Override
    public BluetoothFragment getMeasureView(Bundle bundle) {
        BluetoothFragment mMeasureView = new EcgMeasureFragment();
        mMeasureView.setArguments(bundle);
        return mMeasureView;
    }

    @Override
    public BluetoothFragment getResultView(Bundle bundle) {
        BluetoothFragment mResultView = new EcgResultDetectFragment();
        mResultView.setArguments(bundle);
        return mResultView;
    }

    @Override
    public Fragment getTaskDetailFragment(Bundle args) {
        // No task-detail fragment is provided, so callers always get null.
        return null;

    }

}
