/*
 * A vertical LinearLayout that shows a list of strings as rows of columnSize CheckBoxes, which act
 * as one single-choice group. setContent and setColumnNum rebuild every row through updateView;
 * each row is a horizontal LinearLayout built by initEachColumn from the slice
 * getRealColumnContent returns, filled out with blank TextViews. A CheckBox click unchecks all
 * CheckBoxes in the tree, checks the clicked one and reports its id, its index in the list, to
 * onCurrentItemClickListener.
 */
package com.sellarel.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.List;

public class CustomGridView extends LinearLayout {

	// 列数
	private int columnSize = 3;

	// 保存的数据
	private List<String> content;

	private class itemOnclickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			// 需要处理点击事件的是CheckBox
			if (v instanceof CheckBox) {

				// checkbox互斥：取消其他选中，只选中当前点击的checkbox
				CustomGridView.this.clearAllButThis((CheckBox) v);
			}
		}

	}

	public CustomGridView(Context context) {
		super(context);
		initView();
	}

	public CustomGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public void setContent(List<String> content) {
		this.content = content;
		updateView();
	}

	public void setColumnNum(int num) {
		this.columnSize = num;
		updateView();
	}

	private void initView() {
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setBackgroundColor(Color.WHITE);
		setOrientation(VERTICAL);

		// Only constructors call this, and content is still null then, so only the layout setup
		// above takes effect.
		if (content != null) {
			this.removeAllViews();
			int rows = (content.size() % columnSize == 0) ? (content.size() / columnSize) : (content.size() / columnSize + 1);
			for (int i = 0; i < rows; i++) {
				View row = initEachColumn(getRealColumnContent(i), i);
				this.addView(row);
			}
		}
	}

	private void updateView() {
		if (content != null) {
			this.removeAllViews();
			// Rows is columnSize-based ceiling division: 7 items in 3 columns gives 2 plus 1, so 3
			// rows. columnSize must be positive or the modulo divides by zero.
			int rows = (content.size() % columnSize == 0) ? (content.size() / columnSize) : (content.size() / columnSize + 1);
			for (int i = 0; i < rows; i++) {
				View row = initEachColumn(getRealColumnContent(i), i);
				this.addView(row);
			}
		}
	}

	/**
	 * 获取第rowIndex行需要显示的内容。
	 */
	private List<String> getRealColumnContent(int rowIndex) {
		if (content == null) {
			return null;
		}
		List<String> columnList = new LinkedList<>();

		int index = rowIndex * columnSize;
		// The slice is from rowIndex*columnSize up to the smaller of the next row start and the
		// list size; row 2 of 7 items in 3 columns covers only index 6.
		int count = ((rowIndex + 1) * columnSize > content.size()) ? content.size() : (rowIndex + 1) * columnSize;

		for (int i = index; i < count; i++) {
			columnList.add(content.get(i));
		}

		return columnList;
	}

	@SuppressLint("NewApi")
	private View initEachColumn(List<String> datas, int rowIndex) {
		LinearLayout container = new LinearLayout(getContext());
		container.setOrientation(LinearLayout.HORIZONTAL);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Weight 1 makes every row share the height equally.
		layoutParams.weight = 1;
		container.setGravity(Gravity.CENTER);
		container.setLayoutParams(layoutParams);

		// 内容布局
		for (int i = 0; i < (datas == null ? 0 : datas.size()); i++) {
			CheckBox cb = new CheckBox(getContext());
			layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			layoutParams.weight = 1;
			
			// 默认选中第一个选项
			if (i == 0 && rowIndex==0) {
				cb.setChecked(true);
			}
			
			cb.setLayoutParams(layoutParams);
			cb.setGravity(Gravity.CENTER);
			cb.setText(datas.get(i));
			
			cb.setCompoundDrawables(null, null, null, null);
			cb.setPadding(-10, 0, 0, 0);
			// The check box image is made transparent, so only the background selector shows the
			// checked state.
			cb.setButtonDrawable(android.R.color.transparent);
			cb.setBackgroundResource(R.drawable.selector_bloodglucose_month_select_bg);
			cb.setOnClickListener(new itemOnclickListener());
			// Id equals the item's index in content: row 2, column 0 with 3 columns gives 6.
			cb.setId(columnSize*rowIndex+i);
			container.addView(cb);

		}

		// 补充空白
		if (datas != null && datas.size() % columnSize != 0) {
			int supplement = columnSize - datas.size() % columnSize;
			for (int i = 0; i < supplement; i++) {
				TextView tv = new TextView(getContext());
				layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				layoutParams.weight = 1;
				tv.setLayoutParams(layoutParams);
				tv.setOnClickListener(new itemOnclickListener());
				container.addView(tv);
			}
		}

		return container;
	}

	private void clearAllButThis(CheckBox ck) {
		// Starts at the grid itself and recurses into each row, so every CheckBox in every row is
		// unchecked.
		clearAll(this);
		ck.setChecked(true);
		if(mOnCurrentItemClickListener!=null){
			mOnCurrentItemClickListener.onCurrentPosition(ck.getId());
		}
	}

	private void clearAll(ViewGroup grp) {
		for (int i = 0; i < grp.getChildCount(); i++) {
			if (grp.getChildAt(i) instanceof CheckBox) {
				((CheckBox) grp.getChildAt(i)).setChecked(false);
			} else if (grp.getChildAt(i) instanceof ViewGroup) {
				clearAll((ViewGroup) grp.getChildAt(i));
			}
		}
	}
	
	public onCurrentItemClickListener mOnCurrentItemClickListener;
	
	public void setOnCurrentItemClickListener(onCurrentItemClickListener listener){
		mOnCurrentItemClickListener = listener;
	}
	
	
	public  interface onCurrentItemClickListener{
		void onCurrentPosition(int position);
	}

}
