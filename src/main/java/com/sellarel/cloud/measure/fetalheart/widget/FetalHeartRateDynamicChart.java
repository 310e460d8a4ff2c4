/*
 * Draws a live fetal heart rate trace whose window advances as samples arrive, each new point
 * plotted at the window's centre beneath a vertical line and a dot. getView builds the three
 * series (data, centre line, dot), their renderer and the view. It must run before updateChart,
 * which shifts the window, adds the clamped sample at the new centre and moves the line and dot
 * there. Pan and zoom are disabled, so the window moves only through updateChart.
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
import com.sellarel.mcloud.util.AbstractChart;

/**
 * <p>
 * 胎心率动态曲线显示
 * </p>
 */
public class FetalHeartRateDynamicChart extends AbstractChart {

    /**
     * Initial window of 30 units centred on 0, where the first line and dot are placed.
     */
    private static final double INITXAXISMIN = -15;
    private static final double INITXAXISMAX = 15;
    private final static double YMIN = 45;
    private final static double YMAX = 210;
    //因为中心线和纵轴要偏移一点
    private final static double X_PADDING = 0.0001;
    private final static double YAXISMIN = 60;
    private final static double YAXISMAX = 200;
    private final static int XLABELS = 5;
    private final static int YLABELS = 8;
    /**
     * X units per second; each updateChart call moves the window by addNum of these.
     */
    private static final double DISTANCEPERSECOND = 1 / 6D;
    /**
     * Height of the dot before any sample arrives.
     */
    private static final int INITPOINTPOSITION = 200;
    private GraphicalView chart;
    public static final String TITLE = "fetalHeart";
    private Context context;
    // 定义曲线
    private XYSeries fetalSeries = new XYSeries(TITLE);
    private XYSeries verticalLineSeries = new XYSeries("verticalLineSeries");
    private XYSeries pointSeries = new XYSeries("point");
    private XYMultipleSeriesDataset mDataset = new XYMultipleSeriesDataset();
    private XYMultipleSeriesRenderer mRenderer;
    private static final int TOTALTIMEINSCREEN = 360;
    //y轴数据
    private int addY;


    public FetalHeartRateDynamicChart(Context context) {
        this.context = context;
    }


    @Override
    public GraphicalView getView() {
        // Series are added in the order data, line, dot; the styles, colours and chart types below
        // follow that order, drawing the data as InContinue and the line as Cubic.
        mDataset.addSeries(fetalSeries);
        verticalLineSeries.add(0, YMIN);
        verticalLineSeries.add(X_PADDING, YMAX);
        mDataset.addSeries(verticalLineSeries);
        pointSeries.add(0, INITPOINTPOSITION);
        mDataset.addSeries(pointSeries);

        PointStyle[] styles = new PointStyle[]{PointStyle.POINT, PointStyle.POINT, PointStyle.CIRCLE};
        int[] colors = new int[]{Color.LTGRAY, Color.parseColor("#19B2EB"), Color
                .parseColor("#19B2EB")};
        String[] chartType = new String[]{"InContinue", "Cubic", "Scatter"};

        mRenderer = buildRenderer(context, colors, styles);

        setChildRenderer();
        setChartSettings(mRenderer, INITXAXISMIN, INITXAXISMAX, YMIN, YMAX);
        chart = ChartFactory.getCombinedXYChartView(context, mDataset, mRenderer, chartType);
        return chart;
    }

    /**
     * 设置图表的属性
     */
    protected void setChildRenderer() {
        // Only the third renderer, the dot's Scatter series, gets filled points and a
        // resource-based line width.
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
        renderer.setPanEnabled(false, false);// 设置拖动的设置
        renderer.setZoomEnabled(false, false);
        renderer.setShowLegend(false);
        renderer.setXLabelInTop(true);
        renderer.setXTopSpace(context.getResources().getDimension(com.sellarel.widget.chart.R.dimen.chart_heart_top_space));
        //Y轴的值更新
        renderer.setYLabels(YLABELS);
        renderer.setYLabelsAlign(Paint.Align.RIGHT);
        renderer.setShowLegend(false);
        //设置X轴的值
        for (int i = -1; i < 16; i++) {
            // Labels every 10 units, one minute each: blank at -10, then 0min through 15min.
            if (i == -1)
                renderer.addXTextLabel(i * 10, "");
            else
                renderer.addXTextLabel(i * 10, i + "min ");
        }

        //设置Y轴的值（第一个和最后一个设置为空）
        renderer.addYTextLabel(YAXISMAX, "");
        renderer.addYTextLabel(YAXISMIN, "");
        renderer.setPointSize(context.getResources().getDimension(com.sellarel.widget.chart.R.dimen.chart_fetal_point_size));
        renderer.setMaxLabelY(YAXISMAX);
        renderer.setMinLabelY(YAXISMIN);
    }

    /**
     * Shifts both window ends by addNum / 6 and plots the clamped value at the new midpoint. For
     * example, window -15..15 with addNum 6 becomes -14..16 with centre 1, and val 230 is plotted
     * as 200 at x = 1. postInvalidate allows the redraw to be requested from a thread other than
     * the UI thread.
     */
    public void updateChart(double val, int addNum) {
        mRenderer.setXAxisMax(mRenderer.getXAxisMax() + addNum * DISTANCEPERSECOND);
        mRenderer.setXAxisMin(mRenderer.getXAxisMin() + addNum * DISTANCEPERSECOND);
        double startX = (mRenderer.getXAxisMax() + mRenderer.getXAxisMin()) / 2;
        addY = (int) val;
        Log.v(getClass().getSimpleName(), "--->addYValue:" + addY + ",series:" + fetalSeries.getItemCount());
        fetalSeries.add(startX, criticalValue(addY));
        verticalLineSeries.clear();
        verticalLineSeries.add(startX, YMIN);
        verticalLineSeries.add(startX + X_PADDING, YMAX);
        pointSeries.clear();
        pointSeries.add(startX, criticalValue(addY));
        // 重绘
        chart.postInvalidate();

    }

    /**
     * Clamps to [60, 200] and truncates in-range values, so 150.9 gives 150.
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

    @Override
    public String getName() {
        return "fetal heart";
    }

    @Override
    public String getDesc() {
        return "the dynamic fetal heart rate chart";
    }

    @Override
    public Intent getIntent() {
        return null;
    }
}
