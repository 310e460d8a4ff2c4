/*
 * Shows the signed-in account's avatar, nickname, account id and bound details (real name, phone,
 * ID card, email, location), and opens an edit screen when one of the detail rows is tapped. The
 * views are filled from AccountProxy's current account once they have been looked up. They are
 * filled again whenever PropertyCenter broadcasts an account-refresh event. The activity registers
 * itself with PropertyCenter in onStart and unregisters in onDestroy, so it keeps receiving events
 * while stopped but not yet destroyed.
 */
package com.sellarel.cloud.setting;

import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.CloudImageLoader;
import com.sellarel.cloud.base.BasePermissionActivity;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.profile.R;
import com.sellarel.widget.RoundedImageView;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * 个人设置·个人信息
 *
 */
public class SettingInfoTiedActivity extends BasePermissionActivity implements View.OnClickListener, PropertyChangeListener {
	// 初始化控件
	private LinearLayout llRealName, llBindPhone, llIDcard, llEmail, llAddress;
	// 界面填充数据控件
	private TextView tvNickname, tvAccountID, tvRealName, tvBindPhone, tvIDcard, tvEmail, tvAddress;
	private RoundedImageView rivAvatar;

	@Override
	protected void onStart() {
		super.onStart();
		// Removal happens in onDestroy, not onStop, so refresh events keep updating the views
		// while the activity is in the background.
		PropertyCenter.getInstance().addPropertyChangeListener(this);
	}

	@Override
	protected void preInitUI() {
		initActionBar();
	}

	/**
	 * Replaces the default action bar content with an inflated title view that holds the title
	 * text and a back button. Clicks on that button come to onClick.
	 */
	private void initActionBar() {
		ActionBar actionBar = getSupportActionBar();

		ActionBar.LayoutParams abLayoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		// The view is inflated with a null parent because setCustomView attaches it below, using
		// abLayoutParams.
		View mTitleView = LayoutInflater.from(this).inflate(R.layout.custom_actionbar_with_image, null);

		TextView actionbarTitle = (TextView) mTitleView.findViewById(R.id.actionbar_title);
		actionbarTitle.setText(com.sellarel.mcloud.kidney.R.string.actionbar_title_setting_bind_information);

		ImageButton left = (ImageButton) mTitleView.findViewById(R.id.actionbar_left);
		left.setImageResource(R.drawable.public_ic_back);
		left.setOnClickListener(this);

		actionBar.setCustomView(mTitleView, abLayoutParams);

		// setDisplayOptions replaces every display flag with only DISPLAY_SHOW_CUSTOM, which hides
		// the default title and home icon.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayShowCustomEnabled(true);

		// The custom view's parent is cast to Toolbar, and zeroing its content insets removes the
		// default start gap so the MATCH_PARENT title view spans the whole bar. This is skipped
		// when the view is not attached.
		if (actionBar.getCustomView() != null && actionBar.getCustomView().getParent() != null)
			((Toolbar) actionBar.getCustomView().getParent()).setContentInsetsAbsolute(0, 0);
	}

	@Override
	protected void initUI() {
		setContentView(com.sellarel.mcloud.kidney.R.layout.activity_setting_tied_info);

		llRealName = (LinearLayout) findViewById(com.sellarel.mcloud.kidney.R.id.setting_tied_info_username);
		llBindPhone = (LinearLayout) findViewById(com.sellarel.mcloud.kidney.R.id.setting_tied_info_mobile);
		llIDcard = (LinearLayout) findViewById(com.sellarel.mcloud.kidney.R.id.setting_tied_info_ID);
		llEmail = (LinearLayout) findViewById(com.sellarel.mcloud.kidney.R.id.setting_tied_info_email);
		llAddress = (LinearLayout) findViewById(com.sellarel.mcloud.kidney.R.id.setting_tied_info_address);

		tvRealName = (TextView) findViewById(com.sellarel.mcloud.kidney.R.id.setting_tied_info_usernameTV);
		tvBindPhone = (TextView) findViewById(com.sellarel.mcloud.kidney.R.id.setting_tied_info_mobileTV);
		tvIDcard = (TextView) findViewById(com.sellarel.mcloud.kidney.R.id.setting_tied_info_IDTV);
		tvEmail = (TextView) findViewById(com.sellarel.mcloud.kidney.R.id.setting_tied_info_emailTV);
		tvAddress = (TextView) findViewById(com.sellarel.mcloud.kidney.R.id.setting_tied_info_addressTV);

		tvAccountID = (TextView) findViewById(com.sellarel.mcloud.kidney.R.id.setting_tied_info_accountIdTV);
		tvNickname = (TextView) findViewById(com.sellarel.mcloud.kidney.R.id.tv_personal_nickname);
		rivAvatar = (RoundedImageView) findViewById(com.sellarel.mcloud.kidney.R.id.im_personal_icon);
	}

	@Override
	protected void postInitUI() {
		// Must run after initUI, because both calls use the views found there. A null account
		// leaves every view at its layout default.
		initCompontentView(AccountProxy.getInstance().getCurrentAccount());
		initCompontentEvent();
	}

	/** 监听 */
	private void initCompontentEvent() {
		llRealName.setOnClickListener(this);
		llBindPhone.setOnClickListener(this);
		llIDcard.setOnClickListener(this);
		llEmail.setOnClickListener(this);
		llAddress.setOnClickListener(this);

	}

	/**
	 * Runs at setup and again from propertyChange. Each text field gets either the account's value
	 * or the not_filled string, so a value cleared on the account shows as not filled after a
	 * refresh. The avatar and account id differ: an empty avatar URL or an id of -1 leaves
	 * whatever was shown before.
	 */
	public void initCompontentView(Account mAccount) {
		if (mAccount != null) {
			if (!TextUtils.isEmpty(mAccount.getHeadPortRait()))
				CloudImageLoader.getInstance().displayImage(mAccount.getHeadPortRait(), rivAvatar);

			if (!TextUtils.isEmpty(mAccount.getNickname())) {
				tvNickname.setText(mAccount.getNickname());
			} else {
				tvNickname.setText(com.sellarel.mcloud.kidney.R.string.not_filled);
			}

			// An id of -1 means no id is shown. Any other id is passed as the argument to the
			// mcloud_day format string.
			if (mAccount.getId() != -1)
				tvAccountID.setText(String.format(getString(com.sellarel.mcloud.kidney.R.string.mcloud_day), mAccount.getId()));

			if (!TextUtils.isEmpty(mAccount.getRealName())) {
				tvRealName.setText(mAccount.getRealName());
			} else {
				tvRealName.setText(com.sellarel.mcloud.kidney.R.string.not_filled);
			}

			if (!TextUtils.isEmpty(mAccount.getPhone2())) {
				tvBindPhone.setText(mAccount.getPhone2());
			} else {
				tvBindPhone.setText(com.sellarel.mcloud.kidney.R.string.not_filled);
			}

			if (!TextUtils.isEmpty(mAccount.getIDCard())) {
				tvIDcard.setText(mAccount.getIDCard());
			} else {
				tvIDcard.setText(com.sellarel.mcloud.kidney.R.string.not_filled);
			}

			if (!TextUtils.isEmpty(mAccount.getEmail2())) {
				tvEmail.setText(mAccount.getEmail2());
			} else {
				tvEmail.setText(com.sellarel.mcloud.kidney.R.string.not_filled);
			}

			if (!TextUtils.isEmpty(mAccount.getLocation())) {
				tvAddress.setText(mAccount.getLocation());
			} else {
				tvAddress.setText(com.sellarel.mcloud.kidney.R.string.not_filled);
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		// 返回
		case R.id.actionbar_left:
			finish();
			break;

			/*
			 * 绑定信息
			 */
		// 个人信息 | 真实姓名
		case com.sellarel.mcloud.kidney.R.id.setting_tied_info_username:
			Intent intent = new Intent(SettingInfoTiedActivity.this, SettingUpdateInfoTiedActivity.class);
			intent.putExtra("key_type", "realName");
			startActivity(intent);
			break;
		// 个人信息 | 绑定邮箱
		case com.sellarel.mcloud.kidney.R.id.setting_tied_info_email:
			Intent intent1 = new Intent(this, SettingUpdateInfoTiedActivity.class);
			intent1.putExtra("key_type", "email2");
			startActivity(intent1);
			break;
		// 个人信息 | 绑定手机
		case com.sellarel.mcloud.kidney.R.id.setting_tied_info_mobile:
			Intent intent2 = new Intent(this, SettingUpdateInfoTiedActivity.class);
			intent2.putExtra("key_type", "phone2");
			startActivity(intent2);
			break;
		// 个人信息 | 绑定身份证号
		case com.sellarel.mcloud.kidney.R.id.setting_tied_info_ID:
			Intent intent3 = new Intent(this, SettingUpdateInfoTiedActivity.class);
			intent3.putExtra("key_type", "IDCard");
			startActivity(intent3);
			break;

		// 个人信息 | 地址管理
		case com.sellarel.mcloud.kidney.R.id.setting_tied_info_address:
			startActivity(new Intent(SettingInfoTiedActivity.this, SettingChangeAddressActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent pce) {
		// Every other property name is ignored. The account is read again from AccountProxy rather
		// than taken from the event, and any exception while filling the views is printed and
		// swallowed.
		if (pce.getPropertyName().equals("property_refresh_account")) {
			Account mAccount = AccountProxy.getInstance().getCurrentAccount();
			try {
				initCompontentView(mAccount);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering stops PropertyCenter from calling into this destroyed activity.
		PropertyCenter.getInstance().removePropertyChangeListener(this);
	}

}
