/*
 * Shows a blood oxygen trend chart with a range switch of 1, 7, 14 or 30 days, a readout for the
 * selected point, a link to that point's detail screen, and a share action. onCreateView sets up
 * the widgets. onActivityCreated then picks the range and end time, from defaults or saved state,
 * and builds the chart through initChartView. The chart's callbacks fill in the selected point and
 * store the normal and abnormal lists that doShare counts. Range changes come from the radio
 * buttons and from zoom gestures. While the fragment is registered with PropertyCenter, refresh
 * events rebuild the chart view.
 */
package com.sellarel.cloud.measure.bloodoxygen;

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
import com.sellarel.cloud.base.controller.module.CloudMeasureModuleCentreRoot;
import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.base.controller.module.measure.ModuleProxy;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.dialog.error.ErrorDialogUtil;
import com.sellarel.cloud.measure.IConvertDataListener;
import com.sellarel.cloud.measure.bloodoxygen.share.external.BloodOxygenCurveShare;
import com.sellarel.cloud.measure.bloodoxygen.widget.BloodOxygenScalableTrend;
import com.sellarel.cloud.share.IShare;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.framework.util.NetUtil;
import com.sellarel.framework.util.TimeUtils;
import com.sellarel.mcloud.GraphicalView;
import com.sellarel.mcloud.IGestureDetectedListener;
import com.sellarel.mcloud.data.bean.dbtable.BaseMeasureData;
import com.sellarel.mcloud.data.bean.dbtable.BloodOxygen;
import com.sellarel.mcloud.data.bean.java.ReportEntity;
import com.sellarel.mcloud.kidney.R;
import com.sellarel.mcloud.tools.ZoomSelector;
import com.sellarel.mcloud.util.ChartTool;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

public class BloodOxygenTrendFragment extends BaseFragment implements
		IConvertDataListener, IShare, IGestureDetectedListener,
		PropertyChangeListener {
	/**
	 * 开关监听
	 */
	private RadioGroup rg;
	RadioButton rbDayOne, rbDaySeven, rbDayForteen, rbDayThrity;
	private RelativeLayout llChartContainer;

	BloodOxygenScalableTrend trend;
	/**
	 * log_key
	 */
	private final String TAG = BloodOxygenTrendFragment.class.getSimpleName();

	/**
	 * data
	 */
	private long lastTimemillis;
	/**
	 * Also chooses the button checked in initChartView and becomes recentDay in doShare; any value
	 * other than 1, 7 or 30 checks the 14-day button.
	 */
	int offsetDate;// 开关值: 除非遇到异常，不然是：1、7、14、30四种。

	/**
	 * view
	 */
	private View view = null;
	private TextView tvMeasureTime;// 焦点的测量时间
	private TextView tvSaturation;// 焦点的氧饱和度值
	private TextView tvRate;// 焦点的心率值
	private ImageView ivMeasureStatus;// 测量状态

	/**
	 * Set only by ConvertExceptionList and read only by doShare, where their sizes become
	 * totalCounts and abnormalCounts; null counts as 0.
	 */
	private List<BaseMeasureData> curXAxis;// 刻度X数量
	private List<BaseMeasureData> curXAxisException;// 刻度X的异常值数量
	/**
	 * Set only from a non-null selection, so it keeps the last selected point's UID after a null
	 * selection.
	 */
	private String measureUID;
	/**
	 * Assigned in fillSelectedView but never cleared on a null selection, so the details button
	 * still opens the last selected point.
	 */
	BloodOxygen selectedBo;// 当前选择

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Registered here and removed in onDestroy, so events can arrive before trend exists;
		// propertyChange checks for that.
		PropertyCenter.getInstance().addPropertyChangeListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_bloodoxygen_trendency, null);
		// initView needs view to be assigned first, and initChartView later relies on
		// llChartContainer and rg that it sets.
		initView();
		return view;
	}

	private void initView() {
		// 表格
		llChartContainer = (RelativeLayout) view
				.findViewById(R.id.rl_chart_container);

		// 开关部分
		rg = (RadioGroup) view.findViewById(R.id.rg_date_container);
		rbDayOne = (RadioButton) view.findViewById(R.id.rb_day_one);
		rbDaySeven = (RadioButton) view.findViewById(R.id.rb_day_seven);
		rbDayForteen = (RadioButton) view.findViewById(R.id.rb_day_forteen);
		rbDayThrity = (RadioButton) view.findViewById(R.id.rb_day_thrity);

		ivMeasureStatus = (ImageView) view
				.findViewById(R.id.oxygen_history_trend_flagIV);
		tvSaturation = (TextView) view
				.findViewById(R.id.oxygen_history_trend_oxygenTV);
		tvMeasureTime = (TextView) view.findViewById(R.id.measure_time);
		tvRate = (TextView) view.findViewById(R.id.oxygen_history_trend_heartTV);

		view.findViewById(R.id.data_details).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if(selectedBo!=null){
							jump2ResultDetail(selectedBo.getMeasureUID());
						}
					}
				});

	}

	/**
	 * 界面默认选中2周
	 */
	private void initChartView() {

		// A new trend is built on each onActivityCreated; this fragment receives its
		// point-selection callbacks.
		trend = new BloodOxygenScalableTrend(getActivity());
		trend.setiSelectedPointListener(this);

		GraphicalView v = trend.getView(offsetDate, lastTimemillis);
		v.addGestureListener(this);
		llChartContainer.addView(v);

		// 默认选两周；恢复时选中保存的范围
		rg.check(offsetDate == 1 ? rbDayOne.getId() : offsetDate == 7 ? rbDaySeven.getId()
				: offsetDate == 30 ? rbDayThrity.getId() : rbDayForteen.getId());
		// The listener is attached after the initial check, so restoring the button does not call
		// setInterval again; the view was already built for offsetDate. For example, a restored 7
		// checks rbDaySeven with no interval call.
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each branch updates the chart interval and offsetDate together; an unknown id
				// changes neither.
				if (checkedId == rbDayOne.getId()) {// 1天
					trend.setInterval(ChartTool.TrendType.Day);;
					offsetDate = 1;
				} else if (checkedId == rbDaySeven.getId()) {// 7天
					trend.setInterval(ChartTool.TrendType.Week);
					offsetDate = 7;
				} else if (checkedId == rbDayForteen.getId()) {// 2周
					trend.setInterval(ChartTool.TrendType.Week_two);
					offsetDate = 14;
				} else if (checkedId == rbDayThrity.getId()) {// 1月
					trend.setInterval(ChartTool.TrendType.Month);;
					offsetDate = 30;
				}
			}
		});

	}

	/**
	 * 将选中的值，显示在提示的控件上面。对应的是左上角及其边上的。
	 */
	private void fillSelectedView(BaseMeasureData data) {

		// A null point resets every label and asks the module for the state icon of
		// Integer.MAX_VALUE.
		if (data == null) {
			tvRate.setText(R.string.no_value);
			tvSaturation.setText(R.string.no_value);
			ivMeasureStatus
					.setImageResource(ModuleProxy
							.findChatRecordStateResource(
									MCloudDevice.OXY,
									Integer.valueOf(Integer.MAX_VALUE)));
			tvMeasureTime.setText(R.string.no_time);
			return;
		}

		BloodOxygen bloodoxygen = (BloodOxygen) data;
		// selectedBo is set before the rate check, so a point without a rate still becomes the
		// detail target while the labels keep their previous values.
		selectedBo = bloodoxygen;
		if (bloodoxygen == null || bloodoxygen.getRate() == null)
			return;

		tvRate.setText(String.valueOf(bloodoxygen.getRate()));
		tvSaturation.setText(bloodoxygen.getOxygen() + "");
		CloudImageLoader
				.getInstance()
				.displayImage(
						ModuleProxy
								.findModule(MCloudDevice.OXY)
								.getRecordStateResourceUri(
										bloodoxygen.getAbnormal().intValue()),
						ivMeasureStatus,
						CloudImageLoader.normalDisplayImageOptions);
		tvMeasureTime.setText(TimeUtils.getYearToSecond(bloodoxygen
				.getMeasureTime().longValue()));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// First creation uses 14 days ending at the present time.
		if (savedInstanceState == null) {
			// 默认选中14天
			offsetDate = 14;
			// 默认选中当前最新时间截止
			lastTimemillis = ChartTool.getTheLastTimemillisForPresent();
		} else {
			// Falls back to 14 days and the present time when nothing was saved.
			offsetDate = savedInstanceState.getInt("saved_date_state", 14);
			lastTimemillis = savedInstanceState.getLong(
					"saved_last_timemillis",
					ChartTool.getTheLastTimemillisForPresent());
		}

		initChartView();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// 保存开关值,保存请求的日期
		outState.putInt("saved_date_state", offsetDate);
		// Saves the chart's current end, so a panned position survives recreation; before the
		// chart exists, the value from onActivityCreated is kept.
		outState.putLong("saved_last_timemillis", trend != null ? trend.getXMax() : lastTimemillis);
	}

	@Override
	public void onDestroy() {
		// trend is null if the fragment is destroyed before onActivityCreated ran.
		if (trend != null) {
			trend.release(); // 释放所有数据
		}
		PropertyCenter.getInstance().removePropertyChangeListener(this);
		super.onDestroy();
	}

	/**
	 * 改变日期区间
	 */
	@Override
	public void onDelta(ZoomSelector.Operate state) {
		if (state == null) {
			Log.v("matrix", "无效的缩放状态");
			return;
		}

		switch (state) {

		// Zooming in widens the range one step: 1 to 7, 7 to 14, 14 to 30, and 30 stays.
		// setChecked fires the radio listener, which updates the chart and offsetDate.
		case ZoomIn:
			// 放大
			if (rbDayOne.isChecked()) {
				rbDaySeven.setChecked(true);
			} else if (rbDaySeven.isChecked()) {
				rbDayForteen.setChecked(true);
			} else if (rbDayForteen.isChecked()) {
				rbDayThrity.setChecked(true);
			} else if (rbDayThrity.isChecked()) {
			}
			break;
		// Zooming out narrows the range: 30 to 14, 14 to 7, 7 to 1, and 1 stays.
		case ZoomOut:
			// 缩小
			if (rbDayOne.isChecked()) {
			}else if (rbDaySeven.isChecked()) {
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
	public void OnSelected(BaseMeasureData data) {
		// A null point leaves measureUID unchanged, but fillSelectedView still clears the labels.
		if (null != data) {
			measureUID = data.getMeasureUID();
		}
		fillSelectedView(data);
	}

	@Override
	public void OnFirstPointPosition(BaseMeasureData data) {

	}

	@Override
	public void ConvertExceptionList(List<BaseMeasureData> nomarlList,
			List<BaseMeasureData> exceptionList) {
		// 数量影响上传
		curXAxis = nomarlList;
		// The list references are kept as given; doShare reads only their sizes.
		curXAxisException = exceptionList;
	}

	@Override
	public void doShare() {
		ReportEntity re = new ReportEntity();

		// ChartTool.getTheLastTimemillisForPresent() - 2 * 10 * 1000 是为了保证坐标能完全显示出所有的数据
		long xMax = trend.getXMax() > ChartTool
				.getTheLastTimemillisForPresent() ? ChartTool
				.getTheLastTimemillisForPresent() - 2 * 10 * 1000
				: trend.getXMax();

		// If the chart ends after the present, the shared end is the present minus 20 000 ms. For
		// example, a chart end of present plus 5 000 ms gives xMax equal to present minus 20 000
		// ms; otherwise the chart end is used unchanged.
		re.recentDay = offsetDate;
		re.totalCounts = curXAxis != null ? curXAxis.size() : 0;
		re.abnormalCounts = curXAxisException != null ? curXAxisException
				.size() : 0;
		re.startShareYYYYMMDD = TimeUtils.getYYYYMMDDHHmmSS(trend.getXMin());

		if (!TextUtils.isEmpty(measureUID))
			re.measureUID = measureUID;

		// Milliseconds become whole seconds by integer division, e.g. 123456789 ms gives 123456.
		re.shareDate = xMax / 1000;

		// The report is saved before the network and count checks, so it stays stored even when
		// sharing stops there.
		TemporaryData.save(ReportEntity.class.getName(), re);
		TemporaryData.save("measure_type", MCloudDevice.OXY.getTag());
		// 3代表历史趋势
		TemporaryData.save("share_type", 3);

		// The network is checked before the data count, so with no connection and no data only the
		// network error shows.
		if (!NetUtil.isConnect(getActivity())) {
			// 弹出无网络连接的提示
			ErrorDialogUtil.showErrorDialog(getActivity(), 13, 18100, true);
			return;
		}

		if (re.totalCounts == 0) {
			ErrorDialogUtil.showErrorDialog(getActivity(), 13, 19104, true);
			return;
		}

		BloodOxygenCurveShare shareSphygmomanometerCurve = new BloodOxygenCurveShare(
				getActivity());
		shareSphygmomanometerCurve.doShare();

	}

	final void jump2ResultDetail(String uid) {
		// The detail screen is opened through the blood oxygen module for the given UID.
		CloudMeasureModuleCentreRoot.getInstance()
				.obtainCurrent(MCloudDevice.OXY)
				.toSingleDetail(getActivity(), uid, true);

	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Only these two property names rebuild the chart; all other events are ignored.
		if ("property_refresh_my_modules".equals(evt
				.getPropertyName())
				|| "property_refresh_history_data".equals(evt
						.getPropertyName())) {
			Log.d(TAG, "接收到请求刷新界面的通知事件");
			// If an event arrives after onAttach but before onActivityCreated, trend is still null
			// and the event is ignored.
			if (trend == null) {
				return;
			}

			// Rebuilding from the current end keeps the visible position. The same trend makes a
			// new view for the current offsetDate, and the gesture listener is added again because
			// the view is new.
			long theLast = trend.getXMax();

			llChartContainer.removeAllViews();
			GraphicalView v = trend.getView(offsetDate, theLast);
			v.addGestureListener(this);
			llChartContainer.addView(v);

		}
	}
}
