/*
 * Feeds a grid of measuring modules for one person. setContent swaps in the module list and
 * refreshes the grid, and getView binds each cell's name and top icon. A tap hands the module's
 * measure proxy, tagged with the person, to MeasureActivity.
 */
package com.sellarel.cloud.comp.detect.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sellarel.cloud.base.controller.module.CloudMeasureModule;
import com.sellarel.cloud.base.controller.module.measure.AbstractMeasureProxy;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.kidney.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 一页测量模块：图标和名称，点选后以person为被测者打开该模块的测量界面。
 */
public class DeviceGridViewAdapter extends BaseAdapter {

	private final Context context;
	private final ContactPerson person;
	/**
	 * Starts empty and is never left null, because setContent turns a null list into an empty one;
	 * getCount and getItem rely on that.
	 */
	private List<CloudMeasureModule<?>> modules = new ArrayList<CloudMeasureModule<?>>();

	public DeviceGridViewAdapter(Context context, ContactPerson person) {
		this.context = context;
		this.person = person;
	}

	public void setContent(List<CloudMeasureModule<?>> modules) {
		this.modules = modules == null ? new ArrayList<CloudMeasureModule<?>>() : modules;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return modules.size();
	}

	@Override
	public Object getItem(int position) {
		return modules.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses convertView as it is, so every view this grid recycles must be the TextView
		// inflated from gridview_item_device.
		TextView cell = (TextView) (convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.gridview_item_device, parent, false));
		final CloudMeasureModule<?> module = modules.get(position);
		cell.setText(module.getName());
		cell.setCompoundDrawablesWithIntrinsicBounds(null, module.getDisplayDrawable(), null, null);
		// A new listener is set on each bind, so a recycled cell opens the module now at its
		// position and not the one it showed before.
		cell.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AbstractMeasureProxy<?> proxy = module.getMeasureFragmentProxy();
				proxy.setMeasurePerson(person);
				MeasureActivity.callMe(context, proxy);
			}
		});
		return cell;
	}
}
