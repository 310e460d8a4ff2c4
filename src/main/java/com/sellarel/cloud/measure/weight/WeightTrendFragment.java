/*
 * Shows a weight trend chart with a selectable day span of 1, 7, 14 or 30 days and tabs for
 * weight, body fat or muscle, and fills a detail panel from whichever chart point is selected.
 * onCreateView inflates and wires the views, then onActivityCreated restores or defaults the span
 * and right edge, builds the chart and registers with PropertyCenter; onDestroyView unregisters.
 * The span changes through the radio group or through zoom gestures reported to onDelta, and a
 * refresh event rebuilds the chart view at its current right edge. doShare packs the span, point
 * counts and selection into a ReportEntity in TemporaryData before starting the curve share.
 */
package com.sellarel.cloud.measure.weight;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellarel.cloud.base.controller.module.CloudMeasureModuleCentreRoot;
import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.base.controller.module.measure.ModuleProxy;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.dialog.error.ErrorDialogUtil;
import com.sellarel.cloud.measure.IConvertDataListener;
import com.sellarel.cloud.measure.weight.chart.WeightTrendChart;
import com.sellarel.cloud.measure.weight.share.external.WeightCurveShare;
import com.sellarel.cloud.share.IShare;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.framework.util.NetUtil;
import com.sellarel.framework.util.TimeUtils;
import com.sellarel.mcloud.GraphicalView;
import com.sellarel.mcloud.IGestureDetectedListener;
import com.sellarel.mcloud.data.bean.dbtable.BaseMeasureData;
import com.sellarel.mcloud.data.bean.dbtable.WeightEntity;
import com.sellarel.mcloud.data.bean.java.ReportEntity;
import com.sellarel.mcloud.kidney.R;
import com.sellarel.mcloud.tools.ZoomSelector;
import com.sellarel.mcloud.util.ChartTool;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

public class WeightTrendFragment extends BaseFragment implements View.OnClickListener, IConvertDataListener, IShare,
		IGestureDetectedListener, PropertyChangeListener
{

	private RadioGroup rg;
	RadioButton rbDayOne, rbDaySeven, rbDayForteen, rbDayThrity;

	private LinearLayout llWeightChart;
	// 体重状态以及数值
	private TextView tvMeasureTime;
	private ImageView ivRecentWeightState;

	private RadioGroup rgItem;
	private RadioButton rbWeightItem, rbFatItem, rbMuscleItem;

	private TextView tvWeightValue, tvBMIValue, tvFatMuscleValue, tvFatMuscleUnit;
	private RelativeLayout rlWeight, rlFatMuscle;

	private View viewDeliver;

	/**
	 * Right edge of the chart window in milliseconds, used only when the chart is first built;
	 * afterwards the chart's own xMax is the value that is saved.
	 */
	private long lastTimemillis;
	/**
	 * Span in days shown by the chart, one of 1, 7, 14 or 30; it is saved on rotation and reused
	 * by refreshes and sharing.
	 */
	int offsetDate;

	private View view;

	WeightTrendChart trendChart;
	/**
	 * Also used as the index into getShowFactorItemList in fillSelectedView and sent as the period
	 * of a share.
	 */
	private int selectedItem = 0; // 0代表体重，1代表体脂，2代表肌肉
	/**
	 * Last non-null selected point, so the details click keeps working after a null selection.
	 */
	WeightEntity selectedWeight;

	/**
	 * Replaced as a whole by ConvertExceptionList; the sizes of this list and the one below become
	 * the total and abnormal counts of a share.
	 */
	List<BaseMeasureData> curXAxis = new ArrayList<BaseMeasureData>();
	List<BaseMeasureData> curXAxisException = new ArrayList<BaseMeasureData>();
	/**
	 * UID of the last non-null selected point, attached to a share when not empty.
	 */
	private String measureUID;

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		view = inflater.inflate(R.layout.fragment_weight_trend, container, false);
		initView();
		initListener();
		return view;
	}

	private void initView()
	{

		rg = (RadioGroup) view.findViewById(R.id.rg_date_container);
		rbDayOne = (RadioButton) view.findViewById(R.id.rb_day_one);
		rbDaySeven = (RadioButton) view.findViewById(R.id.rb_day_seven);
		rbDayForteen = (RadioButton) view.findViewById(R.id.rb_day_forteen);
		rbDayThrity = (RadioButton) view.findViewById(R.id.rb_day_thrity);

		llWeightChart = (LinearLayout) view.findViewById(R.id.ll_weight_chart);

		tvMeasureTime = (TextView) view.findViewById(R.id.tv_measure_time);

		ivRecentWeightState = (ImageView) view.findViewById(R.id.iv_recently_weight);

		rgItem = (RadioGroup) view.findViewById(R.id.rg_item);
		rbWeightItem = (RadioButton) view.findViewById(R.id.rb_weight_item);
		rbFatItem = (RadioButton) view.findViewById(R.id.rb_fat_item);
		rbMuscleItem = (RadioButton) view.findViewById(R.id.rb_muscle_item);

		tvWeightValue = (TextView) view.findViewById(R.id.tv_weight_value);
		tvBMIValue = (TextView) view.findViewById(R.id.tv_weight_bmi);
		tvFatMuscleValue = (TextView) view.findViewById(R.id.tv_fat_muscle_value);
		tvFatMuscleUnit = (TextView) view.findViewById(R.id.tv_fat_muscle_unit);
		rlWeight = (RelativeLayout) view.findViewById(R.id.rl_weight);
		rlFatMuscle = (RelativeLayout) view.findViewById(R.id.rl_body_fat_muscle);
		viewDeliver = view.findViewById(R.id.view_deliver);

		rlWeight.setVisibility(View.VISIBLE);
		rlFatMuscle.setVisibility(View.GONE);

	}

	private void initListener()
	{
		view.findViewById(R.id.ll_data_details).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Nothing happens until the chart has reported at least one non-null point.
				if (selectedWeight != null)
				{
					jump2ResultDetail(selectedWeight.getMeasureUID());
				}
			}

		});

		rgItem.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				switch (checkedId)
				{
					case R.id.rb_weight_item:
						changeWeight();
						break;
					case R.id.rb_fat_item:
						changeFat();
						break;
					case R.id.rb_muscle_item:
						changeMuscle();
						break;
					default:
						break;
				}
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// A first creation shows 14 days ending at the present, and a recreation restores the span
		// and right edge written by onSaveInstanceState.
		if (savedInstanceState == null)
		{
			offsetDate = 14;
			lastTimemillis = ChartTool.getTheLastTimemillisForPresent();
		}
		else
		{
			offsetDate = savedInstanceState.getInt("saved_date_state", 14);
			lastTimemillis = savedInstanceState.getLong("saved_last_timemillis", ChartTool.getTheLastTimemillisForPresent());
		}

		initChartView();

		// 添加观察者
		PropertyCenter.getInstance().addPropertyChangeListener(this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putInt("saved_date_state", offsetDate);
		// Saves the chart's current right edge so a scrolled position survives recreation;
		// lastTimemillis is only a fallback when the chart was never built.
		outState.putLong("saved_last_timemillis", trendChart != null ? trendChart.getXMax() : lastTimemillis);
	}

	@Override
	public void onClick(View v)
	{
		int viewId = view.getId();
		switch (viewId)
		{

			default:
				break;
		}
	}

	final void changeWeight()
	{
		// 改变体重趋势数据，并调整界面
		rbWeightItem.setChecked(true);
		// Set before changeItem so any selection callback fired during it reads the new item.
		selectedItem = 0;
		changePosition(0);
	}

	final void changeFat()
	{
		// 改变体重趋势数据，并调整界面
		rbFatItem.setChecked(true);
		selectedItem = 1;
		changePosition(1);
	}

	final void changeMuscle()
	{
		// 改变体重趋势数据，并调整界面
		rbMuscleItem.setChecked(true);
		selectedItem = 2;
		changePosition(2);
	}

	public void changePosition(int position)
	{
		// trendChart exists only after onActivityCreated, so this must not be reached earlier.
		trendChart.changeItem(position);
	}

	private void initChartView()
	{
		trendChart = new WeightTrendChart(getActivity());
		trendChart.setiSelectedPointListener(this);// 监听控件上，选中点的变化
		// The view covers offsetDate days ending at lastTimemillis.
		GraphicalView view = trendChart.getView(offsetDate, lastTimemillis);
		view.addGestureListener(this);// 监听控件的手势变化
		llWeightChart.addView(view);
		// Any offsetDate other than 1, 7 or 30 falls back to the 14-day button.
		RadioButton checkedDay = offsetDate == 1 ? rbDayOne : offsetDate == 7 ? rbDaySeven
				: offsetDate == 30 ? rbDayThrity : rbDayForteen;
		// Checked before the listener below is attached, so restoring the button does not call
		// setInterval a second time.
		rg.check(checkedDay.getId());
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				if (checkedId == rbDayOne.getId())
				{
					// Each branch both switches the chart interval and records the span, so
					// saving, refreshing and sharing all see the new value.
					trendChart.setInterval(ChartTool.TrendType.Day);
					offsetDate = 1;
				}
				else if (checkedId == rbDaySeven.getId())
				{
					trendChart.setInterval(ChartTool.TrendType.Week);
					offsetDate = 7;
				}
				else if (checkedId == rbDayForteen.getId())
				{
					trendChart.setInterval(ChartTool.TrendType.Week_two);
					offsetDate = 14;
				}
				else if (checkedId == rbDayThrity.getId())
				{
					trendChart.setInterval(ChartTool.TrendType.Month);
					offsetDate = 30;
				}
			}
		});
	}

	final void jump2ResultDetail(String measureUID)
	{
		CloudMeasureModuleCentreRoot.getInstance().obtainCurrent(MCloudDevice.WEIGHT)
				.toSingleDetail(getActivity(), measureUID, true);
		// Flag left in TemporaryData to mark that the detail was opened from the trend view.
		TemporaryData.save("data_center_trend", true);
	}

	@Override
	public void onDestroyView()
	{
		// This is the counterpart of the registration in onActivityCreated.
		PropertyCenter.getInstance().removePropertyChangeListener(this);
		super.onDestroyView();
	}

	@Override
	public void onDelta(ZoomSelector.Operate state)
	{
		if (state == null)
		{
			Log.v("matrix", "无效的缩放状态");
		}
		else
		{
			// ZoomIn steps the span up 1, 7, 14, 30 and stays at 30; ZoomOut steps down and stays
			// at 1; checking a button fires the radio group listener, which updates the chart.
			switch (state)
			{
				case ZoomIn:
					if (rbDayOne.isChecked())
						rbDaySeven.setChecked(true);
					else if (rbDaySeven.isChecked())
						rbDayForteen.setChecked(true);
					else if (rbDayForteen.isChecked())
						rbDayThrity.setChecked(true);
					else if (rbDayThrity.isChecked())
						;
					break;

				case ZoomOut:
					if (rbDayOne.isChecked())
						;
					else if (rbDaySeven.isChecked())
						rbDayOne.setChecked(true);
					else if (rbDayForteen.isChecked())
						rbDaySeven.setChecked(true);
					else if (rbDayThrity.isChecked())
						rbDayForteen.setChecked(true);
					break;

				default:
					break;
			}

			Log.d("matrix", "-->state:" + state);
		}
	}

	/**
	 * 根据点中的体重数据，更新界面
	 */
	private void fillSelectedView(BaseMeasureData data)
	{
		// Reset to the placeholder first and replaced with the measure time only when data is not
		// null.
		tvMeasureTime.setText(R.string.no_time);
		// Casting null is allowed, so the null branches below still run; a point that is not a
		// WeightEntity throws ClassCastException here.
		WeightEntity weight = (WeightEntity) data;
		switch (selectedItem)
		{
			case 0:// 体重
				rlWeight.setVisibility(View.VISIBLE);
				rlFatMuscle.setVisibility(View.GONE);
				ivRecentWeightState.setVisibility(View.VISIBLE);
				viewDeliver.setVisibility(View.VISIBLE);

				if (data == null)
				{
					tvWeightValue.setText(R.string.no_value);
					tvBMIValue.setText(R.string.no_value);
					ivRecentWeightState.setImageResource(R.drawable.weight_ic_default);

				}
				else
				{

					tvWeightValue.setText("" + weight.getWeight());
					// 小于0的数据都会被转换为space
					Float bmi = weight.getBMI();
					// A missing, zero or negative BMI is shown as the placeholder text.
					if (bmi == null || bmi <= 0f)
						tvBMIValue.setText(R.string.no_value);
					else
						tvBMIValue.setText(String.valueOf(bmi));
				}

				break;
			case 1:// 体脂
			case 2:// 肌肉
				rlWeight.setVisibility(View.GONE);
				rlFatMuscle.setVisibility(View.VISIBLE);
				ivRecentWeightState.setVisibility(View.INVISIBLE);
				viewDeliver.setVisibility(View.INVISIBLE);

				if (data != null)
				{
					// selectedItem is used directly as the index, so the list must have fat at 1
					// and muscle at 2, for example at least three entries.
					WeightEntity.FactorItem item = weight.getShowFactorItemList().get(selectedItem);
					float fat = item.value.floatValue();
					tvFatMuscleValue.setText(String.valueOf(fat));
				}
				else
				{
					tvFatMuscleValue.setText(R.string.no_value);
				}
				// Fat is shown as a percentage and muscle in kilograms.
				if (selectedItem == 1)
				{
					tvFatMuscleUnit.setText("%");
				}
				else
					tvFatMuscleUnit.setText("kg");

				break;
			default:
				break;
		}

		// On a null point selectedWeight and the state icon keep their earlier values.
		if (null != data)
		{
			selectedWeight = (WeightEntity) data;
			// 切换日期
			tvMeasureTime.setText(TimeUtils.getYearToSecond(weight.getMeasureTime().longValue()));
			ivRecentWeightState.setImageResource(ModuleProxy.findChatRecordStateResource(MCloudDevice.WEIGHT, weight));
		}
	}

	@Override
	public void OnSelected(BaseMeasureData data)
	{
		// A null selection keeps the previous measureUID for sharing.
		if (data != null)
			measureUID = data.getMeasureUID();
		fillSelectedView(data);
	}

	@Override
	public void OnFirstPointPosition(BaseMeasureData data)
	{

	}

	@Override
	public void ConvertExceptionList(List<BaseMeasureData> CurXAxis, List<BaseMeasureData> exceptionList)
	{
		// Stored as passed in; doShare counts a null list as zero.
		this.curXAxis = CurXAxis;
		this.curXAxisException = exceptionList;
	}

	@Override
	public void doShare()
	{
		if (!NetUtil.isConnect(getActivity()))
		{
			ErrorDialogUtil.showErrorDialog(getActivity(), 13, 18100, true);
		}
		else
		{
			ReportEntity entity = new ReportEntity();

			// A right edge later than the present is clamped to the present minus 20000 ms, that
			// is 20 seconds; shareDate is then stored in seconds.
			long shareTime = trendChart.getXMax() > ChartTool.getTheLastTimemillisForPresent() ? ChartTool.getTheLastTimemillisForPresent()
					- 20000L : trendChart.getXMax();
			entity.recentDay = offsetDate;
			entity.totalCounts = null != curXAxis ? curXAxis.size() : 0;
			entity.abnormalCounts = null != curXAxisException ? curXAxisException.size() : 0;
			entity.period = selectedItem;
			entity.startShareYYYYMMDD = TimeUtils.getYYYYMMDDHHmmSS(trendChart.getXMin());
			entity.shareDate = shareTime / 1000L;
			if (!TextUtils.isEmpty(measureUID))

			{
				entity.measureUID = measureUID;
			}
			TemporaryData.save("" + ReportEntity.class.getName(), entity);
			TemporaryData.save("measure_type", MCloudDevice.WEIGHT.getTag());
			TemporaryData.save("share_type", 3);
			// The entity and share values are saved before this check, but with no points an error
			// dialog is shown instead of the share.
			if (entity.totalCounts == 0)
			{
				ErrorDialogUtil.showErrorDialog(getActivity(), 13, 19104, true);
			}
			else

			{
				new WeightCurveShare(getActivity()).doShare();
			}
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt)
	{
		// Either property name triggers a full rebuild of the chart view.
		if ("property_refresh_my_modules".equals(evt.getPropertyName()) || "property_refresh_history_data".equals(evt.getPropertyName()))
		{
			Log.d(WeightTrendFragment.class.getSimpleName(), "接收到请求刷新界面的通知事件");
			// Refresh events are only valid once onActivityCreated has built trendChart; before
			// that they are ignored.
			if (trendChart == null)
				return;
			// Keeps the current right edge so the user's scroll position survives the rebuild with
			// the same chart object.
			long postMax = trendChart.getXMax();
			// The old view is removed first so only one chart view stays in the container.
			llWeightChart.removeAllViews();
			trendChart.setiSelectedPointListener(this);// 监听控件上，选中点的变化
			GraphicalView view = trendChart.getView(offsetDate, postMax);
			view.addGestureListener(this);// 监听控件的手势变化
			llWeightChart.addView(view);
		}
	}

}
