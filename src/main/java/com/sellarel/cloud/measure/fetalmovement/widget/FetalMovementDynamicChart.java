/*
 * Runs a live time scatter chart that starts with only a hidden placeholder point and grows as
 * updateChart appends points. getChartView must be called before updateChart or moveChart, because
 * both invalidate the view it creates. A repeating 200 ms Timer task set up by executeMove sends
 * messages to IntervalHandler. The handler calls moveChart to slide the fixed-width window one
 * second at a time whenever the newest point comes within ten minutes of the right edge. Panning
 * and zoom are off, so the window moves only through moveChart.
 */
package com.sellarel.cloud.measure.fetalmovement.widget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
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

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class FetalMovementDynamicChart {

	private  long MAXXAXIS ;
	private  long MINXAXIS ;
	private static final int [] CONS_ARRAY = new int[]{30,0,12,48,4,22,36,14,42,16};
	private XYMultipleSeriesRenderer mRenderer ;
	private TimeSeries series ;
	private GraphicalView timeChartView;
	private Context context ;
	
	public FetalMovementDynamicChart(Context context) {
		mRenderer = new XYMultipleSeriesRenderer();
		series = new TimeSeries("series ");
		// Handler's no-argument constructor binds to the calling thread's Looper. The Timer
		// thread's messages are therefore handled, and the chart moved, on the thread that built
		// this object.
		handler=new IntervalHandler(this);
		this.context = context;
	}
	
	public GraphicalView getChartView() {
			timeChartView = ChartFactory.getTimeScatterChartView(context,getDateDemoDataset(), getRenderer(),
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
		// Rounds the current time down to a ten-minute mark, keeping seconds. For example,
		// 09:47:15 becomes 09:40:15.
		MINXAXIS = getTimeMiiilsForDisplay();
		MAXXAXIS = MINXAXIS + DateUtils.HOUR_IN_MILLIS;
		//为了能够正常显示横坐标的刻度,在这首先添加一个空值
		series.add(MINXAXIS, -50);
		dataset.addSeries(series);
		return dataset;
	}
	
	private long getTimeMiiilsForDisplay() {
		Calendar calendar = Calendar.getInstance();
		int minute = calendar.get(Calendar.MINUTE);
		int prefix = minute / 10 * 10;
		int suffix = 0;
		minute = prefix + suffix;
		calendar.set(Calendar.MINUTE, minute);
		return calendar.getTimeInMillis();
	}
	
	public XYMultipleSeriesRenderer getRenderer() {

		mRenderer.setBackgroundColor(Color.WHITE);
		mRenderer.setInScroll(true);
		mRenderer.setMarginsColor(-1);
		mRenderer.setOrientation(Orientation.HORIZONTAL);
		mRenderer.setLabelsTextSize(context.getResources().getDimension(R.dimen.chart_fetal_label_text_size));
 		mRenderer.setShowGrid(false); // 网格
		// 缩放控制
		mRenderer.setPanEnabled(false, false); // 不支持X平移，不支持Y平移
		mRenderer.setZoomEnabled(false, false); // 不支持缩放
		mRenderer.setXTopSpace(context.getResources().getDimension(R.dimen.chart_movement_top_space));
		mRenderer.setMargins(new int[]{20,0,0,0});
		mRenderer.setYLabelsColor(0,Color.WHITE);
		mRenderer.setYAxisMin(-10);
		mRenderer.setYAxisMax(110);
		mRenderer.setShowYAxis(false);
		mRenderer.setXAxisInTop(true); // 将X轴放在图表的顶部
		/***** 跟坐标轴高度想关的属性 *****/
		mRenderer.setXScaleLength(context.getResources().getDimension(R.dimen.chart_movement_xscale_length)); 
		mRenderer.setShowLegend(false); // 将标尺旁的描述隐藏
		mRenderer.setTimeScatterLabelWidth(context.getResources().getDimension(R.dimen.chart_movement_label_stroke_width));
		mRenderer.setAxesColor(Color.BLACK); // 设置坐标系轴
		// 刻度值
		mRenderer.setXLabels(6); // 设置X轴的刻度值
		mRenderer.setXAxisMax(MAXXAXIS); // 设置可显示的X轴值的最大值
		// The window spans 64 minutes, from 4 minutes before the rounded start to one hour after
		// it.
		mRenderer.setXAxisMin(MINXAXIS - 4 * DateUtils.MINUTE_IN_MILLIS); // 设置可显示的X轴值的最小值
		mRenderer.setShowXAxes(true); // X轴显示
		mRenderer.setShowYAxis(false);
		XYSeriesRenderer cursorSeriesRenderer = new XYSeriesRenderer();
		cursorSeriesRenderer.setPointStyle(PointStyle.IMAGE);
		cursorSeriesRenderer.setColor(Color.parseColor("#333536"));
		cursorSeriesRenderer.setLineWidth(context.getResources().getDimension(R.dimen.chart_fetal_label_text_size));
		cursorSeriesRenderer.setCustomImage(BitmapFactory.decodeResource(context.getResources(),com.sellarel.mcloud.kidney.R.drawable.ic_fhr_foot_recording));
		mRenderer.addSeriesRenderer(cursorSeriesRenderer);
		return mRenderer;
	}
	
	public void moveChart(){
		// Both ends shift by 1000 ms, so the width stays the same. At one call per 200 ms tick,
		// the window can advance up to 5 seconds each real second.
		mRenderer.setXAxisMax(mRenderer.getXAxisMax()+1000);
		mRenderer.setXAxisMin(mRenderer.getXAxisMin()+1000);
		timeChartView.invalidate();
	}
	
	public void updateChart(long timeMillis){
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timeMillis);
		// As in the details chart, the y value comes from the table using the timestamp's minute
		// and second.
		series.add(calendar.getTime(), getRandomYValue(timeMillis));
		timeChartView.invalidate();   
	}
	

	private int getRandomYValue(long timeMillis) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timeMillis);
		int minute = calendar.get(Calendar.MINUTE);
		int second = calendar.get(Calendar.SECOND);
		int minute_value = CONS_ARRAY[minute%10];
		int second_value = CONS_ARRAY[second%10];
		return ( minute_value +   second_value) / 2 ;
	}
	
	private void executeMove() {
		// Cancelling the previous task leaves at most one repeating task from repeated calls. The
		// Timer itself is created once and reused, and purge drops cancelled tasks.
		if (task != null) {
			task.cancel();
		}
		if (timer == null) {
			timer = new Timer();
		}
		if (timer != null) {
			timer.purge();
			task = new TimerTask() {
				@Override
				public void run() {
					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);
				}
			};
			// The task first runs after 200 ms, then every 200 ms, on the Timer's background
			// thread. It only posts a message, so the chart is touched on the handler's thread.
			timer.schedule(task, 200, 200);
		}
	}
	
	private Timer timer;
	private TimerTask task;
	IntervalHandler handler;
	
	protected static class IntervalHandler extends Handler {
		/**
		 * A weak reference lets the chart be collected while messages are still pending. Messages
		 * that arrive after that are ignored by the null check.
		 */
		private WeakReference<FetalMovementDynamicChart> weaknessReference; 
		private FetalMovementDynamicChart chart;
		protected IntervalHandler(FetalMovementDynamicChart tempActivity) {
			weaknessReference = new WeakReference<FetalMovementDynamicChart>(tempActivity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			chart = weaknessReference.get();
			if(chart != null){
				long maxAsixs = (long) chart.series.getMaxX();
				// Shifts only while the right edge is under ten minutes ahead of the newest point.
				// For example, with the edge at 15:30 and the last point at 15:22, the 8-minute
				// gap triggers a move. Moves stop once the gap reaches 10 minutes, which keeps ten
				// minutes of space ahead of the data.
				if((long)chart.mRenderer.getXAxisMax()-maxAsixs < (10 * DateUtils.MINUTE_IN_MILLIS)){
				    chart.moveChart();
				}
			}
		}
	}
}
