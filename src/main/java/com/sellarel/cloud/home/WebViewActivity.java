/*
 * Shows a web page in a CloudWebView under a custom action bar, with the URL and an optional title
 * passed as intent extras by callMe. preLoadData copies those extras into fields, initUI builds
 * the action bar and loads the page from them, and postInitUI registers the bridge handlers the
 * page can call, so the fields and the web view must be set in that order. When the page calls
 * setTitle, the activity updates the title and then asks the page for its share info, which goes
 * into aEntity. The back button steps back through web history before closing, and the right-hand
 * button closes the screen at once.
 */
package com.sellarel.cloud.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sellarel.cloud.base.BasePermissionActivity;
import com.sellarel.cloud.home.controller.ArticleShareController;
import com.sellarel.cloud.measure.bloodsugar.share.external.ArticleShare;
import com.sellarel.cloud.widget.CloudWebView;
import com.sellarel.framework.util.StringUtils;
import com.sellarel.mcloud.kidney.R;
import com.sellarel.widget.bridge.BridgeHandler;
import com.sellarel.widget.bridge.CallBackFunction;

/**
 * 请注意，这里的WebView是在载入一个网页。且对应的ActionBar的有重用ActionBar的Share
 */
public class WebViewActivity extends BasePermissionActivity implements View.OnClickListener {

	/**
	 * Extra key under which callMe stores the page address and preLoadData reads it back.
	 */
	public static final String URL = "url";
	public static final String TITLE = "title";
	public static final String TYPE = "type";

	public static final String MORE_URL = "more_url";

	private CloudWebView cwvPage;
	TextView tvTitle;

	/**
	 * Share data for the current page; callJs passes it to ArticleShareController.convertJSON
	 * together with the page's getShareInfo reply.
	 */
	ArticleShare.ArticEntity aEntity = new ArticleShare.ArticEntity();

	/**
	 * 请求页面的url
	 */
	private String url;

	/**
	 * 标题
	 */
	private String title;

	/**
	 * Right-hand action bar button, shown with a cancel icon; onClick finishes the activity when
	 * it is tapped.
	 */
	private ImageButton ibtnShare;

	/**
	 * Starts the screen with no title extra, so the title stays as the layout sets it until the
	 * page sends setTitle.
	 */
	public static void callMe(Context context, String url) {
		Intent intent = new Intent(context, WebViewActivity.class);
		intent.putExtra(URL, url);
		context.startActivity(intent);
	}

	public static void callMe(Context context, String url, String title) {
		Intent intent = new Intent(context, WebViewActivity.class);
		intent.putExtra(URL, url);
		intent.putExtra(TITLE, title);
		context.startActivity(intent);
	}

	/**
	 * Inflates the custom action bar and wires its back, collect and right buttons to onClick; it
	 * also assigns tvTitle, which initUI writes to afterwards, so it must run first.
	 */
	private void initActionBar() {
		ActionBar.LayoutParams params = new ActionBar.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
				Gravity.CENTER);

		LayoutInflater mInflater = LayoutInflater.from(this);
		View mCustomView = mInflater.inflate(
				R.layout.custom_actionbar_with_pregnancy, null);

		tvTitle = (TextView) mCustomView.findViewById(com.sellarel.profile.R.id.actionbar_title);
		ImageButton ibBack = (ImageButton) mCustomView
				.findViewById(com.sellarel.profile.R.id.actionbar_left);
		ibBack.setImageResource(com.sellarel.profile.R.drawable.public_ic_back);
		ibBack.setOnClickListener(this);

		ImageButton ibtnCollect = (ImageButton) mCustomView
				.findViewById(com.sellarel.profile.R.id.actionbar_right_measure);
		ibtnCollect.setImageResource(R.drawable.yuedu_shoucang);
		// The collect button is hidden, and onClick has no case for it, so its clicks fall to the
		// default branch.
		ibtnCollect.setVisibility(View.GONE);
		ibtnCollect.setOnClickListener(this);

		ibtnShare = (ImageButton) mCustomView
				.findViewById(com.sellarel.profile.R.id.actionbar_right);
		ibtnShare.setImageResource(R.drawable.personalinformationview_ic_cancel);
		ibtnShare.setOnClickListener(this);
		ibtnShare.setVisibility(View.VISIBLE);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setCustomView(mCustomView, params);

		// Passing DISPLAY_SHOW_CUSTOM alone replaces the other display options, so the default
		// title and home views are hidden and only the inflated layout shows.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayShowCustomEnabled(true);
	}

	@Override
	protected void initUI() {
		initActionBar();

		setContentView(R.layout.activity_web_view);

		cwvPage = (CloudWebView) findViewById(R.id.cwv_page);

		// A blank or missing URL leaves the web view empty instead of loading anything.
		if (!StringUtils.isBlank(url)) {
			cwvPage.loadUrl(url);
		}

		// A title from the intent is shown at once; a later setTitle call from the page still
		// replaces it.
		if (!StringUtils.isBlank(title)) {
			tvTitle.setText(title);
			tvTitle.setEnabled(false);
		}

	}

	@Override
	protected void preLoadData(Bundle savedInstanceState) {
		super.preLoadData(savedInstanceState);
		// Each extra is read only when present, so a missing one leaves its field null.
		if (getIntent() != null && getIntent().hasExtra(URL)) {
			url = getIntent().getStringExtra(URL);
		}
		if (getIntent() != null && getIntent().hasExtra(TITLE)) {
			title = getIntent().getStringExtra(TITLE);
		}
	}

	@Override
	protected void postInitUI() {
		super.postInitUI();
		// These handlers need cwvPage, which initUI creates, so they are registered only
		// afterwards; the page invokes them by name.
		cwvPage.registerHandler("setTitle", new BridgeHandler() {

			@Override
			public void handler(String data, CallBackFunction function) {
				if (tvTitle != null) {
					// The page's data string becomes the title, and callJs then fetches share
					// info, so the share data is refreshed each time the page sets its title.
					tvTitle.setText(data);
					callJs();
				}
			}
		});

		cwvPage.registerHandler("hideShareMenu", new BridgeHandler() {

			@Override
			public void handler(String data, CallBackFunction function) {
			}
		});

		cwvPage.registerHandler("showShareMenu", new BridgeHandler() {

			@Override
			public void handler(String data, CallBackFunction function) {
			}
		});
	}

	/**
	 * Calls the page's getShareInfo handler with no payload; a blank reply is ignored, so aEntity
	 * keeps whatever it held before.
	 */
	final void callJs() {
		cwvPage.callHandler("getShareInfo", null, new CallBackFunction() {

			@Override
			public void onCallBack(String data) {
				if (!StringUtils.isBlank(data)) {
					ArticleShareController.convertJSON(data,
							WebViewActivity.this, aEntity);
				}
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case com.sellarel.profile.R.id.actionbar_left:
			onWebViewBackEvent();
			break;
		case com.sellarel.profile.R.id.actionbar_right:
			finish();
			break;
		default:
			break;
		}
	}

	private void onWebViewBackEvent() {

		// Web history is used up first: each tap goes back one page, and the activity finishes
		// only when no history is left.
		if (cwvPage.canGoBack()) {
			cwvPage.goBack();
		} else {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// cwvPage is set only in initUI, so the check avoids a crash when the activity is
		// destroyed before the UI was built.
		if (cwvPage != null) {
			cwvPage.destroy();
		}
	}
}
