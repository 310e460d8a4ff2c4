/*
 * Bottom-anchored dialog built from a layout id and a list of view ids passed in the fragment
 * arguments. Each listed view found in the inflated layout gets this fragment as its click
 * listener, which forwards the click to the listener set through setListener and then dismisses
 * the dialog.
 */
package com.sellarel.framework.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * 从底部弹出的菜单：布局中给定 id 的视图被点击时交给监听者，并关闭菜单。
 */
public class BottomDialogFragment extends DialogFragment implements View.OnClickListener {

	/**
	 * Argument keys; layout and ids live in the arguments so they survive recreation of the
	 * fragment.
	 */
	private static final String KEY_LAYOUT = "layout";
	private static final String KEY_CLICK_IDS = "click_ids";

	/**
	 * Held only in this field, not in the arguments; while it is null a click just dismisses.
	 */
	private View.OnClickListener listener;

	/**
	 * Use this factory instead of the constructor so the arguments are set before onCreateDialog
	 * reads them.
	 */
	public static BottomDialogFragment newInstance(int layoutId, int[] clickIds) {
		Bundle args = new Bundle();
		args.putInt(KEY_LAYOUT, layoutId);
		args.putIntArray(KEY_CLICK_IDS, clickIds);
		BottomDialogFragment fragment = new BottomDialogFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Returns this so it can be chained after newInstance.
	 */
	public BottomDialogFragment setListener(View.OnClickListener listener) {
		this.listener = listener;
		return this;
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Inflated with no parent, so layout params of the root view are not applied; the window
		// layout below sets the size instead.
		View content = getActivity().getLayoutInflater().inflate(getArguments().getInt(KEY_LAYOUT), null);
		// Ids that are not in the layout are skipped silently.
		for (int id : getArguments().getIntArray(KEY_CLICK_IDS)) {
			View item = content.findViewById(id);
			if (item != null)
				item.setOnClickListener(this);
		}
		dialog.setContentView(content);
		// Window settings must follow setContentView; the dialog spans the full width and sits at
		// the bottom, sized to its content height.
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		return dialog;
	}

	@Override
	public void onClick(View v) {
		// The listener runs before dismiss, so it still sees the view while the dialog is showing.
		if (listener != null)
			listener.onClick(v);
		dismiss();
	}
}
