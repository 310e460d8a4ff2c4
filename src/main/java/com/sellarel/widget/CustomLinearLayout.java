/*
 * A LinearLayout that passes each size change, after the base handling, to one OnResizeListener;
 * addOnCustomChangeListener replaces any earlier listener rather than adding one.
 */
package com.sellarel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class CustomLinearLayout extends LinearLayout {

	private OnResizeListener rListener;

	public void addOnCustomChangeListener(OnResizeListener rListener) {
		this.rListener = rListener;
	}

	public CustomLinearLayout(Context context) {
		super(context);
	}

	public CustomLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public interface OnResizeListener {
		void OnResize(int w, int h, int oldw, int oldh);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (rListener != null) {
			rListener.OnResize(w, h, oldw, oldh);
		}
	}

}
