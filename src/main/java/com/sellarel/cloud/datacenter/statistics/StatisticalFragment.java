/*
 * Abstract fragment that shows measurement statistics for the most recent N days as a legend list,
 * a pie chart, totals and extreme values. N comes first from the BUNDLE_OFFSET argument and later
 * from the seek bar. Subclasses supply the query source, the state-to-color, count-color and
 * description mappings, the abnormal test, the extreme-value view and the empty-data hint.
 * invilidateView drives each refresh: it builds zero-valued legends from the mappings, fills them
 * from readStatistical rows, binds them to the list and the chart, queries min and max, then
 * toggles the empty-state views. The fields allCounts and abnormalCounts are shared state that
 * only type ALL queries reset and accumulate.
 */
package com.sellarel.cloud.datacenter.statistics;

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
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.utils.PercentFormatter;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.mcloud.data.bean.dbtable.BaseMeasureData;
import com.sellarel.mcloud.kidney.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class StatisticalFragment<D extends BaseMeasureData, T extends IStatistical<D>> extends BaseFragment {

    /**
     * The argument is read in onAttach, so getArguments() must be set before the fragment
     * attaches.
     */
    public static final String BUNDLE_OFFSET = "bundle_offset";

    /**
     * 有效次数
     */
    protected long allCounts = 0L;

    /**
     * 异常次数
     */
    private long abnormalCounts = 0;

    public long getAllCounts() {
        return allCounts;
    }

    /**
     * Created on first use through getmIStatistical and kept for the rest of the fragment's life.
     */
    private T mIStatistical;

    /**
     * 最近多少天
     */
    protected int recentDays;

    public long getAbnormalCounts() {
        return abnormalCounts;
    }

    public T getmIStatistical() {
        if (mIStatistical == null) {
            mIStatistical = makeStatisticalInstance();
        }
        return mIStatistical;
    }

    /**
     * <h>饼状图扇形代号颜色映射</h>
     */
    protected SparseIntArray configColor = new SparseIntArray();

    /**
     * <h>饼状图数量颜色映射</h>
     */
    protected SparseIntArray valueCountColor = new SparseIntArray();

    /**
     * <h>扇形颜色描述映射</h>
     */
    protected SparseArray<String> configDescription = new SparseArray<>();

    /**
     * Read once, when the fragment object is constructed, not when it attaches.
     */
    protected Account mAccount = AccountProxy.getInstance().getCurrentAccount();

    /**
     * These are the only two recentDays values for which invilidateView shows an empty-data
     * layout.
     */
    public static final int NEAR_DAY_7 = 7;
    public static final int NEAR_DAY_30 = 30;


    /**
     * Set by calcExtreme just before invilidateView calls drawExtremeView, so subclasses can read
     * them there.
     */
    protected D max;
    protected D min;

    protected LinearLayout llStatistical;
    protected RelativeLayout contextRlLayout;
    protected ListView lvLegend;
    protected PieChart mChart;
    protected ListView lvLegendExtra;
    protected PieChart mChartExtra;
    protected LinearLayout extraRlLayout;
    protected TextView tvBrforeEat;
    protected TextView tvAfterEat;

    protected TextView tvToast;
    protected TextView tvToast30;
    protected TextView tvBeforeNoEat;
    protected TextView tvAfterNoEat;
    private SeekBar seekBar;
    private TextView tvTotal;
    private TextView tvAbnormal;
    protected TextView tvHeader;
    protected TextView tvHint;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // initAbnormalMapping must fill configColor, valueCountColor and configDescription,
        // because initDefLegend builds the legends from them.
        recentDays = getArguments().getInt(BUNDLE_OFFSET);
        initAbnormalMapping();
    }

    public abstract T makeStatisticalInstance();

    public abstract boolean isAbnormal(int data);

    /**
     * 初始化异常映射
     */
    public abstract void initAbnormalMapping();

    /**
     * 画最值
     */
    public abstract View drawExtremeView();

    /**
     * The first call is made only for its side effect of recounting allCounts and abnormalCounts,
     * and its legend list is thrown away. Min and max both use the current time in seconds as the
     * end and the day offset in seconds as the span back.
     */
    final void calcExtreme() {
        obtainLegendDataSet(IStatistical.ISTATISTICAL_TYPE_ALL);
        min = getmIStatistical().queryMin(System.currentTimeMillis() / 1000, StatisticUtil.getOffsetSeconds(recentDays));
        max = getmIStatistical().queryMax(System.currentTimeMillis() / 1000, StatisticUtil.getOffsetSeconds(recentDays));
    }

    /**
     * 初始化默认的图例
     */
    public List<CloudPieLegend> initDefLegend() {
        // Legends are paired across the three sparse arrays by index. SparseArrays keep their keys
        // sorted, so index i means the same state in all three only if they hold the same key set.
        List<CloudPieLegend> cloudPieLegends = new ArrayList<>();
        for (int i = 0; i < configColor.size(); i++) {
            int value = configColor.keyAt(i);
            int color = configColor.valueAt(i);
            int valueColor = valueCountColor.valueAt(i);

            // Each state starts with a count of 0, so a state with no rows still appears in the
            // list and the chart, showing "00".
            cloudPieLegends.add(CloudPieLegend.newInstance(configDescription.valueAt(i), color, 0, valueColor, value));
        }

        return cloudPieLegends;
    }

    /**
     * 设置图例数量
     */
    private void setStateValue(int state, int counts, List<CloudPieLegend> legends) {
        // The count replaces the legend's value rather than adding to it. If two rows share state
        // 2 with counts 3 and 5, the legend shows 5 while allCounts grows by 8.
        boolean handle = false;
        for (CloudPieLegend legend : legends) {
            if (legend.getState() == state) {
                legend.setValue(counts);
                handle = true;
                break;
            }
        }
        if (!handle) {
            // A state that has no legend is only logged. Its count still goes into allCounts and
            // abnormalCounts when type is ALL.
            Log.w(getClass().getSimpleName(), "更改未生效");
        }
    }

    /**
     * 加载数据集合
     */
    protected final List<CloudPieLegend> obtainLegendDataSet(int type) {
        // Despite its name, startTime holds a span in seconds before endTime, matching
        // readStatistical's parameter meaning.
        long startTime = StatisticUtil.getOffsetSeconds(recentDays);
        long endTime = System.currentTimeMillis() / 1000;
        return obtainLegendDataSet(endTime, startTime, type);
    }

    private List<CloudPieLegend> obtainLegendDataSet(long endTime, long startTime, int type) {
        List<CloudPieLegend> data = initDefLegend();
        // Only the ALL query resets and accumulates the totals, so other query types leave
        // allCounts and abnormalCounts as they were.
        if (type == IStatistical.ISTATISTICAL_TYPE_ALL) {
            abnormalCounts = 0;
            allCounts = 0;
        }
        List<HashMap<String, String>> result = getmIStatistical().readStatistical(endTime, startTime, type);
        for (HashMap<String, String> map : result) {
            // Rows missing either key are skipped. A key present with a non-numeric value still
            // makes Integer.valueOf throw NumberFormatException.
            if (map.get("abnormal") == null || map.get("count") == null) {
                continue;
            }
            int abnormal = Integer.valueOf(map.get("abnormal"));
            int count = Integer.valueOf(map.get("count"));
            if (type == IStatistical.ISTATISTICAL_TYPE_ALL) {
                if (isAbnormal(abnormal)) {
                    abnormalCounts += count;
                }
                allCounts += count;
            }
            setStateValue(abnormal, count, data);
        }

        Log.d("overlook", "obtain again>>allCounts:" + allCounts + ",abnormal:" + abnormalCounts);
        return data;
    }

    private View view;
    private LinearLayout extremeLayout;
    private LinearLayout bgLayout;
    private LinearLayout bgLayout30;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // onDestroyView clears the mappings while the fragment can stay attached. This rebuilds
        // them when the view is recreated without a new onAttach.
        if (configColor.size() == 0) {
            initAbnormalMapping();
        }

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

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d("AllBpStatFragment", "statistic onActivityCreated");

        // Every progress change, including ones made in code, sets the day count to the progress
        // value and redraws everything.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                recentDays = progress;
                calcExtreme();
                invilidateView();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        invilidateView();
    }

    public void invilidateView() {

        // Both steps run before the branches below, because those branches read allCounts and
        // drawExtremeView reads min and max.
        drawDataSet();
        calcExtreme();

        Log.v("debug", "invilidateView:" + allCounts);

        // Both hints start hidden and are shown again only in the matching empty-data branch.
        tvToast.setVisibility(View.GONE);
        tvHint.setVisibility(View.GONE);
        // Only exactly 7 or 30 days get an empty-data layout. With zero counts at, say, 12 days,
        // every layout keeps the visibility it had after the previous refresh.
        if (allCounts == 0) {

            if (recentDays == NEAR_DAY_7/*7天没有数据*/) {

                bgLayout.setVisibility(View.GONE);
                tvToast.setVisibility(View.VISIBLE);

                sevenDataNull(tvToast);

                bgLayout30.setVisibility(View.GONE);
            } else if (recentDays == NEAR_DAY_30/*30天没有数据*/) {

                contextRlLayout.setVisibility(View.GONE);
                tvHint.setVisibility(View.VISIBLE);

                bgLayout30.setVisibility(View.VISIBLE);
                sevenDataNull(tvToast30);
            }
        } else/*有数据*/ {
            bgLayout.setVisibility(View.VISIBLE);
            contextRlLayout.setVisibility(View.VISIBLE);
            bgLayout30.setVisibility(View.GONE);
        }
        String header = getActivity().getString(R.string.recent_n_days);
        tvHeader.setText(String.format(header, recentDays));
        // allCounts is a long, and %02d formats it as well; 5 shows as "05".
        tvTotal.setText(String.format("%02d", allCounts));
        tvAbnormal.setText(String.format("%02d", abnormalCounts));
        View extreme = drawExtremeView();

        // Detaching first lets a subclass return the same view on every refresh without an
        // "already has a parent" error when it is added.
        if (extreme != null) {
            if (extreme.getParent() != null) {
                ((ViewGroup) extreme.getParent()).removeView(extreme);
            }
            extremeLayout.addView(extreme);
        }
    }

    /**
     * 更新绘图
     */
    protected void drawDataSet() {
        List<CloudPieLegend> datas = obtainLegendDataSet(IStatistical.ISTATISTICAL_TYPE_ALL);
        drawLegend(datas, lvLegend);
        drawChart(datas, mChart);
    }

    /**
     * 图例数据绑定
     */
    public final void drawLegend(List<CloudPieLegend> datas, ListView lv) {
        // A new adapter is built for every redraw instead of updating the old one through
        // setLegends.
        LegendAdapter adapter = new LegendAdapter(getActivity());
        adapter.setLegends(datas);
        lv.setAdapter(adapter);
    }

    /**
     * 生成饼状图
     */
    public final void drawChart(List<CloudPieLegend> datas, PieChart chart) {
        // 加载数据集合
        ArrayList<Entry> yVals = new ArrayList<>();
        ArrayList<String> xVals = new ArrayList<>();
        ArrayList<Integer> colors = new ArrayList<>();

        // Index i ties each slice's value to its label in xVals and its color in colors, so all
        // three lists must stay in the same order.
        for (int i = 0; i < datas.size(); i++) {
            CloudPieLegend cloudPieLegend = datas.get(i);

            xVals.add(cloudPieLegend.getDescription());
            colors.add(cloudPieLegend.getColor());

            yVals.add(new Entry(cloudPieLegend.getValue(), i));

        }

        PieDataSet dataSet = new PieDataSet(yVals, "");
        dataSet.setDrawValues(false);
        dataSet.setColors(colors);
        PieData pieData = new PieData(xVals, dataSet);
        pieData.setValueFormatter(new PercentFormatter());
        pieData.setValueTextSize(11f);
        pieData.setValueTextColor(Color.WHITE);
        chart.setData(pieData);

        // 禁用图表触摸
        chart.setTouchEnabled(false);
        // 设置选中图表的那个区域。highlightValues(null)设置成没有一个选中。
        chart.highlightValues(null);
        chart.setDrawHoleEnabled(false);
        // 不绘制扇形上的文本
        chart.setDrawSliceText(false);

        Legend legend = chart.getLegend();
        legend.setEnabled(false);
        chart.setDescription(null);
        // 不使用百分比值
        chart.setUsePercentValues(false);

        chart.invalidate();

    }

    @Override
    public void onDestroyView() {
        // The mappings are cleared here, and onCreateView refills them when the view is recreated.
        // The charts are nulled only after super.onDestroyView().
        mChart.clear();
        mChartExtra.clear();
        configColor.clear();
        valueCountColor.clear();
        configDescription.clear();
        super.onDestroyView();
        mChart = null;
        mChartExtra = null;
    }

    public abstract void sevenDataNull(TextView tvHint);

    /**
     * The argument is a string resource id, which is formatted into one of two templates. A day
     * count of 7 or fewer uses near_seven_no_data_hint, and any larger count, such as 30, uses
     * dear_user_no_data_hint.
     */
    protected String convertString(int oxygenBefore) {
        String value;
        if (recentDays <= 7) {
            String s = getString(R.string.near_seven_no_data_hint);
            value = String.format(s, getString(oxygenBefore));
        } else {
            String s = getString(R.string.dear_user_no_data_hint);
            value = String.format(s, getString(oxygenBefore));
        }
        return value;
    }
}
