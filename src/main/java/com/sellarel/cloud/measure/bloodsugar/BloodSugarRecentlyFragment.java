/*
 * Shows a recent-period blood sugar chart with a detail panel for one reading, hosted inside a
 * MeasureDataActivity. onAttach takes the host activity and a fresh controller, and onCreateView
 * then inflates the layout and calls PostRecentlyView to build the chart. Chart callbacks fill the
 * detail views with the selected or first reading and store the current x-axis readings and their
 * exception readings. doShare hands those stored lists to the controller and reports the result
 * through an error dialog.
 */
package com.sellarel.cloud.measure.bloodsugar;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.cloud.dialog.error.ErrorDialogUtil;
import com.sellarel.cloud.measure.ComparatorBaseMeasureDataUtil;
import com.sellarel.cloud.measure.IConvertDataListener;
import com.sellarel.cloud.measure.bloodsugar.controller.BloodSugarRecentlyController;
import com.sellarel.cloud.measure.bloodsugar.widget.BloodSugarRecentlyChart;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.framework.util.TimeUtils;
import com.sellarel.mcloud.data.bean.dbtable.BaseMeasureData;
import com.sellarel.mcloud.data.bean.dbtable.BloodSugar;
import com.sellarel.mcloud.kidney.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 血糖近期视图
 */
public class BloodSugarRecentlyFragment extends BaseFragment implements View.OnClickListener {

	private BloodSugarRecentlyChart recentlyChart;
	private LinearLayout etRecentChartLL;
	private LinearLayout historyListLL;
	private TextView tvDisplayValue;
	private TextView tvMeasureTime;
	private TextView bsStateTv;
	
	/**
	 * Set only by the chart's ConvertExceptionList callback, so it stays null until the chart
	 * reports, and doShare would then send null.
	 */
	List<BaseMeasureData> curXAxisList; // 当前x轴的数据
	List<BaseMeasureData> curXAxisException; // 当前x轴异常值的数据
	MeasureDataActivity mdActivity;

	private BloodSugarRecentlyController controller;

	/**
	 * onAttach always assigns a new controller, so a controller set before attach is replaced; one
	 * set after attach but before onCreateView is the one the chart receives.
	 */
	public void setController(BloodSugarRecentlyController controller) {
		this.controller = controller;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a MeasureDataActivity, or this cast throws ClassCastException.
		mdActivity = (MeasureDataActivity) activity;
		this.controller = new BloodSugarRecentlyController();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return initViewRecent(inflater, container);
	}

	private View initViewRecent(LayoutInflater inflater, ViewGroup container) {
		View recentlyLayout = inflater.inflate(R.layout.fragment_bloodsugar_history_trend, container, false);
		tvMeasureTime = (TextView) recentlyLayout.findViewById(R.id.measure_time);
		bsStateTv = (TextView) recentlyLayout.findViewById(R.id.bs_measure_state);
		tvDisplayValue = (TextView) recentlyLayout.findViewById(R.id.bs_result_details_etTV);
		etRecentChartLL = (LinearLayout) recentlyLayout.findViewById(R.id.bs_history_trend_recent_chart);
		historyListLL = (LinearLayout) recentlyLayout.findViewById(R.id.bs_history_trend_list);
		historyListLL.setOnClickListener(this);
		// This runs after the two layouts are found, because PostRecentlyView uses both of them.
		PostRecentlyView();
		return recentlyLayout;
	}

	/**
	 * Each call builds a new chart and clears the container first, so only one chart view is shown
	 * at a time.
	 */
	public void PostRecentlyView() {
		historyListLL.setOnClickListener(this);
		this.recentlyChart = new BloodSugarRecentlyChart(mdActivity, controller);
		recentlyChart.setiSelectedPointListener(new IConvertDataListener() {

			@Override
			public void OnSelected(BaseMeasureData baseMeasureData) {
				fillView(baseMeasureData);
			}

			@Override
			public void OnFirstPointPosition(BaseMeasureData baseMeasureData) {
				fillView(baseMeasureData);
			}

			@Override
			public void ConvertExceptionList(List<BaseMeasureData> curXaxisList, List<BaseMeasureData> curXaxisExceptionList) {
				BloodSugarRecentlyFragment.this.curXAxisList = curXaxisList;
				BloodSugarRecentlyFragment.this.curXAxisException = curXaxisExceptionList;
				ComparatorBaseMeasureDataUtil comparator = new ComparatorBaseMeasureDataUtil();
				// The exception readings are sorted in place with ComparatorBaseMeasureDataUtil
				// before they are stored for sharing.
				Collections.sort(BloodSugarRecentlyFragment.this.curXAxisException, comparator);
			}
		});

		this.etRecentChartLL.removeAllViews();
		etRecentChartLL.addView(recentlyChart.getView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	final void fillView(BaseMeasureData baseMeasureData) {
		// With no record, the value and time show placeholders and the state text is cleared.
		if (baseMeasureData == null) {
			bsStateTv.setText("");
			tvDisplayValue.setText(R.string.no_value);
			tvMeasureTime.setText(R.string.no_time);
		} else {
			// Any non-null record must be a BloodSugar, or this cast throws.
			BloodSugar bloodSugar = (BloodSugar) baseMeasureData;
			bsStateTv.setText(bloodSugar.getMeasureStateDisplay());
			tvDisplayValue.setText(bloodSugar.getSugarDisplay());
			// The measure time is read as a long and formatted from year to second by TimeUtils.
			tvMeasureTime.setText(TimeUtils.getYearToSecond(baseMeasureData.getMeasureTime().longValue()));
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		// Only the history list area is handled; it opens BloodSugarHistoryListFragment through
		// the host activity.
		switch (v.getId()) {
		case R.id.bs_history_trend_list:
			mdActivity.presentFragment(new BloodSugarHistoryListFragment());
			break;
		}
	}

	public void doShare() {

		// Both lists go in under fixed string keys; either may be null if the chart has not yet
		// reported.
		HashMap<String, List<BaseMeasureData>> hashMap = new HashMap<String, List<BaseMeasureData>>();
		hashMap.put("curxaxislist", curXAxisList);
		hashMap.put("curxaxisexception", curXAxisException);

		controller.doShare(mdActivity, hashMap, new ITaskCallback() {

			@Override
			public void onComplete(int resultCode, Object result) {
				// The callback may arrive after the fragment is detached or the activity is
				// finishing, and in that case no dialog is shown.
				if (BloodSugarRecentlyFragment.this.getActivity() == null || BloodSugarRecentlyFragment.this.getActivity().isFinishing()) {
					return;
				} else {
					// The resultCode from the share task is passed to the error dialog helper
					// together with the host activity.
					ErrorDialogUtil.showErrorDialog(mdActivity, 13, resultCode, true);
				}
			}
		});
	}
}
