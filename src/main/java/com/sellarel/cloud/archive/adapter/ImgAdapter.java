/*
 * Holds a list of check records for a RecyclerView and inflates an image_item row for each. The
 * record and its position are handed to ImgViewHolder. A null list counts as zero rows.
 */
package com.sellarel.cloud.archive.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.sellarel.cloud.archive.holder.BaseViewHolder;
import com.sellarel.mcloud.data.bean.dbtable.CheckListFactor;
import com.sellarel.mcloud.kidney.R;

import java.util.List;

public class ImgAdapter extends RecyclerView.Adapter<BaseViewHolder> {

	private Context context;

	public ImgAdapter(Context context) {
		this.context = context;
	}

	private List<CheckListFactor> data;

	/**
	 * Stores the caller's list without notifying the adapter, so the caller must trigger a refresh
	 * after calling this.
	 */
	public void setContent(List<CheckListFactor> list) {
		this.data = list;
	}

	@Override
	public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ImgViewHolder(View.inflate(context, R.layout.image_item,
				null));
	}

	@Override
	public void onBindViewHolder(BaseViewHolder holder, int position) {
		holder.fillItem(position, data.get(position));
	}

	@Override
	public int getItemCount() {
		return data == null ? 0 : data.size();
	}

	public static class ImgViewHolder extends BaseViewHolder {

		public ImgViewHolder(View view) {
			super(view);
		}

		@Override
		public void fillItem(int position, Object item) {

		}

	}

}
