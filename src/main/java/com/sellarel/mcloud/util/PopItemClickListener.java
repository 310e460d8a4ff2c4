/*
 * Reads the holder's listener and position when the click happens, so a recycled row reports the
 * position it is bound to at that moment; without a listener nothing happens.
 */
package com.sellarel.mcloud.util;

import android.view.View;

/**
 * 菜单项的点击：把当前绑定的位置交给该项的监听者。
 */
class PopItemClickListener implements View.OnClickListener {

	private final PopWindowAdapter.PopViewHolder holder;

	PopItemClickListener(PopWindowAdapter.PopViewHolder holder, PopWindowAdapter adapter) {
		this.holder = holder;
	}

	@Override
	public void onClick(View v) {
		if (holder.listener != null)
			holder.listener.onItemClick(holder.position);
	}
}
