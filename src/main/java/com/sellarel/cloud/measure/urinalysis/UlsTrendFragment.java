/*
 * Shows a trend chart for one of nine urinalysis items and shares it as a report. The fragment
 * listens to PropertyCenter from attach until destroy, and each refresh event rebuilds the chart
 * view while keeping the current right-edge time. onActivityCreated restores or defaults the day
 * range and end time before building the chart. Grid clicks switch the chart's data source and
 * record the index that doShare maps to an item code. doShare counts the lists cached by
 * ConvertExceptionList into a ReportEntity, stores it in TemporaryData, then starts the curve
 * share.
 */
package com.sellarel.cloud.measure.urinalysis;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.dialog.error.ErrorDialogUtil;
import com.sellarel.cloud.measure.IConvertDataListener;
import com.sellarel.cloud.measure.urinalysis.adapter.UliKindAdapter;
import com.sellarel.cloud.measure.urinalysis.share.external.UlsCurveShare;
import com.sellarel.cloud.measure.urinalysis.widget.UrinalysisScalableTrend;
import com.sellarel.cloud.share.IShare;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.framework.util.NetUtil;
import com.sellarel.framework.util.TimeUtils;
import com.sellarel.mcloud.GraphicalView;
import com.sellarel.mcloud.IGestureDetectedListener;
import com.sellarel.mcloud.data.bean.dbtable.BaseMeasureData;
import com.sellarel.mcloud.data.bean.java.ReportEntity;
import com.sellarel.mcloud.kidney.R;
import com.sellarel.mcloud.tools.ZoomSelector;
import com.sellarel.mcloud.util.ChartTool;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

public class UlsTrendFragment extends BaseFragment implements
		IConvertDataListener, IShare, IGestureDetectedListener,
		PropertyChangeListener {

	public static UlsTrendFragment newInstance() {

		return new UlsTrendFragment();
	}

	private View view;
	UrinalysisScalableTrend trend;

	private int offsetDate;
	private long lastTimemillis;
	// 图表框架
	private RelativeLayout llChartContainer;
	private RadioGroup rg;

	private List<BaseMeasureData> curXAxis;
	private List<BaseMeasureData> curXAxisException;
	private GridView gv;
	/**
	 * doShare indexes this array by the grid position, so the grid's item order must match it and
	 * positions must stay within 0 to 8.
	 */
	public String[] activityValue = { "PRO", "GLU", "KET", "SG", "LEU", "BLD",
			"BIL", "UBG", "PH" };

	/**
	 * Starts at 0, so sharing before any grid click reports "PRO".
	 */
	int position = 0;

	UliKindAdapter adapter;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Paired with the removal in onDestroy, so refresh events reach this fragment only while
		// it exists.
		PropertyCenter.getInstance().addPropertyChangeListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_urinal_trendency, null);
		adapter = new UliKindAdapter(getActivity());
		gv = (GridView) view.findViewById(R.id.gv_kind);
		gv.setAdapter(adapter);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				adapter.setSeclection(position);
				// trend is only created in onActivityCreated, which runs after this view is built,
				// so it is set by the time a click arrives.
				trend.changeDataOrigin(position);
				UlsTrendFragment.this.setPosition(position);

			}
		});
		initView();
		return view;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	private void initView() {
		llChartContainer = (RelativeLayout) view
				.findViewById(R.id.rl_chart_container);
		rg = (RadioGroup) view.findViewById(R.id.rg_date_container);
	}

	private void initChartView() {

		trend = new UrinalysisScalableTrend(getActivity());
		trend.setiSelectedPointListener(this);
		// The day range and end time passed here decide which span the new chart view opens on.
		GraphicalView view = trend.getView(offsetDate, lastTimemillis);
		view.addGestureListener(this);
		llChartContainer.addView(view);
		trend.setInterval(ChartTool.TrendType.Month);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (savedInstanceState != null) {
			// When these keys are absent, the same defaults as a fresh start apply: 30 days,
			// ending at the present.
			offsetDate = savedInstanceState.getInt("saved_date_state", 30);
			lastTimemillis = savedInstanceState.getLong(
					"saved_last_timemillis",
					ChartTool.getTheLastTimemillisForPresent());
			initChartView();

		} else {
			offsetDate = 30;
			lastTimemillis = ChartTool.getTheLastTimemillisForPresent();
			initChartView();

		}

	}

	@Override
	public void onDelta(ZoomSelector.Operate operate) {

	}

	@Override
	public void OnSelected(BaseMeasureData bean) {

	}

	@Override
	public void OnFirstPointPosition(BaseMeasureData bean) {

	}

	@Override
	public void ConvertExceptionList(List<BaseMeasureData> curXAxis,
			List<BaseMeasureData> curXAxisException) {
		this.curXAxis = curXAxis;
		this.curXAxisException = curXAxisException;
	}

	@Override
	public void onDestroy() {
		PropertyCenter.getInstance().removePropertyChangeListener(this);
		super.onDestroy();
	}

	@Override
	public void doShare() {
		if (!NetUtil.isConnect(getActivity())) {
			ErrorDialogUtil.showErrorDialog(getActivity(), 13, 18100, true);
			return;
		}
		ReportEntity re = new ReportEntity();

		// 分享截止时间不超过当前时间
		long tempmax = trend.getXMax();
		// Clamps the chart's right edge so a shared span never ends in the future: past the
		// present, it becomes the present minus 20 000 ms.
		if (tempmax > ChartTool.getTheLastTimemillisForPresent()) {
			tempmax = ChartTool.getTheLastTimemillisForPresent() - 20 * 1000;
		}

		re.recentDay = offsetDate;
		re.activityValue = activityValue[position];
		// A null list counts as zero, so sharing before any data is converted gives totalCounts 0
		// and stops below.
		re.totalCounts = curXAxis == null ? 0 : curXAxis.size();
		re.abnormalCounts = curXAxisException == null ? 0 : curXAxisException
				.size();
		re.startShareYYYYMMDD = TimeUtils.getYYYYMMDDHHmmSS(trend.getXMin());
		// Millisecond time is divided by 1000 to give seconds.
		re.shareDate = tempmax / 1000;

		// These values are stored before the zero-count check, so they stay saved even when the
		// share is refused.
		TemporaryData.save(ReportEntity.class.getName(), re);
		TemporaryData.save("measure_type", MCloudDevice.URINE.getTag());

		TemporaryData.save("share_type", 3);
		if (re.totalCounts == 0) {
			ErrorDialogUtil.showErrorDialog(getActivity(), 13, 19104, true);
			return;
		}

		UlsCurveShare curveShare = new UlsCurveShare(getActivity());
		curveShare.doShare();
	}

	// 收到刷新通知后重建图表
	@Override
	public void propertyChange(PropertyChangeEvent pce) {
		if ("property_refresh_my_modules".equals(pce
				.getPropertyName())
				|| "property_refresh_history_data".equals(pce
						.getPropertyName())) {

			Log.d(UlsTrendFragment.class.getSimpleName(), "接收到请求刷新界面的通知事件");

			// A refresh arriving before the chart exists is ignored.
			if (trend == null) {
				return;
			}
			// Reuses the current right edge so the rebuilt chart stays on the span being viewed
			// rather than jumping to the present.
			long lastTimemillis2 = trend.getXMax();

			// 移除当前图形所有UI,预设只有唯一UI
			llChartContainer.removeAllViews();

			GraphicalView view = trend.getView(offsetDate, lastTimemillis2);
			view.addGestureListener(this);
			llChartContainer.addView(view);
			// 重新刷新界面
		}
	}
}
