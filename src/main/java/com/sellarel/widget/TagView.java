package com.sellarel.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows tags as labels that flow into rows (or stay in one row); a checked tag is filled.
 */
public class TagView extends ViewGroup {

	private final List<Tag> tags = new ArrayList<Tag>();
	private OnTagClickListener onTagClickListener;
	private boolean singleLine;
	private final int spacing;

	public TagView(Context context, AttributeSet attrs) {
		super(context, attrs);
		spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
	}

	public void addTag(final Tag tag) {
		final TextView label = new TextView(getContext());
		label.setText(tag.text);
		label.setPadding(spacing * 2, spacing / 2, spacing * 2, spacing / 2);
		label.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onTagClickListener != null && onTagClickListener.onTagClick(tag, tags.indexOf(tag))) {
					paint(label, tag);
				}
			}
		});
		paint(label, tag);
		tags.add(tag);
		addView(label);
	}

	public void addTags(Tag[] tags) {
		for (Tag tag : tags) {
			addTag(tag);
		}
	}

	/**
	 * One tag with id 0 for each text.
	 */
	public void addTags(String[] texts, boolean checkable) {
		for (String text : texts) {
			Tag tag = new Tag(0, text);
			tag.checkable = checkable;
			addTag(tag);
		}
	}

	public List<Tag> getTags() {
		return tags;
	}

	public List<Tag> getCheckTags() {
		List<Tag> checked = new ArrayList<Tag>();
		for (Tag tag : tags) {
			if (tag.checked) {
				checked.add(tag);
			}
		}
		return checked;
	}

	public void setOnTagClickListener(OnTagClickListener listener) {
		onTagClickListener = listener;
	}

	public void setSingleLine(boolean singleLine) {
		this.singleLine = singleLine;
		requestLayout();
	}

	/**
	 * Removes every tag.
	 */
	void clear() {
		tags.clear();
		removeAllViews();
	}

	private void paint(TextView label, Tag tag) {
		GradientDrawable shape = new GradientDrawable();
		shape.setCornerRadius(spacing * 2);
		shape.setStroke(2, Color.parseColor("#38D2D4"));
		shape.setColor(tag.checked ? Color.parseColor("#38D2D4") : Color.WHITE);
		label.setBackground(shape);
		label.setTextColor(tag.checked ? Color.WHITE : Color.parseColor("#333333"));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: MeasureSpec.getSize(widthMeasureSpec);
		int x = 0, y = 0, rowHeight = 0, widest = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
			if (x > 0 && x + child.getMeasuredWidth() > width && !singleLine) {
				x = 0;
				y += rowHeight + spacing;
				rowHeight = 0;
			}
			x += child.getMeasuredWidth() + spacing;
			widest = Math.max(widest, x - spacing);
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
		}
		setMeasuredDimension(resolveSize(widest, widthMeasureSpec), resolveSize(y + rowHeight, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int x = 0, y = 0, rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (x > 0 && x + child.getMeasuredWidth() > r - l && !singleLine) {
				x = 0;
				y += rowHeight + spacing;
				rowHeight = 0;
			}
			child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
			x += child.getMeasuredWidth() + spacing;
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
		}
	}
}
