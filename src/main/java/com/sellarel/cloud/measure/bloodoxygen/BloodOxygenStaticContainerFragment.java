/*
 * Runs the blood-oxygen statistics screen that holds two detail fragments. It inflates a shared
 * statistics layout and builds one detail fragment for offset 7 and one for offset 30. Its share
 * action first checks the network. Only then does it defer to the superclass share, and it may
 * start a dedicated blood-oxygen share.
 */
package com.sellarel.cloud.measure.bloodoxygen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.dialog.error.ErrorDialogUtil;
import com.sellarel.cloud.measure.CloudStatisticFragment;
import com.sellarel.cloud.measure.bloodoxygen.share.external.BloodOxygenStatisticsShare;
import com.sellarel.cloud.share.IShare;
import com.sellarel.framework.util.NetUtil;
import com.sellarel.mcloud.kidney.R;

import java.util.ArrayList;
import java.util.List;

public class BloodOxygenStaticContainerFragment extends CloudStatisticFragment<BloodOxygenStatisticDetailFragment> implements IShare {

    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated with attachToRoot false because the fragment framework attaches the
        // returned view to the container itself.
        view = inflater.inflate(R.layout.fragment_bloodsugar_statistics, container, false);
        return view;
    }

    @Override
    public void doShare() {

        // With no connection, only an error dialog appears and nothing is shared.
        if (!NetUtil.isConnect(getActivity())) {
            ErrorDialogUtil.showErrorDialog(getActivity(), 13, 18100, true);
        } else {
            super.doShare();
            // The blood-oxygen share starts only when isShareInvalid() returns true after the
            // superclass share has run. Share type 4 and the oxygen device tag are saved to
            // TemporaryData before the share object is created.
            if (isShareInvalid()) {
                TemporaryData.save("share_type", 4);
                TemporaryData.save("measure_type", MCloudDevice.OXY.getTag());
                new BloodOxygenStatisticsShare(getActivity()).doShare();
            }
        }
    }

    @Override
    protected List<BloodOxygenStatisticDetailFragment> initFragment() {
        // The list order is offset 7, then offset 30. Each fragment gets a fresh Bundle so their
        // arguments stay separate.
        List<BloodOxygenStatisticDetailFragment> list = new ArrayList<BloodOxygenStatisticDetailFragment>();
        BloodOxygenStatisticDetailFragment fragment = new BloodOxygenStatisticDetailFragment();
        Bundle b = new Bundle();
        b.putInt("bundle_offset", 7);
        fragment.setArguments(b);
        list.add(fragment);

        fragment = new BloodOxygenStatisticDetailFragment();
        b = new Bundle();
        b.putInt("bundle_offset", 30);
        fragment.setArguments(b);
        list.add(fragment);

        return list;
    }

}
