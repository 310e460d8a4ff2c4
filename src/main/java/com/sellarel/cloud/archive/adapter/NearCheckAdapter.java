/*
 * Shows recent report items in a RecyclerView: each row gets the item's uploaded image and type
 * name, and a tap passes that item to the listener set through setOnItemClickListener. setData
 * replaces the list and redraws every row, so the adapter only holds what the caller gives it.
 */
package com.sellarel.cloud.archive.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellarel.CloudImageLoader;
import com.sellarel.cloud.archive.NearCheckItemClickListener;
import com.sellarel.mcloud.data.bean.dbtable.CheckListFactor;
import com.sellarel.mcloud.kidney.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 近期报告单的网格：图片与类型名，点击交给NearCheckItemClickListener。
 */
public class NearCheckAdapter extends RecyclerView.Adapter<NearCheckAdapter.NearHolder> {

	/**
	 * Starts as an empty list so getItemCount returns 0 before setData is called.
	 */
	private List<CheckListFactor> data = new ArrayList<>();
	private NearCheckItemClickListener listener;

	public void setData(List<CheckListFactor> data) {
		// Keeps the caller's list itself; it must not be null, because getItemCount calls size on
		// it.
		this.data = data;
		notifyDataSetChanged();
	}

	public void setOnItemClickListener(NearCheckItemClickListener listener) {
		this.listener = listener;
	}

	@Override
	public NearHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new NearHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_factor, parent, false));
	}

	@Override
	public void onBindViewHolder(NearHolder holder, int position) {
		// Final so the click listener below can capture the item bound at this position.
		final CheckListFactor factor = data.get(position);
		CloudImageLoader.displayImageNormal(factor.getUploadFile(), holder.ivIcon);
		holder.tvName.setText(factor.getTypeName());
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener field is read when the tap happens, so a listener set after binding
				// still receives clicks, and taps are ignored while none is set.
				if (listener != null) {
					listener.onItemClick(factor);
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		return data.size();
	}

	static class NearHolder extends RecyclerView.ViewHolder {
		ImageView ivIcon;
		TextView tvName;

		NearHolder(View itemView) {
			super(itemView);
			ivIcon = (ImageView) itemView.findViewById(R.id.iv_icon);
			tvName = (TextView) itemView.findViewById(R.id.tv_name);
		}
	}
}
