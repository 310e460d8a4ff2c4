/*
 * Binds a list of blood glucose configuration entries to list rows, each showing the entry's
 * measure-state display text. Rows are inflated once with a holder stored as their tag. Recycled
 * rows reuse that holder, so only the text is refreshed.
 */
package com.sellarel.cloud.measure.bloodsugar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sellarel.cloud.base.BaseViewHolder;
import com.sellarel.cloud.measure.bloodsugar.BloodSugarConfigurationDialog;
import com.sellarel.mcloud.kidney.R;

import java.util.List;

public class BloodGlucoseConfigurationAdapter extends BaseAdapter {
	/**
	 * The caller's list reference is kept, so getCount and getItem read it as it is at each call.
	 */
	private List<BloodSugarConfigurationDialog.BloodGlucoseConfiguration> content;
	private Context context;

	public BloodGlucoseConfigurationAdapter(Context context, List<BloodSugarConfigurationDialog.BloodGlucoseConfiguration> bloodGlucoseConfigurations) {
		super();
		this.content = bloodGlucoseConfigurations;
		this.context = context;

	}

	@Override
	public int getCount() {
		// A null list makes this throw NullPointerException.
		return content.size();
	}

	@Override
	public Object getItem(int position) {
		return content.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Using the position as id means ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only new rows are inflated; a recycled convertView already carries its holder tag from
		// inflateView.
		if (convertView == null)
			convertView = inflateView();
		fillView(convertView, getItem(position));
		return convertView;
	}

	private View inflateView() {
		// Inflating with a null parent means layout parameters on the item's root are not applied.
		View convertView = LayoutInflater.from(context).inflate(R.layout.list_item_measure_state_configuration, null);
		convertView.setTag(new BloodGlucoseConfigurationHolder(convertView));
		return convertView;
	}

	private void fillView(View view, Object item) {
		// The cast depends on every row coming from inflateView, which sets this holder as the
		// tag.
		final BloodGlucoseConfigurationHolder temphHolder = (BloodGlucoseConfigurationHolder) view.getTag();
		temphHolder.fillFromItem(item);
	}

	public class BloodGlucoseConfigurationHolder extends BaseViewHolder {
		public TextView tvTitle;

		public BloodGlucoseConfigurationHolder(View convertView) {
			super(convertView);
		}

		@Override
		public void init(View convertView) {
			tvTitle = (TextView) convertView.findViewById(R.id.tv_state);
		}

		@Override
		public void fillFromItem(Object item) {
			// Throws ClassCastException for any item that is not a configuration entry.
			final BloodSugarConfigurationDialog.BloodGlucoseConfiguration tempConf = (BloodSugarConfigurationDialog.BloodGlucoseConfiguration) item;
			tvTitle.setText(tempConf.getMeasureStateDisplay());
		}

	}
}
