/*
 * Shows blood pressure statistics as two detail pages, a 7-day one and a 30-day one, which
 * initFragment builds for the CloudStatisticFragment base. Sharing first checks the network, then
 * calls the base share and, only when isShareInvalid() returns true, saves share values to
 * TemporaryData and starts a BloodPressureStatisticsShare.
 */
package com.sellarel.cloud.measure.bloodpressure;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.dialog.error.ErrorDialogUtil;
import com.sellarel.cloud.measure.CloudStatisticFragment;
import com.sellarel.cloud.measure.bloodpressure.share.external.BloodPressureStatisticsShare;
import com.sellarel.framework.util.NetUtil;
import com.sellarel.mcloud.kidney.R;

import java.util.ArrayList;
import java.util.List;

public class BloodPressureStatisticContainerFragment extends CloudStatisticFragment<BloodPressureStatisticDetailFragment>{
	
	/**
	 * Keeps the inflated layout that onCreateView returns.
	 */
	private View view;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view=inflater.inflate(R.layout.fragment_bloodsugar_statistics, container, false);
		return view;
	}
	
	@Override
	public void doShare() {
		if(!NetUtil.isConnect(getActivity())){
			// Without a connection, only the error dialog is shown and the base share never runs.
			ErrorDialogUtil.showErrorDialog(getActivity(), 13, 18100, true);
		}else{
			super.doShare();
			if(isShareInvalid()){
				// Both keys are saved before the share object is created and started.
				TemporaryData.save("share_type",4);
				TemporaryData.save("measure_type",MCloudDevice.BP.getTag());
				BloodPressureStatisticsShare share = new BloodPressureStatisticsShare(getActivity());
				share.doShare();
			}
		}
		
	}

	@Override
	protected List<BloodPressureStatisticDetailFragment> initFragment() {
		List<BloodPressureStatisticDetailFragment> fragmentsList = new ArrayList<BloodPressureStatisticDetailFragment>();
		
		// Each page gets its own Bundle, so "bundle_offset" is 7 here and 30 for the month page.
		BloodPressureStatisticDetailFragment week = new BloodPressureStatisticDetailFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("bundle_offset", 7);
		week.setArguments(bundle);
		
		BloodPressureStatisticDetailFragment month = new BloodPressureStatisticDetailFragment();
		Bundle bundle1 = new Bundle();
		bundle1.putInt("bundle_offset", 30);
		month.setArguments(bundle1);
		
		// The week page is added first, so it comes before the month page.
		fragmentsList.add(week);
		fragmentsList.add(month);
		return fragmentsList;
	}
}
