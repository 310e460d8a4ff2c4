package com.sellarel.widget;

/**
 * Told of a click on a tag of a TagView; returning true makes the view show the tag's new state.
 */
public interface OnTagClickListener {

	boolean onTagClick(Tag tag, int position);
}
