/*
 * Shows pathology check records as rows of a date and an image. The records are taken from a map
 * cache under one type key. setContent must run before the RecyclerView binds, since counts and
 * items come from cache.size and cache.get for that key. As an Observer, update works on the main
 * thread only: it redraws the list and shows the no-data view when the key holds no records.
 * Tapping a row opens PathologyDetalActivity for the record last bound to it.
 */
package com.sellarel.cloud.archive.adapter;

import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellarel.CloudImageLoader;
import com.sellarel.cloud.archive.PathologyDetalActivity;
import com.sellarel.cloud.archive.holder.BaseViewHolder;
import com.sellarel.framework.data.model.AbstractMapCache;
import com.sellarel.framework.util.TimeUtils;
import com.sellarel.mcloud.data.bean.dbtable.CheckListFactor;
import com.sellarel.mcloud.kidney.R;

import java.text.ParseException;
import java.util.Observable;
import java.util.Observer;

public class PathologyAdapter extends RecyclerView.Adapter<BaseViewHolder> implements Observer {

	private AbstractMapCache cache;
	private String type;
	private Context context;
	private View flNoData;

	public PathologyAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Does not notify the adapter, so the list redraws only on the next update call or another
	 * refresh.
	 */
	public void setContent(AbstractMapCache cache, String type, View flNoData) {
		this.cache = cache;
		this.type = type;
		this.flNoData = flNoData;
	}

	@Override
	public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new PathologyHolder(View.inflate(context, R.layout.list_pathology_item, null));
	}

	@Override
	public void onBindViewHolder(BaseViewHolder holder, int position) {
		holder.fillItem(position, cache.get(type).get(position));
	}

	@Override
	public int getItemCount() {
		return cache.size(type);
	}

	@Override
	public void update(Observable arg0, Object arg1) {
		if (Looper.getMainLooper() == Looper.myLooper()) {
			notifyDataSetChanged();
			if (flNoData != null && null != cache) {

				if (cache.size(type) == 0) {
					flNoData.setVisibility(View.VISIBLE);
				} else {
					flNoData.setVisibility(View.GONE);
				}
			}
		}
	}

	public static class PathologyHolder extends BaseViewHolder {

		private TextView tvDate;
		private ImageView imageView;
		/**
		 * Holds the record last bound to this holder. The click listener reads it at click time,
		 * so a recycled row opens the record it now shows.
		 */
		CheckListFactor factor;

		public PathologyHolder(View view) {
			super(view);
			tvDate = (TextView) view.findViewById(R.id.tv_date);
			imageView = (ImageView) view.findViewById(com.sellarel.subscribe.R.id.iv_icon);

			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PathologyDetalActivity.callMe(v.getContext(), factor, true);
				}
			});
		}

		@Override
		public void fillItem(int position, Object item) {
			// The cast assumes that the cache under this type holds CheckListFactor entries.
			this.factor = (CheckListFactor) item;

			// A date that fails to parse is cleared and logged. The image still loads.
			try {
				tvDate.setText(dateFormat(factor.getValueDate()));
			} catch (ParseException e) {
				tvDate.setText("");
				e.printStackTrace();
			}
			CloudImageLoader.displayImageNormal(factor.getUploadFile(), imageView);
		}

		public String dateFormat(String valueDate) throws ParseException {
			return TimeUtils.DATE_FORMAT_DATE.format(TimeUtils.YYYYMMDD_HHMMSS.parse(valueDate));
		}

	}

}
