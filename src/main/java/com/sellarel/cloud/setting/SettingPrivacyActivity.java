/*
 * One switch for push messages, shown on when push is not stopped. Turning it on reconnects the
 * background service, and turning it off stops push.
 */
package com.sellarel.cloud.setting;

import android.widget.CompoundButton;

import com.sellarel.cloud.base.BasePermissionActivity;
import com.sellarel.cloud.base.defender.DefenderServiceManager;
import com.sellarel.mcloud.kidney.R;

/**
 * 安全隐私：是否接收消息推送（停止或恢复JPush）。
 */
public class SettingPrivacyActivity extends BasePermissionActivity implements CompoundButton.OnCheckedChangeListener {

	@Override
	protected void initUI() {
		setTitle(R.string.tv_securit_privacy);
		setContentView(R.layout.activity_setting_switches);
		// Reuses the measure screen's row builder, which needs the shared switches layout set just
		// above.
		SettingMeasureActivity.addSwitch(this, getString(R.string.setting_push), !DefenderServiceManager.getInstance().isJpushStopped(), this);
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean checked) {
		if (checked) {
			DefenderServiceManager.getInstance().connectService(false);
		} else {
			DefenderServiceManager.getInstance().stopJPush();
		}
	}
}
