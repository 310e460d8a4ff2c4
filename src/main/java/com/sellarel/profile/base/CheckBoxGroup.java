/*
 * Shows a list of Items as checkable boxes, or, for edit Items, as a text field with a confirm
 * button, placed in a grid of equal-width cells. Every setContent call removes all children and
 * rebuilds them from the Items, checking those at the given positions; styling comes from XML
 * attributes read once by the attribute constructor. In radio mode a click leaves only the clicked
 * box checked and reports its Item. Otherwise a click reports every checked Item, and each click
 * also fires the plain click listener. onMeasure derives how many children fit per line from the
 * widest child and stores it for onLayout.
 */
package com.sellarel.profile.base;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.sellarel.profile.R;

import java.util.ArrayList;
import java.util.List;

public class CheckBoxGroup extends ViewGroup {
	protected static final String TAG = "wrapperitem";
	private int verticalMargin;// an item' top margin and bottom
	private int horizalMargin;// an item' left margin and right margin
	private int verticalPadding;
	private int horizalPadding;
	private int itemBackground;
	private int itemButtonImg;
	private float fontSize;
	private int rows;// the row quantity
	private int columns;// the column quantity
	/**
	 * Written by onMeasure and read by onLayout, so layout depends on a measure pass having run
	 * first.
	 */
	private int realChildWidth = 0;
	/**
	 * Items are matched back from each check box's tag through their value, so the first Item with
	 * a given value wins.
	 */
	private List<Item> content;

	private int textColor;
	/**
	 * Defaults to radio mode.
	 */
	boolean isRadioMode = true;

	private static final int DEFAULT_FONT_COLOR = 0x000000;
	private static final int DEFAULT_FONT_SIZE = 15;
	private static final int DEFAULT_ITEM_HORIZAL_MARGIN = 0;// an item' left
																// margin and
																// right margin
	private static final int DEFAULT_ITEM_VERTICAL_MARGIN = 1;// an item' top
																// margin and
																// bottom

	private static final int DEFAULT_VERTICAL_PADDING = 8;
	private static final int DEFAULT_HORIZAL_PADDING = 8;

	private OnItemClickListener onItemClickListener;
	private OnCheckedValueChangeListener mOnCheckedValueChangeListener;
	private OnCheckedObtainAllValueListener onCheckedObtainAllValueListener;

	public CheckBoxGroup(Context context) {
		super(context);
		// No attributes are read here, so font size takes its default while colour, margins and
		// paddings stay 0.
		fontSize = DEFAULT_FONT_SIZE;
		// -1 matches no position, so nothing starts checked.
		initComponent(-1);
	}

	public CheckBoxGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttribute(attrs);
		initComponent(-1);
	}

	public void setContent(List<Item> content) {
		this.content = content;
		initComponent(-1);
	}

	public void setContent(List<Item> content, int checkedValue) {
		this.content = content;
		initComponent(checkedValue);
	}

	/**
	 * 
	 * @param checkedValue
	 *            , the positions to be checked, may be several
	 */
	public void setContent(List<Item> content, List<Integer> checkedValue) {
		this.content = content;
		initComponent(checkedValue);
	}

	private void initAttribute(AttributeSet attrs) {
		TypedArray ta = getContext().obtainStyledAttributes(attrs,
				R.styleable.checkbox_item_group);
		// Font size is kept in sp: the pixel dimension is divided by scaledDensity, so 30px at a
		// scaledDensity of 2 gives 15, which addItem applies as sp.
		fontSize = ta.getDimension(
				R.styleable.checkbox_item_group_item_textsize,
				DEFAULT_FONT_SIZE * getResources().getDisplayMetrics().scaledDensity)
				/ getResources().getDisplayMetrics().scaledDensity;
		textColor = ta.getColor(R.styleable.checkbox_item_group_item_textcolor,
				DEFAULT_FONT_COLOR);
		// Margins and paddings are kept in pixels, with the dp defaults converted first, so a 1dp
		// default margin becomes 2px at a density of 2; the int cast drops fractions.
		verticalMargin = (int) ta
				.getDimension(
						R.styleable.checkbox_item_group_item_vertical_margin,
						TypedValue
								.applyDimension(
										TypedValue.COMPLEX_UNIT_DIP,
										DEFAULT_ITEM_VERTICAL_MARGIN,
										getContext().getResources()
												.getDisplayMetrics()));
		horizalMargin = (int) ta
				.getDimension(
						R.styleable.checkbox_item_group_item_horizal_margin,
						TypedValue
								.applyDimension(
										TypedValue.COMPLEX_UNIT_DIP,
										DEFAULT_ITEM_HORIZAL_MARGIN,
										getContext().getResources()
												.getDisplayMetrics()));
		verticalPadding = (int) ta
				.getDimension(
						R.styleable.checkbox_item_group_item_vertical_padding,
						TypedValue
								.applyDimension(
										TypedValue.COMPLEX_UNIT_DIP,
										DEFAULT_VERTICAL_PADDING,
										getContext().getResources()
												.getDisplayMetrics()));
		horizalPadding = (int) ta
				.getDimension(
						R.styleable.checkbox_item_group_item_horizal_padding,
						TypedValue
								.applyDimension(
										TypedValue.COMPLEX_UNIT_DIP,
										DEFAULT_HORIZAL_PADDING,
										getContext().getResources()
												.getDisplayMetrics()));
		// 0 means no resource was given, and addItem then falls back to built-in styling.
		itemBackground = ta
				.getResourceId(R.styleable.checkbox_item_group_item_background,
						0);
		itemButtonImg = ta
				.getResourceId(R.styleable.checkbox_item_group_item_button_img,
						0);
		Log.d("main", "fontSize:" + fontSize + " ,verticalMargin:"
				+ verticalMargin + "  verticalPadding" + verticalPadding
				+ "  horizontalMargin:" + horizalMargin
				+ "  horizontal Padding" + horizalPadding + " ");
		ta.recycle();
	}

	private void initComponent(int checkedValue) {
		List<Integer> list = new ArrayList<>();
		list.add(checkedValue);
		initComponent(list);
	}

	// the position to be checked
	private void initComponent(List<Integer> checkedValue) {
		// Existing children are dropped so each setContent rebuilds rather than appends.
		removeAllViews();
		// With no content, two placeholder boxes with empty text and values "B" and "A" are shown,
		// the second checked; getItemByValue finds neither, so a radio click on them reports a
		// null Item.
		if (content == null || content.size() == 0) {
			Item itemB = new Item();
			itemB.setDescription("");
			itemB.setValue("B");
			itemB.setDisplayContent(itemB.getDescription());
			addItem(itemB, false);// the position unchecked

			Item itemA = new Item();
			itemA.setDescription("");
			itemA.setValue("A");
			itemA.setDisplayContent(itemA.getDescription());
			addItem(itemA, true);// the position checked
		} else {
			for (int i = 0; i < content.size(); i++) {
				// Positions are indexes into content; the -1 from the single-value path matches
				// none.
				if (checkedValue != null && checkedValue.contains(i))
					addItem(content.get(i), true);
				else
					addItem(content.get(i), false);
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void addItem(@NonNull final Item item, boolean isChecked) {
		if (item.isEdit()) {
			// An edit Item becomes a row holding a text field that takes the spare width (weight
			// 1) and a confirm button.
			final LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);

			final LinearLayout layout = new LinearLayout(getContext());
			layout.setOrientation(LinearLayout.HORIZONTAL);

			final EditText text = new EditText(getContext());
			layoutParam.weight = 1;
			text.setLayoutParams(layoutParam);
			text.setTag("___");
			text.setText(item.getEditText());
			text.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					text.requestFocus();
				}
			});
			text.setPadding(0, verticalPadding, 0, verticalPadding);

			final Button button = new Button(getContext());
			button.setText("确定");
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Focus moves to the group and the keyboard is hidden before the Item takes
					// the typed text, so both callbacks see the new value.
					CheckBoxGroup.this.setFocusable(true);
					CheckBoxGroup.this.setFocusableInTouchMode(true);
					CheckBoxGroup.this.requestFocus();
					InputMethodManager imm = (InputMethodManager) getContext()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(CheckBoxGroup.this
							.getWindowToken(), 0);

					item.setValue(text.getText().toString());
					item.setEditText(text.getText().toString());

					callBackAll();
					callItemClickBack();
				}

			});

			layout.addView(text);
			layout.addView(button);

			layout.setLayoutParams(lps);
			addView(layout);
		} else {
			LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			CheckBox checkBox = new CheckBox(getContext());
			checkBox.setText(item.getDisplayContent());
			checkBox.setTag(item.getValue());
			// DEFAULT_FONT_COLOR is 0, so unless the attribute gives a non-zero colour, the colour
			// selector is used.
			if (textColor != 0)
				checkBox.setTextColor(textColor);
			else {
				ColorStateList colors = getResources().getColorStateList(
						R.color.selector_qa_text_blackandwhite);
				checkBox.setTextColor(colors);
			}
			checkBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);

			checkBox.setChecked(isChecked);
			checkBox.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
			// a item' image position
			if (item.isAfter() && itemButtonImg != 0) {
				Drawable drawable = ContextCompat.getDrawable(getContext(),
						itemButtonImg);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				checkBox.setCompoundDrawables(null, null, drawable, null);
				checkBox.setButtonDrawable(android.R.color.transparent);
			} else {
				if (itemButtonImg != 0) {
					checkBox.setButtonDrawable(itemButtonImg);
				} else
					// default radio mode
					checkBox.setButtonDrawable(android.R.color.transparent);
			}

			checkBox.setPadding(horizalPadding, verticalPadding,
					horizalPadding, verticalPadding);
			if (itemBackground != 0) {
				checkBox.setBackgroundResource(itemBackground);
			} else {
				// Default background: one colour for checked, selected or pressed and another
				// otherwise; the empty state set goes last because a StateListDrawable uses the
				// first state that matches.
				StateListDrawable stateListDrawable = new StateListDrawable();
				stateListDrawable.addState(new int[]{android.R.attr.state_checked},
                        new ColorDrawable(Color.parseColor("#38D2D4")));
				stateListDrawable.addState(new int[]{android.R.attr.state_selected},
                        new ColorDrawable(Color.parseColor("#38D2D4")));
				stateListDrawable.addState(new int[]{android.R.attr.state_pressed},
                        new ColorDrawable(Color.parseColor("#38D2D4")));
				stateListDrawable.addState(new int[]{},
                        new ColorDrawable(Color.parseColor("#FAFAFA")));

				// Only API levels above 16 take setBackground; 16 and below use the older call.
				if (Build.VERSION.SDK_INT > 16)
					checkBox.setBackground(stateListDrawable);
				else
					checkBox.setBackgroundDrawable(stateListDrawable);
			}

			checkBox.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (v instanceof CheckBox) {
						// CheckBox toggles itself before this listener runs, so in radio mode a
						// click on an already checked box unchecks it, and clearAllButThis then
						// checks it again.
						if (isRadioMode) {
							final CheckBox cb = (CheckBox) v;
							clearAllButThis(cb);
						} else {
							// The toggle has already happened here, so the report reflects the new
							// set of checked boxes.
							callBackAll();
						}

						callItemClickBack();
					}
				}
			});

			checkBox.setLayoutParams(layoutParam);
			addView(checkBox);
		}
	}

	/**
	 * 清除所有，只设置点击的项为选中
	 */
	final void clearAllButThis(CheckBox currentBox) {
		// Unchecks every box, including boxes nested in child groups, before checking the clicked
		// one.
		clearAll(CheckBoxGroup.this);
		currentBox.setChecked(true);// and then set it checked
		// The reported Item is found by the box's tag value and is null when no content Item has
		// that value.
		if (mOnCheckedValueChangeListener != null)
			mOnCheckedValueChangeListener.onCheckedValueChange(getItemByValue(
                    (String) (currentBox.getTag())));

	}

	// call back to notify the user was clicked
	final void callItemClickBack() {
		if (onItemClickListener != null)
			onItemClickListener.onItemClick();
	}

	// call back the checked values
	final void callBackAll() {
		if (onCheckedObtainAllValueListener != null) {
			// One list instance is reused: each report clears and refills it, so a listener that
			// keeps it will see it change on the next report.
			callBackList.clear();
			obtainItem(CheckBoxGroup.this);
			onCheckedObtainAllValueListener.onObtainAllValue(callBackList);
		}
	}

	private void clearAll(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			if (group.getChildAt(i) instanceof CheckBox) {
				((CheckBox) group.getChildAt(i)).setChecked(false);
			} else if (group.getChildAt(i) instanceof ViewGroup) {
				clearAll((ViewGroup) group.getChildAt(i));
			}
		}
	}

	private List<Item> callBackList = new ArrayList<>();

	private void obtainItem(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			if (group.getChildAt(i) instanceof CheckBox) {
				CheckBox c = (CheckBox) group.getChildAt(i);
				if (c.isChecked()
						&& getItemByValue((String) (c.getTag())) != null) {
					callBackList.add(getItemByValue((String) (c.getTag())));
				}
			} else if (group.getChildAt(i) instanceof EditText) {
				// Any edit field adds the first edit-mode Item in content, whatever its text or
				// whichever field it is.
				EditText c = (EditText) group.getChildAt(i);
				if (c != null && c.getText() != null
						&& getItemByMode(true) != null) {
					callBackList.add(getItemByMode(true));
				}
			} else if (group.getChildAt(i) instanceof ViewGroup) {
				obtainItem((ViewGroup) group.getChildAt(i));
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The size set by the super call is replaced by setMeasuredDimension at the end.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// measureChildren combines this spec with each child's LayoutParams. Wrap-content boxes
		// get at most the width less two margins. Edit rows, which match parent, take all of it,
		// so the widest child fills the width and every line holds one child.
		measureChildren(
				MeasureSpec.makeMeasureSpec(width - horizalMargin * 2,
						MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(heightMeasureSpec,
						MeasureSpec.UNSPECIFIED));
		// 1.obtain the row quantity
		int maxWidthPerColumn = 0;
		// Calculate the maximum child width
		for (int i = 0; i < getChildCount(); i++) {
			View view = getChildAt(i);
			if (maxWidthPerColumn < view.getMeasuredWidth()) {
				maxWidthPerColumn = view.getMeasuredWidth();
			}
		}
		// rows is the number of children per line and is clamped to between 1 and the child count.
		// It is the number of widest children, each with one margin, that fit in the width after
		// one margin; a widest child of 0 gives 1.
		rows = maxWidthPerColumn > 0 ? (width - horizalMargin)
				/ (maxWidthPerColumn + horizalMargin) : 1;
		// Example: a width of 300, a margin of 10 and a widest child of 120 give (300 - 10) / (120
		// + 10) = 2 per line.
		if (rows > getChildCount()) {
			rows = getChildCount();
		} else if (rows <= 0) {
			rows = 1;
		}
		// 2. obtain the column's quantity
		columns = (int) Math.ceil(getChildCount() / (float) rows);
		int maxHeightPerColumn = 0;
		int lastColumn = 0;
		int totalMaxHeight = 0;
		// obtain max view height per column
		for (int i = 0; i < getChildCount(); i++) {
			// Within a line, totalMaxHeight swaps the line's previous tallest height for a taller
			// one, so it ends as the sum of each line's tallest child; heights 40 then 50 on one
			// line add 40, then 50 - 40.
			if (lastColumn != i / rows)
				maxHeightPerColumn = 0;
			lastColumn = i / rows;
			if (getChildAt(i).getMeasuredHeight() > maxHeightPerColumn) {
				totalMaxHeight = totalMaxHeight - maxHeightPerColumn
						+ getChildAt(i).getMeasuredHeight();
				maxHeightPerColumn = getChildAt(i).getMeasuredHeight();
			}
		}
		// One vertical margin above each line plus one below the last.
		int totalVerticalMargin = verticalMargin * (columns + 1);
		int realHeight = totalMaxHeight + totalVerticalMargin;
		// Example: a width of 300, a margin of 10 and 2 per line give (300 - 30) / 2 = 135 per
		// cell.
		realChildWidth = (width - horizalMargin * (rows + 1)) / rows;
		setMeasuredDimension(width, realHeight);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int totalTopHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// i % rows is the cell within a line and i / rows is the line; each child is stretched
			// to the cell width and to its line's tallest height.
			int whichColumn = i % rows;
			int whichRow = i / rows;
			int maxHeightPerColumn = getMaxHeightPerColumn(i / rows * rows);
			int left = whichColumn * realChildWidth
					+ (whichColumn + 1) * horizalMargin;
			int right = left + realChildWidth;
			int top = (whichRow + 1) * verticalMargin + totalTopHeight;
			int bottom = top + maxHeightPerColumn;
			child.layout(left, top, right, bottom);
			// The offset grows by a line's height only after the line's last child is placed; with
			// one child per line, every child ends a line.
			if (rows == 1 || i != 0 && i % rows == rows - 1) {
				totalTopHeight += maxHeightPerColumn;
			}
		}
	}

	private int getMaxHeightPerColumn(int startPosition) {
		if (startPosition >= getChildCount())
			return 0;
		int maxHeightPerColumn = 0;
		for (int i = startPosition; i < rows + startPosition; i++) {
			// getChildAt returns null past the last child, so a short final line stops early.
			if (getChildAt(i) == null)
				break;
			if (getChildAt(i).getMeasuredHeight() > maxHeightPerColumn) {
				maxHeightPerColumn = getChildAt(i).getMeasuredHeight();
			}
		}
		return maxHeightPerColumn;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.onItemClickListener = listener;
	}

	public void setOnCheckedValueChangeListener(
			OnCheckedValueChangeListener listener) {
		mOnCheckedValueChangeListener = listener;
	}

	public void setOnCheckedObtainAllValueListener(
			OnCheckedObtainAllValueListener listener) {
		onCheckedObtainAllValueListener = listener;
	}

	public void setRadioMode(boolean isRadioMode) {
		this.isRadioMode = isRadioMode;
	}

	/**
	 * A non-static inner class, so Items are created from a CheckBoxGroup instance; value links
	 * each Item to its box through the tag.
	 */
	public class Item {
		private String value;
		private String description;
		private String displayContent;
		private boolean isEdit = false;
		private String editText = "";
		private boolean isAfter = false;

		/**
		 * Returns this so the flag setters can be chained.
		 */
		public Item setIsEdit(boolean isEdit) {
			this.isEdit = isEdit;
			return this;
		}

		public Item setIsAfter(boolean isAfter) {
			this.isAfter = isAfter;
			return this;
		}

		public boolean isAfter() {
			return isAfter;
		}

		public boolean isEdit() {
			return isEdit;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public String getDisplayContent() {
			return displayContent;
		}

		public void setDisplayContent(String displayContent) {
			this.displayContent = displayContent;
		}

		public String getEditText() {
			return editText;
		}

		public Item setEditText(String editText) {
			this.editText = editText;
			return this;
		}
	}

	public interface OnItemClickListener {
		void onItemClick();
	}

	public interface OnCheckedValueChangeListener {
		void onCheckedValueChange(Item item);
	}

	public interface OnCheckedObtainAllValueListener {
		void onObtainAllValue(List<Item> item);
	}

	/**
	 * First Item whose value equals the given one, or null for a null value, empty content or no
	 * match.
	 */
	private Item getItemByValue(String value) {
		if (content == null || content.size() == 0 || value == null) {
			return null;
		}
		for (Item item : content) {
			if (value.equals(item.getValue()))
				return item;
		}
		return null;
	}

	/**
	 * First Item whose edit flag equals the argument, or null.
	 */
	private Item getItemByMode(boolean isEdit) {
		if (content == null || content.size() == 0) {
			return null;
		}
		for (Item item : content) {
			if (item.isEdit() == isEdit) {
				return item;
			}
		}
		return null;
	}
}
