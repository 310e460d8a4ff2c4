/*
 * Shows one menu entry's web page in a screen with a back icon, a more icon and a title. callMe
 * puts the menu item and the account into the intent. onCreate reads them back, binds the layout,
 * sets the title from the menu name and hands the account to the web view. onStart then loads the
 * menu's data as the address, or a fixed default address when no menu arrived.
 */
package com.sellarel.subscribe;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.view.View;

import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.util.RefResourceUtil;
import com.sellarel.mcloud.BaseActivity;
import com.sellarel.subscribe.databinding.SubscribeActivityWebviewBinding;
import com.sellarel.widget.PopupItem;

import java.io.Serializable;

public class WebViewActivity extends BaseActivity implements View.OnClickListener {

	private final static String KEY_MENU = "key:menu";
	private PopupItem menu;
	private SubscribeActivityWebviewBinding binding;
	private Account account;
	private boolean pageLoaded;

	/**
	 * FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an activity. The account
	 * is cast to Serializable, so a non-null Account that does not implement it throws
	 * ClassCastException here.
	 */
	public static void callMe(Context context, Account account, PopupItem popupItem) {
		Intent intent = new Intent(context, WebViewActivity.class);
		intent.putExtra(KEY_MENU, popupItem);
		intent.putExtra("Account:current_account", (Serializable) account);

		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// menu is read from the intent only while unset. When the extra is absent, menu stays
		// null, the title becomes empty and onStart loads the default address.
		if (menu == null) {
			if (getIntent().hasExtra(KEY_MENU)) {
				menu = (PopupItem) getIntent().getSerializableExtra(KEY_MENU);
			}
		}
		binding = DataBindingUtil.setContentView(this, R.layout.subscribe_activity_webview);
		setSupportActionBar(binding.cloudToolbar);

		if(getSupportActionBar() != null){
			getSupportActionBar().setDisplayShowTitleEnabled(false);
			getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		}

		binding.actionbarLeft.setOnClickListener(this);
		binding.actionbarLeft.setImageResource(RefResourceUtil.getDrawableId(getBaseContext(), "public_ic_back"));

		binding.actionbarRight.setImageResource(RefResourceUtil.getDrawableId(getBaseContext(), "actionbar_more_icon"));
		binding.actionbarRight.setOnClickListener(this);
		binding.setTitle(menu == null ? "" : menu.getName());

		// Reads the same "Account:current_account" key that callMe writes. With no such extra the
		// value is null, and setAuthorized receives null.
		Account mAccount = getIntent() == null ? null : (Account) getIntent().getSerializableExtra("Account:current_account");
		binding.cloudWebview.setAuthorized(mAccount);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Loads the page on the first start only, so coming back keeps the current page.
		if (!pageLoaded) {
			binding.cloudWebview.loadUrl(menu == null ? "http://www.vendor.example" : menu.getData());
			pageLoaded = true;
		}
	}

	@Override
	public void onClick(View v) {
		// The id is looked up by resource name at run time. Only the left back icon finishes the
		// screen; taps on the right icon reach this method but change nothing.
		if (v.getId() == RefResourceUtil.getId(getBaseContext(), "actionbar_left")) {
			finish();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
