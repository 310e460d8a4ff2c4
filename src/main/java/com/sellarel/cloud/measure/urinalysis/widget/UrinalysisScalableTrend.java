/*
 * Draws a pannable time chart of one urinalysis factor, loaded page by page from local storage
 * through UrinalysisController. getView builds the renderer, binds both series to a dataset, loads
 * the first page and creates the chart view. It must run before removePoint, which repaints the
 * view with no null check. Each record plots its factor at its measure time in the normal series,
 * and abnormal records also go into the abnormal series. Panning and interval changes fetch pages
 * until the visible window is covered, and changeDataOrigin replots another factor from the
 * records already loaded.
 */
package com.sellarel.cloud.measure.urinalysis.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.measure.CloudChart;
import com.sellarel.cloud.measure.urinalysis.controller.UrinalysisController;
import com.sellarel.framework.util.TimeUtils;
import com.sellarel.mcloud.ChartFactory;
import com.sellarel.mcloud.GraphicalView;
import com.sellarel.mcloud.chart.PointStyle;
import com.sellarel.mcloud.data.bean.dbtable.Urinalysis;
import com.sellarel.mcloud.model.XYMultipleSeriesDataset;
import com.sellarel.mcloud.model.XYSeries;
import com.sellarel.mcloud.renderer.XYMultipleSeriesRenderer;
import com.sellarel.mcloud.renderer.XYSeriesRenderer;
import com.sellarel.mcloud.tools.PanListener;
import com.sellarel.mcloud.util.ChartTool;
import com.sellarel.widget.chart.R;

import java.util.ArrayList;
import java.util.List;

public  class UrinalysisScalableTrend extends CloudChart<Urinalysis> {

    private XYSeries series = new XYSeries("");// 正常--蓝色
    private XYSeries abnormalSeries = new XYSeries("");// 异常--橙色
    private int normalColor = Color.parseColor("#2da9e6"), abnormalColor = Color.parseColor("#fa8b28");
    private String format = "HH:mm";
    /**
     * Every record loaded so far, in load order, is kept here so that changeDataOrigin can replot
     * another factor without reading storage again. allData is keyed by time, so two records with
     * the same measure time keep only the later one there, while this list keeps both.
     */
    private List<Urinalysis> allValueList = new ArrayList<>();
    /**
     * INVALID (-1) is the lowest Y value on every factor axis and always carries an empty label.
     * CEILY and FLOORY are only passed to setLimitedLine.
     */
    private static final double INVALID = -1, CEILY = 100, FLOORY = 0;
    /**
     * This is the index into each record's show item list that selects the plotted factor. Its
     * start value of 0 matches the changePro axis that initRenderer applies.
     */
    private int prePositionFlag = 0;
    protected XYMultipleSeriesDataset dataset;

    GraphicalView view;

    public UrinalysisScalableTrend(Context context) {
        super(context);
    }

    @Override
    protected void initController() {
        // The controller reads pages for the account that is current when the chart is created.
        controller = new UrinalysisController();
        controller.setAccountAttached(AccountProxy.getInstance().getCurrentAccount());
    }

    @Override
    public void setInterval(ChartTool.TrendType mInterval) {
        // Once the interval changes, more pages are loaded if the data no longer covers the
        // window, and the chart is redrawn if a view already exists.
        super.setInterval(mInterval);
        uploadDataIfNecessary();
        invalidate();
    }

    @Override
    public void removePoint(double x) {
        // Every point is in the normal series, and abnormal points are also in the abnormal
        // series, so the x key is removed from both to delete the point fully.
        series.remove(series.getIndexForKey(x));
        abnormalSeries.remove(abnormalSeries.getIndexForKey(x));
        view.repaint();
    }

    /**
     * One series renderer is added per color, in the same order as the series in initDataSet. The
     * first color therefore draws the normal series and the second draws the abnormal one.
     */
    private void setRenderer(Context mContext,XYMultipleSeriesRenderer mRenderer, int[] colors, PointStyle[] styles) {
        mRenderer.setAxisTitleTextSize(getDimension(R.dimen.trend_axis_title_textSize));
        mRenderer.setChartTitleTextSize(getDimension(R.dimen.trend_title_textSize));
        mRenderer.setAbnormalColor(abnormalColor);
        mRenderer.setMargins(new int[]{0, (int) getDimension(R.dimen.trend_left_margin), 0, 0});
        mRenderer.setPointSize(getDimension(R.dimen.trend_point_size));
        int length = colors.length;
        for (int i = 0; i < length; i++) {
            XYSeriesRenderer r = new XYSeriesRenderer();
            r.setColor(colors[i]);
            r.setFillPoints(true);
            if (styles != null) {
                r.setPointStyle(styles[i]);
            }
            r.setLineWidth(getDimension(R.dimen.trend_line_width));
            mRenderer.addSeriesRenderer(r);
        }

    }

    private void initRenderer(int interval, long endTime) {
        int[] colors = new int[]{normalColor, abnormalColor};
        PointStyle[] styles = new PointStyle[]{PointStyle.POINT, PointStyle.POINT};
        renderer = new XYMultipleSeriesRenderer();
        setRenderer(mContext, renderer, colors, styles);
        // 设置是否实心点
        int length = renderer.getSeriesRendererCount();
        // This loop turns point filling back off on each series renderer that setRenderer has just
        // created with filling on.
        for (int i = 0; i < length; i++) {
            XYSeriesRenderer r = (XYSeriesRenderer) renderer
                    .getSeriesRendererAt(i);
            r.setFillPoints(false);
        }
        renderer.setBackgroundColor(Color.WHITE);
        renderer.setMarginsColor(Color.WHITE);
        renderer.setOrientation(XYMultipleSeriesRenderer.Orientation.HORIZONTAL);
        renderer.setShowGridX(true);
        renderer.setShowXAxes(true);
        renderer.setShowYAxes(true);
        renderer.setPanEnabled(true, false);
        renderer.setZoomEnabled(false, false);
        renderer.setShowLegend(false);
        renderer.setSelectableBuffer(getDimension(R.dimen.trend_selected_buffer));
        renderer.setLimitedLine(CEILY, FLOORY);
        renderer.setYLabelsPadding(getDimension(com.sellarel.mcloud.kidney.R.dimen.trend_label_padding_uls));
        renderer.setYAxisAlign(Paint.Align.LEFT, 0);
        // The visible window ends at endTime plus the interval's padding and starts interval days
        // earlier, minus that padding again. For example, with interval 7 the minimum is endTime
        // minus 604,800,000 ms minus the padding. The long literal keeps interval*86400000 from
        // overflowing int.
        renderer.setXAxisMax(getPaddingTime(ChartTool.TrendType.get(interval))+endTime);
        renderer.setXAxisMin(endTime-interval*86400000L-getPaddingTime(ChartTool.TrendType.get(interval)));
        Log.d("seriesRange", ">>>getView min:"+ TimeUtils.getTime((long) renderer.getXAxisMin())+",max:"+TimeUtils.getTime((long) renderer.getXAxisMax()));
        renderer.setLabelsTextSize(getDimension(com.sellarel.mcloud.kidney.R.dimen.trend_lable_text_size));
        // Panning is limited to X values no later than the current time plus padding, with no
        // lower bound. Pan is enabled only on X, so the Y limits of 0 have no effect.
        renderer.setPanLimits(new double[]{Long.MIN_VALUE, ChartTool.getTheLastTimemillisForPresent()+getPaddingTime(ChartTool.TrendType.get(interval)), 0, 0});
        renderer.setShowGrid(true);
        // The protein axis is applied here whatever factor is selected at the moment.
        changePro();
        renderer.setCycleMode(ChartTool.getLabelSpaingByDate(ChartTool.TrendType.get(interval)));
    }

    private void initDataSet() {
        // Series order sets the color pairing made in setRenderer: the normal series is index 0
        // and the abnormal series is index 1.
        dataset = new XYMultipleSeriesDataset();
        dataset.addSeries(series);
        abnormalSeries.setStatus(1);
        dataset.addSeries(abnormalSeries);
    }

    @Override
    public GraphicalView getView(int interval, long laletime) {
        initRenderer(interval, laletime);
        initDataSet();
        initLoadData();
        // The view is created only after the first page is loaded, so the chart starts out with
        // data.
        view = ChartFactory.getTimeSpecialChartView(mContext, dataset, renderer, format);
        initView(view);
        return view;
    }

    private void initLoadData(){
        // The record list, the time map and both series are cleared before reading with isFirst
        // true, so calling getView again does not plot the same records twice.
        allValueList.clear();
        allData.clear();
        series.clear();
        abnormalSeries.clear();
        uploadData(true);
    }

    private void initView(final GraphicalView view){

        view.addPanListener(new PanListener() {
            @Override
            public void panApplied() {
                rePaint();
            }
        });
    }

    final void rePaint() {
        // The rest of the window is loaded first, so the pan result works on the full set of
        // points.
        uploadDataIfNecessary();
        convertChoosedEvent();
    }

    public void invalidate() {
        if(view!=null)
            view.repaint();
    }

    /**
     * Returns true only when the page held at least one record. An empty or null page means
     * storage has no more records, which ends the loop in uploadDataIfNecessary.
     */
    private boolean uploadData(boolean isFirst) {
        boolean flag = false;
        List<Urinalysis> maxDatas = controller.readDownPageFromLocalWithoutCache(isFirst);
        double sDate;
        int length = 0;
        length = maxDatas == null ? 0 : maxDatas.size();
        for (int j = 0; j < length; j++) {
            Urinalysis urinalysis = maxDatas.get(j);
            // Measure times are multiplied by 1000 to match the millisecond X axis, which uses
            // 86400000 per day.
            sDate = urinalysis.getMeasureTime() * 1000l;
            allValueList.add(urinalysis);
            allData.put(sDate, urinalysis);
            fillSeriesData(sDate, urinalysis);
        }
        return (maxDatas != null && maxDatas.size() != 0) ? true : flag;
    }

    private void fillSeriesData(double sDate, Urinalysis urinalysis){
        // 数据点
        Urinalysis.FactorItem item = urinalysis.getShowItemList().get(prePositionFlag);
        int y = item.value;
        String name = item.name;
        boolean state = item.state == 1;
        // PH values above 0 move up one step. On the PH axis step i is labelled 5.0+0.5*i, so a
        // stored 3 is plotted at 4, labelled 7.0.
        if("PH".equals(name) && y>0)
            y += 1;
        series.add(sDate, y) ;
        // isHealth passes the flag through unchanged, so any state other than 1 marks the point as
        // abnormal.
        if (!isHealth(state)) {
            abnormalSeries.add(sDate, y);
        }
    }

    @Override
    protected void uploadDataIfNecessary() {
        double min = renderer.getXAxisMin();
        double max = renderer.getXAxisMax();
        while (true) {
            Log.d("seriesRange", "min:"+TimeUtils.getTime((long) min)+",max:"+TimeUtils.getTime((long) max)+","+ TimeUtils.getTime((long) series.getMinX())+","+TimeUtils.getTime((long) series.getMaxX()));
            // Paging stops once the earliest loaded point is before the window start and the
            // latest loaded point is before the window end. Otherwise the next page is read, and
            // the loop also ends when a read returns nothing.
            if (!(min <= series.getMinX() || series.getMaxX() >= max)) {
                Log.v("matrix", "缓存中数据包含显示的范围，不选择继续加载数据");
                break;
            }
            if (!uploadData(false)) {
                Log.d("matrix", "本地数据已经全部加载");
                break;
            }
        }
        super.uploadDataIfNecessary();
    }

    private boolean isHealth(boolean state) {
        return state;
    }

    /** 酮体*/
    private void changeKET(){
        // Each factor axis runs from INVALID up to its top value, with empty labels at both ends.
        // setYLabels gets the count of integer positions, here -1 through 6, which is 8.
        renderer.clearYTextLabels();
        renderer.setYAxisMin(INVALID);
        renderer.setYAxisMax(6);
        renderer.setMinLabelY(INVALID);
        renderer.setMaxLabelY(6);
        renderer.setYLabels(8);
        renderer.addYTextLabel(INVALID, "");
        renderer.addYTextLabel(0, "-");
		renderer.addYTextLabel(1, "+-");
        renderer.addYTextLabel(2, "+");
        renderer.addYTextLabel(3, "++");
		renderer.addYTextLabel(4, "+++");
        renderer.addYTextLabel(5, "++++");
        renderer.addYTextLabel(6, "");
    }

    /** 比重*/
    private void changeSG(){
        renderer.clearYTextLabels();
        renderer.setYAxisMin(INVALID);
        renderer.setYAxisMax(7);
        renderer.setMinLabelY(INVALID);
        renderer.setMaxLabelY(7);
        renderer.setYLabels(9);
        renderer.addYTextLabel(INVALID, "");
        renderer.addYTextLabel(0, "1.000");
        renderer.addYTextLabel(1, "1.005");
        renderer.addYTextLabel(2, "1.010");
        renderer.addYTextLabel(3, "1.015");
        renderer.addYTextLabel(4, "1.020");
        renderer.addYTextLabel(5, "1.025");
        renderer.addYTextLabel(6, "1.030");
        renderer.addYTextLabel(7, "");
    }

    /** 白细胞*/
    private void changeLEU(){
        renderer.clearYTextLabels();
        renderer.setYAxisMin(INVALID);
        renderer.setYAxisMax(5);
        renderer.setMinLabelY(INVALID);
        renderer.setMaxLabelY(5);
        renderer.setYLabels(7);
        renderer.addYTextLabel(INVALID, "");
        renderer.addYTextLabel(0, "-");
		renderer.addYTextLabel(1, "+-");
        renderer.addYTextLabel(2, "+");
		renderer.addYTextLabel(3, "++");
        renderer.addYTextLabel(4, "+++");
        renderer.addYTextLabel(5, "");
    }

    /** 血液*/
    private void changeBLD(){
        renderer.clearYTextLabels();
        renderer.setYAxisMin(INVALID);
        renderer.setYAxisMax(5);
        renderer.setMinLabelY(INVALID);
        renderer.setMaxLabelY(5);
        renderer.setYLabels(7);
        renderer.addYTextLabel(INVALID, "");
        renderer.addYTextLabel(0, "-");
		renderer.addYTextLabel(1, "+-");
        renderer.addYTextLabel(2, "+");
		renderer.addYTextLabel(3, "++");
        renderer.addYTextLabel(4, "+++");
        renderer.addYTextLabel(5, "");
    }

    /** 胆红素*/
    private void changeBIL(){
        renderer.clearYTextLabels();
        renderer.setYAxisMin(INVALID);
        renderer.setYAxisMax(4);
        renderer.setMinLabelY(INVALID);
        renderer.setMaxLabelY(4);
        renderer.setYLabels(6);
        renderer.addYTextLabel(INVALID, "");
        renderer.addYTextLabel(0, "-");
        renderer.addYTextLabel(1, "+");
        renderer.addYTextLabel(2, "++");
        renderer.addYTextLabel(3, "+++");
        renderer.addYTextLabel(4, "");
    }

    /** 尿胆原*/
    private void changeUBG(){
        renderer.clearYTextLabels();
        renderer.setYAxisMin(INVALID);
        renderer.setYAxisMax(4);
        renderer.setMinLabelY(INVALID);
        renderer.setMaxLabelY(4);
        renderer.setYLabels(6);
        renderer.addYTextLabel(INVALID, "");
        renderer.addYTextLabel(0, "-");
		renderer.addYTextLabel(1, "+");
        renderer.addYTextLabel(2, "++");
		renderer.addYTextLabel(3, "+++");
        renderer.addYTextLabel(4, "");
    }

    /** PH*/
    private void changePH(){
        renderer.clearYTextLabels();
        renderer.setYAxisMin(INVALID);
        renderer.setYAxisMax(8);
        renderer.setMinLabelY(INVALID);
        renderer.setMaxLabelY(8);
        renderer.setYLabels(10);
        renderer.addYTextLabel(INVALID, "");
        renderer.addYTextLabel(0, "5.0");
		renderer.addYTextLabel(2, "6.0");
        renderer.addYTextLabel(4, "7.0");
		renderer.addYTextLabel(6, "8.0");
        renderer.addYTextLabel(8, "");
        for(int i=-1;i<9;i++){
            if(i==-1 || i==9){
                renderer.addYTextLabel(i,"");
            }else{
                // The loop labels steps 0 to 8 from 5.0 upward in steps of 0.5, for example i=3
                // gives "6.5", and gives -1 an empty label.
                renderer.addYTextLabel(i,""+(5.0f+0.5f*i));
            }
        }
    }

    /** 蛋白*/
    private void changePro(){
        renderer.clearYTextLabels();
        renderer.setYAxisMin(INVALID);
        renderer.setYAxisMax(6);
        renderer.setMinLabelY(INVALID);
        renderer.setMaxLabelY(6);
        renderer.setYLabels(8);
        renderer.addYTextLabel(INVALID, "");
        renderer.addYTextLabel(0, "-");
		renderer.addYTextLabel(1, "+-");
        renderer.addYTextLabel(2, "+");
		renderer.addYTextLabel(3, "++");
        renderer.addYTextLabel(4, "+++");
        renderer.addYTextLabel(5, "++++");
        renderer.addYTextLabel(6, "");
    }

    /**
     * This is the same scale as protein: -1 to 6, with eight label positions.
     */
    private void changeGLU(){
        renderer.clearYTextLabels();
        renderer.setYAxisMin(INVALID);
        renderer.setYAxisMax(6);
        renderer.setMinLabelY(INVALID);
        renderer.setMaxLabelY(6);
        renderer.setYLabels(8);
        renderer.addYTextLabel(INVALID, "");
        renderer.addYTextLabel(0, "-");
        renderer.addYTextLabel(1, "+-");
        renderer.addYTextLabel(2, "+");
        renderer.addYTextLabel(3, "++");
        renderer.addYTextLabel(4, "+++");
        renderer.addYTextLabel(5, "++++");
        renderer.addYTextLabel(6, "");
    }

    public void changeDataOrigin(int position){
        // Choosing the factor already shown does nothing, so the series are not rebuilt.
        if(prePositionFlag==position)
            return;
        series.clear();
        abnormalSeries.clear();
        // The new index must be stored before the refill below, because fillSeriesData reads it
        // for every record.
        prePositionFlag = position;

        // Positions 0 to 8 pick the axis for protein, glucose, ketone, gravity, leukocytes, blood,
        // bilirubin, urobilinogen and PH. Any other position keeps the current axis but still
        // replots with that index.
        switch (position) {
            case 0:
                changePro();
                break;
            case 1:
                changeGLU();
                break;
            case 2:
                changeKET();
                break;
            case 3:
                changeSG();
                break;
            case 4:
                changeLEU();
                break;
            case 5:
                changeBLD();
                break;
            case 6:
                changeBIL();
                break;
            case 7:
                changeUBG();
                break;
            case 8:
                changePH();
                break;
            default:
                break;
        }

        // The series are rebuilt only from records already loaded. Nothing more is fetched until
        // the next pan or interval change.
        for(Urinalysis u:allValueList){
            fillSeriesData(u.getMeasureTime()*1000l, u);
        }

        invalidate();
    }

}
