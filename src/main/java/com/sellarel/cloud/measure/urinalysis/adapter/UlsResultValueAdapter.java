/*
 * Feeds a list view with one table of urinalysis results: a header row, then one row per factor
 * item showing its names, its display value and a reference value looked up by item name. Inflated
 * rows are reused through a ViewHolder kept in the view tag. setContent swaps the list at any time
 * and triggers a redraw.
 */
package com.sellarel.cloud.measure.urinalysis.adapter;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sellarel.cloud.measure.urinalysis.UrinalysisModule;
import com.sellarel.mcloud.data.bean.dbtable.Urinalysis;
import com.sellarel.mcloud.kidney.R;

import java.util.List;

/**
 * “尿检仪”数值显示列表的Adapter<br/>
 */
public class UlsResultValueAdapter extends BaseAdapter {

	/**
	 * Stays null when the constructor gets a null Urinalysis. getCount treats null and empty alike
	 * and then shows no rows, not even the header.
	 */
	private List<Urinalysis.FactorItem> list;

	public UlsResultValueAdapter(Urinalysis integralPart) {
		if (null != integralPart) {
			this.list = integralPart.getShowItemList();
		}
	}

	public void setContent(List<Urinalysis.FactorItem> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {

		if (null == list || list.size() == 0) {
			return 0;
		}

		// One extra row holds the header, so three items give a count of 4 and list index i sits
		// at position i + 1.
		return list.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (null == convertView) {
			convertView = View.inflate(parent.getContext(), R.layout.uls_result, null);
			holder = new ViewHolder();
			holder.tvItem = (TextView) convertView.findViewById(R.id.tv_item_name);
			holder.tvValue = (TextView) convertView.findViewById(R.id.tv_value);
			holder.tvRefValue = (TextView) convertView.findViewById(R.id.tv_ref_value);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Position 0 is always the header with fixed texts, so the list is not read for it.
		if (position == 0) {
			holder.tvItem.setText("检测项目");
			holder.tvItem.setTextColor(Color.parseColor("#ababab"));
			holder.tvValue.setText("检测值");
			holder.tvValue.setTextColor(Color.parseColor("#ababab"));
			holder.tvRefValue.setText("参考值");
			holder.tvRefValue.setTextColor(Color.parseColor("#ababab"));
		} else {
			// The offset of one skips the header row.
			Urinalysis.FactorItem factorItem = list.get(position - 1);
			holder.tvItem.setText(factorItem.cname + "(" + factorItem.name + ")");
			holder.tvItem.setTextColor(Color.parseColor("#838383"));
			holder.tvValue.setTextColor(Color.parseColor("#1e1e1e"));

			int state = factorItem.state;
			// At position 9 (list index 8) the state check is skipped and the value keeps the dark
			// colour set just above. Every other row takes the highlight colour unless its state
			// is 1.
			if (position == 9) {

			} else {
				if (state == 1) {
					holder.tvValue.setTextColor(Color.parseColor("#1e1e1e"));
				} else {
					holder.tvValue.setTextColor(Color.parseColor("#eb7805"));
				}
			}

			holder.tvValue.setText(factorItem.display);
			holder.tvRefValue.setTextColor(Color.parseColor("#1e1e1e"));
			holder.tvRefValue.setText(UrinalysisModule.getRefValue(factorItem.name));
		}
		return convertView;
	}

	private static class ViewHolder {
		public TextView tvItem;
		public TextView tvValue;
		public TextView tvRefValue;
	}
}
