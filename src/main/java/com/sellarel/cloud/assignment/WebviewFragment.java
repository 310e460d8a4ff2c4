/*
 * Shows an assignment's web page in a CloudWebView. onAttach takes the assignment from the
 * arguments and finishes the activity when the key is absent. onCreateView sets the toolbar title
 * from its name. onActivityCreated loads its URL, preferring a copy saved under KEY_WEBVIEW_TASK.
 * onDestroy destroys the web view.
 */
package com.sellarel.cloud.assignment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sellarel.cloud.widget.CloudWebView;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.mcloud.data.bean.dbtable.Assignment;
import com.sellarel.subscribe.R;

public class WebviewFragment extends BaseFragment {

	private CloudWebView webView;
	private Assignment assignment;
	/**
	 * Saved-state key checked in onActivityCreated; when present, its assignment replaces the one
	 * from the arguments.
	 */
	public static final String KEY_WEBVIEW_TASK = "webview_task";

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// finish() only asks the activity to close, so return before reading the arguments.
		if (getArguments() == null || !getArguments().containsKey("key_assignment")) {
			getActivity().finish();
			return;
		}
		assignment = (Assignment) getArguments().getSerializable("key_assignment");
	}

	@Override
	protected void initActionBar() {
		// The title view belongs to the host activity's layout, so it may be absent and is
		// null-checked.
		TextView tvTitle = (TextView) getActivity().findViewById(R.id.toolbar_title);
		if (tvTitle != null) {
			// Shows an empty title when onAttach returned early without an assignment.
			tvTitle.setText(assignment == null ? "" : assignment.getName());
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(com.sellarel.mcloud.kidney.R.layout.fragment_webview, null);
		webView = (CloudWebView) view.findViewById(com.sellarel.widget.R.id.webview);
		initActionBar();
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Requires both a non-null assignment and a non-null type.
	 */
	private boolean isAssignmentValid(Assignment a) {
		return a != null && a.getType() != null;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (savedInstanceState != null && savedInstanceState.containsKey(KEY_WEBVIEW_TASK)) {
			assignment = (Assignment) savedInstanceState.getSerializable(KEY_WEBVIEW_TASK);
		}

		// No page is loaded when neither the arguments nor the saved state supplied an assignment.
		if (assignment != null)
			webView.loadUrl(assignment.getUrl());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// webView stays null if onCreateView never ran, for example when onAttach finished the
		// activity.
		if (webView != null) {
			webView.destroy();
		}
	}

}
