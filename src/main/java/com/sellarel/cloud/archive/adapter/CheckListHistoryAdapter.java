/*
 * Lists the measurement dates of check records for one type, read from the controller's map cache,
 * in a ListView. setCache must run before the list asks for counts or items, because getCount and
 * getItem read the cache under the stored type key. As an Observer, update refreshes the list and
 * shows or hides the no-data layout, but only when it is called on the main thread; calls from
 * other threads do nothing. Rows reuse a ViewHolder kept in the convert view's tag.
 */
package com.sellarel.cloud.archive.adapter;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.cloud.archive.CheckListProxy;
import com.sellarel.cloud.archive.cache.CheckListCache;
import com.sellarel.cloud.archive.controller.CheckListController;
import com.sellarel.framework.data.model.AbstractMapCache;
import com.sellarel.framework.util.TimeUtils;
import com.sellarel.mcloud.data.bean.dbtable.CheckListFactor;
import com.sellarel.mcloud.kidney.R;

import java.text.ParseException;
import java.util.Observable;
import java.util.Observer;

public class CheckListHistoryAdapter extends BaseAdapter implements Observer {
	public Context context;
	private CheckListController controller;
	private LinearLayout flNoData;
	private AbstractMapCache cache;
	private String type;

	public CheckListHistoryAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Takes the controller's cache at this moment, so a cache the controller swaps in later is not
	 * seen by getCount or getItem. The empty check in update asks the controller again each time.
	 */
	public void setCache(String type, LinearLayout flNoData,
			CheckListController controller) {
		this.controller = controller;
		this.flNoData = flNoData;
		cache = controller.getCache();
		this.type = type;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return cache.size(type);
	}

	@Override
	public Object getItem(int position) {
		return cache.get(type).get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated once and keeps its holder in the tag. A recycled row takes the
		// holder back, which skips the findViewById lookup.
		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.history_check_list_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CheckListFactor item = (CheckListFactor) getItem(position);
		holder.fillItem(item);
		return convertView;
	}

	/**
	 * 先判断是找不是主线程 如果在主线程更新UI是安全的 如果不在主线程更新ui不安全
	 */
	@Override
	public void update(Observable observable, Object arg) {

		if (Looper.getMainLooper() == Looper.myLooper()) {
			notifyDataSetChanged();
			// 判断如果本地没有数据就显示没有数据 有数据 就隐藏
			if (flNoData != null && null != controller) {

				// The empty check is keyed by the id of CheckListProxy's current check module.
				if (controller.getCache() == null
						|| controller.getCache()
								.size(CheckListProxy.getInstance().getCheckModule()
										.getId()) == 0) {
					flNoData.setVisibility(View.VISIBLE);
				} else {
					flNoData.setVisibility(View.GONE);
				}
			}
		}
	}

	private static class ViewHolder {
		public TextView tv;

		public ViewHolder(View convertView) {
			tv = (TextView) convertView.findViewById(R.id.tv_check_time);
		}

		public void fillItem(CheckListFactor item) {
			// A row whose measure time is null keeps the text from its previous use. A row whose
			// date fails to parse is cleared.
			if (item != null && item.getMeasureTime() != null) {
				try {
					tv.setText(dateFormat(item.getValueDate()));
				} catch (ParseException e) {
					tv.setText("");
					e.printStackTrace();
				}
			}
		}

		/**
		 * Parses the stored value date with TimeUtils.YYYYMMDD_HHMMSS and reformats it with
		 * TimeUtils.DATE_FORMAT_DATE. A string that does not fit the first pattern throws
		 * ParseException back to fillItem.
		 */
		public String dateFormat(String valueDate) throws ParseException {
			return TimeUtils.DATE_FORMAT_DATE.format(TimeUtils.YYYYMMDD_HHMMSS.parse(valueDate));
		}

	}

}
