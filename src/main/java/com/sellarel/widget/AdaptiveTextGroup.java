/*
 * Shows a list of key/value items as a wrapping flow of chips. Each Item becomes a horizontal
 * LinearLayout holding a key TextView and a value TextView, and onMeasure places these chips left
 * to right, starting a new row when the next chip does not fit. Attributes read once in the
 * constructor set the margins, padding and font sizes. setContent and notifyDataChanged rebuild
 * every child from the content list. When the list is null or empty, a single placeholder item is
 * shown, so a rebuild always leaves at least one child.
 */
package com.sellarel.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class AdaptiveTextGroup extends ViewGroup {

	// default margin between the item;
	private static final int DEFAULTITEMVERTICALMARGIN = 2;
	private static final int DEFAULTITEMHORIZALMARGIN = 2;
	private static final int DEFAULTKEYCOLOR = Color.parseColor("#40000000");
	private static final int DEFAULTVALUECOLOR = Color.BLACK;
	private static final int DEFAULTVERTICALPADDING = 8;
	private static final int DEFAULTHORIZALPADDING = 8;
	private static final int DEFAULTFONTSIZE = 16;
	protected static final String TAG = "wrapperitem";
	private Context context;

	/**
	 * Non-static inner class, so instances are created through a group instance (group.new
	 * Item()); unset colors and typefaces fall back to the class defaults when read.
	 */
	public class Item {

		private String key;
		private String value;
		private Integer keyColor;
		private Integer valueColor;
		private Typeface keyStyle;
		private Typeface valueStyle;

		public Typeface getKeyStyle() {
			return keyStyle == null ? Typeface.DEFAULT : keyStyle;
		}

		public void setKeyStyle(Typeface keyStyle) {
			this.keyStyle = keyStyle;
		}

		public Typeface getValueStyle() {
			return valueStyle == null ? Typeface.DEFAULT : valueStyle;
		}

		public void setValueStyle(Typeface valueStyle) {
			this.valueStyle = valueStyle;
		}

		public int getKeyColor() {
			return keyColor == null ? DEFAULTKEYCOLOR : keyColor;
		}

		public void setKeyColor(Integer keyColor) {
			this.keyColor = keyColor;
		}

		public int getValueColor() {
			return valueColor == null ? DEFAULTVALUECOLOR : valueColor;
		}

		public void setValueColor(Integer valueColor) {
			this.valueColor = valueColor;
		}

		public String getKey() {
			return key;
		}

		public void setKey(final String key) {
			this.key = key;
		}

		public String getValue() {
			return value;
		}

		public void setValue(final String value) {
			this.value = value;
		}

	}

	private int verticalMargin;
	private int horizalMargin;
	private int verticalPadding;
	private int horizalPadding;
	/**
	 * Passed to TextView.setTextSize(float), which treats them as scaled pixels.
	 */
	private float keySize, valueSize;

	/**
	 * 
	 * @param context
	 *            上下文
	 */
	public AdaptiveTextGroup(final Context context) {
		super(context);
		// Must be assigned before initAttribute, which obtains styled attributes through this
		// field.
		this.context = context;
		initAttribute(null);
		initComponent();
	}

	/**
	 * 
	 * @param context
	 *            上下文
	 * @param attributeSet
	 *            样式集合
	 */
	public AdaptiveTextGroup(final Context context, final AttributeSet attributeSet) {
		super(context, attributeSet);
		this.context = context;
		initAttribute(attributeSet);
		initComponent();
	}

	/**
	 * Held by reference, and chips copy each item's values when they are built, so later edits to
	 * the list or its items show only after setContent or notifyDataChanged rebuilds the children.
	 */
	private List<Item> content;

	public void setContent(final List<Item> content) {
		this.content = content;
		initComponent();
	}

	public void notifyDataChanged() {
		initComponent();
	}

	/** 初始化属性 */
	private void initAttribute(final AttributeSet attributeSet) {
		final TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.adaptiveTextView);

		// getDimension converts attribute values to pixels, but the int defaults come back
		// unchanged, so a missing attribute gives 2 or 8 raw pixels with no density scaling.
		verticalMargin = (int) typedArray.getDimension(R.styleable.adaptiveTextView_vertical_margin, DEFAULTITEMVERTICALMARGIN);
		horizalMargin = (int) typedArray.getDimension(R.styleable.adaptiveTextView_horizal_margin, DEFAULTITEMHORIZALMARGIN);
		verticalPadding = (int) typedArray.getDimension(R.styleable.adaptiveTextView_vertical_padding, DEFAULTVERTICALPADDING);
		horizalPadding = (int) typedArray.getDimension(R.styleable.adaptiveTextView_horizal_padding, DEFAULTHORIZALPADDING);
		// Read with getFloat as a plain number rather than as a dimension.
		keySize = typedArray.getFloat(R.styleable.adaptiveTextView_key_font_size, DEFAULTFONTSIZE);
		valueSize = typedArray.getFloat(R.styleable.adaptiveTextView_value_font_size, DEFAULTFONTSIZE);
		// The TypedArray must not be used after recycle, so all values are copied into fields
		// first.
		typedArray.recycle();
	}

	/** 初始化组件 */
	private void initComponent() {
		// Clears earlier chips so that repeated calls replace the children instead of appending to
		// them.
		removeAllViews();

		if (content == null || content.size() == 0) {
			final Item item = new Item();
			item.setKey("Key : ");
			item.setValue("value");
			addItem(item);
		} else {
			for (int i = 0; i < content.size(); i++) {
				addItem(content.get(i));
			}
		}
	}

	/** 添加一个Item */
	private void addItem(final Item item) {
		final LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		final LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		linearLayout.setLayoutParams(mParams);

		// Pass 0 builds the key view and pass 1 builds the value view, each taking its text,
		// color, size and typeface from the matching side of the item.
		for (int i = 0; i < 2; i++) {
			TextView mTextView = new TextView(context);
			LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			mTextView.setText(i == 0 ? item.getKey() : item.getValue());
			mTextView.setTextColor(i == 0 ? item.getKeyColor() : item.getValueColor());
			mTextView.setTextSize(i == 0 ? keySize : valueSize);
			mTextView.setTypeface(i == 0 ? item.getKeyStyle() : item.getValueStyle());
			// Single-line texts keep chips the same height as long as their sizes and typefaces
			// match, which onMeasure relies on when it gives every row the first child's height.
			mTextView.setSingleLine();
			mTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			mTextView.setLayoutParams(textParams);

			mTextView.setGravity(Gravity.CENTER_VERTICAL);
			linearLayout.addView(mTextView);
		}
		linearLayout.setPadding(horizalPadding, verticalPadding, horizalPadding, verticalPadding);
		addView(linearLayout);
	}

	/**
	 * Measures the children and lays them out row by row, wrapping to a new row when a child does not fit
	 * into the remaining width. Every row uses the height of the first child.
	 */
	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		final int lineWidth = MeasureSpec.getSize(widthMeasureSpec);
		// The UNSPECIFIED width mode lets each chip report its natural width, which the wrapping
		// loop below compares with the space left in the row.
		this.measureChildren(MeasureSpec.makeMeasureSpec(lineWidth - horizalMargin * 2, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(heightMeasureSpec, MeasureSpec.UNSPECIFIED));

		boolean fixheight = false;

		// widthSpace is the width still free in the current row; a value equal to lineWidth means
		// the row is empty.
		int widthSpace = lineWidth;
		int line = 1;
		int calHeight = 0;
		for (int i = 0; i < this.getChildCount(); i++) {

			final View view = this.getChildAt(i);
			final int childWidth = view.getMeasuredWidth();
			final int childHeight = view.getMeasuredHeight();

			if (!fixheight) {
				calHeight = childHeight;
				fixheight = true;
			}

			// A child fits when its width plus one left margin is within widthSpace. With
			// lineWidth 300 and margin 2, a 100-wide child leaves widthSpace 198. A 150-wide child
			// then fits (150 ≤ 196) and leaves 46, and a following 60-wide child wraps (60 > 44).
			if (childWidth > widthSpace - horizalMargin) {
				if (widthSpace != lineWidth) {
					line++;
				}

				// The row is still empty, so the child is wider than a whole row. It stays on this
				// line, is clipped to lineWidth minus both margins, and widthSpace becomes
				// horizalMargin, so the next child wraps.
				if (widthSpace == lineWidth) {
					Log.d(TAG, "the row is too long so that can not display in one screen");
					final int child_left = horizalMargin;
					final int child_right = lineWidth - horizalMargin;
					// Rows stack with one vertical margin above each: with margin 2 and height 40,
					// row 1 spans 2 to 42 and row 2 spans 44 to 84.
					final int child_top = verticalMargin * line + (line - 1) * calHeight;
					final int child_bottom = (verticalMargin + calHeight) * line;
					view.layout(child_left, child_top, child_right, child_bottom);

					Log.d(TAG, "left:" + child_left + ",right:" + child_right + ",top:" + child_top + ",bottom:" + child_bottom);
					// fix the display area
					widthSpace = lineWidth - child_right;

				} else {
					// Starts the new row at the left margin with the child's full measured width.
					final int child_left = horizalMargin;
					final int child_right = horizalMargin + view.getMeasuredWidth();
					final int child_top = verticalMargin * line + (line - 1) * calHeight;
					final int child_bottom = (verticalMargin + calHeight) * line;
					view.layout(child_left, child_top, child_right, child_bottom);

					Log.d(TAG, "left:" + child_left + ",right:" + child_right + ",top:" + child_top + ",bottom:" + child_bottom);
					// fix the display area
					widthSpace = lineWidth - child_right;
				}

			} else {
				widthSpace -= horizalMargin + view.getMeasuredWidth();
				// In the 300/2 example the 150-wide child gets left 104 and right 254, two pixels
				// after the previous child, which ends at 102.
				final int child_left = lineWidth - widthSpace - view.getMeasuredWidth();

				final int child_top = verticalMargin * line + (line - 1) * calHeight;

				final int child_right = lineWidth - widthSpace;
				final int child_bottom = (verticalMargin + calHeight) * line;
				view.layout(child_left, child_top, child_right, child_bottom);

				Log.d(TAG, "left:" + child_left + ",right:" + child_right + ",top:" + child_top + ",bottom:" + child_bottom);
			}
		}

		// Covers every row plus a margin above each row and one below the last: two rows of 40
		// with margin 2 give 86. With no children the height is just two margins.
		final int fixHeight = line * calHeight + (line + 1) * verticalMargin;

		setMeasuredDimension(lineWidth, fixHeight);
	}

	// Children are already laid out in onMeasure
	@Override
	protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {

	}
}
