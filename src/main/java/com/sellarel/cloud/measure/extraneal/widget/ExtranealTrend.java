/*
 * Plots PdBean records from a DataLoader as weight, inflow, ufv and total-out line series on one
 * shared y scale, with four more series that highlight a single selected record. Records are
 * cached in allData, keyed by measure time in milliseconds. loadPdBeans fills that map and the
 * plotted series, then updateSelection picks the newest record when no valid selection remains and
 * reports it to iConvertDataListener. getView must run first: it creates the renderer and
 * chartView, attaches every series and performs the initial full load, while setInterval later
 * tops up the data and redraws.
 */
package com.sellarel.cloud.measure.extraneal.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

import com.sellarel.cloud.measure.CloudChart;
import com.sellarel.cloud.measure.extraneal.bean.PdBean;
import com.sellarel.cloud.measure.extraneal.controller.DataLoader;
import com.sellarel.mcloud.ChartFactory;
import com.sellarel.mcloud.ChartView;
import com.sellarel.mcloud.chart.PointStyle;
import com.sellarel.mcloud.data.bean.dbtable.BaseMeasureData;
import com.sellarel.mcloud.model.LineData;
import com.sellarel.mcloud.model.Series;
import com.sellarel.mcloud.kidney.R;
import com.sellarel.mcloud.renderer.ChartRenderer;
import com.sellarel.mcloud.renderer.SeriesRenderer;
import com.sellarel.mcloud.util.TimeUtils;

import java.util.List;

public class ExtranealTrend extends CloudChart<PdBean> {

    private DataLoader dataLoader;

    /**
     * Plotted series for every loaded record; addPointToSeries has already scaled and clamped
     * their y values, so all four share the millilitre axis.
     */
    private Series weightSeries = new Series("weight");
    private Series upSeries = new Series("up");
    private Series ufvSeries = new Series("ufv");
    private Series totalOutSeries = new Series("totalOut");
    /**
     * Highlight series; updateSelection clears them before adding, so after it runs each holds at
     * most one point for the selected record.
     */
    private Series selectedWeight = new Series("");
    private Series selectedUp = new Series("");
    private Series selectedUfv = new Series("");
    private Series selectedTotalOut = new Series("");
    private Series selectedMarker = new Series("", 1);

    private int weightColor;
    private int upColor;
    private int ufvColor;
    private int totalOutColor;
    /**
     * Used as the title colour and as the colour of the ninth series renderer in getView.
     */
    private int accentColor;

    private String timeFormat = "HH:mm";

    private LineData lineData;

    ChartView chartView;

    public ExtranealTrend(Context context) {
        super(context);
        loadColors(context);
    }

    private void loadColors(Context context) {
        Resources resources = context.getResources();
        weightColor = resources.getColor(R.color.pd_weight_chart);
        upColor = resources.getColor(R.color.pd_up_chart);
        ufvColor = resources.getColor(R.color.pd_ufv_chart);
        totalOutColor = resources.getColor(R.color.pd_total_out_chart);
        accentColor = Color.parseColor("#fa8b28");
    }

    @Override
    protected void initController(){
        // loadPdBeans dereferences dataLoader, so this must have run before getView triggers the
        // first load.
        dataLoader = new DataLoader();
    }

    /**
     * Empties the cache and the eight data and highlight series, so a following full load does not
     * append duplicate points.
     */
    private void resetSeries() {
        allData.clear();
        selectedWeight.clear();
        selectedUp.clear();
        selectedUfv.clear();
        selectedTotalOut.clear();
        weightSeries.clear();
        upSeries.clear();
        ufvSeries.clear();
        totalOutSeries.clear();
    }

    /**
     * A full load of every stored record comes first, then a windowed top-up.
     */
    private void reload() {
        // 重置本地缓存
        resetSeries();

        // 加载本地缓存中的PdBeans
        loadPdBeans(true);

        uploadDataIfNecessary();
    }

    @Override
    protected void uploadDataIfNecessary() {
        // Repeats windowed loads while the visible x bounds lie on the near side of getMaxValue,
        // or while getMinValue reaches past endX. The loop stops when a load returns no records or
        // when neither holds. While the weight series holds 32 or fewer points, getMaxValue
        // returns Double.MAX_VALUE, so only an empty load ends the loop.
        double start = renderer.getXMin();
        double endX = renderer.getXMax();
        while (true) {
            if (start <= getMaxValue() || getMinValue() >= endX) {
                boolean ret = loadPdBeans(false);
                if (!ret) {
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

    /**
     * Loads all records when fullRange is true, otherwise those from 32 days before the newest
     * record up to it. It returns true only if at least one record came back, and a null list
     * counts as empty.
     */
    private boolean loadPdBeans(boolean fullRange) {
        List<PdBean> pdBeans;
        long windowStart;
        if (fullRange) {
            windowStart = 0;
            pdBeans = dataLoader.loadRange(windowStart, Long.MAX_VALUE);
        } else {
            windowStart = getWindowStart();
            pdBeans = dataLoader.loadRange(windowStart, getLatestTime());
        }
        int pdBeanCount = pdBeans == null ? 0 : pdBeans.size();
        for (int i = 0; i < pdBeanCount; i++) {
            PdBean newBean = pdBeans.get(i);
            // Measure time is in seconds; multiplying by 1000 gives the millisecond x value and
            // map key, e.g. 1,600,000,000 becomes 1.6e12.
            double time = 1000L * newBean.getMeasureTime();
            if (!allData.containsKey(time)) {
                allData.put(time, newBean);
            } else {
                // 同一时间已有数据时，把已有数据中的有效值带到新数据上
                PdBean oldBean = allData.get(time);
                // The map keeps the old bean. Only the new bean, patched with the old non-zero ufv
                // and inflow and the old positive weight, is plotted.
                if (oldBean != null) {
                    if (oldBean.getUfv() != 0) {
                        newBean.setUfv(oldBean.getUfv());
                    }
                    if (oldBean.getInflow() != 0) {
                        newBean.setInflow(oldBean.getInflow());
                    }
                    if (oldBean.getWeight() > 0) {
                        newBean.setWeight(oldBean.getWeight());
                    }
                }
            }
            addPointToSeries(time, newBean);
        }
        // Selection is refreshed after every load, so a newly loaded latest record can become the
        // highlighted one.
        updateSelection();
        return pdBeans != null && pdBeans.size() != 0;
    }

    /**
     * Appends one point for each value that is present. A value counts as absent when it is zero
     * for weight, ufv and inflow, or Integer.MIN_VALUE for total out.
     */
    private void addPointToSeries(final double time, PdBean pdBean) {
        // 体重，是不能为0的
        if (pdBean.getWeight() > 0) {
            float y = pdBean.getWeight();
            // 体重的轴调整为40～100之间，针对极限做缩放显示
            if (y >= 40) {
                // Maps 40 to 100 kg linearly onto 500 to 3500, 50 units per kg: 70 kg gives 30 ×
                // 50 + 500 = 2000, and anything above 102 kg is capped at 3600.
                y = (y - 40) * 1 * (3500 - 500) / (100 - 40) + 500;
                if (y > 3600) {
                    y = 3600;
                }
            } else {
                // Below 40 kg the scale is 12.5 units per kg, so 40 kg meets the upper branch at
                // 500 and 20 kg plots at 250.
                y = y * 1 * 500 / 40;
            }
            weightSeries.add(time, y);
        }
        // 超滤是有正有负的
        if (pdBean.getUfv() != 0) {
            int ufv = pdBean.getUfv();
            // Clamped to -2000 to 3600, the same bounds used for total out.
            if (ufv > 3600) {
                ufv = 3600;
            } else if (ufv < -2000) {
                ufv = -2000;
            }
            ufvSeries.add(time, ufv);
        }
        // 进液的量不能为0
        if (pdBean.getInflow() != 0) {
            // Inflow is only capped above; a negative value is plotted unclamped, unlike in
            // updateSelectedPoint.
            int up = pdBean.getInflow();
            if (up > 3600) {
                up = 3600;
            }
            upSeries.add(time, up);
        }
        // 总出量的默认值是Integer.MIN_VALUE
        if (pdBean.getTotalOut() != Integer.MIN_VALUE) {
            int totalOut = pdBean.getTotalOut();
            if (totalOut >= 3600) {
                totalOut = 3600;
            } else if (totalOut < -2000) {
                totalOut = -2000;
            }
            totalOutSeries.add(time, totalOut);
        }
    }

    private long getWindowStart() {
        // Example: a newest record at time T gives T − 32 × 86,400,000 ms; with no data the window
        // starts at 0.
        if (getLatestTime() > 0) {
            // 以最新数据的时间为基准，向前加载32天的数据
            return getLatestTime() - 32 * 86400000L;
        } else {
            return 0;
        }
    }

    public long getLatestTime() {
        // Looks up allData using the value from getMaxValue as the key and converts the found
        // record's seconds to milliseconds. It returns 0 when no record sits at that key.
        BaseMeasureData pdBean = allData.get(getMaxValue());
        return pdBean != null? pdBean.getMeasureTime() * 1000:0;
    }

    private double getLatestKey() {
        // Returns the largest key, or 0 when the map is empty.
        double latest = 0;
        for (Double key : allData.keySet()) {
            if (key > latest) {
                latest = key;
            }
        }
        return latest;
    }

    private boolean hasSelectedPoint() {
        // Only the weight and total-out highlights count. A selection holding just ufv or inflow
        // points, or whose x is no longer a cache key, is treated as none.
        return (selectedWeight.getItemCount() != 0 && allData
                .containsKey(selectedWeight.getX(0))) || (selectedTotalOut.getItemCount() != 0 && allData
                .containsKey(selectedTotalOut.getX(0)));
    }

    private double getMaxValue() {
        // A series with 32 or fewer points counts as Double.MAX_VALUE. Inflow and ufv placeholders
        // are then skipped, but a weight placeholder is returned unchanged. Otherwise the result
        // is the largest maximum of the three series; total out is not considered.
        double weight = weightSeries.getItemCount() <= 32 ? Double.MAX_VALUE : weightSeries.getMaxY();
        double up = upSeries.getItemCount() <= 32 ? Double.MAX_VALUE : upSeries.getMaxY();
        double ufv = ufvSeries.getItemCount() <= 32 ? Double.MAX_VALUE : ufvSeries.getMaxY();
        if (weight < up && up != Double.MAX_VALUE) {
            weight = up;
        }
        if (weight < ufv && ufv != Double.MAX_VALUE) {
            weight = ufv;
        }
        return weight;
    }

    private double getMinValue() {
        // Empty series count as Double.MIN_VALUE, the smallest positive double, not the most
        // negative one. The result is the greatest of the three minima: minima of 500, -100 and
        // 200 give 500.
        double weight = weightSeries.getItemCount() <= 0 ? Double.MIN_VALUE : weightSeries.getMinY();
        double up = upSeries.getItemCount() <= 0 ? Double.MIN_VALUE : upSeries.getMinY();
        double ufv = ufvSeries.getItemCount() <= 0 ? Double.MIN_VALUE : ufvSeries.getMinY();
        if (weight < ufv) {
            weight = ufv;
        }
        if (weight < up) {
            weight = up;
        }
        return weight;
    }

    final void updateSelection() {
        // With no valid selection the newest record is highlighted; the listener receives null
        // when the cache is empty.
        if (!hasSelectedPoint()) {
            clearSelection();
            PdBean pdBean = allData.get(getLatestKey());
            if (pdBean == null) {
                if (iConvertDataListener != null) {
                    iConvertDataListener.onDataConverted(null);
                }
            } else {
                // Uses the same seconds-to-milliseconds conversion as the cache key, so
                // hasSelectedPoint will find this x in allData.
                double x = 1000L * pdBean.getMeasureTime();

                setSelectedColors();
                updateSelectedPoint(x, pdBean);

                if (iConvertDataListener != null) {
                    iConvertDataListener.onDataConverted(pdBean);
                }
            }

        }
    }

    private void setSelectedColors() {
        selectedTotalOut.setColor(totalOutColor);
        selectedUfv.setColor(ufvColor);
        selectedUp.setColor(upColor);
        selectedWeight.setColor(weightColor);
    }

    /**
     * Appends rather than replaces, so callers must clear first. Scaling matches addPointToSeries,
     * except that weight above 102 kg is not capped and inflow is also floored at -2000.
     */
    final void updateSelectedPoint(double x, PdBean pdBean) {
        if (pdBean != null) {
            // 体重，是不能为0的
            if (pdBean.getWeight() > 0) {
                float y = pdBean.getWeight();
                // 体重的轴调整为40～100之间，针对极限做缩放显示
                if (y >= 40) {
                    y = (y - 40) * 1 * (3500 - 500) / (100 - 40) + 500;
                } else {
                    y = y * 1 * 500 / 40;
                }
                selectedWeight.add(x, y);
            }
            // 超滤是有正有负的
            if (pdBean.getUfv() != 0) {
                int ufv = pdBean.getUfv();
                if (ufv > 3600) {
                    ufv = 3600;
                } else if (ufv < -2000) {
                    ufv = -2000;
                }
                selectedUfv.add(x, ufv);
            }
            // 进液的量不能为0
            if (pdBean.getInflow() != 0) {
                int up = pdBean.getInflow();
                if (up > 3600) {
                    up = 3600;
                } else if (up < -2000) {
                    up = -2000;
                }
                selectedUp.add(x, up);
            }
            // 总出量的默认值是Integer.MIN_VALUE
            if (pdBean.getTotalOut() != Integer.MIN_VALUE) {
                int totalOut = pdBean.getTotalOut();
                if (totalOut >= 3600) {
                    totalOut = 3600;
                } else if (totalOut < -2000) {
                    totalOut = -2000;
                }
                selectedTotalOut.add(x, totalOut);
            }
        }
    }

    final void clearSelection() {
        selectedTotalOut.clear();
        selectedUfv.clear();
        selectedUp.clear();
        selectedWeight.clear();
    }

    @Override
    public void setInterval(TimeUtils.Interval interval) {
        // Needs getView to have run, since chartView is assigned there and invalidated below.
        super.setInterval(interval);
        uploadDataIfNecessary();
        updateSelection();
        // 修改数据端后，下面的方法也要调用一下
        chartView.invalidate();
    }

    /**
     * Adds one SeriesRenderer per colour in array order, which must match the order in which
     * series are added to lineData. A non-null pointStyles must be at least as long as colors.
     */
    private void configureRenderer(Context context, ChartRenderer renderer,
                                   int[] colors, PointStyle[] pointStyles) {
        SeriesRenderer r;
        renderer.setAxisTitleTextSize(getDimension(com.sellarel.widget.chart.R.dimen.trend_axis_title_textSize));
        renderer.setTitleTextSize(getDimension(com.sellarel.widget.chart.R.dimen.trend_title_textSize));
        renderer.setTitleColor(accentColor);
        int[] margins = new int[]{(int) getDimension(R.dimen.pd_chart_top_marge),
                (int) getDimension(R.dimen.pd_chart_left_marge), 0, (int) getDimension(R.dimen.pd_chart_right_marge)};
        renderer.setMargins(margins);
        renderer.setPointSize(getDimension(com.sellarel.widget.chart.R.dimen.trend_point_size));

        int length = colors.length;
        for (int i = 0; i < length; i++) {
            r = new SeriesRenderer();
            r.setColor(colors[i]);
            r.setFillPoints(true);
            if (pointStyles != null) {
                r.setPointStyle(pointStyles[i]);
            }
            r.setLineWidth(getDimension(com.sellarel.widget.chart.R.dimen.pd_trend_line_width));
            renderer.addSeriesRenderer(r);
        }
    }

    private void addAxisLabels() {
        // Left labels appear every 500 from -2000 to 3000. The right axis shows weight in kg at
        // the positive ones: 40 at 500, rising 10 per step to 90 at 3000, matching the
        // 50-units-per-kg weight scale.
        int leftValue = 30;
        for (int i = -2000; i < 3500; i += 250) {
            if (i % 500 == 0) {
                renderer.addLabel(i, i + "");
                if (i > 0) {
                    leftValue += 10;
                    // 右边Y轴的标签
                    renderer.addLabel(i, leftValue + "", 1);
                }
            } else {
                renderer.addLabel(i, "");
                renderer.addLabel(i, "", 1);
            }
        }
        renderer.addLabel(3500, "");
        // 3500 itself is left blank and its text is drawn at 3350; 100 kg on the right side
        // corresponds to 3500 under the weight mapping.
        renderer.addLabel(3350, "3500");
        renderer.addLabel(3350, "100", 1);
        renderer.addLabel(3700, "ml");
        renderer.addLabel(3700, "kg", 1);
    }

    @Override
    public ChartView getView(int interval, long latestTime) {
        // Nine colours and styles for the nine series added below, in the same order: four data
        // series, four highlights in the same colours, then the marker in the accent colour.
        int[] colors = new int[]{weightColor, upColor, ufvColor, totalOutColor, weightColor, upColor, ufvColor, totalOutColor, accentColor};
        PointStyle[] styles = new PointStyle[]{PointStyle.POINT, PointStyle.POINT, PointStyle.POINT, PointStyle.POINT, PointStyle.POINT, PointStyle.POINT, PointStyle.POINT, PointStyle.POINT, PointStyle.POINT};
        renderer = new ChartRenderer(2);
        configureRenderer(mContext, renderer, colors, styles);
        int length = renderer.getSeriesCount();
        // Undoes the point fill set in configureRenderer for every series.
        for (int i = 0; i < length; i++) {
            SeriesRenderer seriesRenderer = (SeriesRenderer) renderer
                    .getSeries(i);
            seriesRenderer.setFillPoints(false);
        }
        // 设置区域变成白色
        renderer.setBackgroundColor(Color.WHITE);
        renderer.setMarginsColor(Color.WHITE);
        renderer.setOrientation(ChartRenderer.Orientation.HORIZONTAL);
        renderer.setShowAxes(true);
        renderer.setShowGrid(true);
        renderer.setShowLegend(true);
        renderer.setPanEnabled(true, false);
        renderer.setZoomEnabled(false, false);
        renderer.setShowCustomLabels(false);
        renderer.setSelectedBuffer(getDimension(com.sellarel.widget.chart.R.dimen.trend_selected_buffer));

        renderer.setYMin(-2000);
        renderer.setYMax(3500);
        renderer.setXMax(3700);
        renderer.setXMin(-2100);
        renderer.setYMax(3700, 1);
        renderer.setYMin(-2100, 1);
        addAxisLabels();
        renderer.setYRange(0, 100);
        renderer.setLabelPadding(getDimension(com.sellarel.widget.chart.R.dimen.trend_label_padding));

        renderer.setLabelAlign(Paint.Align.LEFT, 0);
        renderer.setLabelAlign(Paint.Align.RIGHT, 1);

        // Example for interval 7: the window spans latestTime − 7 × 86,400,000 − padding to
        // latestTime + padding, so padding appears on both sides. interval serves both as a day
        // count and as an Interval index.
        long windowEnd = (long) (latestTime + getPaddingTime(TimeUtils.Interval.fromIndex(interval)));

        // 窗口起点：向前推 interval 天，再减去留白时间
        long windowStart = (long) (latestTime
                - interval * 86400000L
                - getPaddingTime(TimeUtils.Interval.fromIndex(interval)));

        renderer.setWindowEnd(windowEnd);
        renderer.setWindowStart(windowStart);
        renderer.setLabelTextSize(getDimension(com.sellarel.widget.chart.R.dimen.trend_label_textSize_up));
        renderer.setXTickValues(new double[]{Long.MIN_VALUE,
                TimeUtils.now() + getPaddingTime(TimeUtils.Interval.fromIndex(interval)), 0, 0});

        renderer.setShowPoints(true);
        renderer.setXLabelCount(12);
        renderer.setYLabelCount(7);
        // This later call overrides setShowGrid(true) above, so the grid ends up hidden.
        renderer.setShowGrid(false);
        renderer.setStartTime(Double.valueOf(TimeUtils.getIntervalMillis(TimeUtils.Interval.fromIndex(interval))));

        // The order of these calls fixes which renderer from configureRenderer draws each series.
        lineData = new LineData();
        lineData.addSeries(weightSeries);
        lineData.addSeries(upSeries);
        lineData.addSeries(ufvSeries);
        lineData.addSeries(totalOutSeries);

        selectedWeight.setAxisIndex(2);
        selectedWeight.setPointSize(getDimension(com.sellarel.widget.chart.R.dimen.trend_selected_point_size));
        lineData.addSeries(selectedWeight);
        selectedUp.setAxisIndex(2);
        selectedUp.setPointSize(getDimension(com.sellarel.widget.chart.R.dimen.trend_selected_point_size));
        lineData.addSeries(selectedUp);
        selectedUfv.setAxisIndex(2);
        selectedUfv.setPointSize(getDimension(com.sellarel.widget.chart.R.dimen.trend_selected_point_size));
        lineData.addSeries(selectedUfv);
        selectedTotalOut.setAxisIndex(2);
        selectedTotalOut.setPointSize(getDimension(com.sellarel.widget.chart.R.dimen.trend_selected_point_size));
        lineData.addSeries(selectedTotalOut);

        selectedMarker.setAxisIndex(2);
        selectedMarker.setPointSize(getDimension(com.sellarel.widget.chart.R.dimen.trend_selected_point_size));
        lineData.addSeries(selectedMarker);

        // The series must be attached before loading, because reload fills them in place;
        // convertChoosedEvent runs before the view exists.
        reload();
        uploadDataIfNecessary();
        convertChoosedEvent();

        chartView = ChartFactory.getLineChartView(mContext, lineData,
                renderer, timeFormat);
        chartView.setRefreshListener(new DataRefreshListener(this));
        chartView.setSelectListener(new SelectListener(this));

        return chartView;
    }

    @Override
    public void removePoint(double keyValue) {
    }
}
