/*
 * Lists heart-event explanations, one row per entry of a two-column table of string resource IDs.
 * getCount and getItem treat a null table as empty, but getView reads the table directly.
 */
package com.sellarel.cloud.measure.electrocardiogram.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sellarel.mcloud.kidney.R;

public class EcgHeartOddAdapter extends BaseAdapter {

	private int[][] eventIds;

	private Context context;

	public EcgHeartOddAdapter(Context context, int[][] eventIds) {
		this.context = context;
		this.eventIds = eventIds;
	}

	@Override
	public int getCount() {
		return eventIds == null ? 0 : eventIds.length;
	}

	@Override
	public Object getItem(int position) {
		return eventIds == null ? null : eventIds[position];
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// Column 0 is the event title and column 1 its description, so each row needs at least two
		// valid string resource IDs.
		int eventId[] = eventIds[position];
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.ecg_heart_odd_item, null);
			holder = new ViewHolder();
			holder.tvEvent = (TextView) convertView.findViewById(R.id.tv_event);
			holder.tvEventDes = (TextView) convertView.findViewById(R.id.tv_event_des);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvEvent.setText(context.getString(eventId[0]));
		holder.tvEventDes.setText(context.getString(eventId[1]));

		return convertView;
	}

	public class ViewHolder {
		public TextView tvEvent;
		public TextView tvEventDes;
	}

}
