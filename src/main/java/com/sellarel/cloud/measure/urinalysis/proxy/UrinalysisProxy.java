/*
 * Supplies the urinalysis screens for each stage of a device measurement: connect, measure, result
 * and the initial guide, plus a help page path. Each getter builds a new fragment per call and
 * passes the given Bundle as its arguments, except the guide, which gets none. The result screen
 * also receives a UrinalysisResultController bound to the account that is current at that moment.
 * The input and task-detail getters return null.
 */
package com.sellarel.cloud.measure.urinalysis.proxy;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.sellarel.cloud.base.BluetoothFragment;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.base.controller.module.measure.AbstractMeasureProxy;
import com.sellarel.cloud.measure.urinalysis.UrinalysisConnectFragment;
import com.sellarel.cloud.measure.urinalysis.UrinalysisGuideFragment;
import com.sellarel.cloud.measure.urinalysis.UrinalysisMeasureFragment;
import com.sellarel.cloud.measure.urinalysis.UrinalysisResultFragment;
import com.sellarel.cloud.measure.urinalysis.controller.UrinalysisResultController;
import com.sellarel.mcloud.data.bean.dbtable.BloodPressure;

public class UrinalysisProxy extends AbstractMeasureProxy<BloodPressure> {

    private static final long serialVersionUID = -2665696190880006373L;

    public UrinalysisProxy(MCloudDevice device) {
        super(device);
    }

    @Override
    public BluetoothFragment getConnectedView(Bundle data) {
        BluetoothFragment connected = new UrinalysisConnectFragment();
        connected.setArguments(data);
        return connected;
    }

    @Override
    public BluetoothFragment getMeasureView(Bundle data) {
        BluetoothFragment measure = new UrinalysisMeasureFragment();
        measure.setArguments(data);
        return measure;
    }

    @Override
    public BluetoothFragment getResultView(Bundle data) {
        UrinalysisResultFragment result = new UrinalysisResultFragment();
        result.setArguments(data);
        UrinalysisResultController controller = new UrinalysisResultController();
        // The account is read on each call, so a result screen opened after an account switch uses
        // the new account.
        controller.setAccountAttached(AccountProxy.getInstance().getCurrentAccount());
        result.setController(controller);
        return result;
    }

    @Override
    public BluetoothFragment getInputView(Bundle data) {
        return null;
    }

    @Override
    public BluetoothFragment getInitView(Bundle data) {
        // data is ignored, and the guide fragment is created without arguments.
        return new UrinalysisGuideFragment();
    }

    @Override
    protected String getGuideUrlImpl() {
        return "/help/ua/index.html";
    }

    @Override
    public Fragment getTaskDetailFragment(Bundle data) {
        return null;
    }

}
