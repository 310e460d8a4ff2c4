/*
 * Shows a recorded fetal heart rate trace that the user can pan sideways, optionally with a centre
 * line and a dot that follow the window's midpoint. setList stores each sample twice: clamped, for
 * plotting and the dot, and raw, for reporting. Samples are plotted at one x unit per six seconds.
 * getView must run after the data is set, because it builds the datasets, renderer and view and
 * sizes the pan limits from the series' largest x. Panning or updateChartView then moves the line
 * and dot and passes the raw value and elapsed seconds at the centre to an OnCurrentValueListener.
 */
package com.sellarel.cloud.measure.fetalheart.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;

import com.sellarel.framework.Log;
import com.sellarel.mcloud.ChartFactory;
import com.sellarel.mcloud.GraphicalView;
import com.sellarel.mcloud.chart.PointStyle;
import com.sellarel.mcloud.kidney.R;
import com.sellarel.mcloud.model.XYMultipleSeriesDataset;
import com.sellarel.mcloud.model.XYSeries;
import com.sellarel.mcloud.renderer.XYMultipleSeriesRenderer;
import com.sellarel.mcloud.renderer.XYSeriesRenderer;
import com.sellarel.mcloud.tools.PanListener;
import com.sellarel.mcloud.util.AbstractChart;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <p>
 * 胎心率曲线详情显示
 * </p>
 */
public class FetalHeartRateDetailsChart extends AbstractChart {

    /**
     * Initial window in centre mode spans 30 units (180 seconds), so x = 0, where the first centre
     * line is drawn, sits in the middle.
     */
    private static final double INIT_XAXIS_MIN = -15;
    private static final double INIT_XAXIS_MAX = 15;
    /**
     * Visible y range; it is 10 units wider on each side than the 60 to 200 range that
     * criticalValue clamps to.
     */
    private final static double YMIN = 50;
    private final static double YMAX = 210;
    //因为中心线和纵轴要偏移一点
    private final static double X_PADDING = 0.0001;
    /**
     * Bounds for clamping plotted values, which also get blank y labels in setChartSettings; 60 is
     * the fallback height of the dot when no sample is found.
     */
    private final static double YAXISMIN = 60;
    private final static double YAXISMAX = 200;
    private final static int XLABELS = 5;
    private final static int YLABELS = 8;
    private static final double SCALE = 1 / 6D;
    /**
     * X units per second of sample key: one unit is six seconds, so 10 units make one minute,
     * matching the minute labels set every 10 units in setChartSettings.
     */
    private static final double DISTANCE_PER_SECOND = 1 / 6D;
    // 两个模式所对应的X轴范围
    private static final double INIT_XAXIS_MIN_FOR_PREFERENCE = -0.5;
    private static final double INIT_XAXIS_MAX_FOR_PREFERENCE = 20;
    private GraphicalView chart;
    public static final String TITLE = "fetalHeart";
    private Context context;
    // 定义曲线
    private XYSeries fetalSeries = new XYSeries(TITLE);
    private XYSeries verticalLineSeries = new XYSeries("verticalLineSeries");
    private XYSeries pointSeries = new XYSeries("point");
    private XYMultipleSeriesDataset mDataset = new XYMultipleSeriesDataset();
    private XYMultipleSeriesRenderer mRenderer;
    /**
     * When true only the data series is built and drawn; when false the centre line and dot series
     * are added and kept in step with panning.
     */
    boolean isJustSeries = true;
    /**
     * Chooses between the -15..15 window (data start at the centre) and the -0.5..20 window,
     * together with the matching pan limits.
     */
    private boolean isDrawStartInMid = true;
    public OnCurrentValueListener mOnCurrentValueListener;
    private static final int TOTAL_TIME_INSCREEN = 180;
    /**
     * map holds each sample's second index with its value clamped to 60..200 and sets the dot's
     * height; realData holds the same keys with the unclamped value, which is what the listener
     * receives.
     */
    private Map<Integer, Integer> map = new HashMap<Integer, Integer>();
    private Map<Integer, Integer> realData = new HashMap<Integer, Integer>();


    public FetalHeartRateDetailsChart(Context context) {
        this.context = context;
    }

    public void setJustSeries(boolean isJustSeries) {
        this.isJustSeries = isJustSeries;
    }

    public void setDrawInStart(boolean centerIsStart) {
        this.isDrawStartInMid = centerIsStart;
    }

    /**
     * Each entry packs the second index in its upper 16 bits and the heart rate in its lower 16
     * bits. For example, 0x000A00E6 gives key 10 and value 230: map stores 200, realData stores
     * 230, and the series gets the point (10/6 ≈ 1.67, 200). A null list leaves the existing data
     * untouched.
     */
    public void setList(List<Integer> list) {
        if (list != null) {
            map.clear();
            realData.clear();
            fetalSeries.clear();
            for (int i = 0; i < list.size(); i++) {
                int real_key = list.get(i) >> 16;
                int real_value = list.get(i) & 0xffff;
                // 将数值限制在可显示的范围内
                real_value = criticalValue(real_value);
                map.put(real_key, real_value);
                realData.put(real_key, list.get(i) & 0xffff);
                fetalSeries.add(real_key * DISTANCE_PER_SECOND, real_value);
            }
        }
    }

    /**
     * Plots raw x (seconds) and y pairs without clamping. Both lookup maps are cleared and not
     * refilled, so afterwards the dot falls back to 60 and the listener receives 0. Null arrays or
     * arrays of unequal length are ignored.
     */
    public void setList(double[] x, double[] y) {
        if (x != null && y != null && x.length == y.length) {
            map.clear();
            realData.clear();
            fetalSeries.clear();
            for (int i = 0; i < x.length; i++) {
                fetalSeries.add(x[i] * DISTANCE_PER_SECOND, y[i]);
            }
            Log.d("matrix", "--->x:" + getDoubleStr(x));
            Log.d("matrix", "--->y:" + getDoubleStr(y));
        }

    }

    private String getDoubleStr(double[] p) {
        StringBuffer buf = new StringBuffer("---print:");
        if (p == null || p.length == 0)
            return buf.toString();
        for (int i = 0; i < p.length; i++) {
            buf.append(p[i]);
            if (i != p.length - 1)
                buf.append(",");
        }
        return buf.toString();

    }

    /**
     * Clamps to [60, 200] and truncates in-range values toward zero: 230 gives 200, 45 gives 60,
     * 150.7 gives 150.
     */
    private int criticalValue(double y) {
        int index_y = (int) y;
        if (y > YAXISMAX) {
            y = YAXISMAX;
        } else if (y < YAXISMIN) {
            y = YAXISMIN;
        } else {
            y = index_y;
        }
        return (int) y;
    }

    /**
     * 更新数据
     */
    protected void LoadData() {
        // Runs before buildRenderer in getView, so the series order (data, line, dot) lines up
        // with the styles, colours and chart types. The first line spans 50 to 210 at x = 0, with
        // its ends X_PADDING apart in x; the dot takes the clamped value at key 0, or 60 if there
        // is none.
        mDataset.addSeries(fetalSeries);
        fetalSeries.setSpecifyValid(true);

        if (!isJustSeries) {
            verticalLineSeries.add(0, YMIN);
            verticalLineSeries.add(X_PADDING, YMAX);
            mDataset.addSeries(verticalLineSeries);
            pointSeries.add(0, map.get(0) == null ? YAXISMIN : map.get(0));
            mDataset.addSeries(pointSeries);
        }

    }

    @Override
    public GraphicalView getView() {
        LoadData();
        PointStyle[] styles = null;
        int[] colors = null;
        String[] chartType = null;
        // The style, colour and chart-type arrays need one entry per series added by LoadData: one
        // in series-only mode, three otherwise.
        if (isJustSeries) {
            styles = new PointStyle[]{PointStyle.POINT};
            colors = new int[]{Color.LTGRAY};
            chartType = new String[]{"Line"};
            fetalSeries.setTitle("justSeries");
        } else {
            styles = new PointStyle[]{PointStyle.POINT, PointStyle.POINT, PointStyle.CIRCLE};
            colors = new int[]{Color.LTGRAY, Color.parseColor("#19B2EB"), Color
                    .parseColor("#19B2EB")};
            chartType = new String[]{"InContinue", "Line", "Scatter"};
        }

        mRenderer = buildRenderer(context, colors, styles);

        setChildRenderer();
        setChartSettings(mRenderer, isDrawStartInMid ? INIT_XAXIS_MIN : INIT_XAXIS_MIN_FOR_PREFERENCE, isDrawStartInMid ? INIT_XAXIS_MAX : INIT_XAXIS_MAX_FOR_PREFERENCE, YMIN, YMAX);
        chart = ChartFactory.getCombinedXYChartView(context, mDataset, mRenderer, chartType);

        // After each pan the line and dot are recomputed and the listener also gets the new
        // progress; in series-only mode those series do not exist, so nothing happens.
        chart.addPanListener(new PanListener() {

            @Override
            public void panApplied() {
                if (!isJustSeries) {
                    updateVerticalLineAndPoint(true);
                }
            }
        });

        chart.setBackgroundColor(Color.WHITE);

        return chart;
    }


    /**
     * 更新中间竖线和点的位置
     *
     * @param isFromScrollOrMove 为true时同时回调当前进度
     */
    final void updateVerticalLineAndPoint(boolean isFromScrollOrMove) {
        // Midpoint of the visible window in x units: a window of -10..20 gives 5, which is 30
        // seconds. Math.abs turns a negative midpoint into its positive value.
        double startX = Math.abs(mRenderer.getXAxisMin()
                + mRenderer.getXAxisMax()) / 2;
        verticalLineSeries.clear();
        verticalLineSeries.add(startX, YMAX);
        verticalLineSeries.add(startX + X_PADDING, YMIN);
        pointSeries.clear();
        // The dot uses the clamped value of the nearest sample at or before the centre, or 60 when
        // the lookup returns 0.
        pointSeries.add(startX,
                getApproximatelyValue(map, startX)[1] == 0 ? YAXISMIN : getApproximatelyValue(map, startX)[1]);
        if (mOnCurrentValueListener != null) {
            // The listener gets the unclamped value from realData. For pans it also gets the
            // progress in seconds, which is the centre times 6 and never below 0, so a centre of 5
            // gives 30.
            mOnCurrentValueListener.currentValue((int) getApproximatelyValue(realData, startX)[1]);
            if (isFromScrollOrMove) {
                mOnCurrentValueListener.currentProgress((int) (startX / DISTANCE_PER_SECOND <= 0 ? 0 : startX / DISTANCE_PER_SECOND));
            }
        }
        chart.invalidate();
    }

    /**
     * 其他情况下的界面刷新
     */
    public void updateChartView(int progress) {
        // Centres the fixed ±15 window on the given second whatever isDrawStartInMid is: progress
        // 60 gives centre 10 and window -5..25. It needs getView to have run, because it uses
        // mRenderer and chart.
        double centerX = DISTANCE_PER_SECOND * progress;
        mRenderer.setXAxisMax(INIT_XAXIS_MAX + centerX);
        mRenderer.setXAxisMin(INIT_XAXIS_MIN + centerX);
        // 更新竖线和点
        updateVerticalLineAndPoint(false);
        chart.invalidate();
    }

    /**
     * Counts up from 0 to the smallest index whose x (index / 6) exceeds right; left is unused.
     * For right = 1.0, indices 0 to 6 pass, giving 7, and any negative right gives 0. The loop
     * runs longer as right grows.
     */
    public int ceil(double left, double right) {
        int index = 0;
        while (index * DISTANCE_PER_SECOND <= right) {
            index++;
        }
        return index;
    }


    /**
     * Largest second index at or below x = right when right ≥ 0 (1.0 gives 6), and -1 for negative
     * right.
     */
    public int floor(double left, double right) {
        return ceil(left, right) - 1;
    }

    /**
     * Returns value when it is already a key; otherwise it scans every entry for the nearest key
     * in the chosen direction. It always searches the field map, not the map passed to
     * getApproximatelyValue.
     */
    private int getRealXValueFromMap(int value, boolean lessOrMore) {
        int temp;
        Set<Map.Entry<Integer, Integer>> entrySet = map.entrySet();
        if (map.keySet().contains(value)) {
            return value;
        }
        Iterator<Map.Entry<Integer, Integer>> it = entrySet.iterator();
        if (lessOrMore) {
            // 大于value的最小key，没有时为Integer.MAX_VALUE
            temp = Integer.MAX_VALUE;
            while (it.hasNext()) {
                Map.Entry<Integer, Integer> enter = it.next();
                if (enter.getKey() > value) {
                    temp = enter.getKey() >= temp ? temp : enter.getKey();
                }
            }
        } else {
            // 小于value的最大key，没有时为Integer.MIN_VALUE
            temp = Integer.MIN_VALUE;
            while (it.hasNext()) {
                Map.Entry<Integer, Integer> enter = it.next();
                if (enter.getKey() < value) {
                    temp = enter.getKey() <= temp ? temp : enter.getKey();
                }
            }
        }
        return temp;

    }

    /**
     * 得到x轴对应的y轴的值
     */
    private double[] getApproximatelyValue(Map<Integer, Integer> map, double x) {
        // Returns {x of the found key, its value}. The centre x becomes a whole second, and the
        // nearest key at or before it is used: keys {0, 3, 9} and x = 1.2 give second 7, key 3 and
        // the result {0.5, value at 3}. If no key qualifies, or the key is negative, {0, 0} is
        // returned, which callers treat as no data.
        double[] value = {0, 0};
        int x_int = floor(DISTANCE_PER_SECOND, x);
        if (map != null) {
            int result = getRealXValueFromMap(x_int, false);
            if (result >= 0) {
                double y_value = map.get(result) == null ? 0 : map.get(result);
                value[1] = y_value;
                value[0] = result * DISTANCE_PER_SECOND;
            }
        }
        return value;
    }

    /**
     * 设置图表的属性
     */
    protected void setChildRenderer() {
        // Only the third renderer, the dot's Scatter series in three-series mode, gets filled
        // points and a line width read from a dimension resource.
        if (mRenderer.getSeriesRendererCount() >= 3) {
            XYSeriesRenderer dataRenderer = ((XYSeriesRenderer) mRenderer
                    .getSeriesRendererAt(2));
            dataRenderer.setFillPoints(true);
            dataRenderer
                    .setLineWidth(context.getResources().getDimension(
                            R.dimen.chart_labels_text_size));
        }
    }

    protected void setChartSettings(XYMultipleSeriesRenderer renderer,
                                    double minx, double maxx, double miny, double maxy) {

        renderer.setXAxisMin(minx);
        renderer.setXAxisMax(maxx);
        renderer.setYAxisMin(miny);
        renderer.setYAxisMax(maxy);

        renderer.setAxesColor(Color.WHITE);
        renderer.setLabelsColor(Color.GRAY);
        renderer.setShowGrid(true);
        renderer.setXLabels(XLABELS);
        renderer.setGridDash(true, false);

        renderer.setBackgroundColor(Color.WHITE);// 设置默认背景色
        renderer.setMarginsColor(Color.WHITE);// 设置窗体背景色
        renderer.setOrientation(XYMultipleSeriesRenderer.Orientation.HORIZONTAL);// 图表是否以横向显示
        renderer.setPanEnabled(true, false);// 设置拖动的设置

        renderer.setZoomEnabled(false, false);

        renderer.setShowLegend(false);

        // Panning runs from the initial left edge to the data's largest x plus the initial right
        // edge; in centre mode this lets the midpoint reach the last sample exactly. The y limits
        // stay 0, 0 with vertical panning disabled above.
        renderer.setPanLimits(new double[]{isDrawStartInMid ? INIT_XAXIS_MIN : INIT_XAXIS_MIN_FOR_PREFERENCE, fetalSeries.getMaxX() + (isDrawStartInMid ? INIT_XAXIS_MAX : INIT_XAXIS_MAX_FOR_PREFERENCE), 0, 0});
        renderer.setPointSize(context.getResources().getDimension(com.sellarel.widget.chart.R.dimen.chart_fetal_point_size));
        renderer.setXLabelInTop(true);
        renderer.setXTopSpace(context.getResources().getDimension(com.sellarel.widget.chart.R.dimen.chart_heart_top_space));
        fetalSeries.setSpecifyValid(true);
        //Y轴的值更新
        renderer.setYLabels(YLABELS);
        renderer.setYLabelsAlign(Paint.Align.RIGHT);
        renderer.setShowLegend(false);

        // Labels fall every 10 units, one minute apart: blank at -10, then 0min at 0 up to 15min
        // at 150.
        for (int i = -1; i < 16; i++) {
            if (i == -1)
                renderer.addXTextLabel(i * 10, "");
            else
                renderer.addXTextLabel(i * 10, i + "min ");
        }

        //设置Y轴的值（第一个和最后一个设置为空）
        renderer.addYTextLabel(YAXISMAX, "");
        renderer.addYTextLabel(YAXISMIN, "");

        renderer.setMaxLabelY(YAXISMAX);
        renderer.setMinLabelY(YAXISMIN);
    }

    /**
     * currentValue receives the raw heart rate at the centre; currentProgress receives the elapsed
     * seconds, and only after a pan.
     */
    public interface OnCurrentValueListener {
        void currentValue(int value);

        void currentProgress(int progress);
    }

    public void addOnCurrentValueListener(
            OnCurrentValueListener valueListener) {
        this.mOnCurrentValueListener = valueListener;
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public String getDesc() {
        return null;
    }

    @Override
    public Intent getIntent() {
        return null;
    }

}
