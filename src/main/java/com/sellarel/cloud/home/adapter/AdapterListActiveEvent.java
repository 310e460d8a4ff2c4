/*
 * Lists UseLog entries from a UseLogCache and groups them by calendar day: a row is filled with
 * flag 1 when it starts a new day and with -1 when it shares the day of the row above. setCache
 * swaps the data source and redraws. As an Observer, the adapter also redraws whenever the object
 * it observes notifies it.
 */
package com.sellarel.cloud.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.sellarel.cloud.home.viewholder.ViewHolderListActiveEvent;
import com.sellarel.cloud.uselog.UseLogCache;
import com.sellarel.framework.data.bean.UseLog;
import com.sellarel.mcloud.kidney.R;

import java.util.Calendar;
import java.util.Observable;
import java.util.Observer;

public class AdapterListActiveEvent extends BaseAdapter implements Observer {

	private Context context;

	public AdapterListActiveEvent(Context context) {
		this.context = context;
	}

	private UseLogCache cache;

	public void setCache(UseLogCache cache) {
		this.cache = cache;
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		// Recycled rows are reused; new rows are inflated without a parent.
		View rootView = view != null ? view : LayoutInflater.from(context).inflate(R.layout.list_item_home_new, null);
		// The first row has no row above it, so it always gets flag 1.
		if (position == 0) {
			new ViewHolderListActiveEvent(rootView).fillItem(1, getItem(position), position, getCount());
		} else {
			if (position < getCount()) {
				// 比较与上一条记录是否为同一年同一月同一日
				Calendar time = Calendar.getInstance();
				// Log times are stored in seconds and scaled to milliseconds for Calendar, for
				// example 86400 becomes 86400000.
				time.setTimeInMillis(getItem(position).getTime() * 1000L);

				int currentYear = time.get(Calendar.YEAR);
				int currentMonth = time.get(Calendar.MONTH) + 1;
				int currentDay = time.get(Calendar.DAY_OF_MONTH);

				time.setTimeInMillis(getItem(position - 1).getTime() * 1000L);
				int lastYear = time.get(Calendar.YEAR);
				int lastMonth = time.get(Calendar.MONTH) + 1;
				int lastDay = time.get(Calendar.DAY_OF_MONTH);

				// Year, month and day are compared, so the same date in two different years
				// counts as different days.
				if (currentYear == lastYear && currentMonth == lastMonth && currentDay == lastDay) {
					ViewHolderListActiveEvent viewHolder;

					// The holder is cached in the view's tag only on the -1 paths; the flag-1
					// paths build a new holder on every call.
					if (rootView.getTag() == null) {
						viewHolder = new ViewHolderListActiveEvent(rootView);
						rootView.setTag(viewHolder);
					} else {
						viewHolder = (ViewHolderListActiveEvent) rootView.getTag();
					}
					viewHolder.fillItem(-1 , cache.get(position), position, getCount());
				} else {
					new ViewHolderListActiveEvent(rootView).fillItem(1, getItem(position), position, getCount());
				}
			} else {
				ViewHolderListActiveEvent viewHolder;
				if (rootView.getTag() == null) {
					viewHolder = new ViewHolderListActiveEvent(rootView);
					rootView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolderListActiveEvent) rootView.getTag();
				}
				viewHolder.fillItem(-1 ,cache.get(position), position, getCount());
			}
		}
		return rootView;
	}

	@Override
	public int getCount() {
		return cache == null ? 0 : cache.size();
	}

	@Override
	public UseLog getItem(int position) {

		UseLog log = null;
		if (cache != null) {
			if (cache.size() == 0) {
				return null;
			}
			// Positions past the end are clamped to the last entry, for example with 3 entries
			// position 5 returns index 2.
			if (position >= getCount()) {
				position = getCount() - 1;
			}
			log = cache.get(position);
		}

		return log;
	}

	@Override
	public long getItemId(int i) {
		// The log id is narrowed through intValue; with no cache the id is -1.
		return cache == null ? -1 : cache.get(i).getId().intValue();
	}

	@Override
	public void update(Observable object, Object o) {
		notifyDataSetChanged();
	}

}
