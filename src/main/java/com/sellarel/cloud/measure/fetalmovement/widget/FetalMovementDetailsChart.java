/*
 * Builds a horizontally pannable time scatter chart from a list of timestamps given in seconds.
 * The constructor only stores the list. getChartView builds the dataset first, which sets MINXAXIS
 * and MAXXAXIS, and then the renderer, which reads those bounds and the series' largest x value,
 * so that order must hold. Each point's y value comes from its minute and second through a fixed
 * table, not from the input.
 */
package com.sellarel.cloud.measure.fetalmovement.widget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.format.DateUtils;

import com.sellarel.mcloud.ChartFactory;
import com.sellarel.mcloud.GraphicalView;
import com.sellarel.mcloud.chart.PointStyle;
import com.sellarel.mcloud.model.TimeSeries;
import com.sellarel.mcloud.model.XYMultipleSeriesDataset;
import com.sellarel.mcloud.renderer.XYMultipleSeriesRenderer;
import com.sellarel.mcloud.renderer.XYMultipleSeriesRenderer.Orientation;
import com.sellarel.mcloud.renderer.XYSeriesRenderer;
import com.sellarel.mcloud.tools.PanListener;
import com.sellarel.widget.chart.R;

import java.util.Calendar;
import java.util.List;

public class FetalMovementDetailsChart {

	private XYMultipleSeriesRenderer mRenderer = new XYMultipleSeriesRenderer();
	private Context context;
	private TimeSeries series;
	private GraphicalView timeChartView;

	private List<Integer> contentData;
	/**
	 * Padding added before the first ten-minute tick, and after the last point when the pan range
	 * is set.
	 */
	private static final long MARGIN_INTERVAL_TIMEMILLIS = 4 * DateUtils.MINUTE_IN_MILLIS;
	private long MAXXAXIS;
	private long MINXAXIS;
	private static final int [] CONS_ARRAY = new int[]{30,0,12,48,4,22,36,14,42,16};

	public FetalMovementDetailsChart(Context context, List<Integer> contentData) {
		series = new TimeSeries("series ");
		this.context = context;
		this.contentData = contentData;
	}

	public GraphicalView getChartView() {
		// Java evaluates arguments left to right, so getDateDemoDataset fills the series and axis
		// bounds before getRenderer reads them.
		timeChartView = ChartFactory.getTimeScatterChartView(context, getDateDemoDataset(), getRenderer(),
				"HH:mm");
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
		int mstoSec = 1000;
		int i = 0;
		if(contentData != null && contentData.size() != 0){
			// The axis starts at the first item, or at the current time if that item is null.
			// Items count as seconds, so they are multiplied by 1000.
			MINXAXIS = getTimeMiiilsForDisplay(contentData.get(0) == null ? System.currentTimeMillis() : contentData.get(0).longValue()*mstoSec);
			
			long size =0;
			for(Integer item : contentData){
				// A null item is plotted near the epoch rather than skipped.
				if(item == null){
					size = 0;
				}else {
					size = item;
				}
				// Adding the loop index in milliseconds keeps equal timestamps apart: two items of
				// 100 give x values 100000 and 100001.
				calendar.setTimeInMillis(size*mstoSec+i);
				// The y value uses the time without the index offset, so equal timestamps get the
				// same height.
				series.add(calendar.getTime(), getRandomYValue(size*mstoSec));
				i++;
			}
		}else{
			MINXAXIS = getTimeMiiilsForDisplay(System.currentTimeMillis());
			// With no data, one point at -50 lies below the y minimum of -10, so nothing shows,
			// but the series still has an x value at the axis start.
			series.add(MINXAXIS, -50);
		}
		// The initial visible window runs one hour past the rounded start.
		MAXXAXIS = MINXAXIS + DateUtils.HOUR_IN_MILLIS;
		dataset.addSeries(series);
		return dataset;
	}

	private int getRandomYValue(long timeMillis) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timeMillis);
		int minute = calendar.get(Calendar.MINUTE);
		int second = calendar.get(Calendar.SECOND);
		// For example, at minute 23 and second 45 this gives CONS_ARRAY[3]=48 and
		// CONS_ARRAY[5]=22, which returns (48+22)/2=35.
		int minute_value = CONS_ARRAY[minute%10];
		int second_value = CONS_ARRAY[second%10];
		return ( minute_value +  second_value) / 2 ;
	}

	private long getTimeMiiilsForDisplay(long when) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(when);
		int minute = calendar.get(Calendar.MINUTE);
		// Only the minute field is rounded down to a multiple of ten, so 14:37:52 becomes 14:30:52
		// and the seconds stay.
		int prefix = minute / 10 * 10; // 10分钟刻度
		int suffix = 0;
		minute = prefix + suffix;
		calendar.set(Calendar.MINUTE, minute);
		return calendar.getTimeInMillis();
	}

	private XYMultipleSeriesRenderer getRenderer() {

		mRenderer.setBackgroundColor(Color.WHITE);
		mRenderer.setInScroll(true);
		mRenderer.setMarginsColor(-1);
		mRenderer.setOrientation(Orientation.HORIZONTAL);
		mRenderer.setLabelsTextSize(context.getResources().getDimension(R.dimen.chart_fetal_label_text_size));
 		mRenderer.setShowGrid(false); // 网格
		// 缩放控制
		mRenderer.setPanEnabled(true, false); // 支持X平移，不支持Y平移
		mRenderer.setZoomEnabled(false, false); // 不支持缩放
		mRenderer.setXTopSpace(context.getResources().getDimension(R.dimen.chart_movement_top_space));
		mRenderer.setYLabelsColor(0,Color.WHITE);
		mRenderer.setMargins(new int[]{20,0,0,0});
		mRenderer.setYAxisMin(-10);
		mRenderer.setYAxisMax(100);
		mRenderer.setShowYAxis(false);
		mRenderer.setShowXAxes(true); // X轴显示
		mRenderer.setShowYAxis(false);
		mRenderer.setXAxisInTop(true); // 将X轴放在图表的顶部
		mRenderer.setTimeScatterLabelWidth(context.getResources().getDimension(R.dimen.chart_movement_label_stroke_width)); // X轴值的标尺宽度
		mRenderer.setXScaleLength(context.getResources().getDimension(R.dimen.chart_movement_xscale_length)); 
		mRenderer.setShowLegend(false); // 将标尺旁的描述隐藏
		mRenderer.setAxesColor(Color.BLACK); // 设置坐标系轴
		// 刻度值
		mRenderer.setXLabels(6); // 设置X轴的刻度值
		mRenderer.setXAxisMax(MAXXAXIS); // 设置可显示的X轴值的最大值
		mRenderer.setXAxisMin(MINXAXIS - MARGIN_INTERVAL_TIMEMILLIS); // 设置可显示的X轴值的最小值
		//set the limit
        mRenderer.setPanLimits(new double[] {MINXAXIS - MARGIN_INTERVAL_TIMEMILLIS, series.getMaxX() + MARGIN_INTERVAL_TIMEMILLIS,0,0});

		XYSeriesRenderer cursorSeriesRenderer = new XYSeriesRenderer();
		cursorSeriesRenderer.setPointStyle(PointStyle.IMAGE);
		cursorSeriesRenderer.setColor(Color.parseColor("#333536"));
		cursorSeriesRenderer.setLineWidth(context.getResources().getDimension(R.dimen.chart_fetal_label_text_size));
		cursorSeriesRenderer.setCustomImage(BitmapFactory.decodeResource(context.getResources(),com.sellarel.mcloud.kidney.R.drawable.ic_fhr_foot_recording));
		// One renderer matches the one series and draws each point as the image.
		mRenderer.addSeriesRenderer(cursorSeriesRenderer);
		return mRenderer;
	}
}
