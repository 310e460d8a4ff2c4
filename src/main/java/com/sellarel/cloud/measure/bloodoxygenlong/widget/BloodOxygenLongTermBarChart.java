/*
 * Builds a stacked bar chart showing how the readings of one stored long-term blood-oxygen
 * measurement are split across five saturation bands. The constructor binds a detail controller to
 * the current account. getView calls loadData, which fetches the record by UID and fills one
 * single-point series per band. It then styles the shared renderer with per-band colours, axis
 * labels and ranges before asking the chart factory for the view. Each band sits at a fixed x slot
 * from 1 to 5, so series order, colour order and x text labels must stay aligned.
 */
package com.sellarel.cloud.measure.bloodoxygenlong.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.measure.bloodoxygenlong.controller.BloodOxygenLongDetailController;
import com.sellarel.mcloud.ChartFactory;
import com.sellarel.mcloud.GraphicalView;
import com.sellarel.mcloud.chart.BarChart;
import com.sellarel.mcloud.data.bean.dbtable.BloodOxygenLong;
import com.sellarel.mcloud.model.XYMultipleSeriesDataset;
import com.sellarel.mcloud.model.XYSeries;
import com.sellarel.mcloud.renderer.SimpleSeriesRenderer;
import com.sellarel.mcloud.renderer.XYMultipleSeriesRenderer;
import com.sellarel.mcloud.util.AbstractChart;
import com.sellarel.widget.chart.R;

/**
 * 长时血氧分布图
 */
public class BloodOxygenLongTermBarChart extends AbstractChart {
	private static final double	MINY							= 0;
	private static final double	MAXY							= 100;

	/**
	 * Replaced with a new instance on every loadData call, so each getView call plots freshly
	 * fetched data.
	 */
	private XYMultipleSeriesDataset		conditionDataset;

	/**
	 * Created once in the constructor; getView configures it and appends one series renderer per
	 * colour on each call.
	 */
	private XYMultipleSeriesRenderer	conditionRenderer;

	private BloodOxygenLongDetailController	controller;
	
	private String longTermMeasureUID;
	private Context context;

	public BloodOxygenLongTermBarChart(Context context,String longTermMeasureUID) {
		this.context = context;
		controller = new BloodOxygenLongDetailController();
		controller.setAccountAttached(AccountProxy.getInstance().getCurrentAccount());
		conditionRenderer = new XYMultipleSeriesRenderer();
		this.longTermMeasureUID=longTermMeasureUID;
	}

	@Override
	public String getName() {
		return null;
	}

	@Override
	public String getDesc() {
		return null;
	}

	/**
	 * 加载数据
	 */
	public void loadData(){

		// Each band gets its own series holding a single point, so the stacked bar type draws one
		// separately coloured bar per x slot.
		conditionDataset = new XYMultipleSeriesDataset();

		XYSeries under80Series = new XYSeries("under80");
		XYSeries between80_84Series = new XYSeries("between80_84");
		XYSeries between85_89Series = new XYSeries("between85_89");
		XYSeries between90_94Series = new XYSeries("between90_94");
		XYSeries between95_99Series = new XYSeries("between95_99");

		// Returns null when no record is found for the UID, which selects the all-zero branch
		// below.
		BloodOxygenLong bol = controller.get(longTermMeasureUID);
		if(bol != null){
			// The rate is multiplied by 100 to fit the 0 to 100 percent y axis; for example, a
			// rate of 0.25 plots as a bar of height 25. Bounds step by 5 to match the x labels, so
			// (80, 85) feeds the bar labelled 80-84.
			under80Series.add(1,bol.getScopeRate(0, 80,null)*100);
			between80_84Series.add(2,bol.getScopeRate(80, 85,null)*100);
			between85_89Series.add(3,bol.getScopeRate(85, 90,null)*100);
			between90_94Series.add(4,bol.getScopeRate(90, 95,null)*100);
			between95_99Series.add(5,bol.getScopeRate(95, 100,null)*100);

		}else{
			// Without a record, every slot still gets a zero-height bar, so the five x text labels
			// keep their positions.
			under80Series.add(1,0);
			between80_84Series.add(2,0);
			between85_89Series.add(3,0);
			between90_94Series.add(4,0);
			between95_99Series.add(5,0);
		}
		// Series are added in band order because getView pairs series i with colour i.
		conditionDataset.addSeries(under80Series);
		conditionDataset.addSeries(between80_84Series);
		conditionDataset.addSeries(between85_89Series);
		conditionDataset.addSeries(between90_94Series);
		conditionDataset.addSeries(between95_99Series);

	}

	/**
	 * Shared base styling: transparent plot with white margins, horizontal-only panning with
	 * all-zero pan limits, no zoom and no legend.
	 */
	private XYMultipleSeriesRenderer setRenderer(XYMultipleSeriesRenderer renderer) {
		renderer.setApplyBackgroundColor(true);
		renderer.setBackgroundColor(Color.TRANSPARENT);
		renderer.setMarginsColor(Color.WHITE);

		renderer.setOrientation(XYMultipleSeriesRenderer.Orientation.HORIZONTAL);
		renderer.setShowGridX(true);
		renderer.setShowXAxes(true);
		renderer.setShowYAxes(false);
		renderer.setPanEnabled(true, false);
		renderer.setPanLimits(new double[] { 0, 0, 0, 0 });
		renderer.setZoomEnabled(false, false);

		renderer.setShowLegend(false);
		renderer.setMargins(new int[] { 10, 50, 10, 10 });

		return renderer;
	}

	@Override
	public Intent getIntent() {
		return null;
	}

	@Override
	public GraphicalView getView() {

		loadData();

		// The first colour marks the below-80 band, the three middle bands share one colour, and
		// the last marks 95-99.
		int[] colors = new int[] {
				Color.parseColor("#F97956"),
				Color.parseColor("#769AE3"),
				Color.parseColor("#769AE3"),
				Color.parseColor("#769AE3"),
				Color.parseColor("#79C8FF")};

		// Runs before the explicit settings below, so later calls such as the grid and orientation
		// settings repeat or override what it set.
		setRenderer(conditionRenderer);
		for (int i = 0; i < colors.length; i++) {

			SimpleSeriesRenderer r = new SimpleSeriesRenderer();
			r.setColor(colors[i]);
			conditionRenderer.addSeriesRenderer(r);

		}

		conditionRenderer.setAxisTitleTextSize(context.getResources().getDimension(R.dimen.histogram_axis_size));
		conditionRenderer.setCustomWith(context.getResources().getDimension(R.dimen.histogram_width));
		conditionRenderer.setChartTitleTextSize(context.getResources().getDimension(R.dimen.histogram_axis_size));
		conditionRenderer.setLabelsTextSize(context.getResources().getDimension(R.dimen.histogram_label_text_size));
		conditionRenderer.setLabelsColor(Color.parseColor("#7E848E"));
		conditionRenderer.setShowGridX(true);
		conditionRenderer.setOrientation(XYMultipleSeriesRenderer.Orientation.HORIZONTAL);
		// Numeric x labels are suppressed so only the text labels at slots 1 to 5 show; the extra
		// label at 5.5 puts the unit sign at the right edge of the x range.
		conditionRenderer.setXLabels(0);
		conditionRenderer.setYLabels(5);

		// Only 50% and 100% carry text; 0, 25 and 75 get empty labels.
		conditionRenderer.addYTextLabel(0, "");
		conditionRenderer.addYTextLabel(25, "");
		conditionRenderer.addYTextLabel(50, "50%");
		conditionRenderer.addYTextLabel(75, "");
		conditionRenderer.addYTextLabel(100, "100%");

		conditionRenderer.addXTextLabel(1, "<80");
		conditionRenderer.addXTextLabel(2, "80-84");
		conditionRenderer.addXTextLabel(3, "85-89");
		conditionRenderer.addXTextLabel(4, "90-94");
		conditionRenderer.addXTextLabel(5, "95-99");
		conditionRenderer.addXTextLabel(5.5, "%");

		conditionRenderer.setMaxLabelY(100);
		conditionRenderer.setMinLabelY(0);

		// The x range 0.5 to 5.5 leaves half a slot on either side of bars 1 and 5, and the y
		// range runs to 105 so a full 100 bar stays below the top edge.
		setChartSettings(conditionRenderer, "", "", "", 0.5, 5.5, 0, 105, Color.LTGRAY, Color.LTGRAY);

		return ChartFactory.getBarChartView(context, conditionDataset, conditionRenderer, BarChart.Type.STACKED);

	}

}
