/*
 * Builds a time-scatter chart in which each entry of a list of seconds becomes an image marker at
 * that instant, with a height taken from its minute and second digits. getChartView drives it:
 * Java evaluates arguments left to right, so getDateDemoDataset runs first and sets MINXAXIS and
 * MAXXAXIS, and getRenderer then reads those bounds and the series' largest X. The series and
 * renderer are fields created once in the constructor. Each further call to getChartView therefore
 * adds the points to the same series again and adds another series renderer to the same renderer.
 */
package com.sellarel.cloud.measure.electrocardiogram.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.sellarel.mcloud.ChartFactory;
import com.sellarel.mcloud.GraphicalView;
import com.sellarel.mcloud.chart.PointStyle;
import com.sellarel.mcloud.model.TimeSeries;
import com.sellarel.mcloud.model.XYMultipleSeriesDataset;
import com.sellarel.mcloud.renderer.XYMultipleSeriesRenderer;
import com.sellarel.mcloud.renderer.XYSeriesRenderer;
import com.sellarel.mcloud.tools.PanListener;
import com.sellarel.widget.chart.R;

import java.util.Calendar;
import java.util.List;

/**
 * @Description 心律折现图
 */
public class HeartRateDetailsChart {
    private Context context;
    private List<Integer> contentData;
    private TimeSeries series;
    private GraphicalView timeChartView;
    private XYMultipleSeriesRenderer mRenderer;

    /**
     * Left X bound in epoch millis, rounded down to a 10-minute mark, written by
     * getDateDemoDataset and read by getRenderer.
     */
    private long MINXAXIS;
    private long MAXXAXIS;

    /**
     * Four-minute margin placed before MINXAXIS for the visible start and the pan limit, and after
     * the last point for the right pan limit.
     */
    private static final long MARGIN_INTERVAL_TIMEMILLIS = 4 * 60 * 1000;

    /**
     * Lookup table indexed by a single decimal digit 0..9; getRandomYValue averages two of its
     * entries.
     */
    private static final int[] CONS_ARRAY = new int[]{30, 0, 12, 48, 4, 22, 36, 14, 42, 16};

    public HeartRateDetailsChart(Context context, List<Integer> contentData) {
        mRenderer = new XYMultipleSeriesRenderer();
        series = new TimeSeries("series ");
        this.context = context;
        this.contentData = contentData;
    }

    /**
     * 获取星动画示图
     *
     * @return View
     */
    public GraphicalView getChartView() {
        timeChartView = ChartFactory.getTimeScatterChartView(
                context, getDateDemoDataset(), getRenderer(), "HH:mm");
        timeChartView.addPanListener(new PanListener() {
            @Override
            public void panApplied() {
            }
        });
        return timeChartView;
    }

    private XYMultipleSeriesDataset getDateDemoDataset() {
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        Calendar calendar = Calendar.getInstance();
        int index = 0;
        // With no data a single point at Y -50 is added, below the -10..100 Y range set in
        // getRenderer, while the axis still shows the current 10-minute window.
        if (contentData == null || contentData.size() == 0) {
            MINXAXIS = getTimeMiiilsForDisplay(System.currentTimeMillis());
            series.add(MINXAXIS, -50);
        } else {
            // The first entry, in seconds, anchors the axis; a null first entry falls back to the
            // current time.
            MINXAXIS = getTimeMiiilsForDisplay(contentData.get(0) == null ? System.currentTimeMillis() : contentData.get(0) * 1000L);
            for (Integer time : contentData) {
                // A null entry maps to 0 millis.
                long timeMillies = time == null ? 0L : time * 1000L;
                // index adds one millisecond per position, so equal entries get distinct X values:
                // two entries of 1000 s land at 1,000,000 ms and 1,000,001 ms. The Y value uses
                // the time without this offset.
                calendar.setTimeInMillis(index + timeMillies);
                series.add(calendar.getTime(), getRandomYValue(timeMillies));
                index++;
            }
        }
        // The visible window is one hour wide from MINXAXIS.
        MAXXAXIS = MINXAXIS + 60 * 60 * 1000;
        dataset.addSeries(series);
        return dataset;
    }

    /**
     * 根据分钟和秒的个位数取Y值
     */
    private int getRandomYValue(long timeMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        // Example for 12:37:45 in the default time zone: minute digit 7 and second digit 5 give
        // (14 + 22) / 2 = 18. Integer division keeps results between 0 and 48.
        int last = calendar.get(Calendar.MINUTE) % 10;
        int last2 = calendar.get(Calendar.SECOND) % 10;

        return (CONS_ARRAY[last] + CONS_ARRAY[last2]) / 2;
    }

    //分钟向下取整到10分钟
    private long getTimeMiiilsForDisplay(long timeMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        // Only the minute is rounded, and seconds and millis are kept: 10:47:33 becomes 10:40:33,
        // not an exact 10-minute boundary.
        calendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE) / 10 * 10);
        return calendar.getTimeInMillis();
    }

    private XYMultipleSeriesRenderer getRenderer() {

        // 设置背景颜色
        mRenderer.setBackgroundColor(Color.WHITE);
        mRenderer.setMarginsColor(Color.WHITE);
        // 设置方向可选SideBySide and XYMultipleSeriesRenderer.Orientation.HORIZONTAL
        mRenderer.setOrientation(XYMultipleSeriesRenderer.Orientation.HORIZONTAL);
        // 数字的显示大小
        mRenderer.setLabelsTextSize(context.getResources().getDimension(R.dimen.chart_fetal_label_text_size));
        mRenderer.setShowGrid(false);
        // Panning is horizontal only, and zooming is off on both axes.
        mRenderer.setPanEnabled(true, false);
        mRenderer.setZoomEnabled(false, false);
        mRenderer.setXTopSpace(context.getResources().getDimension(R.dimen.chart_movement_top_space));//星星和底线相距距离
        // The Y labels are white on the white background, so they don't show.
        mRenderer.setYLabelsColor(0, Color.WHITE);//Y坐标的颜色
        mRenderer.setMargins(new int[]{0, 0, 0, 0});
        mRenderer.setYAxisMin(-10);
        mRenderer.setYAxisMax(100);
        mRenderer.setShowYAxis(false);
        mRenderer.setShowXAxes(true);
        mRenderer.setShowYAxis(false);
        mRenderer.setXAxisInTop(true);
        mRenderer.setTimeScatterLabelWidth(context.getResources().getDimension(R.dimen.chart_movement_label_stroke_width));
        mRenderer.setXScaleLength(context.getResources().getDimension(R.dimen.chart_movement_xscale_length));
        mRenderer.setShowLegend(false);

        mRenderer.setAxesColor(Color.BLACK);
        mRenderer.setXLabels(6);
        mRenderer.setXAxisMax(MAXXAXIS);
        // The view opens four minutes before MINXAXIS and ends at MAXXAXIS, with no margin on the
        // right.
        mRenderer.setXAxisMin(MINXAXIS - MARGIN_INTERVAL_TIMEMILLIS);
        // Panning runs from the same start to four minutes past the last point's X; the Y pair is
        // passed as 0, 0.
        mRenderer.setPanLimits(new double[]{MINXAXIS - MARGIN_INTERVAL_TIMEMILLIS, series.getMaxX() + (MARGIN_INTERVAL_TIMEMILLIS), 0, 0});

        XYSeriesRenderer r = new XYSeriesRenderer();
        // Points are drawn with the bitmap set below instead of a shape.
        r.setPointStyle(PointStyle.IMAGE);
        r.setColor(Color.parseColor("#333536"));
        r.setLineWidth(context.getResources().getDimension(R.dimen.chart_fetal_label_text_size));
        Bitmap starBiamp = BitmapFactory.decodeResource(context.getResources(), com.sellarel.mcloud.kidney.R.drawable.ic_fhr_foot_recording);
        r.setCustomImage(starBiamp);
        mRenderer.addSeriesRenderer(r);
        return mRenderer;
    }
}
