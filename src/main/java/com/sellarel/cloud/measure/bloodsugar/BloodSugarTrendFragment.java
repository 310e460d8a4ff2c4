/*
 * Shows a scrollable blood sugar trend chart whose range is picked with 1, 7, 14 or 30-day radio
 * buttons or by zoom gestures. It also offers measure-state filter checkboxes, a detail panel for
 * the tapped point, sharing of the visible range and a jump to a reading's detail page. Lifecycle
 * order matters: onAttach registers for PropertyCenter events, onCreateView binds views and
 * checkboxes, and onActivityCreated restores the range and end time and then builds the chart.
 * onSaveInstanceState stores both values, and onDestroy releases the chart and unregisters. The
 * chart reports selections and the current point lists back through the listener methods, and
 * doShare uses those lists.
 */
package com.sellarel.cloud.measure.bloodsugar;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellarel.CloudImageLoader;
import com.sellarel.cloud.base.controller.module.CloudMeasureModuleCentreRoot;
import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.base.controller.module.measure.ModuleProxy;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.dialog.error.ErrorDialogUtil;
import com.sellarel.cloud.measure.IConvertDataListener;
import com.sellarel.cloud.measure.bloodsugar.share.external.BloodSugarCurveShare;
import com.sellarel.cloud.measure.bloodsugar.widget.BloodSugarScalableTrend;
import com.sellarel.cloud.share.IShare;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.framework.util.NetUtil;
import com.sellarel.framework.util.TimeUtils;
import com.sellarel.mcloud.GraphicalView;
import com.sellarel.mcloud.IGestureDetectedListener;
import com.sellarel.mcloud.data.bean.dbtable.BaseMeasureData;
import com.sellarel.mcloud.data.bean.dbtable.BloodSugar;
import com.sellarel.mcloud.data.bean.java.ReportEntity;
import com.sellarel.mcloud.kidney.R;
import com.sellarel.mcloud.tools.ZoomSelector;
import com.sellarel.mcloud.util.ChartTool;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.LinkedList;
import java.util.List;

public class BloodSugarTrendFragment extends BaseFragment implements
		IConvertDataListener, IShare, IGestureDetectedListener,
		PropertyChangeListener {

	private View view = null;
	private RelativeLayout chartContainrt;

	private RadioGroup rg;
	RadioButton rbDayOne;
	RadioButton rbDaySeven;
	RadioButton rbDayForteen;
	RadioButton rbDayThrity;
	int offsetDate;
	private long lastTimemillis;
	private String measureUID;
	BloodSugarScalableTrend trendView;

	/** 状态筛选 **/
	private LinkedList<CheckBox> states = new LinkedList<CheckBox>();

	/**
	 * 选中的item.
	 */
	BloodSugar  selectedBs;

	/**
	 * Holds the state code taken from the last clicked filter checkbox, with -1 when none was
	 * clicked, and is copied into the share report.
	 */
	Integer period = -1;

	private TextView tvRate, tvMeasureTime, tvMeasureState, tvMgVal;
	private ImageView ivMeasureStatus;
	private List<BaseMeasureData> curXAxis;
	private List<BaseMeasureData> curXAxisException;
	private LinearLayout stateContainer;

	/**
	 * The title is only put into the arguments Bundle under "title"; nothing in this class reads
	 * it back.
	 */
	public static BloodSugarTrendFragment instantiate(String title) {
		Bundle bundle = new Bundle();
		bundle.putString("title", title);
		BloodSugarTrendFragment fragment = new BloodSugarTrendFragment();
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		PropertyCenter.getInstance().addPropertyChangeListener(this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_bloodsugar_trend, null);
		initView();
		initStateContainer();
		postListenerEvent();
		return view;
	}

	private void initView() {

		chartContainrt = (RelativeLayout) view.findViewById(R.id.rl_chart);

		rg = (RadioGroup) view.findViewById(R.id.rg_date_container);
		rbDayOne = (RadioButton) view.findViewById(R.id.rb_day_one);
		rbDaySeven = (RadioButton) view.findViewById(R.id.rb_day_seven);
		rbDayForteen = (RadioButton) view.findViewById(R.id.rb_day_forteen);
		rbDayThrity = (RadioButton) view.findViewById(R.id.rb_day_thrity);

		ivMeasureStatus = (ImageView) view
				.findViewById(R.id.iv_recently_blood_sugar);
		tvMeasureTime = (TextView) view.findViewById(R.id.measure_time);
		tvRate = (TextView) view
				.findViewById(R.id.recently_pressure_result_details_hplTV);
		tvMeasureState = (TextView) view.findViewById(R.id.measure_state);
		tvMgVal = (TextView) view.findViewById(R.id.tv_mg);
		stateContainer = (LinearLayout) view.findViewById(R.id.state_container);
	}

	/**
	 * Must run before postListenerEvent, which attaches click handlers only to the checkboxes
	 * collected here.
	 */
	private void initStateContainer() {
		states.clear();
		searchCheckBox(stateContainer);
	}

	/**
	 * Walks the layout depth first, so checkboxes are added in layout order at any nesting depth;
	 * a null or empty group adds nothing.
	 */
	private void searchCheckBox(ViewGroup rg) {
		if (rg == null || rg.getChildCount() == 0) {
			return;
		}
		for (int i = 0; i < rg.getChildCount(); i++) {
			if (rg.getChildAt(i) instanceof ViewGroup) {
				searchCheckBox((ViewGroup) rg.getChildAt(i));
			} else {
				if (rg.getChildAt(i) instanceof CheckBox) {
					states.add((CheckBox) rg.getChildAt(i));
				}
			}
		}
	}

	/**
	 * 初始化图形显示.
	 */
	private void initChartView() {
		trendView = new BloodSugarScalableTrend(getActivity());
		trendView.setiSelectedPointListener(this);

		chartContainrt.removeAllViews();
		// The chart opens on offsetDate days ending at lastTimemillis, both set by
		// onActivityCreated just before this call.
		GraphicalView mChart = trendView.getView(offsetDate, lastTimemillis);
		mChart.addGestureListener(this);
		chartContainrt.addView(mChart);
		// The range given by offsetDate is checked before the listener is attached, so this initial
		// check does not call setInterval.
		rg.check(offsetDate == 1 ? rbDayOne.getId() : offsetDate == 7 ? rbDaySeven.getId()
				: offsetDate == 30 ? rbDayThrity.getId() : rbDayForteen.getId());
		rg.setOnCheckedChangeListener(new android.widget.RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == rbDayOne.getId()) {
					// 1
					trendView.setInterval(ChartTool.TrendType.Day);
					offsetDate = 1;
				} else if (checkedId == rbDaySeven.getId()) {
					// 7
					trendView.setInterval(ChartTool.TrendType.Week);
					offsetDate = 7;
				} else if (checkedId == rbDayForteen.getId()) {
					// 14
					trendView.setInterval(ChartTool.TrendType.Week_two);
					offsetDate = 14;
				} else if (checkedId == rbDayThrity.getId()) {
					// 30
					trendView.setInterval(ChartTool.TrendType.Month);
					offsetDate = 30;
				}
			}
		});
	}

	private void postListenerEvent() {
		// 查看详情
		view.findViewById(R.id.data_details).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Does nothing until a point with data has been selected.
						if (selectedBs != null) {
							jump2ResultDetail(selectedBs.getMeasureUID());
						}
					}
				});

		for (int i = 0; i < states.size(); i++) {
			states.get(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (v instanceof CheckBox) {
						CheckBox cb = (CheckBox) v;
						// Every box, including the clicked one, is unchecked first, so cb then
						// reads unchecked and the branch runs on every click; the clicked box ends
						// up as the only checked filter.
						clearAllSelected();
						if (!cb.isChecked()) {
							// 在未被选中的情况下，触发选中
							cb.setChecked(true);
							// The checkbox tag must be a decimal string, or Integer.valueOf
							// throws; trendView must already exist, which it does once
							// onActivityCreated has run.
							trendView.setMeasureState(Integer.valueOf(cb.getTag().toString()));
							period =Integer.valueOf(cb.getTag().toString());
							trendView.rePaint();
						}
					}
				}
			});
		}
	}

	final void clearAllSelected() {
		for (int i = 0; i < states.size(); i++) {
			states.get(i).setChecked(false);
		}
	}
	
	private void fillSelectedView(BaseMeasureData selectData) {

		// A null selection clears the stored reading and puts placeholders in the value, time and
		// icon views.
		if (selectData == null) {
			selectedBs = null;
			tvRate.setText(R.string.no_value);
			tvMgVal.setText(R.string.no_value);
			tvMeasureTime.setText(R.string.no_time);
			ivMeasureStatus.setImageResource(R.drawable.ic_sugar_default);
		} else {

			// The cast needs the chart to supply BloodSugar records; the status icon URI comes
			// from the BS module's mapping of the abnormal code.
			BloodSugar bloodSugar = (BloodSugar) selectData;
			selectedBs = bloodSugar;
			if (bloodSugar != null && bloodSugar.getSugar() != null) {
				tvMgVal.setText(bloodSugar.getSugerMgDisplay());
				tvRate.setText(String.valueOf(bloodSugar.getSugarDisplay()));
				tvMeasureTime.setText(TimeUtils.getYearToSecond(bloodSugar
						.getMeasureTime()));
				tvMeasureState.setText(bloodSugar.getMeasureStateDisplay());

				int abnormal = bloodSugar.getAbnormal();
				String resUri = ModuleProxy.findModule(MCloudDevice.BS)
						.getRecordStateResourceUri(abnormal);

				CloudImageLoader.getInstance().displayImage(resUri,
						ivMeasureStatus, CloudImageLoader.normalDisplayImageOptions);
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// A fresh start shows 14 days ending at the present, and a restore reuses the saved range
		// and end time with the same defaults.
		if (savedInstanceState == null) {
			offsetDate = 14;
			lastTimemillis = ChartTool.getTheLastTimemillisForPresent();
		} else {
			offsetDate = savedInstanceState.getInt("saved_date_state",14);
			lastTimemillis = savedInstanceState.getLong("saved_last_timemillis",ChartTool.getTheLastTimemillisForPresent());
		}

		initChartView();

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("saved_date_state", offsetDate);
		// Saves the chart's current right edge instead of the starting value, so a scrolled view
		// comes back at the same position.
		outState.putLong("saved_last_timemillis", trendView != null ? trendView.getXMax() : lastTimemillis);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (trendView != null) {
			trendView.release();
		}
		PropertyCenter.getInstance().removePropertyChangeListener(this);
	}
	
	@Override
	public void onDelta(ZoomSelector.Operate state) {
		if (state == null) {
			Log.v("matrix", "无效的缩放状态");
		} else {
			// Checking a button fires the RadioGroup listener, which sets the chart interval.
			// ZoomIn steps to a longer range (1→7→14→30), ZoomOut steps to a shorter one, and both
			// stop at the ends.
			switch (state) {
			case ZoomIn:
				if (rbDayOne.isChecked()) {
					rbDaySeven.setChecked(true);
				} else if (rbDaySeven.isChecked()) {
					rbDayForteen.setChecked(true);
				} else if (rbDayForteen.isChecked()) {
					rbDayThrity.setChecked(true);
				} else if (rbDayThrity.isChecked()) {
				}
				break;
			case ZoomOut:
				if (rbDayOne.isChecked()) {
				} else if (rbDaySeven.isChecked()) {
					rbDayOne.setChecked(true);
				} else if (rbDayForteen.isChecked()) {
					rbDaySeven.setChecked(true);
				} else if (rbDayThrity.isChecked()) {
					rbDayForteen.setChecked(true);
				}

				break;
			}

			Log.d("matrix", "-->state:" + state);
		}
	}

	@Override
	public void OnSelected(BaseMeasureData item) {
		// A null item leaves the previous measureUID in place, so a later share still carries the
		// last tapped reading.
		if(item!=null){
			measureUID=item.getMeasureUID();
		}
		fillSelectedView(item);
	}

	@Override
	public void OnFirstPointPosition(BaseMeasureData itemPosition) {
	}

	@Override
	public void ConvertExceptionList(List<BaseMeasureData> list,
			List<BaseMeasureData> exceptionList) {
		// These lists are kept only to count total and abnormal points when sharing.
		curXAxis = list;
		curXAxisException = exceptionList;
	}

	@Override
	public void doShare() {

		// Offline sharing shows an error dialog and saves nothing.
		if (!NetUtil.isConnect(getActivity())) {
			ErrorDialogUtil.showErrorDialog(getActivity(),
					13,
					18100, true);
		} else {
			ReportEntity reportEntity = new ReportEntity();
			long shareTimemillis=trendView.getXMax()>ChartTool.getTheLastTimemillisForPresent()?
					ChartTool.getTheLastTimemillisForPresent()-20*1000:trendView.getXMax();
			reportEntity.recentDay = offsetDate;
			reportEntity.totalCounts = curXAxis == null ? 0 : curXAxis.size();
			reportEntity.abnormalCounts = curXAxisException == null ? 0
					: curXAxisException.size();
			reportEntity.period =period;
			reportEntity.startShareYYYYMMDD=TimeUtils.getYYYYMMDDHHmmSS(trendView.getXMin());
			reportEntity.shareDate=shareTimemillis/1000;
			if (!TextUtils.isEmpty(measureUID)) {
				reportEntity.measureUID = measureUID;
			}
			// The report and type tags are stored before the count check, so they are written even
			// when the zero-count error dialog is shown.
			TemporaryData.save(ReportEntity.class.getName(), reportEntity);
			TemporaryData.save("measure_type", MCloudDevice.BS.getTag());
			TemporaryData.save("share_type", 3);

			if (reportEntity.totalCounts == 0) {

				ErrorDialogUtil.showErrorDialog(getActivity(),
						13,
						19104, true);
			} else {

				BloodSugarCurveShare shareExternal = new BloodSugarCurveShare(
						getActivity());
				shareExternal.doShare();
			}
		}

	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if ("property_refresh_my_modules".equals(evt
				.getPropertyName())
				|| "property_refresh_history_data".equals(evt
						.getPropertyName())) {
			Log.d(BloodSugarTrendFragment.class.getSimpleName(), "接收到请求刷新界面的通知事件");
			// An event that arrives before onActivityCreated finds no chart and is ignored here.
			if(trendView==null){
				return;
			}
			// Rebuilds only the view and keeps the same trendView, with its range, state filter
			// and current right edge, so the refreshed chart shows the same window.
			long lastTimemillis=trendView.getXMax();
			chartContainrt.removeAllViews();
			GraphicalView mChart = trendView.getView(offsetDate, lastTimemillis);
			mChart.addGestureListener(this);
			chartContainrt.addView(mChart);
		}
	}
	
	/**
	 * Opens the BS module's single-record page for the given UID, then sets the
	 * "data_center_trend" flag in TemporaryData.
	 */
	final void jump2ResultDetail(String measureUID) {
		CloudMeasureModuleCentreRoot.getInstance()
				.obtainCurrent(MCloudDevice.BS).toSingleDetail(getActivity(),
				measureUID, true);
		TemporaryData.save("data_center_trend", true);
	}
}
