/*
 * Shows one web page, given as the "key_more_url" argument, inside MoreArticlesActivity. The view
 * is inflated once and reused, and the toolbar gets back and close buttons. In onActivityCreated
 * the URL is loaded and the current account is passed to the web view. The back button steps
 * through the web history before closing the activity. onDestroy destroys the web view.
 */
package com.sellarel.cloud.measure;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.mcloud.kidney.R;
import com.sellarel.cloud.widget.CloudWebView;

/**
 * 无论来自于哪里的文章，此Fragment只负责加载URL。那么就可以做到，URL是来自网络，缓存，或是其他渠道。
 */
public class CommonResultDetailMoreArticleFragment extends BaseFragment implements View.OnClickListener {
	public static final String TAG = CommonResultDetailMoreArticleFragment.class.getSimpleName();
	private MoreArticlesActivity mActivity;
	private View rootView;
	private CloudWebView wvMoreData;// 更多文章的网页

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a MoreArticlesActivity, or this cast throws.
		mActivity = (MoreArticlesActivity) activity;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// rootView survives view recreation. It is detached from its old parent below because a
		// view cannot be added to two parents.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.medicine_detail_fragment, container, false);
		}
		// Needs rootView and mActivity to be set already, so it cannot run before onAttach and the
		// inflation above.
		initActionBar();
		wvMoreData = (CloudWebView) rootView.findViewById(R.id.wv_mdf_medicine_detail);

		ViewGroup rootGroup = (ViewGroup) rootView.getParent();
		if (rootGroup != null) {
			rootGroup.removeView(rootView);
		}
		return rootView;
	}

	/**
	 * 设置ActionBar
	 */
	@Override
	protected void initActionBar() {
		Toolbar toolbar = (Toolbar) rootView.findViewById(com.sellarel.subscribe.R.id.cloud_toolbar);
		mActivity.setSupportActionBar(toolbar);

		if (mActivity.getSupportActionBar() != null) {
			mActivity.getSupportActionBar().setDisplayShowTitleEnabled(false);
			mActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		}

		ImageButton left = (ImageButton) rootView.findViewById(com.sellarel.profile.R.id.actionbar_left);
		left.setVisibility(View.VISIBLE);
		left.setBackgroundResource(com.sellarel.profile.R.drawable.public_ic_back);
		left.setOnClickListener(this);

		TextView title = (TextView) rootView.findViewById(com.sellarel.profile.R.id.actionbar_title);
		title.setText(R.string.result_detail_more_articles);

		ImageButton btnRight = (ImageButton) rootView.findViewById(com.sellarel.profile.R.id.actionbar_right);
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setOnClickListener(this);
		btnRight.setImageResource(R.drawable.personalinformationview_ic_cancel);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		postView();
	}

	private void postView() {
		Bundle bundle = getArguments();
		// Without the argument nothing is loaded and the page stays blank.
		if (bundle != null && bundle.containsKey("key_more_url")) {
			String url = bundle.getString("key_more_url");
			wvMoreData.loadUrl(url);
			wvMoreData.setAuthorization(AccountProxy.getInstance().getCurrentAccount());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.sellarel.profile.R.id.actionbar_left:
			// Back steps through pages opened inside the web view first and closes the activity
			// only at the first page.
			if (wvMoreData.canGoBack()) {
				wvMoreData.goBack();
			} else {
				getActivity().finish();
			}
			break;
		// The right button closes the activity at once, whatever the web history.
		case com.sellarel.profile.R.id.actionbar_right:
			getActivity().finish();
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// wvMoreData is null only if the view was never created.
		if (wvMoreData != null) {
			wvMoreData.destroy();
		}
	}
}
