/*
 * Draws a horizontally scrollable blood sugar trend chart from locally stored BloodSugar records,
 * read one page at a time through a BloodSugarController. Each page is filtered by measure state
 * and keyed by measure time in milliseconds in allData. Each record's sugar value goes onto the
 * chart scale in series1, and unhealthy records also go into abnormalSeries. selectedSeries1 holds
 * the single highlighted point, and each new selection is reported to iConvertDataListener.
 * getView must run before setInterval, rePaint or removePoint, because it creates the renderer and
 * view they use; panning and interval changes load older pages until the visible time window is
 * covered.
 */
package com.sellarel.cloud.measure.bloodsugar.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.MotionEvent;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.measure.CloudChart;
import com.sellarel.cloud.measure.bloodsugar.BloodSugarModule;
import com.sellarel.cloud.measure.bloodsugar.controller.BloodSugarController;
import com.sellarel.framework.util.TimeUtils;
import com.sellarel.mcloud.ChartFactory;
import com.sellarel.mcloud.GraphicalView;
import com.sellarel.mcloud.chart.PointStyle;
import com.sellarel.mcloud.data.bean.dbtable.BloodSugar;
import com.sellarel.mcloud.model.SeriesSelection;
import com.sellarel.mcloud.model.XYMultipleSeriesDataset;
import com.sellarel.mcloud.model.XYSeries;
import com.sellarel.mcloud.renderer.XYMultipleSeriesRenderer;
import com.sellarel.mcloud.renderer.XYSeriesRenderer;
import com.sellarel.mcloud.tools.PanListener;
import com.sellarel.mcloud.tools.SingleTapListener;
import com.sellarel.mcloud.util.ChartTool;
import com.sellarel.widget.chart.R;

import java.util.List;

public class BloodSugarScalableTrend extends CloudChart<BloodSugar> {

    /**
     * Placeholder x and y put into selectedSeries1 by setMeasureState, so the next
     * loadFirstSelected finds no matching key in allData and reselects.
     */
    private final static double INVALID = -1F;

    private static final double MINY = 0;
    private static final double MAXY = 12;

    private static final double FLOORY = 0;
    private static final double CEILY = 100;

    /**
     * Every loaded point that passes the measure-state filter; its x values are the keys of
     * allData.
     */
    private XYSeries series1 = new XYSeries("matrix");
    private XYSeries abnormalSeries = new XYSeries("");

    private XYMultipleSeriesDataset dataset;

    XYSeries selectedSeries1 = new XYSeries("");

    int normalColor = Color.parseColor("#28a8e7");
    int abnormalColor = Color.parseColor("#fa8b28");
    GraphicalView view;

    public static final double[] initRange = {0, 1.5d, 3d, 4.5d, 6d, 7.5d, 9d, 10.5d, 12d};
    /**
     * Paired index by index with initRange, matching the y labels set in getView: for example
     * demandRange[4] = 8 sits at chart height initRange[4] = 6, and 30 sits at 12.
     */
    public static final double[] demandRange = {0d, 5d, 6d, 7d, 8d, 9d, 10d, 15d, 30d};


    public BloodSugarScalableTrend(Context context) {
        super(context);
    }

    @Override
    protected void initController() {
        controller = new BloodSugarController();
        controller.setAccountAttached(AccountProxy.getInstance().getCurrentAccount());
    }

    /**
     * 将血糖值限定在 0.6~33.8 之间后，换算到图表的统一刻度上
     */
    public double handleCriticalMethod(Float mData) {
        if (mData != null) {
            if (mData >= 33.8d) {
                return ChartTool.processRange(initRange, demandRange, 33.8d);
            } else if (mData <= 0.6d) {
                return ChartTool.processRange(initRange, demandRange, 0.6d);
            } else {
                return ChartTool.processRange(initRange, demandRange, mData);
            }
        } else {
            return 0.6d;
        }
    }

    private String format = "HH:mm";
    /**
     * -1 means no filtering; any other value keeps only records whose getMeasureState equals it.
     */
    private int measureState = -1;

    public void setMeasureState(int value) {
        this.measureState = value;
        // Reloads from the first page while the old selection is still in place; only afterwards
        // is the selection replaced with the placeholder point.
        initLoadData();
        selectedSeries1.clear();
        selectedSeries1.add(INVALID, INVALID);
    }

    private void initLoadData() {
        allData.clear();
        series1.clear();
        abnormalSeries.clear();
        uploadData(true);
    }

    private boolean uploadData(boolean isfirstPage) {
        // The return value reports whether the page had any rows before filtering, so
        // uploadDataIfNecessary stops once the local store runs out even if every row was filtered
        // away.
        List<BloodSugar> datas = controller.readDownPageFromLocalWithoutCache(isfirstPage);
        for (int i = 0; i < (datas == null ? 0 : datas.size()); i++) {
            BloodSugar item = datas.get(i);

            if ((measureState == -1) || measureState == item.getMeasureState()) {
                // Measure time is in seconds and is scaled to milliseconds to match the renderer's
                // time axis.
                double x = item.getMeasureTime() * 1000L;
                allData.put(x, item);
                series1.add(x, handleCriticalMethod(item.getSugar()));
                // The abnormal flag must be set from BloodSugarModule before isHealthState is read
                // on the next line.
                item.setAbnormal(BloodSugarModule.requireDiabeteState(item));
                if (!item.isHealthState())// 只为非正常的标志
                    abnormalSeries.add(x, handleCriticalMethod(item.getSugar()));
            }

        }
        loadFirstSelected();
        return datas != null && datas.size() != 0;
    }

    private void loadFirstSelected() {
        // Keeps the current selection while its x is still a loaded key; otherwise falls back to
        // the record with the latest time in series1.
        if (selectedSeries1.getItemCount() == 0 || !allData.containsKey(selectedSeries1.getX(0))) {
            selectedSeries1.clear();
            BloodSugar bloodSugar = allData.get(series1.getMaxX());
            if (bloodSugar == null) {
                // The listener receives null when nothing is loaded, so it can clear its display.
                if (iConvertDataListener != null) iConvertDataListener.OnSelected(null);
            } else {
                double x = bloodSugar.getMeasureTime() * 1000L;
                bloodSugar.setAbnormal(BloodSugarModule.requireDiabeteState(bloodSugar));
                selectedSeries1.add(x, handleCriticalMethod(bloodSugar.getSugar()));
                if (bloodSugar.isHealthState())
                    selectedSeries1.setSelectColor(normalColor);
                else
                    selectedSeries1.setSelectColor(abnormalColor);

                if (iConvertDataListener != null)
                    iConvertDataListener.OnSelected(bloodSugar);
            }
        }
    }

    @Override
    public void setInterval(ChartTool.TrendType t) {
        super.setInterval(t);
        // The new interval changes the visible window, so more pages may be needed before a
        // default point can be picked.
        uploadDataIfNecessary();
        loadFirstSelected();
        view.invalidate();
    }

    @Override
    protected void uploadDataIfNecessary() {

        double min = renderer.getXAxisMin();
        double max = renderer.getXAxisMax();
        while (true) {
            Log.d("seriesRange", "min:" + TimeUtils.getTime((long) min) + ",max:" + TimeUtils.getTime((long) max) + "," + TimeUtils.getTime((long) series1.getMinX()) + "," + TimeUtils.getTime((long) series1.getMaxX()));
            // Loads another page while the loaded series reaches the window's left edge or passes
            // its right edge; the loop ends only when a page comes back empty or neither condition
            // holds.
            if (min <= series1.getMinX() || series1.getMaxX() >= max) {
                if (!uploadData(false)) {
                    Log.d("matrix", "本地数据已经全部加载");
                    break;
                }
            } else {
                Log.v("matrix", "缓存中数据包含显示的范围，不选择继续加载数据");
                break;
            }
        }

        super.uploadDataIfNecessary();
    }

    @Override
    public GraphicalView getView(int day_offset, long dayStartTime) {

        // Colors are matched by index to the three series added below: series1, abnormalSeries,
        // then selectedSeries1.
        int[] colors = new int[]{normalColor, abnormalColor, normalColor};
        PointStyle[] styles = new PointStyle[]{PointStyle.POINT, PointStyle.POINT, PointStyle.POINT};
        renderer = new XYMultipleSeriesRenderer();// 渲染对象建立
        setRenderer(mContext, renderer, colors, styles);// 渲染对象属性设置

        // setRenderer turns point filling on; this loop turns it off again for every series
        // renderer.
        int length = renderer.getSeriesRendererCount();
        for (int i = 0; i < length; i++) {
            ((XYSeriesRenderer) renderer.getSeriesRendererAt(i)).setFillPoints(false);
        }

        // set the background as white
        renderer.setBackgroundColor(Color.WHITE);
        renderer.setMarginsColor(Color.WHITE);
        renderer.setOrientation(XYMultipleSeriesRenderer.Orientation.HORIZONTAL);

        renderer.setShowGridX(true);

        renderer.setShowXAxes(true);
        renderer.setShowYAxes(true);

        renderer.setPanEnabled(true, false);
        renderer.setZoomEnabled(false, false);

        renderer.setShowLegend(false);

        renderer.setSelectableBuffer(this.getDimension(R.dimen.trend_selected_buffer));
        renderer.setMinLabelY(MINY);
        renderer.setMaxLabelY(MAXY);

        // Slightly wider than the 0 to 12 label range, so points at the limits are not clipped.
        renderer.setYAxisMax(13.0);
        renderer.setYAxisMin(-0.3);

        renderer.setLimitedLine(CEILY, FLOORY);
        renderer.setYLabelsPadding(this.getDimension(R.dimen.trend_label_padding_et));
        renderer.setYAxisAlign(Paint.Align.LEFT, 0);
        renderer.setXAxisMax(dayStartTime + getPaddingTime(ChartTool.TrendType.get(day_offset)));
        // The window spans day_offset whole days before dayStartTime plus padding on each side;
        // with day_offset 7 the span before padding is 7 × 86400000 = 604800000 ms.
        renderer.setXAxisMin(dayStartTime - day_offset * 86400000L - getPaddingTime(ChartTool.TrendType.get(day_offset)));
        Log.d("seriesRange", ">>>getView min:" + TimeUtils.getTime((long) renderer.getXAxisMin()) + ",max:" + TimeUtils.getTime((long) renderer.getXAxisMax()));
        renderer.setLabelsTextSize(this.getDimension(R.dimen.trend_label_textSize));

        // Only the x axis is limited: panning left is unbounded, and panning right stops at the
        // current time plus the same padding.
        renderer.setPanLimits(new double[]{Long.MIN_VALUE, ChartTool.getTheLastTimemillisForPresent() + getPaddingTime(ChartTool.TrendType.get(day_offset)), 0, 0});

        renderer.setShowGrid(true);
        renderer.setYLabels(9);

        renderer.setCycleMode(ChartTool.getLabelSpaingByDate(ChartTool.TrendType.get(day_offset)));

        // Float steps of 1.5 are exact, giving labels 5.0 through 11.0 at heights 1.5 through
        // 10.5; the 10.5 label is then given as 15.0 below.
        for (float i = 1.5f; i <= 10.5; i = (float) (i + 1.5D)) {
            renderer.addYTextLabel(i, i / 1.5D + 4.0D + "");
        }
        renderer.addYTextLabel(0.0f, "0");
        renderer.addYTextLabel(10.5f, "15.0");
        renderer.addYTextLabel(12.0f, "30.0");

        dataset = new XYMultipleSeriesDataset();// 数据对象建立
        dataset.addSeries(series1);
        abnormalSeries.setStatus(1);
        dataset.addSeries(abnormalSeries);

        selectedSeries1.setStatus(2);// 将此项设为选择类型的系列标记
        selectedSeries1.setSelectSize(this.getDimension(R.dimen.trend_selected_point_size));
        dataset.addSeries(selectedSeries1);
        // Data is loaded after the series are added to the dataset, and after the x window is set,
        // because uploadDataIfNecessary reads that window.
        initLoadData();
        uploadDataIfNecessary();
        view = ChartFactory.getTimeSpecialChartView(mContext, dataset, renderer, format);

        view.addSingleTapListener(new SingleTapListener() {

            @Override
            public void onSingleTap(MotionEvent event) {

                SeriesSelection seriesSelection = view.getCurrentSeriesAndPoint();
                if (seriesSelection != null) {
                    selectedSeries1.clear();
                    // The tapped x comes from the chart's own points, whose x values are the same
                    // keys stored in allData.
                    BloodSugar item = allData.get(seriesSelection.getXValue());
                    // 点仅由上传计算后获得的X值来翻出数据
                    selectedSeries1.add(seriesSelection.getXValue(), handleCriticalMethod(item.getSugar()));
                    if (item.isHealthState())
                        selectedSeries1.setSelectColor(normalColor);
                    else
                        selectedSeries1.setSelectColor(abnormalColor);

                    if (iConvertDataListener != null)
                        iConvertDataListener.OnSelected(item);
                }

                view.repaint();
            }
        });

        view.addPanListener(new PanListener() {

            @Override
            public void panApplied() {
                // After a pan, the view is refreshed the same way as after an interval change,
                // loading older pages first if needed.
                rePaint();
            }
        });
        return view;
    }

    public void rePaint() {
        uploadDataIfNecessary();
        convertChoosedEvent();
        loadFirstSelected();
        view.repaint();
    }

    protected void setRenderer(Context context, XYMultipleSeriesRenderer renderer, int[] colors, PointStyle[] styles) {
        renderer.setAxisTitleTextSize(this.getDimension(R.dimen.trend_axis_title_textSize));
        renderer.setChartTitleTextSize(this.getDimension(R.dimen.trend_title_textSize));
        renderer.setAbnormalColor(abnormalColor);

        renderer.setMargins(new int[]{0, (int) this.getDimension(R.dimen.trend_left_margin), 0, 0});
        renderer.setPointSize(this.getDimension(R.dimen.trend_point_size));

        // styles must have at least as many entries as colors; when styles is null, each renderer
        // keeps its default point style.
        int length = colors.length;
        for (int i = 0; i < length; i++) {
            XYSeriesRenderer r = new XYSeriesRenderer();
            r.setColor(colors[i]);
            r.setFillPoints(true);
            if (styles != null)
                r.setPointStyle(styles[i]);
            r.setLineWidth(this.getDimension(R.dimen.trend_line_width));
            renderer.addSeriesRenderer(r);

        }

    }


    @Override
    public void removePoint(double time) {
        // Only series1 is removed by index; the selected and abnormal series are removed by key,
        // and allData keeps the record.
        series1.remove(series1.getIndexForKey(time));
        removeKey(selectedSeries1, time);
        removeKey(abnormalSeries, time);
        view.repaint();
    }
}
