/*
 * Web page screen that loads its page once, on the first onStart, and can take its address from
 * TemporaryData instead of the Intent. callMe puts the address under URL. initUI builds the action
 * bar and finds the web view, then onStart registers the bridge handlers and loads the page. When
 * the page calls setTitle, the title is shown and getShareInfo is requested, and its reply is
 * parsed into entity. The hardware back key and the left button both go through
 * onWebViewBackEvent. When the device is offline, that method shows an error toast instead of
 * navigating.
 */
package com.sellarel.cloud.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sellarel.cloud.base.BasePermissionActivity;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.dialog.error.ErrorDialogUtil;
import com.sellarel.cloud.home.controller.ArticleShareController;
import com.sellarel.cloud.measure.bloodsugar.share.external.ArticleShare;
import com.sellarel.cloud.widget.CloudWebView;
import com.sellarel.framework.Config;
import com.sellarel.framework.util.NetUtil;
import com.sellarel.framework.util.ToastUtils;
import com.sellarel.mcloud.kidney.R;
import com.sellarel.widget.bridge.BridgeHandler;
import com.sellarel.widget.bridge.CallBackFunction;

@Deprecated
public class DeprecatedActivityReadRecomm extends BasePermissionActivity implements View.OnClickListener {

    /**
     * Extra key shared by callMe and onStart.
     */
    private static String URL = "url";
    private CloudWebView wvPage;
    TextView tvTitle;
    private ImageButton ibtnShare;
    /**
     * Starts empty; getShareTitle replaces it only when a keyword matches.
     */
    private String titleStr = "";
    ArticleShare.ArticEntity entity = new ArticleShare.ArticEntity();
    /**
     * Stores shareUrl under URL; onStart later reads it as the page to load. In developer mode a
     * toast names the screen.
     */
    public static void callMe(Context from, String shareUrl) {
        if (Config.isDeveloperMode) {
            ToastUtils.show(from, "ReadRecommActivity");
        }
        Intent intent = new Intent(from, DeprecatedActivityReadRecomm.class);
        intent.putExtra(URL, shareUrl);
        from.startActivity(intent);
    }

    private void initActionBar() {
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        View actionbarView = LayoutInflater.from(this).inflate(R.layout.custom_actionbar_with_pregnancy, null);

        tvTitle = (TextView) actionbarView.findViewById(R.id.actionbar_title);
        ImageButton ibtnLeft = (ImageButton) actionbarView.findViewById(R.id.actionbar_left);
        ibtnLeft.setImageResource(R.drawable.public_ic_back);
        ibtnLeft.setOnClickListener(this);

        // The right button, with a cancel icon, closes the screen through onClick.
        ibtnShare = (ImageButton) actionbarView.findViewById(R.id.actionbar_right);
        ibtnShare.setImageResource(R.drawable.personalinformationview_ic_cancel);
        ibtnShare.setOnClickListener(this);
        ibtnShare.setVisibility(View.VISIBLE);

        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setCustomView(actionbarView, lp);
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        mActionBar.setDisplayShowCustomEnabled(true);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initUI() {
        initActionBar();
        setContentView(R.layout.read_comm_activity);
        wvPage = (CloudWebView) findViewById(R.id.wvPage);

    }

    /**
     * url holds the address that onStart finally loads; loaded stays false until the first
     * onStart.
     */
    private String url;
    private boolean loaded;

    /**
     * onStart runs each time the activity becomes visible. Handlers are registered and the
     * page is loaded only on the first start, so later starts keep the current web page.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (loaded) {
            return;
        }
        loaded = true;
        if (this.getIntent() != null) {
            url = this.getIntent().getStringExtra(URL);
        }
        if (TextUtils.isEmpty(url)) {
        }

        registerHandler();

        // Debug log of the chosen url, the web view's identity hash and its cache mode.
        Log.d("prototype", "load url:" + url + " ,hashCode:" + wvPage.hashCode() + ",cacheMode:" + wvPage.getSettings().getCacheMode());

        // A TemporaryData entry under FLAG_2_SHARE overrides the intent URL. The entry is not
        // removed here, so it keeps overriding on later launches.
        if (TemporaryData.containsKey(FLAG_2_SHARE))
            url = TemporaryData.get(FLAG_2_SHARE).toString();
        wvPage.loadUrl(url);
    }

    /**
     * The bridge names and behaviour follow the column screen: setTitle shows the title and
     * requests share info, and the two share menu calls do nothing.
     */
    private void registerHandler() {
        wvPage.registerHandler("setTitle", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                    if (tvTitle != null) {
                            tvTitle.setText(data);
                        callJS();
                    }

            }
        });
        wvPage.registerHandler("hideShareMenu", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
            }
        });
        wvPage.registerHandler("showShareMenu", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
            }
        });
    }

    /**
     * Checks three keywords in order and uses the first match. A string that contains both the
     * first and the second keyword gets pre_title_read. When nothing matches, titleStr keeps its
     * previous value.
     */
    private void getShareTitle(String str) {
        int sidResId = 0;
        if (str.contains("文章")) {
            sidResId = R.string.pre_title_read;
        } else if (str.contains("饮食")) {
            sidResId = R.string.pre_title_food;
        } else if (str.contains("运动")) {
            sidResId = R.string.pre_title_sport;
        }
        if (sidResId != 0) titleStr = getString(sidResId);
    }

    /**
     * Returns false after updating titleStr when str contains the detail keyword; returns true
     * without changes otherwise.
     */
    private boolean isTitle(String str) {
        boolean isT = true;
        if (str.contains("详情")) {
            getShareTitle(str);
            isT = false;
        }
        return isT;
    }


    /**
     * TemporaryData key; while an entry exists under it, onStart loads that value's toString
     * instead of the intent URL.
     */
    public final static String FLAG_2_SHARE = "going 2 share";

    final void callJS() {

        // Unlike the column screen, the reply is passed to convertJSON even when it is empty or
        // null.
        wvPage.callHandler("getShareInfo", null, new CallBackFunction() {

            @Override
            public void onCallBack(String data) {
                ArticleShareController.convertJSON(data, DeprecatedActivityReadRecomm.this, entity);
            }
        });
    }

    private void onWebViewBackEvent() {
        // When offline, back shows an error toast and stays on the page, so neither web history
        // nor finish is used until the device connects again.
        if (!NetUtil.isConnect(this)) {
            ErrorDialogUtil.showErrorToast(this, 17, 10001);
        } else {
            if (wvPage.canGoBack()) {
                wvPage.goBack();
            } else {
                finish();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the default close does not happen. Every back
        // press goes through onWebViewBackEvent, including its network check.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onWebViewBackEvent();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_left:
                onWebViewBackEvent();
                break;

            case R.id.actionbar_right:
                finish();
                break;
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers the case where initUI never assigned the web view.
        if (wvPage != null) {
            wvPage.destroy();
        }
    }
}
