/*
 * Settings tab. onCreateView inflates the layout and routes every row's click to onClick. onStart
 * refreshes the nickname, account id and balance from the current account each time the fragment
 * starts. onClick opens the matching screen or logs out, and initActionBar reuses the host
 * activity's title bar with its side buttons hidden.
 */
package com.sellarel.cloud.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.recharge.RechargeRecordActivity;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.mcloud.kidney.R;

/**
 * 设置页（主界面的设置标签，也由SettingActivity承载）：个人信息、心云账户、设置、介绍、关于，退出登录。
 * 标题栏是所在界面的（actionbar_title 等）。
 */
public class SettingFragment extends BaseFragment implements View.OnClickListener {

	private TextView tvNickname, tvAccountId, tvBalance;

	@Override
	protected void initActionBar() {
		((TextView) getActivity().findViewById(R.id.actionbar_title)).setText(R.string.setting);
		getActivity().findViewById(R.id.actionbar_left).setVisibility(View.GONE);
		getActivity().findViewById(R.id.actionbar_right).setVisibility(View.GONE);
		// findViewById may return null for this view, so it is checked. The other title bar views
		// are assumed to be present.
		View leftMessage = getActivity().findViewById(R.id.actionbar_left_message);
		if (leftMessage != null) {
			leftMessage.setVisibility(View.GONE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.fragment_setting, container, false);
		tvNickname = (TextView) view.findViewById(R.id.tv_setting_nickname);
		tvAccountId = (TextView) view.findViewById(R.id.tv_setting_account_id);
		tvBalance = (TextView) view.findViewById(R.id.tv_setting_balance);
		// Each id here must also have a case in onClick's switch. An id listed here but missing
		// from the switch would be clickable but do nothing.
		for (int id : new int[] { R.id.ll_setting_info, R.id.ll_setting_balance, R.id.tv_setting_manage, R.id.tv_setting_introduce,
				R.id.tv_setting_about, R.id.btn_setting_logout }) {
			view.findViewById(id).setOnClickListener(this);
		}
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		Account account = AccountProxy.getInstance().getCurrentAccount();
		// With no current account, the labels keep whatever text the layout gives them.
		if (account != null) {
			// A null or empty nickname shows the not-filled string instead.
			tvNickname.setText(TextUtils.isEmpty(account.getNickname()) ? getString(R.string.not_filled) : account.getNickname());
			tvAccountId.setText(getString(R.string.mcloud_day, account.getId()));
			tvBalance.setText(getString(R.string.setting_balance, account.getDisplayBalance()));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_setting_info:
			startActivity(new Intent(getActivity(), SettingInfoTiedActivity.class));
			break;
		case R.id.ll_setting_balance:
			startActivity(new Intent(getActivity(), RechargeRecordActivity.class));
			break;
		case R.id.tv_setting_manage:
			startActivity(new Intent(getActivity(), SettingManageActivity.class));
			break;
		case R.id.tv_setting_introduce:
			startActivity(new Intent(getActivity(), SettingIntroduceActivity.class));
			break;
		case R.id.tv_setting_about:
			startActivity(new Intent(getActivity(), SettingAboutDimensionActivity.class));
			break;
		case R.id.btn_setting_logout:
			AccountProxy.getInstance().doLogout(getActivity(), false);
			break;
		}
	}
}
