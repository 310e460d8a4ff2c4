/*
 * Screen that shows a fixed layout under a custom action bar. The bar's title comes from a string
 * resource, and its left image button closes the screen. preInitUI builds the action bar, initUI
 * sets the content layout, and onClick handles the back button.
 */
package com.sellarel.cloud.setting;

import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sellarel.mcloud.BaseActivity;
import com.sellarel.mcloud.kidney.R;

public class SettingAboutDimensionActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void preInitUI() {
		super.preInitUI();

		initActionBar();
	}

	@Override
	protected void initUI() {
		super.initUI();
		setContentView(R.layout.activity_setting_user_dimension);
	}

	@Override
	protected void postInitUI() {
		super.postInitUI();
	}

	private void initActionBar() {
		ActionBar actionBar = getSupportActionBar();
		ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		View titleView = LayoutInflater.from(this).inflate(com.sellarel.profile.R.layout.custom_actionbar_with_image, null);
		TextView titleTextView = (TextView) titleView.findViewById(com.sellarel.profile.R.id.actionbar_title);

		titleTextView.setText(R.string.setting_about_user_dimensions);

		ImageButton leftButton = (ImageButton) titleView.findViewById(com.sellarel.profile.R.id.actionbar_left);
		leftButton.setImageResource(com.sellarel.profile.R.drawable.public_ic_back);
		leftButton.setOnClickListener(this);

		actionBar.setCustomView(titleView, layoutParams);
		// DISPLAY_SHOW_CUSTOM alone replaces the other display options, so the default title and
		// home icon are not drawn next to the custom view.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayShowCustomEnabled(true);

		// 设置toolbar中的customView可以填满toolbar
		final View customNav = actionBar.getCustomView();
		if (customNav != null) {
			// The parent is cast to Toolbar; zeroing its content insets lets the MATCH_PARENT
			// custom view span the full width instead of starting after the default left inset.
			if (customNav.getParent() != null) {
				((Toolbar) customNav.getParent()).setContentInsetsAbsolute(0, 0);
			}
		}
	}

	@Override
	public void onClick(View view) {

		// Only the left action bar button is handled; other ids fall through and do nothing.
		switch (view.getId()) {
		case com.sellarel.profile.R.id.actionbar_left:
			finish();
			break;

		}

	}

}
