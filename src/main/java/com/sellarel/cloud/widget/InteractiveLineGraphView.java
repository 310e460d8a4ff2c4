package com.sellarel.cloud.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.sellarel.cloud.measure.bloodoxygenlong.widget.BloodOxygenLongTermLineChart;
import com.sellarel.mcloud.data.bean.dbtable.BloodOxygenLong;

/**
 * The oxygen and pulse curves of a long-term blood oxygen record, one above the other, panned
 * together and zoomed by steps.
 */
public class InteractiveLineGraphView extends LinearLayout {

	/** The zoom steps, from the whole record to the closest view. */
	private static final int[] SCALES = { 1, 10, 20, 30 };

	private BloodOxygenLongTermLineChart chart;

	private int scale = 1;

	public InteractiveLineGraphView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setDataSeries(BloodOxygenLong record) {
		removeAllViews();
		chart = new BloodOxygenLongTermLineChart(getContext(), record.getMeasureUID(), new BloodOxygenLongTermLineChart.IOnScaleChangeListener() {

			@Override
			public void onScale(int curscale) {
				scale = curscale;
			}
		});
		addView(chart.getOxygenView(), new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		addView(chart.getHeartView(), new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
	}

	public void zoomIn() {
		for (int next : SCALES) {
			if (next > scale) {
				chart.setScale(scale = next);
				return;
			}
		}
	}

	public void zoomOut() {
		for (int i = SCALES.length - 1; i >= 0; i--) {
			if (SCALES[i] < scale) {
				chart.setScale(scale = SCALES[i]);
				return;
			}
		}
	}
}
