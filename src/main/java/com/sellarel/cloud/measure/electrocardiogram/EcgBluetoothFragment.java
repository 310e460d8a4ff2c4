/*
 * Base class for ECG screens that links each fragment to the shared ECG objects: onCreateView
 * fetches the record controller from the current ECG device's cache and registers the fragment
 * with the EcgMonitor singleton. onDestroyView unregisters it and drops both references. Between
 * those two callbacks handleMessage forwards every message to the controller; outside that span
 * messages are dropped. Subclasses must call super.onCreateView for this wiring to happen.
 */
package com.sellarel.cloud.measure.electrocardiogram;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sellarel.cloud.base.BluetoothFragment;
import com.sellarel.cloud.base.controller.module.CloudMeasureModuleCentreRoot;
import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.measure.electrocardiogram.controller.EcgMonitor;
import com.sellarel.cloud.measure.electrocardiogram.controller.EcgRecordController;

public abstract class EcgBluetoothFragment extends BluetoothFragment {

    protected EcgRecordController mEcgRecordController;
    protected EcgMonitor mEcgMonitor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The cast assumes the ECG device's cache controller is an EcgRecordController and throws
        // ClassCastException otherwise.
        mEcgRecordController = (EcgRecordController) CloudMeasureModuleCentreRoot.getInstance().obtainCurrent(MCloudDevice.ECG).getCacheController();
        mEcgMonitor = EcgMonitor.getInstance();
        mEcgMonitor.addResultListener(this);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mEcgMonitor.removeResultListener(this);
        mEcgMonitor = null;
        mEcgRecordController = null;
    }

    @Override
    public void handleMessage(Message msg) {
        if (mEcgRecordController != null)
            mEcgRecordController.handleMessage(msg);
    }
}
