/*
 * Shows a caller-supplied view in a dialog fragment, taking the style, theme and window gravity
 * from the arguments that newInstance stores. setContentView has to be called before the dialog
 * builds its view; otherwise onCreateView returns null.
 */
package com.sellarel.cloud.measure.electrocardiogram.widget;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A dialog showing a given view, at the given gravity.
 */
public class SampleDialog extends DialogFragment {

	private View mContentView;

	public static SampleDialog newInstance(int style, int theme, int gravity) {
		SampleDialog dialog = new SampleDialog();
		Bundle args = new Bundle();
		args.putInt("style", style);
		args.putInt("theme", theme);
		args.putInt("gravity", gravity);
		dialog.setArguments(args);
		return dialog;
	}

	public void setContentView(View view) {
		mContentView = view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(getArguments().getInt("style"), getArguments().getInt("theme"));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The gravity falls back to CENTER when the argument is missing.
		getDialog().getWindow().setGravity(getArguments().getInt("gravity", Gravity.CENTER));
		// The view is first detached from any earlier parent, because a view that already has a
		// parent cannot be added again; this lets the same view be shown a second time.
		if (mContentView != null && mContentView.getParent() != null) {
			((ViewGroup) mContentView.getParent()).removeView(mContentView);
		}
		return mContentView;
	}
}
