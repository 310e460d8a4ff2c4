/*
 * Shows a fixed introduction layout under a custom action bar whose only control, a back button,
 * finishes the activity. Each lifecycle hook calls its super version before adding its own step.
 */
package com.sellarel.cloud.setting;

import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sellarel.cloud.base.BasePermissionActivity;
import com.sellarel.mcloud.kidney.R;

public class SettingIntroduceActivity extends BasePermissionActivity implements View.OnClickListener {
	@Override
	protected void preInitUI() {
		super.preInitUI();
		initActionBar();
	}

	@Override
	protected void initUI() {
		super.initUI();
		setContentView(R.layout.activity_setting_introduce_cloud);
	}

	@Override
	protected void postInitUI() {
		super.postInitUI();
	}

	/**
	 * Uses the same action-bar setup as the other setting screens. The title view comes from the
	 * profile module's layout, and its back button sends clicks to onClick.
	 */
	private void initActionBar() {
		ActionBar actionBar = getSupportActionBar();

		ActionBar.LayoutParams abLayoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		View mTitleView = LayoutInflater.from(this).inflate(com.sellarel.profile.R.layout.custom_actionbar_with_image, null);

		TextView actionbarTitle = (TextView) mTitleView.findViewById(com.sellarel.profile.R.id.actionbar_title);
		actionbarTitle.setText(R.string.actionbar_title_setting_introduce);

		ImageButton left = (ImageButton) mTitleView.findViewById(com.sellarel.profile.R.id.actionbar_left);
		left.setImageResource(com.sellarel.profile.R.drawable.public_ic_back);
		left.setOnClickListener(this);

		actionBar.setCustomView(mTitleView, abLayoutParams);

		// Leaves only DISPLAY_SHOW_CUSTOM set, which hides the default title and home icon.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayShowCustomEnabled(true);

		// Zeroes the parent Toolbar's content insets so the custom view fills the bar. This is
		// skipped if the view is not attached yet.
		if (actionBar.getCustomView() != null && actionBar.getCustomView().getParent() != null)
			((Toolbar) actionBar.getCustomView().getParent()).setContentInsetsAbsolute(0, 0);
	}

	@Override
	public void onClick(View view) {
		// Only the back button is handled; any other id does nothing.
		switch (view.getId()) {
		case com.sellarel.profile.R.id.actionbar_left:
			finish();
			break;
		}
	}
}
