package com.sellarel.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of texts: offset blank rows above and below, and the row in the middle is the one
 * selected. Scrolling snaps to a row.
 */
public class WheelView extends ScrollView {

	private final LinearLayout rows;
	private final List<String> items = new ArrayList<String>();
	private final int rowHeight;
	private int offset = 1;
	private int selectedIndex;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVerticalScrollBarEnabled(false);
		rowHeight = (int) (40 * getResources().getDisplayMetrics().density);
		rows = new LinearLayout(context);
		rows.setOrientation(LinearLayout.VERTICAL);
		addView(rows);
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public void setItems(List<String> list) {
		items.clear();
		items.addAll(list);
		rows.removeAllViews();
		for (int i = -offset; i < items.size() + offset; i++) {
			TextView row = new TextView(getContext());
			row.setGravity(Gravity.CENTER);
			row.setTextSize(18);
			row.setText(i < 0 || i >= items.size() ? "" : items.get(i));
			rows.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowHeight));
		}
		setSeletion(0);
	}

	public void setSeletion(final int index) {
		select(index);
		post(new Runnable() {

			@Override
			public void run() {
				scrollTo(0, index * rowHeight);
			}
		});
	}

	public String getSeletedItem() {
		return items.get(selectedIndex);
	}

	public int getSeletedIndex() {
		return selectedIndex;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(rowHeight * (offset * 2 + 1), MeasureSpec.EXACTLY));
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		select(Math.round(t / (float) rowHeight));
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean handled = super.onTouchEvent(ev);
		if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
			smoothScrollTo(0, selectedIndex * rowHeight);
		}
		return handled;
	}

	/**
	 * Called when the selected row changes.
	 */
	protected void onSelected(int oldIndex, int newIndex) {
	}

	private void select(int index) {
		int old = selectedIndex;
		selectedIndex = Math.max(0, Math.min(index, items.size() - 1));
		for (int i = 0; i < rows.getChildCount(); i++) {
			((TextView) rows.getChildAt(i)).setTextColor(i == selectedIndex + offset ? Color.parseColor("#38D2D4") : Color.GRAY);
		}
		if (old != selectedIndex) {
			onSelected(old, selectedIndex);
		}
	}
}
