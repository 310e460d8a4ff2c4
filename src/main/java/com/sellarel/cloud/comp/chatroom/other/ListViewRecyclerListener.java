/*
 * Lets each list row free its resources when the list moves it to the scrap heap, by calling
 * recycle on the BaseViewHolder kept in the view's tag; views without one are skipped.
 */
package com.sellarel.cloud.comp.chatroom.other;

import android.view.View;
import android.widget.AbsListView;

import com.sellarel.cloud.base.BaseViewHolder;

public class ListViewRecyclerListener implements AbsListView.RecyclerListener {
	@Override
	public void onMovedToScrapHeap(View view) {
		if (view != null) {
			BaseViewHolder holder = (BaseViewHolder) view.getTag();
			if (holder != null) {
				holder.recycle();
			}
		}
	}
}
