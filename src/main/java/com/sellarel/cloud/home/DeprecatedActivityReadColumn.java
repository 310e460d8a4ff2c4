/*
 * Full-screen web page that loads the address passed in its starting Intent into a CloudWebView
 * and talks to the page through a JavaScript bridge. callMe builds the Intent. initUI sets up a
 * custom action bar, then the content view, and reads an optional title extra. postInitUI then
 * registers the bridge handlers and loads the page. When the page calls setTitle, the title text
 * is shown and the page is asked for getShareInfo, whose reply ArticleShareController parses into
 * aEntity. The left button walks back through web history before closing, and the right button
 * closes at once.
 */
package com.sellarel.cloud.home;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sellarel.cloud.base.BasePermissionActivity;
import com.sellarel.cloud.home.controller.ArticleShareController;
import com.sellarel.cloud.measure.bloodsugar.share.external.ArticleShare;
import com.sellarel.cloud.widget.CloudWebView;
import com.sellarel.framework.Config;
import com.sellarel.framework.util.ToastUtils;
import com.sellarel.mcloud.kidney.R;
import com.sellarel.widget.bridge.BridgeHandler;
import com.sellarel.widget.bridge.CallBackFunction;

@Deprecated
public class DeprecatedActivityReadColumn extends BasePermissionActivity implements View.OnClickListener {

    private CloudWebView wvPage;
    TextView tvTitle;
    private ImageButton ibtnShare;
    private String titleStr;

    /**
     * The argument named type is stored under the URL key, and postInitUI loads it as the page
     * address. shareUrl is stored under MORE_URL. In developer mode a toast names the screen.
     */
    public static void callMe(Context from, String type, String shareUrl) {
        if (Config.isDeveloperMode) {
            ToastUtils.show(from, "ReadColumnActivity");
        }
        Intent intent = new Intent(from, DeprecatedActivityReadColumn.class);
        intent.putExtra(URL, type);
        intent.putExtra(MORE_URL, shareUrl);
        from.startActivity(intent);
    }

    /**
     * Same as the three-argument form, but also stores title under TYPE, which getShareTitle
     * copies into titleStr.
     */
    public static void callMe(Context from, String type, String shareUrl, String title) {
        if (Config.isDeveloperMode) {
            ToastUtils.show(from, "ReadColumnActivity");
        }
        Intent intent = new Intent(from, DeprecatedActivityReadColumn.class);
        intent.putExtra(URL, type);
        intent.putExtra(MORE_URL, shareUrl);
        intent.putExtra(TYPE, title);
        from.startActivity(intent);
    }

    /**
     * Extra keys shared by callMe and the code that reads the starting Intent.
     */
    public static String TYPE = "type";
    public static String URL = "url";
    public static String MORE_URL = "more_url";

    /**
     * Filled by convertJson from the page's getShareInfo reply.
     */
    ArticleShare.ArticEntity aEntity = new ArticleShare.ArticEntity();
    private String type;

    /**
     * Inflates a custom action bar: the left button is back, the auxiliary button is hidden, and
     * the right button, shown with a cancel icon, closes the screen.
     */
    private void initActionBar() {
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        View actionbarView = LayoutInflater.from(this).inflate(R.layout.custom_actionbar_with_pregnancy, null);
        tvTitle = (TextView) actionbarView.findViewById(R.id.actionbar_title);

        ImageButton ibtnLeft = (ImageButton) actionbarView.findViewById(R.id.actionbar_left);
        ibtnLeft.setImageResource(R.drawable.public_ic_back);
        ibtnLeft.setOnClickListener(this);

        ImageButton ibtnAuxiliary = (ImageButton) actionbarView.findViewById(R.id.actionbar_right_measure);
        ibtnAuxiliary.setImageResource(R.drawable.yuedu_shoucang);
        ibtnAuxiliary.setVisibility(View.GONE);
        ibtnAuxiliary.setOnClickListener(this);

        // The local variable shadows the field; the next lines copy it into the field.
        ImageButton ibtnShare = (ImageButton) actionbarView.findViewById(R.id.actionbar_right);
        ibtnShare.setImageResource(R.drawable.personalinformationview_ic_cancel);
        ibtnShare.setVisibility(View.VISIBLE);
        this.ibtnShare = ibtnShare;
        ibtnShare.setOnClickListener(this);

        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setCustomView(actionbarView, lp);
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        mActionBar.setDisplayShowCustomEnabled(true);
    }

    @Override
    protected void initUI() {
        // The action bar is built before setContentView. tvTitle is set here, before any bridge
        // handler can use it.
        initActionBar();
        setContentView(R.layout.read_column_activity);
        wvPage = (CloudWebView) findViewById(R.id.wvPage);
        getShareTitle();
    }

    private void getShareTitle() {
        // titleStr stays null when the Intent has no TYPE extra.
        if (getIntent() != null && getIntent().hasExtra(TYPE)) {
            titleStr = getIntent().getStringExtra(TYPE);
        }
    }

    @Override
    protected void postInitUI() {
        super.postInitUI();
        // Handlers are registered before loadUrl at the end of this method, so they are in place
        // before the page loads. A setTitle call both shows the title and triggers the share-info
        // request.
        wvPage.registerHandler("setTitle", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                if (tvTitle != null) {
                    tvTitle.setText(data);
                    callJs();
                }
            }
        });
        // The hide and show share menu calls from the page are given handlers with empty bodies,
        // so they have no effect.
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
        Intent args = getIntent();
        // A page is loaded only when the URL extra is present and not empty; otherwise loadUrl is
        // never called.
        if (args != null && args.hasExtra(URL)) {
            String url = args.getStringExtra(URL);
            if (!TextUtils.isEmpty(url))
                wvPage.loadUrl(url);
        }
    }

    final void callJs() {

        // Sends no data to the page; an empty reply is ignored, so aEntity is updated only when
        // the page returns share info.
        wvPage.callHandler("getShareInfo", null, new CallBackFunction() {

            @Override
            public void onCallBack(String data) {
                if (!TextUtils.isEmpty(data)) {
                    convertJson(data, DeprecatedActivityReadColumn.this, aEntity);
                }
            }
        });
    }

    final void convertJson(String data, Context context, ArticleShare.ArticEntity article) {
        ArticleShareController.convertJSON(data, context, article);
    }


    /**
     * Goes back one page in web history when there is one; otherwise it closes the activity.
     */
    private void onWebViewBackEvent() {
        if (wvPage.canGoBack()) {
            wvPage.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_left:
                onWebViewBackEvent();
                break;
            // The right button closes the screen even when web history remains.
            case R.id.actionbar_right:
                finish();
                break;
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The web view is destroyed after super.onDestroy; the null check covers the case where
        // initUI never assigned it.
        if (wvPage != null) {
            wvPage.destroy();
        }
    }
}
