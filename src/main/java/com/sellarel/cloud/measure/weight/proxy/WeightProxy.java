/*
 * Supplies the fragment for each stage of a weight measurement, and each fragment is given the
 * caller's Bundle as its arguments. The initial view and the connected view are the same: an
 * add-info fragment if the measured person's profile is incomplete, otherwise the connect
 * fragment. The input, measure and result stages each map to one fixed fragment class. No task
 * detail fragment is provided.
 */
package com.sellarel.cloud.measure.weight.proxy;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.sellarel.cloud.base.BluetoothFragment;
import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.base.controller.module.measure.AbstractMeasureProxy;
import com.sellarel.cloud.measure.weight.FragmentWeightAddInfo;
import com.sellarel.cloud.measure.weight.WeightConnectFragment;
import com.sellarel.cloud.measure.weight.WeightInputFragment;
import com.sellarel.cloud.measure.weight.WeightMeasureFragment;
import com.sellarel.cloud.measure.weight.WeightResultFragment;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.data.bean.dbtable.WeightEntity;

public class WeightProxy extends AbstractMeasureProxy<WeightEntity> {

    private static final long serialVersionUID = -1939883398209652437L;

    public WeightProxy(MCloudDevice measure) {
        super(measure);
    }

    @Override
    public BluetoothFragment getInitView(Bundle args) {
        // Starting a measurement uses the same profile check and fragment choice as reconnecting.
        return getConnectedView(args);
    }

    @Override
    public BluetoothFragment getConnectedView(Bundle args) {
        BluetoothFragment weightConnectFragment = null;
        if (isNeedJumpChangeInfo()) {
            weightConnectFragment = new FragmentWeightAddInfo();
            weightConnectFragment.setArguments(args);
        } else {
            weightConnectFragment = new WeightConnectFragment();
            weightConnectFragment.setArguments(args);
        }
        return weightConnectFragment;
    }

    /**
     * Returns true when profile data is missing: athlete type must be above 0, gender must be set,
     * height must parse to a positive float, and birthday must be non-empty. A null person returns
     * false, so the connect fragment is shown.
     */
    private boolean isNeedJumpChangeInfo() {
        ContactPerson mContactPerson = getMeasurePerson();
        if (mContactPerson == null)
            return false;
        try {
            // Height "0" fails the check and returns true; height "abc" makes Float.valueOf throw,
            // which is caught below and also returns true.
            if ((mContactPerson.getAthleteType() != null && mContactPerson.getAthleteType() > 0) && mContactPerson.getGender() != null && !TextUtils.isEmpty(mContactPerson.getHeight()) && Float.valueOf(mContactPerson.getHeight()) > 0f && !TextUtils.isEmpty(mContactPerson.getBirthday())) {
                return false;
            }
        } catch (Exception e) {
            return true;
        }
        return true;
    }

    @Override
    public BluetoothFragment getInputView(Bundle args) {
        WeightInputFragment weightInputFragment = new WeightInputFragment();
        weightInputFragment.setArguments(args);
        return weightInputFragment;
    }

    @Override
    public BluetoothFragment getMeasureView(Bundle args) {
        WeightMeasureFragment weightMeasureFragment = new WeightMeasureFragment();
        weightMeasureFragment.setArguments(args);
        return weightMeasureFragment;
    }

    @Override
    public BluetoothFragment getResultView(Bundle args) {
        WeightResultFragment weightResultFragment = new WeightResultFragment();
        weightResultFragment.setArguments(args);
        return weightResultFragment;
    }

    @Override
    protected String getGuideUrlImpl() {
        // Returns a relative path rather than a full URL.
        return "/wx-page/help/weight/index.html";
    }

    @Override
    public Fragment getTaskDetailFragment(Bundle bundle) {
        // Returns null, so callers get no task detail fragment for weight.
        return null;
    }
}
