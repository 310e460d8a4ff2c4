/*
 * Feeds a list widget with measure modules, one row per module, where each row is that module's
 * own equipment indicator view; a null list shows as an empty list.
 */
package com.sellarel.cloud.setting.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.sellarel.cloud.base.controller.module.CloudMeasureModule;

import java.util.List;

public class EquipmentManagerAdapter extends BaseAdapter {

	private List<CloudMeasureModule<?>> modules;

	/**
	 * Only swaps the list reference; the widget shows the new list once it asks the adapter again,
	 * for example after a data-set change notice.
	 */
	public void setContent(List<CloudMeasureModule<?>> modules) {
		this.modules = modules;
	}

	public EquipmentManagerAdapter(List<CloudMeasureModule<?>> modules) {
		this.modules = modules;
	}

	@Override
	public int getCount() {
		return !isValid() ? 0 : modules.size();
	}

	@Override
	public CloudMeasureModule<?> getItem(int position) {
		return !isValid() ? null : modules.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call builds the indicator of the module at this position, so a recycled row never
		// shows another module.
		return getItem(position).getEquipmentIndicator();
	}

	private boolean isValid() {
		return modules != null;
	}
}
