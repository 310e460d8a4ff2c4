/*
 * A settings menu that sends the user to the privacy, device-management or measurement screen.
 * initUI looks up the three menu entries, and postInitUI makes this activity their click listener,
 * so postInitUI must run after initUI. onClick maps each entry's id to a target activity, which
 * jumpToTarget then starts. The action bar uses the shared custom title with a back button that
 * finishes the activity.
 */
package com.sellarel.cloud.setting;

import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sellarel.cloud.base.BasePermissionActivity;
import com.sellarel.mcloud.kidney.R;

public class SettingManageActivity extends BasePermissionActivity implements View.OnClickListener {
	// 初始化变量 控件
	private TextView tvSecuritPrivacy, tvDeviceManage, tvMeasurementSetup;

	@Override
	protected void preInitUI() {
		// The title and back button are built before setContentView runs in initUI.
		initActionBar();
	}

	@Override
	protected void initUI() {
		setContentView(R.layout.activity_setting_manager);
		tvSecuritPrivacy = (TextView) findViewById(R.id.tv_securit_privacy);
		tvDeviceManage = (TextView) findViewById(R.id.tv_device_manage);
		tvMeasurementSetup = (TextView) findViewById(R.id.tv_measurement_setup);
	}

	private void initActionBar() {
		ActionBar actionBar = getSupportActionBar();

		ActionBar.LayoutParams abLayoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		View mTitleView = LayoutInflater.from(this).inflate(com.sellarel.profile.R.layout.custom_actionbar_with_image, null);

		TextView actionbarTitle = (TextView) mTitleView.findViewById(com.sellarel.profile.R.id.actionbar_title);
		actionbarTitle.setText(R.string.setting);

		ImageButton left = (ImageButton) mTitleView.findViewById(com.sellarel.profile.R.id.actionbar_left);
		left.setImageResource(com.sellarel.profile.R.drawable.public_ic_back);
		left.setOnClickListener(this);

		actionBar.setCustomView(mTitleView, abLayoutParams);

		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayShowCustomEnabled(true);

		// Zeroes the parent Toolbar's content insets so the custom title view spans the bar. This
		// is skipped while the view has no parent.
		if (actionBar.getCustomView() != null && actionBar.getCustomView().getParent() != null)
			((Toolbar) actionBar.getCustomView().getParent()).setContentInsetsAbsolute(0, 0);
	}

	@Override
	protected void postInitUI() {
		// Relies on the fields set in initUI; if it ran before initUI they would still be null and
		// these calls would throw.
		tvSecuritPrivacy.setOnClickListener(this);
		tvDeviceManage.setOnClickListener(this);
		tvMeasurementSetup.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// Ids come from two R classes: the back button from the profile module, and the menu rows
		// from this module's R.
		switch (view.getId()) {
		// 返回
		case com.sellarel.profile.R.id.actionbar_left:
			finish();
			break;
		// 安全隐私
		case R.id.tv_securit_privacy:
			jumpToTarget(SettingPrivacyActivity.class);
			break;
		// 设备管理
		case R.id.tv_device_manage:
			jumpToTarget(SettingManagerDeviceActivity.class);
			break;
		// 测量设置
		case R.id.tv_measurement_setup:
			jumpToTarget(SettingMeasureActivity.class);
			break;
		default:
			break;
		}
	}

	/**
	 * Starts the given activity with a plain explicit intent that carries no extras or flags.
	 */
	public void jumpToTarget(Class<?> targetClass) {
		Intent intent = new Intent(this, targetClass);
		startActivity(intent);
	}

}
