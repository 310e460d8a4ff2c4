/*
 * Grid adapter for the factor items of a weight record that skips the first item in content, so
 * grid position 0 shows content[1]. Each cell shows the value, unit and name, plus a FitChart
 * scaled from 0 to 100. bodyFat and bodyWater are plotted at their own value, and every other
 * factor with a positive value is drawn at the full 100. The chart colour comes from the item's
 * state.
 */
package com.sellarel.cloud.measure.weight.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sellarel.cloud.measure.weight.WeightModule;
import com.sellarel.cloud.measure.weight.chart.FitChart;
import com.sellarel.cloud.measure.weight.chart.FitChartValue;
import com.sellarel.mcloud.data.bean.dbtable.WeightEntity;
import com.sellarel.mcloud.kidney.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class WeightItemAdapter extends BaseAdapter {
	private List<WeightEntity.FactorItem> content;
	private Context context;
	private String[] colorStr = { "#7ac8ff", "#7fc269", "#ff8725", "#ff8725", "#ff0000" };

	public WeightItemAdapter(Context context) {
		this.context = context;
	}

	public List<WeightEntity.FactorItem> getContent() {
		return content;
	}

	/**
	 * Only stores the list and does not redraw, so the caller has to call notifyDataSetChanged
	 * after changing content.
	 */
	public void setContent(@NonNull List<WeightEntity.FactorItem> content) {
		this.content = content;
	}

	@Override
	public int getCount() {
		// One less than the list size, because the first item is not shown: 5 items give 4 cells.
		// content must be set and non-empty first, since an empty list would give -1.
		return content.size() - 1;
	}

	@Override
	public Object getItem(int position) {
		// Shifts by one to skip the first item, so position 0 returns content.get(1).
		return content.get(position + 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.weight_gridview_item, null);
			convertView.setTag(new ViewHolder(convertView));
		}
		fillItem((ViewHolder) convertView.getTag(), (WeightEntity.FactorItem) getItem(position));
		return convertView;
	}

	/**
	 * A null item leaves the cell as it is. A null or non-positive value shows a dash and an empty
	 * chart.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void fillItem(ViewHolder holder, WeightEntity.FactorItem item) {
		if (item != null) {
			holder.tvWeightResult.setText((item.value != null && item.value > 0 ? "" + String.valueOf(item.value) : "—"));
			holder.tvWeightUnit.setText(item.unit);
			holder.tvItem.setText(item.cname);
			if (item.value != null && item.value > 0) {
				float value = item.value;
				// visceralFat and BMR are truncated to whole numbers, so 1432.6 shows "1432".
				// Other factors use the float text, so 23.5 shows "23.5".
				if ("visceralFat".equals(item.name) || "BMR".equals(item.name)) {
					holder.tvWeightResult.setText("" + item.value.intValue());
				} else {
					holder.tvWeightResult.setText(String.valueOf(value));
				}
				holder.fitChart.setMinValue(0f);
				holder.fitChart.setMaxValue(100f);
				Collection<FitChartValue> values = new ArrayList<>();

				// On the 0–100 scale, bodyFat 23.5 fills 23.5, while a muscle value of 40 is still
				// drawn as a full 100.
				float data = TextUtils.equals("bodyFat", item.name) || TextUtils.equals("bodyWater", item.name) ? value : 100f;

				// A state of zero or less uses the second colorStr entry; any other state takes
				// its colour from WeightModule by state and factor name.
				String mColorStr = item.state <= 0 ? colorStr[1] : WeightModule.getWeightItemStateColor(item.state, item.name);
				values.add(new FitChartValue(data, Color.parseColor(mColorStr)));

				holder.fitChart.setValues(values);
			} else {
				// Apart from the branch above, this is the only place a cell's chart values are
				// set, so a recycled cell showing no value gets an empty set here.
				holder.fitChart.setValues(new ArrayList<FitChartValue>());
			}
		}
	}

	/**
	 * Finds the four cell views once per inflated cell and is stored as that view's tag.
	 */
	class ViewHolder {
		public TextView tvWeightResult;
		public TextView tvWeightUnit;
		public TextView tvItem;
		public FitChart fitChart;

		ViewHolder(View convertView) {
			initView(convertView);
		}

		private void initView(View v) {
			tvWeightResult = (TextView) v.findViewById(R.id.tv_weight_result);
			tvWeightUnit = (TextView) v.findViewById(R.id.tv_weight_unit);
			tvItem = (TextView) v.findViewById(R.id.tv_item);
			fitChart = (FitChart) v.findViewById(R.id.fitChart);
		}

	}

}
