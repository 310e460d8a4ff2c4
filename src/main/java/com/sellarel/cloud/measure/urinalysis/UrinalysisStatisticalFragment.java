/*
 * Counts measurement records by state over a window of recent days and shows them as a pie chart,
 * a legend list and total and abnormal counts. Subclasses supply the state colors and labels, the
 * abnormal test, an extra view and the no-data text. onCreateView inflates the layout and calls
 * the subclass's initAbnormalMapping, which fills configColor, configDescription and
 * valueCountColor and then calls invilidateView. invilidateView reads rows from the lazily created
 * IStatistical, fills the legends and chart, stores allCounts and abnormalCounts, and sets
 * visibility by window length. A seek bar changes recentDays and redraws, and doShare packs the
 * stored counts into a ReportEntity.
 */
package com.sellarel.cloud.measure.urinalysis;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.utils.PercentFormatter;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.datacenter.statistics.CloudPieLegend;
import com.sellarel.cloud.datacenter.statistics.IStatistical;
import com.sellarel.cloud.datacenter.statistics.LegendAdapter;
import com.sellarel.cloud.datacenter.statistics.StatisticUtil;
import com.sellarel.cloud.dialog.error.ErrorDialogUtil;
import com.sellarel.cloud.share.IShare;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.mcloud.data.bean.dbtable.BaseMeasureData;
import com.sellarel.mcloud.data.bean.java.ReportEntity;
import com.sellarel.mcloud.kidney.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 统计数据的PieChart帮助类。
 * <p>
 * 统计的所有参数从本类中输入。但由于每个测量指标的异常时的边界定义有所不同
 * 需要复写{@link #initAbnormalMapping(String[], String[])},同时,来自列表的点击
 * 事件，需要以同样的描述映射对应的状态(确定异常区是怎么样进行划分的)。
 * 
 * @param <D>
 *            测量数据的持久化对象。
 * @param <T>
 *            方向指定,{@link IStatistical<D>}
 */
public abstract class UrinalysisStatisticalFragment<D extends BaseMeasureData, T extends IStatistical<D>> extends BaseFragment implements IShare {

	public static final String BUNDLE_OFFSET = "bundle_offset";
	/**
	 * Window lengths that have their own no-data layout in invilidateView; the window is reset to
	 * 30 on each attach.
	 */
	public static final int NEAR_DAY_30 = 30;
	public static final int NEAR_DAY_7 = 7;

	// 各状态对应的进度描述
	private String[] colorState;
	/**
	 * Neither array is assigned in this class, so onCreateView passes null for both.
	 */
	private String[] textState;

	/**
	 * 代表颜色
	 */
	protected SparseIntArray configColor = new SparseIntArray();
	/**
	 * 代表汉字描述
	 */
	protected SparseArray<String> configDescription = new SparseArray<>();
	/**
	 * 各状态数量的显示颜色
	 */
	protected SparseIntArray valueCountColor = new SparseIntArray();
	protected PieChart mChart;
	protected PieChart mChartExtra;
	protected LinearLayout extraRlLayout;
	protected TextView tvToast;
	protected TextView tvToast30;
	protected TextView tvHeader;
	protected TextView tvBeforeNoEat;
	protected TextView tvAfterNoEat;
	private TextView tvTotal;
	private TextView tvAbnormal;
	protected ListView lvLegend;
	protected ListView lvLegendExtra;
	/**
	 * Read once, when the fragment object is constructed.
	 */
	protected Account mAccount = AccountProxy.getInstance().getCurrentAccount();
	/**
	 * Least and greatest records in the window, refreshed by calcExtreme.
	 */
	protected D max;
	protected D min;
	private LinearLayout bgLayout;
	private LinearLayout bgLayout30;
	private SeekBar seekBar;
	protected LinearLayout llStatistical;
	protected RelativeLayout contextRlLayout;
	private LinearLayout extremeLayout;
	protected TextView tvAfterEat;
	protected TextView tvBrforeEat;
	protected TextView tvHint;
	/**
	 *　　点击Item的位置
	 */
	public int showType=0;
	private View view;

	// 实际集成的统计工具
	private T mIStatistical;
	/**
	 * 所有数据
	 */
	protected long allCounts = 0;
	/**
	 * 所有异常数据
	 */
	private long abnormalCounts = 0;
	/**
	 * 最近天数
	 */
	protected int recentDays = NEAR_DAY_30;

	public long getAllCounts() {
		return allCounts;
	}

	public long getAbnormalCounts() {
		return abnormalCounts;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		getArguments();
		// Every attach resets the window to 30 days, whatever the seek bar showed before.
		recentDays = NEAR_DAY_30;
	}
	
	public void setType(int showType){
		this.showType=showType;
	}

	/**
	 * 获取IStatistical对象
	 * 
	 * @return the protocol be interface
	 */
	public T getmIStatistical() {
		// Created on first use and kept for the fragment's life, so makeStatisticalInstance runs
		// at most once per instance.
		if (mIStatistical == null) {
			mIStatistical = makeStatisticalInstance();
		}
		return mIStatistical;
	}

	/**
	 * @return 返回{@link IStatistical}的实例
	 */
	public abstract T makeStatisticalInstance();

	/**
	 * Recounts the legend data, which also refreshes allCounts and abnormalCounts, then asks the
	 * statistic source for the least and greatest records between now and recentDays back, with
	 * times in seconds.
	 */
	final void calcExtreme() {
		// 更新图表图例的值。
		obtainLegendDataSet(showType);

		// 查询最大最小值之后显示
		min = getmIStatistical().queryMin(System.currentTimeMillis() / 1000, StatisticUtil.getOffsetSeconds(recentDays));
		max = getmIStatistical().queryMax(System.currentTimeMillis() / 1000, StatisticUtil.getOffsetSeconds(recentDays));
	}

	/**
	 * 子类需复写本函数，配置各状态的颜色与描述，并刷新视图。
	 * 
	 * @param colorState
	 *            各状态的颜色，为null时使用默认值
	 * @param textState
	 *            各状态的描述，为null时使用默认值
	 */

	public abstract void initAbnormalMapping(String[] colorState, String[] textState);

	/**
	 * 返回显示在统计下方的视图。
	 */
	public abstract View drawExtremeView();

	/**
	 * 无数据时设置提示文字
	 * 
	 * @param tvToast
	 */
	public abstract void sevenDataNull(TextView tvToast);

	/**
	 * 按照已配置的状态生成默认图例，每个状态的数量为0。
	 * 
	 * @return 各状态的图例
	 */
	public List<CloudPieLegend> initDefLegend() {
		// Relies on configColor, configDescription and valueCountColor sharing sorted keys, so
		// index i names the same state in all three; with colors keyed 1 to 5 and count colors
		// keyed 1 to 7, valueAt(0..4) reads keys 1 to 5. valueCountColor needs at least as many
		// entries as configColor.
		List<CloudPieLegend> list = new ArrayList<CloudPieLegend>();
		for (int i = 0; i < configColor.size(); i++) {
			int type = configColor.keyAt(i);
			int color = configColor.valueAt(i);
			int value = valueCountColor.valueAt(i);
			list.add(CloudPieLegend.newInstance(configDescription.valueAt(i), color, 0, value, type));
		}
		return list;
	}

	/**
	 * 设置state对应图例的数量。
	 * 
	 * @param state
	 * @param value
	 */
	private void setStateValue(int state, int value, List<CloudPieLegend> legends) {
		boolean effect = false;
		// Only the first legend with that state is set, and its value is overwritten, not added
		// to: two rows with state 2 and counts 3 and 4 leave the legend at 4 while allCounts grows
		// by 7. An unknown state only logs a warning, though its count still enters the totals.
		for (CloudPieLegend legend : legends) {
			if (legend.getState() == state) {
				legend.setValue(value);
				effect = true;
				break;
			}
		}

		if (!effect) {
			Log.w(getClass().getSimpleName(), "更改未生效");
		}
	}

	protected final List<CloudPieLegend> obtainLegendDataSet(int state) {

		// The window length comes from recentDays at call time.
		long offset = StatisticUtil.getOffsetSeconds(recentDays);
		return obtainLegendDataSet(System.currentTimeMillis() / 1000, offset,state);
	}
	
	/**
	 * @param now
	 *            当前时间(秒)
	 * @param offset
	 *            偏移秒数
	 * @return 各状态的图例，同时统计总数与异常数
	 */
	private List<CloudPieLegend> obtainLegendDataSet(long now, long offset,int state) {
		List<CloudPieLegend> legends = initDefLegend();
		// Reset on every read, so the counters and the getters always describe the most recent
		// count.
		abnormalCounts = 0;
		allCounts = 0;
		List<HashMap<String, String>> lists = getmIStatistical().readStatistical(now, offset,state);
		for (HashMap<String, String> value : lists) {
			// Rows without both keys are skipped, and non-numeric values make Integer.valueOf
			// throw. Example for protein: rows with state 1 count 3 and state 2 count 2 give
			// allCounts 5 and abnormalCounts 2.
			if (value.get("abnormal") != null && value.get("count") != null) {
				int rowState = Integer.valueOf(value.get("abnormal"));
				int count = Integer.valueOf(value.get("count"));

				if (isAbnormal(rowState)) {
					abnormalCounts += count;
				}
				allCounts += count;
				setStateValue(rowState, count, legends);
			}
		}

		return legends;
	}

	/**
	 * 是否是异常的判断
	 * 
	 * @param state
	 *            测量的状态
	 */
	public abstract boolean isAbnormal(int state);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.fragment_oxygen_statistical, container, false);
		contextRlLayout = (RelativeLayout) view.findViewById(R.id.rel_bg);
		seekBar = (SeekBar) view.findViewById(R.id.seekBar1);

		tvTotal = (TextView) view.findViewById(R.id.tv_statistical_total);
		tvAbnormal = (TextView) view.findViewById(R.id.tv_statistical_abnormal);
		tvHeader = (TextView) view.findViewById(R.id.tv_header);
		lvLegend = (ListView) view.findViewById(R.id.lv_legend);
		mChart = (PieChart) view.findViewById(R.id.chart1);

		extraRlLayout = (LinearLayout) view.findViewById(R.id.rl_statistical_extra);
		lvLegendExtra = (ListView) view.findViewById(R.id.lv_legend_extra);
		mChartExtra = (PieChart) view.findViewById(R.id.chart1_extra);
		extremeLayout = (LinearLayout) view.findViewById(R.id.ll_extreme);
		llStatistical = (LinearLayout) view.findViewById(R.id.rl_statistical);
		tvAfterEat = (TextView) view.findViewById(R.id.tv_after_eat);
		tvBrforeEat = (TextView) view.findViewById(R.id.tv_before_eat);
		bgLayout = (LinearLayout) view.findViewById(R.id.ll_7day_bg);
		tvToast = (TextView) view.findViewById(R.id.recently_7day_toast);
		tvHint = (TextView) view.findViewById(R.id.tv_dear_user_hint);
		bgLayout30 = (LinearLayout) view.findViewById(R.id.ll_30day_bg);
		tvToast30 = (TextView) view.findViewById(R.id.recently_30day_toast);
		tvBeforeNoEat = (TextView) view.findViewById(R.id.tv_before_eat_no_date);
		tvAfterNoEat = (TextView) view.findViewById(R.id.tv_after_eat_no_date);

		// Both arrays are null here, so the subclass falls back to its defaults; the first draw
		// happens inside this call, before the seek bar listener is set.
		initAbnormalMapping(colorState, textState);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d("AllBpStatFragment", "statistic onActivityCreated");

		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// The progress value is taken as the day count as it is, so 0 asks for a zero-day
				// window.
				recentDays = progress;
				// calcExtreme and invilidateView both recount, so one seek bar move reads the data
				// several times.
				calcExtreme();
				invilidateView();
			}
		});

		invilidateView();
	}

	public void invilidateView() {
		// Logs the count from the previous draw, since the recount comes after this line.
		Log.w("kim", "invilidateView:" + allCounts);
		drawDataSet();
		// Runs after drawDataSet and counts again, so the visibility checks below see the current
		// allCounts.
		calcExtreme();
		
			tvToast.setVisibility(View.GONE);
			tvHint.setVisibility(View.GONE);
			
			// With no data, a 7-day window shows the 7-day toast, and a 30-day window hides the
			// content and shows the hint and the 30-day block. Any other window length leaves the
			// layout as it was, apart from the toast and hint hidden above.
			if(allCounts==0){
				if(recentDays==NEAR_DAY_7){
					bgLayout.setVisibility(View.GONE);
					tvToast.setVisibility(View.VISIBLE);
					sevenDataNull(tvToast);
					bgLayout30.setVisibility(View.GONE);
				}else if(recentDays==NEAR_DAY_30){
					contextRlLayout.setVisibility(View.GONE);
					tvHint.setVisibility(View.VISIBLE);
					bgLayout30.setVisibility(View.VISIBLE);
					sevenDataNull(tvToast30);
				}
			}else{
				bgLayout.setVisibility(View.VISIBLE);
				contextRlLayout.setVisibility(View.VISIBLE);
				bgLayout30.setVisibility(View.GONE);
			}
			
		String recentNDays = getActivity().getString(R.string.recent_n_days);
		tvHeader.setText(String.format(recentNDays, recentDays));
		// Two-digit padding: 5 shows as 05, while 123 stays 123.
		tvTotal.setText(String.format("%02d", allCounts));
		tvAbnormal.setText(String.format("%02d", abnormalCounts));

		View extremeView = drawExtremeView();
		if (extremeView != null) {
			// A view that already has a parent cannot be added again, so the reused view is
			// detached first; this keeps a single copy in extremeLayout across redraws.
			if (extremeView.getParent() != null) {
				((ViewGroup) extremeView.getParent()).removeView(extremeView);
			}
			extremeLayout.addView(extremeView);
		}
	}

	protected void drawDataSet() {
		List<CloudPieLegend> legends = obtainLegendDataSet(showType);
		drawLegend(legends, lvLegend);
		drawChart(legends, mChart);
	}

	public final void drawLegend(List<CloudPieLegend> legends, ListView lv) {
		// A new adapter on each draw replaces the old list content.
		LegendAdapter adpter = new LegendAdapter(getActivity());
		adpter.setLegends(legends);
		lv.setAdapter(adpter);
	}

	public final void drawChart(List<CloudPieLegend> legends, PieChart chart) {
		ArrayList<Entry> yVals1 = new ArrayList<Entry>();
		ArrayList<String> xVals = new ArrayList<String>();

		ArrayList<Integer> colors = new ArrayList<Integer>();
		for (int i = 0; i < legends.size(); i++) {
			CloudPieLegend legend = legends.get(i);
			xVals.add(legend.getDescription());
			colors.add(legend.getColor());
			// Slice i gets the raw count as its value and the i-th label and color, so the legend
			// order is the slice order; states with zero count still make entries.
			Entry entry = new Entry(legend.getValue(), i);
			yVals1.add(entry);
		}

		PieDataSet dataSet = new PieDataSet(yVals1, "");
		dataSet.setDrawValues(false);
		dataSet.setColors(colors);

		PieData data = new PieData(xVals, dataSet);

		data.setValueFormatter(new PercentFormatter());

		data.setValueTextSize(11f);
		data.setValueTextColor(Color.WHITE);
		chart.setData(data);
		// Touch is off and highlights are cleared, so the chart only displays.
		chart.setTouchEnabled(false);
		chart.highlightValues(null);
		chart.setDrawHoleEnabled(false);
		chart.setDrawSliceText(false);
		chart.getLegend().setEnabled(false);
		chart.setDescription(null);
		chart.setUsePercentValues(false);
		chart.invalidate();
	}

	/**
	 * 由于整个页面都使用了pieChart，进行了清空工作
	 */
	@Override
	public void onDestroyView() {
		// Charts and the three maps are cleared so a later onCreateView starts from an empty
		// mapping; the chart fields are nulled only after super returns.
		mChart.clear();
		mChartExtra.clear();

		configColor.clear();
		valueCountColor.clear();
		configDescription.clear();

		super.onDestroyView();
		mChart = null;
		mChartExtra = null;
	}

	/**
	 * 生成无数据时的提示文字
	 * 
	 * @param resId
	 *            测量项目名称的资源id
	 */
	protected String convertString(int resId) {
		String name;
		// Windows of 7 days or fewer use the seven-day hint and longer ones the general hint, each
		// filled with the item name from resId.
		name = recentDays <= NEAR_DAY_7 ? String.format(getString(R.string.near_seven_no_data_hint), getString(resId)) : String.format(getString(R.string.dear_user_no_data_hint), getString(resId));

		return name;
	}

	@Override
	public void doShare() {
		ReportEntity entity = new ReportEntity();
		/**
		 * 统计情况的总数
		 */
		entity.totalCounts = (int) getAllCounts();
		/**
		 * 统计情况的异常数
		 */
		entity.abnormalCounts = (int) getAbnormalCounts();
		// The month fields take the same window counts, cast to int.
		entity.monthTotalCounts = (int) getAllCounts();
		entity.monthAbnormalCounts = (int) getAbnormalCounts();
		Calendar calendar = Calendar.getInstance();
		// Year followed by the two-digit month; Calendar months start at 0, so March is 2 plus 1
		// and is written as 03.
		entity.curYearMonth = calendar.get(Calendar.YEAR) + "" + String.format("%02d", calendar.get(Calendar.MONTH) + 1);
		// With no records an error dialog is shown and nothing is stored.
		if (entity.monthTotalCounts == 0) {
			ErrorDialogUtil.showErrorDialog(getActivity(), 15, 19104, true);
		} else {
			TemporaryData.save(ReportEntity.class.getName(), entity);
		}
	}

}
