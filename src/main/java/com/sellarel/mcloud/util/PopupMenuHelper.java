/*
 * A builder for a one-column popup menu. setItems() marks the item at the selected index, and
 * setListener() stores the callback. showAsDropDown() builds a new RecyclerView, PopupWindow and
 * PopWindowAdapter on every call and shows them below the anchor. setItems must therefore come
 * first, since the items array is handed to the adapter at show time.
 */
package com.sellarel.mcloud.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 下拉菜单：一列文字，选中项高亮；点击某项时关闭菜单并通知监听者。
 */
public class PopupMenuHelper {

	public interface OnItemClickListener {
		void onItemClick(int position);
	}

	private final Context context;
	private PopWindowAdapter.PopItem[] items;
	private OnItemClickListener listener;

	private PopupMenuHelper(Context context) {
		this.context = context;
	}

	public static PopupMenuHelper with(Context context) {
		return new PopupMenuHelper(context);
	}

	/**
	 * @param selected 选中项的下标
	 */
	public PopupMenuHelper setItems(String[] texts, int selected) {
		items = new PopWindowAdapter.PopItem[texts.length];
		for (int i = 0; i < texts.length; i++)
			items[i] = new PopWindowAdapter.PopItem(texts[i], i == selected);
		return this;
	}

	public PopupMenuHelper setListener(OnItemClickListener listener) {
		this.listener = listener;
		return this;
	}

	public void showAsDropDown(View anchor, int xoff, int yoff) {
		RecyclerView list = new RecyclerView(context);
		list.setLayoutManager(new LinearLayoutManager(context));
		list.setBackgroundColor(Color.WHITE);
		// The last argument makes the window focusable, so it receives key input such as back
		// while it is shown.
		final PopupWindow window = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		PopWindowAdapter adapter = new PopWindowAdapter(context);
		adapter.setItems(items);
		adapter.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(int position) {
				// The window is closed before the caller's listener runs; listener is read at
				// click time, so one set after showing is still used.
				window.dismiss();
				if (listener != null)
					listener.onItemClick(position);
			}
		});
		list.setAdapter(adapter);
		window.showAsDropDown(anchor, xoff, yoff);
	}
}
