/*
 * Supplies the ear-temperature statistics page. It inflates the statistics layout and, through
 * initFragment, gives the CloudStatisticFragment base two detail fragments set to 7-day and 30-day
 * offsets, in that order. Sharing stores a share type and the ET device tag in TemporaryData
 * before running an EarTemperatureStatisticsShare for the host activity.
 */
package com.sellarel.cloud.measure.eartemperature;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.measure.CloudStatisticFragment;
import com.sellarel.cloud.measure.eartemperature.share.external.EarTemperatureStatisticsShare;
import com.sellarel.mcloud.kidney.R;

import java.util.ArrayList;
import java.util.List;

public class EartemperatureStatisticContainerFragment extends
        CloudStatisticFragment<EartemperatureStatisticDetailFragment> {

    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_bloodsugar_statistics,
                container, false);

        return view;
    }

    @Override
    protected List<EartemperatureStatisticDetailFragment> initFragment() {
        List<EartemperatureStatisticDetailFragment> listFragment = new ArrayList<EartemperatureStatisticDetailFragment>();
        EartemperatureStatisticDetailFragment statisticDetailFragment = new EartemperatureStatisticDetailFragment();
        Bundle bundle = new Bundle();

        // 展示最近7天的统计图。
        bundle.putInt("bundle_offset", 7);
        statisticDetailFragment.setArguments(bundle);
        listFragment.add(statisticDetailFragment);

        statisticDetailFragment = new EartemperatureStatisticDetailFragment();
        // A fresh Bundle is needed here. The fragment keeps the Bundle passed to setArguments, so
        // putting 30 into the first Bundle would change the first fragment's offset from 7 to 30
        // as well.
        bundle = new Bundle();

        // 展示最近30天的统计图。
        bundle.putInt("bundle_offset", 30);
        statisticDetailFragment.setArguments(bundle);
        listFragment.add(statisticDetailFragment);

        return listFragment;
    }

    @Override
    public void doShare() {
        super.doShare();
        // After the base doShare, the ear-temperature share runs only when isShareInvalid()
        // returns true. TemporaryData is filled with share type 4 and the ET tag first, so the
        // share object is created after they are stored.
        if (isShareInvalid()) {
            TemporaryData.save("share_type", 4);
            TemporaryData.save("measure_type", MCloudDevice.ET.getTag());
            new EarTemperatureStatisticsShare(EartemperatureStatisticContainerFragment.this.getActivity()).doShare();
        }
    }

}
