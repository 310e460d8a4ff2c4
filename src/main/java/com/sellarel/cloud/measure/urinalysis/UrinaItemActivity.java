/*
 * Shows the help page for one urinalysis item in a WebView. callMe passes an item index in the
 * "url" extra. initUI maps that index to a bundled asset page and to a title through
 * Urinalysis.refShow and refMappingName. It then builds the custom action bar with that title and
 * loads the page. A missing index returns before the action bar and content view are set.
 */
package com.sellarel.cloud.measure.urinalysis;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sellarel.cloud.base.BasePermissionActivity;
import com.sellarel.mcloud.data.bean.dbtable.Urinalysis;
import com.sellarel.profile.R;

public class UrinaItemActivity extends BasePermissionActivity implements
		android.view.View.OnClickListener {

	private WebView cb;

	/**
	 * Eleven pages, looked up by the same index as Urinalysis.refShow, so both must keep the same
	 * order.
	 */
	private String[] urls = new String[] {
			"file:///android_asset/urina/ua_pro.html",
			"file:///android_asset/urina/ua_glu.html",
			"file:///android_asset/urina/ua_ket.html",
			"file:///android_asset/urina/ua_sg.html",
			"file:///android_asset/urina/ua_leu.html",
			"file:///android_asset/urina/ua_bld.html",
			"file:///android_asset/urina/ua_bil.html",
			"file:///android_asset/urina/ua_ubg.html",
			"file:///android_asset/urina/ua_ph.html",
			"file:///android_asset/urina/ua_vc.html",
			"file:///android_asset/urina/ua_nit.html" };

	private static final String URL = "url";
	private String mUrl = "";
	private String title = "";

	/**
	 * The index is used directly as an array position in initUI, so it must be from 0 to 10.
	 */
	public static void callMe(Context context, int index) {
		Intent intent = new Intent(context, UrinaItemActivity.class);
		intent.putExtra(URL, index);
		context.startActivity(intent);
	}

	@Override
    protected void preLoadData(Bundle savedInstanceState) {
		super.preLoadData(savedInstanceState);
	}

	private void initActionbar() {
		ActionBar supportActionBar = getSupportActionBar();
		// -1 for width and height means match parent, so the custom view fills the bar.
		ActionBar.LayoutParams params = new ActionBar.LayoutParams(-1, -1,
				Gravity.CENTER);
		View cstV = LayoutInflater.from(this).inflate(
				R.layout.custom_actionbar_with_image, null);
		TextView tv = (TextView) cstV.findViewById(R.id.actionbar_title);
		tv.setText(title);
		ImageButton left = (ImageButton) cstV.findViewById(R.id.actionbar_left);
		left.setImageResource(com.sellarel.profile.R.drawable.public_ic_back);
		left.setOnClickListener(this);
		ImageButton right = (ImageButton) cstV
				.findViewById(R.id.actionbar_right);
		right.setImageResource(com.sellarel.medication.R.drawable.personalinformationview_ic_ok);
		right.setOnClickListener(this);
		// The right button is hidden, so only the back button responds.
		right.setVisibility(View.GONE);
		supportActionBar.setCustomView(cstV, params);
		supportActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		supportActionBar.setDisplayShowCustomEnabled(true);

		// Clearing the Toolbar's content insets lets the custom view reach both edges instead of
		// starting after the default inset.
		if (supportActionBar.getCustomView() != null
				&& supportActionBar.getCustomView().getParent() != null) {

			Toolbar parent = (Toolbar) supportActionBar.getCustomView()
					.getParent();
			parent.setContentInsetsAbsolute(0, 0);
		}
	}

	@Override
	protected void initUI() {
		super.initUI();
		Intent intent = getIntent();
		if (intent != null) {
			int index = intent.getIntExtra(URL, -1);
			if (index == -1) {
				return;
			}
			mUrl = urls[index];
			// title is set here, before initActionbar reads it for the action bar text.
			title = Urinalysis.refMappingName.get(Urinalysis.refShow[index]);
		}

		initActionbar();
		setContentView(com.sellarel.mcloud.kidney.R.layout.uls_webview);
		cb = (WebView) findViewById(com.sellarel.mcloud.kidney.R.id.wv_uls_item_show);
		if (!TextUtils.isEmpty(mUrl)) {
			cb.loadUrl(mUrl);
		}
	}

	@Override
	public void onClick(View v) {
		// Only the back button is handled, and it closes the page.
		switch (v.getId()) {
		case R.id.actionbar_left:
			finish();
			break;
		default:
			break;
		}
	}
}
