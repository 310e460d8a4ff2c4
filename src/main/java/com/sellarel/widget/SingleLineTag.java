package com.sellarel.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A TagView kept to one row that shows a record's space-separated labels.
 */
public class SingleLineTag extends TagView {

	public SingleLineTag(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSingleLine(true);
	}

	/**
	 * Shows the labels of text (split at spaces) instead of the ones shown before.
	 */
	public void setTag(String text) {
		clear();
		if (text != null && text.trim().length() > 0) {
			addTags(text.trim().split(" +"), false);
		}
	}
}
