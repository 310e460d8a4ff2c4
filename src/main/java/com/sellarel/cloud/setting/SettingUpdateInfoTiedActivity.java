/*
 * Single-field editor for one bound detail, chosen by the type extra. initUI picks the account:
 * the one callMe left in TemporaryData, otherwise a clone of the current account. onClick
 * validates the input for its type and stops with an error toast on bad input. It then saves the
 * user's own details through saveOwnAccount, or another account's through the other-account update
 * task, which on success fires the contact profile refresh and closes.
 */
package com.sellarel.cloud.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;
import android.view.View;

import com.sellarel.cloud.base.BasePermissionActivity;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.account.AccountUtil;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.base.task.TaskPool;
import com.sellarel.cloud.contact.ActivityPerfectFriendProfile;
import com.sellarel.cloud.dialog.error.ErrorDialogUtil;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.task.BaseResult;
import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.framework.task.TaskHost;
import com.sellarel.framework.util.ToastUtils;
import com.sellarel.mcloud.kidney.R;

import java.util.Arrays;

/**
 * 修改一项绑定资料（extra "key_type"：realName 真实姓名、phone2 绑定手机、email2 绑定邮箱、IDCard 身份证号）并保存到服务器：
 * 个人信息页修改本人的；联系人资料页用callMe修改联系人帐号的身份证号。格式不对的不保存。
 */
public class SettingUpdateInfoTiedActivity extends BasePermissionActivity implements View.OnClickListener {

	private static final String KEY_TYPE = "key_type";
	private static final String KEY_ACCOUNT = "key_update_info_account";

	/**
	 * TYPES, TITLES and the getter array in initUI share one index order. A new type needs an
	 * entry in all three and a branch in onClick.
	 */
	private static final String[] TYPES = { "realName", "phone2", "email2", "IDCard" };
	private static final int[] TITLES = { R.string.setting_real_name, R.string.setting_bind_phone, R.string.setting_bind_email,
			R.string.setting_update_idcard };

	private Account account;
	/** 修改的是本人的资料（没有经callMe交来帐号） */
	private boolean own;
	private int type;
	private EditText etInput;

	/**
	 * 修改另一帐号（联系人）的资料，account为其帐号的副本。
	 */
	public static void callMe(Context context, String type, Account account) {
		// initUI treats a null from TemporaryData as editing the user's own details.
		TemporaryData.save(KEY_ACCOUNT, account);
		context.startActivity(new Intent(context, SettingUpdateInfoTiedActivity.class).putExtra(KEY_TYPE, type));
	}

	@Override
	protected void initUI() {
		account = (Account) TemporaryData.get(KEY_ACCOUNT);
		own = account == null;
		if (own) {
			account = new Account();
			account.cloneFrom(AccountProxy.getInstance().getCurrentAccount());
		}
		// An unknown or missing type gives indexOf -1, which max turns into 0, so such calls edit
		// the real name.
		type = Math.max(0, Arrays.asList(TYPES).indexOf(getIntent().getStringExtra(KEY_TYPE)));
		setTitle(TITLES[type]);
		setContentView(R.layout.activity_setting_update_info_tied);
		etInput = (EditText) findViewById(R.id.et_input);
		etInput.setHint(TITLES[type]);
		etInput.setText(new String[] { account.getRealName(), account.getPhone2(), account.getEmail2(), account.getIDCard() }[type]);
		findViewById(R.id.btn_confirm).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String value = etInput.getText().toString().trim();
		if (type == 0) {
			int code = AccountUtil.checkRealNameStyle(value);
			if (code != 0) {
				ErrorDialogUtil.showErrorToast(this, 15, code);
				return;
			}
			account.setRealName(value);
		} else if (type == 1) {
			if (!AccountUtil.isPhoneCorrect(value)) {
				// Empty input and a malformed number get different error groups and codes.
				ErrorDialogUtil.showErrorToast(this, TextUtils.isEmpty(value) ? 15 : 10, TextUtils.isEmpty(value) ? 13127 : 10051);
				return;
			}
			account.setPhone2(value);
		} else if (type == 2) {
			if (!AccountUtil.isEmailCorrect(value)) {
				ErrorDialogUtil.showErrorToast(this, 10, TextUtils.isEmpty(value) ? 10056 : 10057);
				return;
			}
			account.setEmail2(value);
		} else {
			// The value returned by obtainAutoFilledIDCard, not the raw input, is validated and
			// stored. An empty result skips validation and reports its own code.
			String idCard = AccountUtil.obtainAutoFilledIDCard(value);
			int code = TextUtils.isEmpty(idCard) ? 13128 : AccountUtil.IDCardValidate(idCard);
			if (code != 0) {
				ErrorDialogUtil.showErrorToast(this, 15, code);
				return;
			}
			account.setIDCard(idCard);
		}
		// Own details stop here. The task below is only for an account passed in through callMe.
		if (own) {
			saveOwnAccount(this, account);
			return;
		}
		TaskPool.doUpdateOtherAccountTask(this, account.getId(), account, new TaskHost() {
			@Override
			public void onPostExecute(int taskId, BaseResult result) {
				if (result.getErrorCode() == 0) {
					// The property event lets listeners on the profile refresh tag reload before
					// this screen closes.
					PropertyCenter.getInstance().firePropertyChange(ActivityPerfectFriendProfile.PROPERTY_REFRESH_TAG, null, null);
					finish();
				} else {
					ErrorDialogUtil.showErrorToast(SettingUpdateInfoTiedActivity.this, 16, result.getErrorCode());
				}
			}
		});
	}

	/**
	 * 保存本人资料的副本account：成功后重新读取本人资料（发出property_refresh_account）并关闭页面。
	 */
	static void saveOwnAccount(final Activity activity, Account account) {
		AccountProxy.getInstance().doUpdateAccountDetail(account, new ITaskCallback() {
			@Override
			public void onComplete(int code, Object data) {
				// The address screen uses this too. The activity closes only on success, so after
				// an error the user can correct the input and try again.
				if (code == 0) {
					AccountProxy.getInstance().doGetAccountDetail();
					ToastUtils.show(activity, R.string.setting_save_success);
					activity.finish();
				} else {
					ErrorDialogUtil.showErrorToast(activity, 15, code);
				}
			}
		});
	}
}
