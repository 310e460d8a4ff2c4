/*
 * Blood sugar statistics container that supplies two detail pages to CloudStatisticFragment and
 * handles sharing. initFragment builds the pages with "bundle_offset" 7 and then 30. doShare
 * checks the network first.
 */
package com.sellarel.cloud.measure.bloodsugar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.dialog.error.ErrorDialogUtil;
import com.sellarel.cloud.measure.CloudStatisticFragment;
import com.sellarel.cloud.measure.bloodsugar.share.external.BloodSugarStatisticsShare;
import com.sellarel.framework.util.NetUtil;
import com.sellarel.mcloud.kidney.R;

import java.util.ArrayList;
import java.util.List;

public class BloodSugarStatisticContainerFragment extends CloudStatisticFragment<BloodSugarStatisticDetailFragment> {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bloodsugar_statistics, container, false);
        return view;
    }

    @Override
    public void doShare() {

        // Offline, only an error dialog appears. Online, the parent's doShare runs first. When
        // isShareInvalid then returns true, share type 4 and the blood sugar device tag are stored
        // in TemporaryData, and then the statistics share starts.
        if (!NetUtil.isConnect(getActivity())) {

            ErrorDialogUtil.showErrorDialog(getActivity(), 13, 18100, true);

        } else {
            super.doShare();

            if (isShareInvalid()) {
                TemporaryData.save("share_type", 4);
                TemporaryData.save("measure_type", MCloudDevice.BS.getTag());
                new BloodSugarStatisticsShare(getActivity()).doShare();
            }
        }
    }

    /**
     * The list order, offset 7 before 30, is the order the pages are handed to the parent; each
     * page gets its own Bundle.
     */
    @Override
    protected List<BloodSugarStatisticDetailFragment> initFragment() {
        List<BloodSugarStatisticDetailFragment> list = new ArrayList<BloodSugarStatisticDetailFragment>();
        BloodSugarStatisticDetailFragment d1 = new BloodSugarStatisticDetailFragment();
        Bundle b = new Bundle();
        b.putInt("bundle_offset", 7);
        d1.setArguments(b);
        list.add(d1);

        BloodSugarStatisticDetailFragment d2 = new BloodSugarStatisticDetailFragment();
        b = new Bundle();
        b.putInt("bundle_offset", 30);
        d2.setArguments(b);

        list.add(d2);

        return list;
    }

}
