/*
 * A TextView that switches, on each click, between showing foldLines lines with an end ellipsis
 * and showing every line. All constructors chain to the three-argument one, which reads foldLines
 * from XML (default 2) and applies the collapsed state at once.
 */
package com.sellarel.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

public class CollapsingTextView extends TextView {

	/**
	 * 默认显示的行数
	 */
	private static final int DEFAULT_LINES = 2;

	/**
	 * 是否折叠
	 */
	private boolean isCollapsing = true;

	/**
	 * 折叠显示的行数
	 */
	private int foldLines = DEFAULT_LINES;

	public CollapsingTextView(Context context) {
		this(context, null);
	}

	public CollapsingTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CollapsingTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	private void init(AttributeSet attrs) {
		// Makes the view clickable so taps reach performClick even without a click listener.
		setClickable(true);
		if (attrs != null) {
			TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.CollapsingTextView);
			foldLines = typedArray.getInteger(R.styleable.CollapsingTextView_foldLines, DEFAULT_LINES);
			typedArray.recycle();
		}
		processEvent();
	}

	@Override
	public boolean performClick() {
		isCollapsing = !isCollapsing;
		processEvent();
		// The state flips before the base call, so any click listener sees the new line limit.
		return super.performClick();
	}

	private void processEvent() {
		// Integer.MAX_VALUE lifts the line limit; a null ellipsize shows the full text.
		setMaxLines(isCollapsing ? foldLines : Integer.MAX_VALUE);
		setEllipsize(isCollapsing ? TextUtils.TruncateAt.END : null);
	}

}
