/*
 * Holds the urinalysis statistics screen, using the blood-sugar statistics layout. initFragment
 * supplies the detail fragments the base class shows; only a fragment with a 30-unit
 * "bundle_offset" is returned. Sharing first checks the network, then lets the base class run and
 * records the share type and urine tag in TemporaryData.
 */
package com.sellarel.cloud.measure.urinalysis;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.dialog.error.ErrorDialogUtil;
import com.sellarel.framework.util.NetUtil;
import com.sellarel.mcloud.kidney.R;

import java.util.ArrayList;
import java.util.List;

/**
 * <b>功能描述：</b>尿检统计容器<br>
 * <br>
 */

public class UrinalysisStatisticContainerFragment extends
        CloudUriStatisticFragment<UrinalysisStatisticDetailFragment> {

    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_bloodsugar_statistics, container,
                false);
        return view;
    }

    @Override
    public void doShare() {
        // With no connection an error dialog is shown and the base share is not run.
        if (!NetUtil.isConnect(getActivity())) {
            ErrorDialogUtil.showErrorDialog(getActivity(), 13,
                    18100, true);
        } else {
            super.doShare();
            // After the base share, when isShareInvalid() returns true, share type 4 and the urine
            // device tag are stored for the next screen to read.
            if (isShareInvalid()) {
                TemporaryData.save("share_type",
                        4);
                TemporaryData.save("measure_type",
                        MCloudDevice.URINE.getTag());
            }
        }
    }

    @Override
    protected List<UrinalysisStatisticDetailFragment> initFragment() {
        List<UrinalysisStatisticDetailFragment> target = new ArrayList<UrinalysisStatisticDetailFragment>();

        UrinalysisStatisticDetailFragment fragment1 = new UrinalysisStatisticDetailFragment();
        Bundle bundle1 = new Bundle();
        bundle1.putInt("bundle_offset",
                7);
        fragment1.setArguments(bundle1);

        UrinalysisStatisticDetailFragment fragment3 = new UrinalysisStatisticDetailFragment();
        Bundle bundle3 = new Bundle();
        bundle3.putInt("bundle_offset",
                30);
        fragment3.setArguments(bundle3);

        // Only fragment3 is added to the returned list, so the list holds a single fragment.
        target.add(fragment3);
        return target;
    }

}
