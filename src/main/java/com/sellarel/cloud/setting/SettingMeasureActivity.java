/*
 * Builds a column of switches at runtime: one for voice announcement, backed by bit 0 of the saved
 * account flag, then one per module setting that currently has a value. onCheckedChanged tells
 * them apart by tag. The untagged switch flips the flag bit, while a tagged one rewrites one
 * character of its module's setting string and sends all specifications to the server. addSwitch
 * is shared with the privacy screen.
 */
package com.sellarel.cloud.setting;

import android.app.Activity;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.sellarel.cloud.base.BasePermissionActivity;
import com.sellarel.cloud.base.account.AccountPreference;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.module.CloudMeasureModule;
import com.sellarel.cloud.base.controller.module.CloudMeasureModuleCentreRoot;
import com.sellarel.cloud.base.controller.module.device.MCloudModuleSetting;
import com.sellarel.cloud.base.controller.module.measure.ModuleProxy;
import com.sellarel.cloud.base.other.FlagHelper;
import com.sellarel.cloud.dialog.error.ErrorDialogUtil;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.controller.module.ModuleSpecification;
import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.mcloud.kidney.R;

import java.util.List;

/**
 * 测量设置：测量结果的语音播报（帐号标志位第0位，存在本机），以及各测量模块的设置（MCloudModuleSetting：血氧警报、
 * 血压单位、血糖单位），后者写入模块配置的对应位并同步到服务器。
 */
public class SettingMeasureActivity extends BasePermissionActivity implements CompoundButton.OnCheckedChangeListener {

	private Account account;

	@Override
	protected void initUI() {
		setTitle(R.string.tv_measurement_setup);
		setContentView(R.layout.activity_setting_switches);
		account = AccountProxy.getInstance().getCurrentAccount();
		// Only the voice switch is left without a tag, which is how onCheckedChanged recognises
		// it.
		addSwitch(this, getString(R.string.setting_voice), FlagHelper.getSetValueInFlag(AccountPreference.getInstance().getAccountFlag(), 0),
				this);
		for (MCloudModuleSetting setting : MCloudModuleSetting.values()) {
			Object value = ModuleProxy.findModuleSetting(setting);
			// Settings with no value get no switch. The cast assumes every non-null value is a
			// Boolean.
			if (value != null) {
				addSwitch(this, setting.mDescription, (Boolean) value, this).setTag(setting);
			}
		}
	}

	/**
	 * 在activity_setting_switches的列表末尾加一行开关。
	 */
	static Switch addSwitch(Activity activity, String text, boolean checked, CompoundButton.OnCheckedChangeListener listener) {
		Switch row = new Switch(activity);
		row.setText(text);
		row.setChecked(checked);
		row.setOnCheckedChangeListener(listener);
		row.setBackgroundColor(Color.WHITE);
		int padding = activity.getResources().getDimensionPixelSize(R.dimen.setting_row_padding);
		row.setPadding(padding, 0, padding, 0);
		ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				activity.getResources().getDimensionPixelSize(R.dimen.setting_row_height));
		// A one-pixel bottom margin leaves a thin gap between the white rows, so the container's
		// background shows through as a divider.
		params.bottomMargin = 1;
		((ViewGroup) activity.findViewById(R.id.ll_setting_switches)).addView(row, params);
		return row;
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean checked) {
		if (button.getTag() == null) {
			int flag = AccountPreference.getInstance().getAccountFlag();
			// Only bit 0 is set or cleared: flag 6 checked becomes 7, and flag 7 unchecked becomes
			// 6.
			flag = checked ? flag | 1 : flag & ~1;
			AccountPreference.getInstance().saveAccountFlag(flag);
			account.setFlag(flag);
			return;
		}
		MCloudModuleSetting setting = (MCloudModuleSetting) button.getTag();
		CloudMeasureModule<?> module = ModuleProxy.findModule(setting.mAttachDevice);
		CloudMeasureModuleCentreRoot root = CloudMeasureModuleCentreRoot.getInstance();
		List<ModuleSpecification> specs = root.getAllModuleSpcification(account);
		ModuleSpecification spec = root.findSpecificationById(specs, module.getModuleID());
		StringBuilder value = new StringBuilder(spec.getSetting() == null ? "" : spec.getSetting());
		// A short or null setting string is padded with the default value until the position
		// exists. For example, at position 3 a one-character string gets three defaults appended
		// before the change.
		while (value.length() <= setting.mPosition) {
			value.append(setting.mDefValue);
		}
		value.setCharAt(setting.mPosition, module.convertSettingChar(setting, checked));
		spec.setSetting(value.toString());
		// The whole list is sent, not just the changed spec. On failure only a toast is shown, and
		// the switch and the spec keep the new value.
		root.update(account, specs, new ITaskCallback() {
			@Override
			public void onComplete(int code, Object data) {
				if (code != 0) {
					ErrorDialogUtil.showErrorToast(SettingMeasureActivity.this, 15, code);
				}
			}
		});
	}
}
