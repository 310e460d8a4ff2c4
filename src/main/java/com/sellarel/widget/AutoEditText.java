/*
 * EditText that puts the cursor at the end of its text after inflation and on every click.
 * removeFocus makes it unfocusable until obtainFocus or a click restores focusability.
 */
package com.sellarel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class AutoEditText extends EditText {

	public AutoEditText(Context context) {
		super(context);
	}

	public AutoEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AutoEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		this.setSelection(getText().toString().length());
	}

	@Override
	public boolean performClick() {
		obtainFocus();
		return super.performClick();

	}

	@Override
	public void setSelection(int index) {
		super.setSelection(index);
	}

	public void removeFocus() {
		setFocusableInTouchMode(false);
		setFocusable(false);
	}

	public void obtainFocus() {
		this.setSelection(getText().toString().length());
		setFocusableInTouchMode(true);
		setFocusable(true);
		// Focusability is restored first because requestFocus does nothing on a view that cannot
		// take focus.
		requestFocus();
	}

}
