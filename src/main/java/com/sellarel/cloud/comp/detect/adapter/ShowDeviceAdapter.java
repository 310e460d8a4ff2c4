package com.sellarel.cloud.comp.detect.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sellarel.cloud.measure.MeasureActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The devices found ("name|address", or "name:address"), one row each by name; choosing a row
 * closes the list's dialog and connects that device through the MeasureActivity.
 */
public class ShowDeviceAdapter extends BaseAdapter {

	public List<String> _list = new ArrayList<String>();
	private final Context mContext;
	private String mDefault;
	private Dialog mParent;
	private String mConnectDevice;

	public ShowDeviceAdapter(Context context) {
		mContext = context;
	}

	/** The name shown for a device that gives none. */
	public void setDefault(String name) {
		mDefault = name;
	}

	public void setParent(Dialog parent) {
		mParent = parent;
	}

	/** The name of the device chosen last. */
	public String getConnectDevice() {
		return mConnectDevice;
	}

	@Override
	public int getCount() {
		return _list.size();
	}

	@Override
	public Object getItem(int position) {
		return _list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
		row.setPadding(40, 30, 40, 30);
		row.setTextSize(18);
		final String entry = _list.get(position);
		final int cut = entry.contains("|") ? entry.indexOf('|') : entry.indexOf(':');
		final String name = cut > 0 ? entry.substring(0, cut) : mDefault;
		row.setText(name);
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mConnectDevice = name;
				if (mParent != null) {
					mParent.dismiss();
				}
				((MeasureActivity) mContext).openWithAddr(entry.substring(cut + 1));
			}
		});
		return row;
	}
}
