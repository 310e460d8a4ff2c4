/*
 * Draws two time charts, blood oxygen and heart rate, for one stored long-term measurement and
 * keeps them moving together. The constructor calls loadData, which reads the record from the
 * controller's cache and turns each sample index into a timestamp spaced 30 seconds from the
 * measurement start. It clamps the values, then picks an initial zoom scale and reports it to the
 * listener. getOxygenView and getHeartView must both run before setScale, because setScale reads
 * and writes both renderers and repaints both graphs; each graph also forwards its touches to the
 * other. The visible window width, the side padding and the x label spacing are all derived from
 * curScale.
 */
package com.sellarel.cloud.measure.bloodoxygenlong.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.measure.bloodoxygenlong.controller.BloodOxygenLongDetailController;
import com.sellarel.framework.Config;
import com.sellarel.framework.Log;
import com.sellarel.mcloud.ChartFactory;
import com.sellarel.mcloud.GraphicalView;
import com.sellarel.mcloud.chart.PointStyle;
import com.sellarel.mcloud.data.bean.dbtable.BloodOxygenLong;
import com.sellarel.mcloud.kidney.R;
import com.sellarel.mcloud.model.XYMultipleSeriesDataset;
import com.sellarel.mcloud.model.XYSeries;
import com.sellarel.mcloud.renderer.XYMultipleSeriesRenderer;
import com.sellarel.mcloud.renderer.XYSeriesRenderer;
import com.sellarel.mcloud.util.AbstractChart;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class BloodOxygenLongTermLineChart extends AbstractChart {

	/**
	 * Shared by the x text labels and the time chart views, so both show hours and minutes only.
	 */
	private static final String		TIME_FORMAT			= "HH:mm";
	/**
	 * 前后留白时间
	 */
	private static final long		TIME_PADDING		= 5 * 60 * 1000;									//5分钟
	/**
	 * Minimum distance between the start label and the next label when the half-hour label step is
	 * used.
	 */
	private static final long		HALF_HOUR			= 30 * 60 * 1000;									//半小时
	/**
	 * 最大时间跨度（200分钟）
	 */
	private static final long		MAXTIMEMILLIS		= 200 * 60 * 1000;
	/**
	 * Measurement start in milliseconds; it stays 0 when no record is found.
	 */
	private long					initialTimemillis;
	/**
	 * Sample count times SAMPLE_INTERVAL; it stays 0 when the lists are missing, empty or of
	 * different lengths.
	 */
	private long					totalTimemillis;
	private static final long		SAMPLE_INTERVAL		= 30 * 1000;
	/**
	 * Filled by loadData; the view builders add a placeholder point if a series is still empty.
	 */
	private XYSeries				heartSeries			= new XYSeries("heart");
	private XYSeries				oxygenSeries		= new XYSeries("oxygen");
	/**
	 * Zoom divisor: scale 1 shows 200 minutes, and scale 30 shows 400000 ms, about 6.7 minutes.
	 */
	private int						curScale			= 1;

	private XYMultipleSeriesDataset	oxygenDataset;
	private XYMultipleSeriesDataset	heartDataset;

	private XYMultipleSeriesRenderer oxygenRenderer;
	private XYMultipleSeriesRenderer heartRenderer;

	private BloodOxygenLongDetailController	controller;
	private String longTermMeasureUID;
	private Context context;

	/**
	 * Data loads here, so the listener is notified before either view or renderer exists.
	 */
	public BloodOxygenLongTermLineChart(Context context,String longTermMeasureUID, IOnScaleChangeListener onScaleChangeListener) {
		this.context = context;
		controller = new BloodOxygenLongDetailController();
		controller.setAccountAttached(AccountProxy.getInstance().getCurrentAccount());
		this.longTermMeasureUID=longTermMeasureUID;
		loadData(onScaleChangeListener);

	}

	@Override
	public String getName() {
		return null;
	}

	@Override
	public String getDesc() {
		return null;
	}

	public void loadData(IOnScaleChangeListener onScaleChangeListener){
		BloodOxygenLong bol = controller.getCache().queryForMeasureUID(longTermMeasureUID);

		if(bol!=null){
			 List<Integer> oxygenLongList =  bol.getOxygenLongList();//长时血氧集合
			 List<Integer> rateLongList = bol.getRateLongList();//长時心率集合

			// In developer mode, the whole heart-rate list is logged as a comma-separated warning.
			if (Config.isDeveloperMode && rateLongList != null){
				StringBuilder builder=new StringBuilder();
				for (Integer i :rateLongList){
					builder.append(i);
					builder.append(",");
				}
				Log.w(getClass().getSimpleName(),"心率长期:"+builder.toString());
			}
			 // The stored time is in seconds; the 1000L factor keeps the product in long
			 // arithmetic.
			 this.initialTimemillis=bol.getMeasureTime()*1000L;
			 // For example, 240 samples give a total of 120 minutes, and sample i is placed at
			 // start plus i times 30 s.
			 if(oxygenLongList != null && rateLongList != null && oxygenLongList.size() == rateLongList.size() && rateLongList.size()> 0){
		    	this.totalTimemillis=  oxygenLongList.size()*SAMPLE_INTERVAL;
		    	for(int i = 0;i<oxygenLongList.size();i++){
		    		Integer oxygen = oxygenLongList.get(i);
		    		// Null or zero readings are skipped, leaving a gap, but i still advances, so
		    		// later samples keep their correct timestamps.
		    		if(oxygen != null && oxygen != 0)
		    			oxygenSeries.add(initialTimemillis +i*SAMPLE_INTERVAL ,handlerOxygenData(oxygen));
		    		if(rateLongList.get(i) != null && rateLongList.get(i)!= 0)
		    			heartSeries.add(initialTimemillis +i*SAMPLE_INTERVAL ,handlerRateData(rateLongList.get(i)));
		    	}
		    }
		}
		// Over 200 minutes gives scale 1, over 20 gives 10, over 10 gives 20, and anything
		// shorter, including no data, gives 30. For example, 120 minutes selects 10, which is a
		// 20-minute window.
		if (onScaleChangeListener != null){
	    	if(totalTimemillis > MAXTIMEMILLIS){
	    		curScale=1;
	    	}else if(totalTimemillis > MAXTIMEMILLIS/10){
	    		curScale=10;
	    	}else if(totalTimemillis > (MAXTIMEMILLIS/10/2)){
	    		curScale=20;
	    	}else{
	    		curScale=30;
	    	}
	    	onScaleChangeListener.onScale(curScale);
		}
	}
	
	/**
	 * Clamps heart rate into 25 to 125, the labelled band inside the heart chart's 20 to 130 y
	 * range.
	 */
	private double handlerRateData(double rate){
		if(rate <= 25.0){
			rate = 25.0;
		}
		if(rate >= 125.0){
			rate = 125.0;
		}
		return rate ;
	}
	
	/**
	 * Clamps oxygen into 75 to 100, inside the oxygen chart's 73 to 102 y range.
	 */
	private double handlerOxygenData(double oxygen){
		if(oxygen >= 100){
			oxygen = 100.0;
		}
		if(oxygen <= 75){
			oxygen = 75.0;
		}
		return oxygen ;
	}

	/**
	 * Recentres the new window on the oxygen axis midpoint, then shifts it so it stays within the
	 * data. For example, with 120 minutes of data from T at scale 10, a midpoint at T+115 min
	 * would run past the end, so the window becomes T+100 to T+120 min.
	 */
	public void setScale(int scale) {
		this.curScale = scale;
		long scaleMilliseconds = MAXTIMEMILLIS / this.curScale;
		double curAxesMiddlePoint = (oxygenRenderer.getXAxisMax() + oxygenRenderer.getXAxisMin()) / 2;
		double newMinRenderer = 0;
		double newMaxRenderer = 0;
		if (scaleMilliseconds > totalTimemillis) {
			newMinRenderer = initialTimemillis ;
			newMaxRenderer = initialTimemillis + scaleMilliseconds;
		} else if (curAxesMiddlePoint + scaleMilliseconds / 2 >= initialTimemillis + totalTimemillis) {
			newMinRenderer = initialTimemillis + totalTimemillis - scaleMilliseconds;
			newMaxRenderer = initialTimemillis + totalTimemillis;
		} else if (curAxesMiddlePoint - scaleMilliseconds / 2 <= initialTimemillis ) {
			newMinRenderer = initialTimemillis ;
			newMaxRenderer = initialTimemillis + scaleMilliseconds;
		} else {
			newMinRenderer = curAxesMiddlePoint - scaleMilliseconds / 2;
			newMaxRenderer = curAxesMiddlePoint + scaleMilliseconds / 2;
		}

		// Padding shrinks with the scale; at scale 10 it is 30 s on each side.
		oxygenRenderer.setXAxisMin(newMinRenderer - getPaddingTime());
		oxygenRenderer.setXAxisMax(newMaxRenderer + getPaddingTime());

		heartRenderer.setXAxisMin(newMinRenderer - getPaddingTime());
		heartRenderer.setXAxisMax(newMaxRenderer + getPaddingTime());
		// When all data fits in the window the pan limits are all zero; otherwise panning is
		// bounded by the data span plus padding.
		if (totalTimemillis <= scaleMilliseconds) {
			oxygenRenderer.setPanLimits(new double[] { 0, 0, 0, 0 });
			heartRenderer.setPanLimits(new double[] { 0, 0, 0, 0 });
		} else {
			oxygenRenderer.setPanLimits(new double[] { initialTimemillis - getPaddingTime(), initialTimemillis + totalTimemillis + getPaddingTime(),0,0 });
			heartRenderer.setPanLimits(new double[] { initialTimemillis - getPaddingTime(), initialTimemillis + totalTimemillis + getPaddingTime(),0,0 });
		}
		
		// Labels are rebuilt because their spacing depends on the new curScale.
		displayTime();
		oxygenGraph.repaint();
		heartGraph.repaint();
	}

	/**
	 * 获取前后留白时间
	 * 
	 * @return
	 */
	private long getPaddingTime() {
		// Scale 1 gives 5 minutes and scale 30 gives 10 seconds.
		return TIME_PADDING / curScale;
	}

	/**
	 * 获取可视区域的时间跨度
	 * 
	 * @return
	 */
	private long getIntervalTime() {
		return MAXTIMEMILLIS / curScale;
	}

	/**
	 * Both renderers get identical labels, so the two charts share tick positions.
	 */
	private void displayTime() {
		oxygenRenderer.clearXTextLabels();
		heartRenderer.clearXTextLabels();
		List<Long> longTimeList = getDisplayTime(initialTimemillis, initialTimemillis + totalTimemillis);
		for (long t : longTimeList) {
			oxygenRenderer.addXTextLabel(t, formatTime(t));
			heartRenderer.addXTextLabel(t, formatTime(t));
		}
	}
	/**
	 * Assigned in getOxygenView; the heart graph's touch listener and setScale both use it.
	 */
	GraphicalView	oxygenGraph;
	@SuppressLint("ClickableViewAccessibility")
	public View getOxygenView() {
		// A lone sample is drawn as a circle, filled further below; otherwise plain points are
		// used.
		PointStyle[] points = oxygenSeries.getItemCount() == 1 ? new PointStyle[] { PointStyle.CIRCLE }
				: new PointStyle[] { PointStyle.POINT };
		int[] colors = new int[] { context.getResources().getColor(R.color.chart_ox_trend_nomal) };
		oxygenRenderer = buildRenderer(context, colors, points);
		
		oxygenRenderer.setPointSize(context.getResources().getDimension(com.sellarel.widget.chart.R.dimen.chart_month_point_size));
	
		setChartSettings(oxygenRenderer, "", "", "", null,
				null, 73, 102, Color.WHITE, Color.WHITE);
		// Reads initialTimemillis, totalTimemillis and curScale, so loadData must already have
		// run.
		setRenderer(oxygenRenderer);
		
			oxygenRenderer.setXLabelsColor(Color.WHITE);
			oxygenRenderer.setYLabels(6);
			oxygenRenderer.setMaxLabelY(100);
			oxygenRenderer.setMinLabelY(75);
			oxygenRenderer.addYTextLabel(75, "");
			oxygenRenderer.setYLabelsPadding(8);
			oxygenRenderer.setGridDash(true, true);// 网格虚线处理
			if (oxygenRenderer.getSeriesRendererCount() > 0 && oxygenSeries.getItemCount() == 1) {
				XYSeriesRenderer xyRenderer = (XYSeriesRenderer) oxygenRenderer.getSeriesRendererAt(0);
				xyRenderer.setFillPoints(true);// 单个点时填充
			}
		
		oxygenDataset = new XYMultipleSeriesDataset();
		
		// An empty series gets a placeholder at the current time with value -1, which lies below
		// the 73 lower bound of the y range.
		if(oxygenSeries.getItemCount() == 0){
			oxygenSeries.add(System.currentTimeMillis() ,-1);
		}
		oxygenDataset.addSeries(oxygenSeries);
		
		oxygenGraph = ChartFactory.getTimeChartView(context, oxygenDataset, oxygenRenderer,TIME_FORMAT);
		
		// 同步转发触摸事件到心率图
		oxygenGraph.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets this view handle the event too, so both charts pan
				// together; both views must exist before the user touches either one.
				heartGraph.onTouchEvent(event);
				return false;
			}
		});
		return oxygenGraph;
	}
	GraphicalView	heartGraph;
	@SuppressLint("ClickableViewAccessibility")
	public View getHeartView() {
		
		PointStyle[] points = heartSeries.getItemCount() == 1 ? new PointStyle[] { PointStyle.CIRCLE }
				: new PointStyle[] { PointStyle.POINT };
		int[] colors = new int[] { context.getResources().getColor(R.color.chart_heart_trend_nomal)  };
		heartRenderer = buildRenderer(context, colors, points);
		heartRenderer.setPointSize(context.getResources().getDimension(com.sellarel.widget.chart.R.dimen.chart_month_point_size));
		
		// The 20 to 130 range leaves room around the clamped 25 to 125 values.
		setChartSettings(heartRenderer, "", "", "", null,
				null, 20, 130, Color.WHITE, Color.WHITE);
		setRenderer(heartRenderer);
		heartRenderer.setGridDash(true, true);// 网格虚线处理
		if (heartRenderer.getSeriesRendererCount() > 0 && heartSeries.getItemCount() == 1) {
			XYSeriesRenderer xyRenderer = (XYSeriesRenderer) heartRenderer.getSeriesRendererAt(0);
			xyRenderer.setFillPoints(true);// 单个点时填充
		}
		heartRenderer.setYLabels(5);
		heartRenderer.setMaxLabelY(125);
		heartRenderer.setMinLabelY(25);
		heartRenderer.setYLabelsPadding(8);
		// Top margin is fixed at 5; left, bottom and right margins come from dimension resources.
		int[] margin = { 5, (int) context.getResources().getDimension(
				R.dimen.chart_margin_left), (int) context.getResources()
				.getDimension(R.dimen.chart_margin_bottom), (int) context
				.getResources().getDimension(R.dimen.chart_margin_right) };
		heartRenderer.setMargins(margin);
		heartRenderer.addYTextLabel(25, "");
		heartRenderer.addYTextLabel(125, "");
		
		heartDataset = new XYMultipleSeriesDataset();
		
		// Same placeholder as the oxygen chart; -1 lies below the 20 lower bound.
		if(heartSeries.getItemCount() == 0){
			heartSeries.add(System.currentTimeMillis() ,-1);
		}
		heartDataset.addSeries(heartSeries);

		heartGraph = ChartFactory.getTimeChartView(context, heartDataset, heartRenderer,TIME_FORMAT);
	
		// 同步转发触摸事件到血氧图
		heartGraph.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Mirrors the oxygen listener so that dragging either chart moves both.
				oxygenGraph.onTouchEvent(event);
				return false;
			}
		});
		return heartGraph;
	}
	
	private XYMultipleSeriesRenderer setRenderer(
			XYMultipleSeriesRenderer renderer) {
		renderer.setApplyBackgroundColor(true);
		renderer.setBackgroundColor(Color.TRANSPARENT);
		renderer.setMarginsColor(Color.WHITE);

		renderer.setOrientation(XYMultipleSeriesRenderer.Orientation.HORIZONTAL);
		renderer.setShowGridX(true);
		renderer.setShowXAxes(false);
		renderer.setShowYAxes(false);

		renderer.setDisplayValues(true);

		renderer.setPanEnabled(true, false);
		// The initial window starts at the measurement start; at scale 10 it spans T-30 s to T+20
		// min+30 s.
		renderer.setXAxisMin(initialTimemillis - getPaddingTime());
		renderer.setXAxisMax(initialTimemillis + getIntervalTime() + getPaddingTime());
		
		renderer.setXLabels(0);
		List<Long> longTimeList = getDisplayTime(initialTimemillis, initialTimemillis + totalTimemillis);
		for (long t : longTimeList) {
			renderer.addXTextLabel(t, formatTime(t));
		}

		// Uses the same pan-limit rule as setScale, so the initial state matches a later rescale.
		if (totalTimemillis <= getIntervalTime()) {
			renderer.setPanLimits(new double[] { 0, 0, 0, 0 });
		} else {
			renderer.setPanLimits(new double[] { initialTimemillis - getPaddingTime(), initialTimemillis + totalTimemillis + getPaddingTime(),0,0 });
		}

		renderer.setZoomEnabled(false, false);
		renderer.setShowLegend(false);

		
		return renderer;
	}

	@Override
	public Intent getIntent() {
		return null;
	}

	@Override
	public GraphicalView getView() {
		return null;
	}

	/**
	 * A new formatter is created per call and uses the default locale and time zone.
	 */
	private String formatTime(long time) {
		return new SimpleDateFormat(TIME_FORMAT).format(new Date(time));
	}

	/**
	 * 获取时间范围内横坐标标记点对应的时间
	 * 
	 * @param start
	 * @param end
	 * @return
	 */
	private List<Long> getDisplayTime(long start, long end) {
		// The start is always the first label. The walk then snaps to minute marks: a 30-minute
		// step below scale 10, 5 minutes for 10 to 19, 3 minutes for 20 to 29 and 1 minute from 30
		// up. Marks closer to the start than the step are dropped so they don't crowd the start
		// label. For example, from 10:02 at scale 10, 10:05 is only 3 minutes away and is skipped,
		// and 10:10 is added.
		List<Long> times = new ArrayList<Long>();
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(start);
		times.add(start);
		// The next mark is computed before the end is checked again, so the last label can fall
		// past the end.
		while (calendar.getTimeInMillis() <= end) {

			if (curScale >= 10 && curScale < 20) {// 5分钟
				long time = findNextCloset(calendar.getTimeInMillis(), 5);
				if (!times.contains(time) && (time - start) > TIME_PADDING)
					times.add(time);
				calendar.setTimeInMillis(time);
				calendar.add(Calendar.MINUTE, 5);
			} else if (curScale >= 20 && curScale < 30) {// 3分钟
				long time = findNextCloset(calendar.getTimeInMillis(), 3);
				if (!times.contains(time) && (time - start) > (TIME_PADDING / 5 * 3))
					times.add(time);
				calendar.setTimeInMillis(time);
				calendar.add(Calendar.MINUTE, 3);
			} else if (curScale >= 30) {// 1分钟
				long time = findNextCloset(calendar.getTimeInMillis(), 1);
				if (!times.contains(time) && (time - start) > (TIME_PADDING / 5))
					times.add(time);
				calendar.setTimeInMillis(time);
				calendar.add(Calendar.MINUTE, 1);
			} else {// 半小时
				long time = findNextCloset(calendar.getTimeInMillis(), 30);
				if (!times.contains(time) && (time - start) > HALF_HOUR)
					times.add(time);
				calendar.setTimeInMillis(time);
				calendar.add(Calendar.MINUTE, 30);
			}

		}
		return times;
	}

	/**
	 * Steps forward one minute at a time (TIME_PADDING / 5) until the minute of the hour is 0 or a
	 * multiple of order. An aligned time is returned unchanged, and seconds carry through. For
	 * order 30, 10:02 becomes 10:30; for order 3, 10:58 becomes 11:00.
	 */
	public static long findNextCloset(long time, int order) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		while (calendar.get(Calendar.MINUTE) != 0 && calendar.get(Calendar.MINUTE) % order != 0) {
			time += TIME_PADDING / 5;
			calendar.setTimeInMillis(time);
		}
		return time;
	}

	/**
	 * Receives the scale chosen by loadData, and only when a listener was passed in.
	 */
	public interface IOnScaleChangeListener {
		void onScale(int curscale);
	}
}
