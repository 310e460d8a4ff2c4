package com.sellarel.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.sellarel.profile.base.CheckBoxGroup;

import java.util.List;

/**
 * The CheckBoxGroup in its radio mode: one choice is checked at a time.
 */
public class AdaptiveRadioGroup extends CheckBoxGroup {

	public interface onCheckedValueChangeListener extends OnCheckedValueChangeListener {
	}

	public AdaptiveRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param position the choice checked at first, null for none
	 */
	public void setContent(List<Item> content, Integer position) {
		setContent(content, position == null ? -1 : position.intValue());
	}
}
