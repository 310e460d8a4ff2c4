/*
 * Blood-pressure trend screen: it hosts a scalable chart, lets a radio group or pinch gestures
 * switch its range between 1, 7, 14 and 30 days, and shows details of the point the chart reports
 * as selected. The range (offsetDate) and the chart's right edge are saved with the instance state
 * and restored in onActivityCreated, which builds the chart after onCreateView has found the
 * views. From onAttach until onDestroy it listens on PropertyCenter and rebuilds the chart on
 * refresh events. It keeps the chart's current point lists and the selected UID, and doShare packs
 * them into a ReportEntity in TemporaryData before starting the curve share.
 */
package com.sellarel.cloud.measure.bloodpressure;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellarel.CloudImageLoader;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.module.CloudMeasureModuleCentreRoot;
import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.base.controller.module.device.MCloudModuleSetting;
import com.sellarel.cloud.base.controller.module.measure.ModuleProxy;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.dialog.error.ErrorDialogUtil;
import com.sellarel.cloud.measure.IConvertDataListener;
import com.sellarel.cloud.measure.bloodpressure.controller.BloodPressureController;
import com.sellarel.cloud.measure.bloodpressure.share.external.BloodPressueCurveShare;
import com.sellarel.cloud.measure.bloodpressure.widget.BloodPressureScalableTrend;
import com.sellarel.cloud.share.IShare;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.framework.task.BaseResult;
import com.sellarel.framework.task.TaskHost;
import com.sellarel.framework.util.NetUtil;
import com.sellarel.framework.util.TimeUtils;
import com.sellarel.mcloud.GraphicalView;
import com.sellarel.mcloud.IGestureDetectedListener;
import com.sellarel.mcloud.data.bean.dbtable.BaseMeasureData;
import com.sellarel.mcloud.data.bean.dbtable.BloodPressure;
import com.sellarel.mcloud.data.bean.java.ReportEntity;
import com.sellarel.mcloud.kidney.R;
import com.sellarel.mcloud.tools.ZoomSelector;
import com.sellarel.mcloud.util.ChartTool;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

public class BloodPressureTrendFragment extends BaseFragment implements IConvertDataListener, IShare, IGestureDetectedListener, PropertyChangeListener {

	private View view = null;
	private RelativeLayout chartContainrt;
	private RadioGroup rg;
	private RadioButton rbDayOne;
	private RadioButton rbDaySeven;
	private RadioButton rbDayForteen;
	private RadioButton rbDayThrity;
	private ImageView ivMeasureStatus;
	private TextView tvSdp;
	private TextView tvSdpUnit;
	private TextView tvDbp;
	private TextView tvDbpUnit;
	private TextView tvMeasureTime;
	private TextView tvRate;
	/**
	 * Set by fillSelectedView; the details click opens this measurement and does nothing while it
	 * is null.
	 */
	BloodPressure selectedBp;

	// 记录当前显示的数据，主要用于分享
	private List<BaseMeasureData> curXAxis;
	/**
	 * Filled by ConvertExceptionList; doShare uses the sizes of the two lists as the total and
	 * abnormal counts.
	 */
	private List<BaseMeasureData> curXAxisException;
	/**
	 * Days shown by the chart: 1, 7, 14 or 30, default 14, saved under "saved_date_state".
	 */
	int offsetDate;

	/**
	 * Null until initChartView runs in onActivityCreated.
	 */
	BloodPressureScalableTrend trendView;

	// 图形的xMax值，随实例状态保存与恢复
	private long lastTimemillis;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.d("release", "onAttach");
		// Registered here and removed in onDestroy, so an event can arrive before the chart
		// exists; propertyChange only logs in that case.
		PropertyCenter.getInstance().addPropertyChangeListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d("release", "onCreateView");
		view = inflater.inflate(R.layout.fragment_bloodpressure_trend, container, false);
		initView();
		// postView needs the inflated view and sets the unit labels and the details click handler.
		postView();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d("release", "onActivityCreated");
		// A fresh start shows 14 days ending at the present chart end; on restore, missing keys
		// fall back to the same defaults.
		if (savedInstanceState == null) {
			offsetDate = 14;
			lastTimemillis = ChartTool.getTheLastTimemillisForPresent();
		} else {
			offsetDate = savedInstanceState.getInt("saved_date_state", 14);
			lastTimemillis = savedInstanceState.getLong("saved_last_timemillis", ChartTool.getTheLastTimemillisForPresent());
		}
		// The chart is built here, not in onCreateView, because offsetDate and lastTimemillis are
		// only known once the saved state has been read.
		initChartView();
	}

	private void initView() {
		chartContainrt = (RelativeLayout) view.findViewById(R.id.rl_chart);
		rg = (RadioGroup) view.findViewById(R.id.rg_date_container);
		rbDayOne = (RadioButton) view.findViewById(R.id.rb_day_one);
		rbDaySeven = (RadioButton) view.findViewById(R.id.rb_day_seven);
		rbDayForteen = (RadioButton) view.findViewById(R.id.rb_day_forteen);
		rbDayThrity = (RadioButton) view.findViewById(R.id.rb_day_thrity);

		ivMeasureStatus = (ImageView) view.findViewById(R.id.iv_recently_blood_pressure);
		tvSdp = (TextView) view.findViewById(R.id.recently_pressure_result_details_highTV);
		tvSdpUnit = (TextView) view.findViewById(R.id.pressure_result_details_high_unitTV);
		tvDbp = (TextView) view.findViewById(R.id.recently_pressure_result_details_lowTV);
		tvDbpUnit = (TextView) view.findViewById(R.id.pressure_result_details_low_unitTV);
		tvMeasureTime = (TextView) view.findViewById(R.id.measure_time);
		tvRate = (TextView) view.findViewById(R.id.recently_pressure_result_details_hplTV);
	}

	private void initChartView() {
		trendView = new BloodPressureScalableTrend(getActivity());
		// Selection and list callbacks (OnSelected, ConvertExceptionList) come back to this
		// fragment.
		trendView.setiSelectedPointListener(this);

		// Clearing first leaves only one chart in the container.
		chartContainrt.removeAllViews();
		GraphicalView chart = trendView.getView(offsetDate, lastTimemillis);
		chart.addGestureListener(this);
		chartContainrt.addView(chart);

		// The range given by offsetDate is checked before the listener is set, so this selection
		// does not call setInterval.
		rg.check(offsetDate == 1 ? rbDayOne.getId() : offsetDate == 7 ? rbDaySeven.getId()
				: offsetDate == 30 ? rbDayThrity.getId() : rbDayForteen.getId());// 默认显示14天的图形
		// Each option both changes the chart interval and records offsetDate, so saving and
		// sharing use the new range; an unknown id changes nothing.
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == rbDayOne.getId()) {
					trendView.setInterval(ChartTool.TrendType.Day);
					offsetDate = 1;
				} else if (checkedId == rbDaySeven.getId()) {
					trendView.setInterval(ChartTool.TrendType.Week);
					offsetDate = 7;
				} else if (checkedId == rbDayForteen.getId()) {
					trendView.setInterval(ChartTool.TrendType.Week_two);
					offsetDate = 14;
				} else if (checkedId == rbDayThrity.getId()) {
					trendView.setInterval(ChartTool.TrendType.Month);
					offsetDate = 30;
				}
			}
		});
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("saved_date_state", offsetDate);
		// The chart's live xMax is saved so a scrolled position survives; lastTimemillis is used
		// only if the chart was never built.
		outState.putLong("saved_last_timemillis", trendView != null ? trendView.getXMax() : lastTimemillis);
	}

	private void postView() {
		final Object currentUnitSwitchSetting = ModuleProxy.findModuleSetting(MCloudModuleSetting.BP_UNIT_SWITCH);
		// A missing setting means mmHg, the same reading as in fillSelectedView.
		final boolean isKpaSelected = currentUnitSwitchSetting == null ? false : (Boolean) currentUnitSwitchSetting;
		// Unit=true是KPA单位
		if (isKpaSelected) {
			this.tvSdpUnit.setText(getResources().getString(R.string.kpa));
			this.tvDbpUnit.setText(getResources().getString(R.string.kpa));
		} else {
			this.tvSdpUnit.setText(getResources().getString(R.string.mmHg));
			this.tvDbpUnit.setText(getResources().getString(R.string.mmHg));
		}

		// The handler reads selectedBp at click time, so it always opens the latest selection.
		view.findViewById(R.id.data_details).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (selectedBp != null) {
					jump2ResultDetail(selectedBp.getMeasureUID());
				}
			}
		});
	}

	private void fillSelectedView(BaseMeasureData data) {
		final boolean isKpaSelected;
		// A null selection clears the panel: placeholder texts, the state image for
		// Integer.MAX_VALUE, and a null selectedBp so the details click does nothing.
		if (data == null) {
			selectedBp = null;
			tvRate.setText(R.string.no_value);
			tvSdp.setText(R.string.no_value);
			tvDbp.setText(R.string.no_value);
			ivMeasureStatus.setImageResource(ModuleProxy.findChatRecordStateResource(MCloudDevice.BP, Integer.MAX_VALUE));
			tvMeasureTime.setText(R.string.no_time);

			return;
		}
		final Object currentUnitSwitchSetting = ModuleProxy.findModuleSetting(MCloudModuleSetting.BP_UNIT_SWITCH);
		isKpaSelected = currentUnitSwitchSetting == null ? false : (Boolean) currentUnitSwitchSetting;

		BloodPressure bloodPressure = (BloodPressure) data;
		selectedBp = bloodPressure;

		// A reading without a heart rate leaves the previous texts on screen, even though
		// selectedBp already points to the new reading.
		if (bloodPressure.getRate() != null) {
			tvRate.setText(bloodPressure.getRate() + "");
			if (isKpaSelected) {
				// The kPa values are printed as they are, while the mmHg values below are cut to
				// int.
				tvSdp.setText(bloodPressure.getHighKPA() + "");
				tvDbp.setText(bloodPressure.getLowKPA() + "");
			} else {
				tvSdp.setText(bloodPressure.getHigh().intValue() + "");
				tvDbp.setText(bloodPressure.getLow().intValue() + "");
			}
			// Re-reads the unit setting so the labels match the values just shown.
			postView();
			CloudImageLoader.getInstance()
					.displayImage(ModuleProxy.findModule(MCloudDevice.BP).getRecordStateResourceUri(bloodPressure.getAbnormal()), ivMeasureStatus, CloudImageLoader.normalDisplayImageOptions);
			tvMeasureTime.setText(TimeUtils.getYearToSecond(bloodPressure.getMeasureTime()));
		}
	}

	@Override
	public void onDestroy() {
		// release is called only if the chart was built.
		if (trendView != null) {
			trendView.release();
		}
		PropertyCenter.getInstance().removePropertyChangeListener(this);
		super.onDestroy();
	}

	@Override
	public void OnFirstPointPosition(final BaseMeasureData item) {
	}

	@Override
	public void ConvertExceptionList(List<BaseMeasureData> xAxis, List<BaseMeasureData> xAxisException) {
		curXAxis = xAxis;
		curXAxisException = xAxisException;
	}

	@Override
	public void OnSelected(BaseMeasureData bloodPressure) {
		if (bloodPressure != null) {
			// The UID is kept for sharing; a null selection keeps the previous UID while the panel
			// is cleared.
			measureUID = bloodPressure.getMeasureUID();
		}
		fillSelectedView(bloodPressure);
	}

	@Override
	public void doShare() {
		// When offline, an error is shown and nothing is saved for the share.
		if (!NetUtil.isConnect(getActivity())) {
			ErrorDialogUtil.showErrorDialog(getActivity(), 13, 18100, true);
			return;
		}
		ReportEntity entity = new ReportEntity();

		long shareTimemillis = trendView.getXMax();
		// If the chart's right edge lies beyond the present chart end, the shared time is clamped
		// to 20000 ms before that end.
		if (shareTimemillis > ChartTool.getTheLastTimemillisForPresent()) {
			shareTimemillis = ChartTool.getTheLastTimemillisForPresent() - 20000;
		}

		entity.recentDay = offsetDate;
		entity.totalCounts = curXAxis != null ? curXAxis.size() : 0;
		entity.abnormalCounts = curXAxisException != null ? curXAxisException.size() : 0;
		entity.startShareYYYYMMDD = TimeUtils.getYYYYMMDDHHmmSS(trendView.getXMin());
		// Converts to seconds, for example 1700000020000 ms becomes 1700000020.
		entity.shareDate = (shareTimemillis) / 1000l;// 时间戳
		if (!TextUtils.isEmpty(measureUID)) {
			entity.measureUID = measureUID;
		}

		// These values are saved before the empty check, so an empty chart still leaves them in
		// TemporaryData when the error dialog appears.
		TemporaryData.save(ReportEntity.class.getName(), entity);
		TemporaryData.save("measure_type", MCloudDevice.BP.getTag());
		TemporaryData.save("share_type", 3);

		if (entity.totalCounts == 0) {
			ErrorDialogUtil.showErrorDialog(getActivity(), 13, 19104, true);
			return;
		}

		// Reached only when the chart holds at least one point.
		BloodPressueCurveShare bloodPressueCurveShare = new BloodPressueCurveShare(getActivity());
		bloodPressueCurveShare.doShare();
	}

	/** 当前选中数据的UID，用于分享 */
	private String measureUID;

	/**
	 * 跳转到结果详情
	 */
	final void jump2ResultDetail(String measureUID) {
		// Opens the single-record detail screen for the blood pressure module with the given UID.
		CloudMeasureModuleCentreRoot.getInstance().obtainCurrent(MCloudDevice.BP).toSingleDetail(getActivity(), measureUID, true);
	}

	@Override
	public void onDelta(ZoomSelector.Operate state) {
		// A null gesture state is logged and ignored.
		if (state == null) {
			Log.v("matrix", "无效的缩放状态");
			return;
		}
		switch (state) {
		// ZoomIn moves to the next longer range (1 to 7 to 14 to 30) and stays at 30. setChecked
		// fires the radio listener, which calls setInterval and updates offsetDate.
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
		// ZoomOut moves to the next shorter range (30 to 14 to 7 to 1) and stays at 1.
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
		default:
			break;
		}
		Log.d("matrix", "-->state:" + state);
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Either refresh event rebuilds the chart with the current range at its current xMax,
		// keeping the scroll position. The gesture listener has to be added again to the new chart
		// view.
		if ("property_refresh_my_modules".equals(evt.getPropertyName()) || "property_refresh_history_data".equals(evt.getPropertyName())) {
			Log.d(BloodPressureTrendFragment.class.getSimpleName(), "接收到请求刷新界面的通知事件");
			if (trendView != null) {
				final long xMax = trendView.getXMax();
				chartContainrt.removeAllViews();
				GraphicalView chart = trendView.getView(offsetDate, xMax);
				chart.addGestureListener(this);
				chartContainrt.addView(chart);
			} else {
				Log.w(BloodPressureTrendFragment.class.getSimpleName(), "检查图形实例为何空");
			}

		}
	}

	/**
	 * 重新去服务端请求数据。
	 */
	public void devAcceptNewData() {
		// Gets the blood pressure module for the current account and asks its cache controller for
		// new items from the server; the result is only logged, and the chart is not rebuilt here.
		final BloodPressureModule module = (BloodPressureModule) CloudMeasureModuleCentreRoot.getInstance()
				.create(AccountProxy.getInstance().getCurrentAccount(), BloodPressureModule.class.getCanonicalName(), true);
		final BloodPressureController controller = module.getCacheController();

		controller.getNewItemsFromServer(null, null, new TaskHost() {
			@Override
			public void onPostExecute(int what, BaseResult result) {
				super.onPostExecute(what, result);
				Log.d(BloodPressureTrendFragment.class.getSimpleName(), "请求服务端数据 >>" + "code:" + result.getErrorCode() + "msg:" + result.getErrorMessage());
			}
		});
	}
}
