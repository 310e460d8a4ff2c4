/*
 * Base RecyclerView holder; fillItem is the row-binding hook and is empty here.
 */
package com.sellarel.cloud.archive.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class BaseViewHolder extends RecyclerView.ViewHolder {

	public BaseViewHolder(View itemView) {
		super(itemView);
	}

	/**
	 * 初始化Item
	 * 
	 * @param position
	 */
	public void fillItem(int position, Object object) {

	}
}
