package com.sellarel.cloud.setting;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.view.View;

import com.sellarel.cloud.base.BasePermissionActivity;
import com.sellarel.cloud.base.account.AccountUtil;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.base.task.TaskPool;
import com.sellarel.cloud.contact.ActivityPerfectFriendProfile;
import com.sellarel.cloud.dialog.error.ErrorDialogUtil;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.task.BaseResult;
import com.sellarel.framework.task.TaskHost;
import com.sellarel.mcloud.kidney.R;

/**
 * 修改一项绑定资料（extra "key_type"）。联系人资料页用它修改联系人帐号的身份证号（"IDCard"）并保存到服务器。
 */
public class SettingUpdateInfoTiedActivity extends BasePermissionActivity implements View.OnClickListener {

	private static final String KEY_TYPE = "key_type";
	private static final String KEY_ACCOUNT = "key_update_info_account";

	private Account account;
	private EditText etInput;

	/**
	 * 修改另一帐号（联系人）的资料，account为其帐号的副本。
	 */
	public static void callMe(Context context, String type, Account account) {
		TemporaryData.save(KEY_ACCOUNT, account);
		context.startActivity(new Intent(context, SettingUpdateInfoTiedActivity.class).putExtra(KEY_TYPE, type));
	}

	@Override
	protected void initUI() {
		account = (Account) TemporaryData.get(KEY_ACCOUNT);
		setTitle(R.string.setting_update_idcard);
		setContentView(R.layout.activity_setting_update_info_tied);
		etInput = (EditText) findViewById(R.id.et_input);
		etInput.setText(account == null ? null : account.getIDCard());
		findViewById(R.id.btn_confirm).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String idCard = AccountUtil.obtainAutoFilledIDCard(etInput.getText().toString().trim());
		int code = AccountUtil.IDCardValidate(idCard);
		if (code != 0) {
			ErrorDialogUtil.showErrorToast(this, 15, code);
			return;
		}
		account.setIDCard(idCard);
		TaskPool.doUpdateOtherAccountTask(this, account.getId(), account, new TaskHost() {
			@Override
			public void onPostExecute(int taskId, BaseResult result) {
				if (result.getErrorCode() == 0) {
					PropertyCenter.getInstance().firePropertyChange(ActivityPerfectFriendProfile.PROPERTY_REFRESH_TAG, null, null);
					finish();
				} else {
					ErrorDialogUtil.showErrorToast(SettingUpdateInfoTiedActivity.this, 16, result.getErrorCode());
				}
			}
		});
	}
}
