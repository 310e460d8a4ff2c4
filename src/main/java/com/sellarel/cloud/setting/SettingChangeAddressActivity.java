/*
 * Screen that edits the current account's location. The field starts with the stored value, and
 * confirm saves the trimmed text through the shared own-account save routine.
 */
package com.sellarel.cloud.setting;

import android.view.View;
import android.widget.EditText;

import com.sellarel.cloud.base.BasePermissionActivity;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.kidney.R;

/**
 * 个人信息·地址：修改本人的地址并保存到服务器。
 */
public class SettingChangeAddressActivity extends BasePermissionActivity implements View.OnClickListener {

	private EditText etAddress;

	@Override
	protected void initUI() {
		setTitle(R.string.setting_address);
		setContentView(R.layout.activity_setting_update_info_tied);
		etAddress = (EditText) findViewById(R.id.et_input);
		etAddress.setHint(R.string.setting_address);
		etAddress.setText(AccountProxy.getInstance().getCurrentAccount().getLocation());
		findViewById(R.id.btn_confirm).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// A clone is edited so the current account object stays as it was while the save is in
		// flight.
		Account account = new Account();
		account.cloneFrom(AccountProxy.getInstance().getCurrentAccount());
		account.setLocation(etAddress.getText().toString().trim());
		SettingUpdateInfoTiedActivity.saveOwnAccount(this, account);
	}
}
