/*
 * 健康中心 activity that shows a web page in a CloudWebView under a custom action bar. The static
 * entry points save the target URL and title in TemporaryData under "webview_url" and
 * "webview_title", then start the activity. preLoadData reads those values back, or reads saved
 * state after recreation. initUI then loads the URL, building a default peekIndex address when
 * none was given. The inner chrome client keeps the page's file-upload callback and opens the
 * picture menu. onActivityResult, or the EventBus cancel event that is registered in preLoadData
 * and unregistered in onDestroy, later answers that callback and clears it.
 */
package com.sellarel.cloud.comp.cloudwebview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.subscribe.PictureResProvider;
import com.sellarel.cloud.widget.CloudWebView;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.util.ToastUtils;
import com.sellarel.mcloud.BaseActivity;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.kidney.R;
import com.sellarel.mcloud.network.NetworkClient;

/**
 * 健康中心
 */
public class ActivityWebViewContainer extends BaseActivity implements
        View.OnClickListener {

    /**
     * Fills the syncid of the default URL. It stays 0 unless it is restored from saved state or
     * taken from a ContactPerson stored in TemporaryData under its class name.
     */
    private int contactPersonId;
    private CloudWebView wvPage;
    private String title;
    private String url;

    /**
     * Bundle keys shared by onSaveInstanceState and preLoadData, so a recreated activity reloads
     * the same page with the same title.
     */
    private static final String KEY_FIELD_CONTACT_ID = "key_field_contact_id";
    private static final String KEY_FIELD_URL = "key_field_url";
    private static final String KEY_FIELD_TITLE = "key_field_title";

    /**
     * Passes no extras, so the URL and title must already be in TemporaryData; with no
     * "webview_url" entry, initUI falls back to the default page.
     */
    public static void callMe(Context context) {
        context.startActivity(new Intent(context, ActivityWebViewContainer.class));
    }

    public static void toWebsite(Context context, String url, String title) {
        TemporaryData.save("webview_url", url);
        TemporaryData.save("webview_title", title);
        callMe(context);
    }

    /**
     * Opens the page only when an account is signed in, putting its access token into the path's
     * %s; with no account, nothing is saved and nothing starts.
     */
    public static void toViewApiLog(Context context) {
        Account account = AccountProxy.getInstance().getCurrentAccount();
        if (account != null) {
            TemporaryData.save(
                    "webview_url",
                    NetworkClient.getWebSitePath("/app/apilog?access_token=%s",
                            account.getAccessToken()));
            TemporaryData.save("webview_title", context.getResources()
                    .getString(R.string.webview_dev_apilog));
            callMe(context);
        }
    }

    /**
     * Like toKnowledge below, builds a fixed site path and uses a string resource as the title
     * before starting the activity.
     */
    public static void toApplyService(Context context) {
        TemporaryData.save("webview_url",
                NetworkClient.getWebSitePath("/app/applyService"));
        TemporaryData.save("webview_title", context.getResources()
                .getString(R.string.webview_apply_service));
        callMe(context);
    }

    public static void toKnowledge(Context context) {
        TemporaryData.save("webview_url",
                NetworkClient.getWebSitePath("/app/knowledge"));
        TemporaryData.save("webview_title", context.getResources()
                .getString(R.string.health_proposal));
        callMe(context);
    }

    /**
     * Reads the title field, so preLoadData must have set it first; the left button steps back
     * through the web history and the right button closes the screen.
     */
    private void initActionBar() {
        ActionBar mActionBar = getSupportActionBar();
        ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        View mCustomView = LayoutInflater.from(this).inflate(
                com.sellarel.profile.R.layout.custom_actionbar_with_image, null);
        TextView mTitleTextView = (TextView) mCustomView
                .findViewById(com.sellarel.profile.R.id.actionbar_title);
        mTitleTextView.setText(title);

        ImageButton ibLeft = (ImageButton) mCustomView
                .findViewById(com.sellarel.profile.R.id.actionbar_left);
        ibLeft.setImageResource(com.sellarel.profile.R.drawable.public_ic_back);
        ibLeft.setOnClickListener(this);

        ImageButton ibRight = (ImageButton) mCustomView
                .findViewById(com.sellarel.profile.R.id.actionbar_right);
        ibRight.setImageResource(R.drawable.personalinformationview_ic_cancel);
        ibRight.setOnClickListener(this);

        mActionBar.setCustomView(mCustomView, layout);
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        // Zeroes the insets of the Toolbar that holds the custom view so the bar fills the full
        // width; the cast expects that parent to be a support Toolbar.
        if (mActionBar.getCustomView() != null) {
            if (mActionBar.getCustomView().getParent() != null) {
                ((android.support.v7.widget.Toolbar) mActionBar.getCustomView()
                        .getParent()).setContentInsetsAbsolute(0, 0);
            }
        }
    }

    @Override
    protected void preLoadData(Bundle savedInstanceState) {
        super.preLoadData(savedInstanceState);
        // Saved state takes precedence over TemporaryData, so after recreation the page that was
        // showing is reloaded rather than whatever TemporaryData holds now.
        if (savedInstanceState != null) {
            title = savedInstanceState.getString(KEY_FIELD_TITLE);
            url = savedInstanceState.getString(KEY_FIELD_URL);
            contactPersonId = savedInstanceState
                    .getInt(KEY_FIELD_CONTACT_ID);

        } else {
            // Without a saved URL, url stays null and the title falls back to the health-center
            // string, which makes initUI build the default page.
            if (TemporaryData.containsKey("webview_url")) {
                url = (String) TemporaryData.get("webview_url");
                title = (String) TemporaryData.get("webview_title");
            } else {
                title = getResources().getString(
                        R.string.actionbar_title_other_healthcenter);
            }
            if (TemporaryData.containsKey(ContactPerson.class.getName())) {
                contactPersonId = ((ContactPerson) TemporaryData
                        .get(ContactPerson.class.getName())).getContactPersonID();
            }
        }
        // The isRegistered check stops a repeated call from registering the same subscriber with
        // EventBus a second time.
        if (!de.greenrobot.event.EventBus.getDefault().isRegistered(this)) {
            de.greenrobot.event.EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the three fields read back in preLoadData; url is already resolved by then,
        // including the default built in initUI.
        outState.putInt(KEY_FIELD_CONTACT_ID, contactPersonId);
        outState.putString(KEY_FIELD_URL, url);
        outState.putString(KEY_FIELD_TITLE, title);
    }

    @Override
    protected void initUI() {
        initActionBar();
        setContentView(R.layout.activity_health_centre);
        wvPage = (CloudWebView) findViewById(com.sellarel.widget.R.id.wvPage);

        // Example: with contactPersonId 0, %d gives syncid=0 and %s gets the current account's
        // access token, so this path needs a signed-in account.
        if (url == null) {
            // 默认使用当前账户
            url = NetworkClient
                    .getWebSitePath(
                            "/app/peekIndex?syncid=%d&access_token=%s",
                            contactPersonId, AccountProxy.getInstance()
                                    .getCurrentAccount().getAccessToken());
        }
        // Routes JavaScript alerts and file-chooser requests to the inner client below.
        wvPage.setWebChromeClient(new OpenFileBridgeChromeClient());
        wvPage.loadUrl(url);
    }

    /**
     * Shared by the back key and the left bar button: each press goes one page back in the web
     * history, and the activity finishes only when there is no history left.
     */
    private void onWebViewBackEvent() {
        if (wvPage.canGoBack()) {
            wvPage.goBack();
        } else {
            finish();
        }
    }

    /**
     * Consumes only the BACK key on ACTION_DOWN; every other key and action goes to the default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    onWebViewBackEvent();
                    return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Left steps back through history like the back key, while right finishes at once whatever the
     * history holds.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.sellarel.profile.R.id.actionbar_left:
                onWebViewBackEvent();
                break;
            case com.sellarel.profile.R.id.actionbar_right:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Log.d(this.getClass().getSimpleName(), "--->onDestory,clear webview");
        Log.e("CloudWebview", "反注册event事件");
        // Paired with the registration in preLoadData so that no cancel events reach a destroyed
        // activity.
        de.greenrobot.event.EventBus.getDefault().unregister(this);

        if (wvPage != null) {
            wvPage.destroy();
        }
    }

    /* added for image */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Holds the array-style callback from onShowFileChooser, while mUploadMessage holds the
     * single-Uri one from openFileChooser; null means no request is pending.
     */
    private ValueCallback<Uri[]> mFilePathCallback;

    /*
     * added for image
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // PictureResProvider handles the result first; after that, getFileUri gives the picked or
        // captured file for RESULT_OK.
        Log.e("CloudWebview", String.format("onActivityResult> requestCode：%s,resultCode：%s", requestCode, resultCode));

        PictureResProvider
                .onActivityResult(this, requestCode, resultCode, data);

        Uri url = null;

        // On OK each pending callback gets the file and is cleared; any other result posts
        // EventCancel so onEventMainThread answers with null.
        if (resultCode == Activity.RESULT_OK) {
            url = PictureResProvider.getFileUri();
            if (null != mUploadMessage) {
                mUploadMessage.onReceiveValue(url);
                mUploadMessage = null;
            }

            if (mFilePathCallback != null) {
                // The array-style callback expects Uri[], so the single file is wrapped in a
                // one-element array.
                mFilePathCallback.onReceiveValue(new Uri[]{url});
                mFilePathCallback = null;
            }
            Log.d("CloudWebview", "onEventMainThread:onReceiveValue :" + url);

        } else if (resultCode == Activity.RESULT_CANCELED) {
            Log.d("CloudWebview", "return cancel clear the callback");
            de.greenrobot.event.EventBus.getDefault().post(new PictureResProvider.EventCancel());

        } else {
            Log.d("CloudWebview", "default clear che callback");
            de.greenrobot.event.EventBus.getDefault().post(new PictureResProvider.EventCancel());
        }
    }

    /**
     * Answers each pending callback with null, meaning no file was chosen, then clears it so a
     * later request starts fresh.
     */
    public void onEventMainThread(PictureResProvider.EventCancel event) {
        Log.d("CloudWebview", "onEventMainThread:onReceiveValue null.");

        if (null != mUploadMessage) {
            mUploadMessage.onReceiveValue(null);
            mUploadMessage = null;
        }

        if (mFilePathCallback != null) {
            mFilePathCallback.onReceiveValue(null);
            mFilePathCallback = null;
        }

    }

    class OpenFileBridgeChromeClient extends WebChromeClient {

        /**
         * Shows the alert text as a toast and confirms right away so the page's script goes on;
         * returning true means no dialog is shown.
         */
        @Override
        public boolean onJsAlert(WebView webView, String url, String message, final JsResult jsResult) {
            ToastUtils.show(ActivityWebViewContainer.this, message);
            jsResult.confirm();
            return true;
        }

        /**
         * Each openFileChooser overload ignores the accept type and capture arguments and passes
         * only the callback to openFile.
         */
        @SuppressWarnings("unused")
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            Log.d("CloudWebview", "openFileChooser(ValueCallback<Uri> uploadMsg)");
            openFile(uploadMsg);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            Log.d("CloudWebview", "openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType)");
            openFile(uploadMsg);
        }

        @Override
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            Log.d("CloudWebview", "openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture)");
            openFile(uploadMsg);
        }

        private void openFile(ValueCallback<Uri> uploadMsg) {
            Log.d("CloudWebview", "openFile(ValueCallback<Uri> uploadMsg)");
            // Keeps the callback for onActivityResult or the cancel event to answer once the
            // picture menu is done.
            mUploadMessage = uploadMsg;

            // 弹出选择菜单
            PictureResProvider.showContextMenu(ActivityWebViewContainer.this);
        }

        /**
         * Answers any earlier pending callback with null before replacing it. Returning true tells
         * the WebView that this code will call filePathCallback itself.
         */
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {

            Log.d("CloudWebview", "onShowFileChooser:.");
            if (mFilePathCallback != null) {
                mFilePathCallback.onReceiveValue(null);
            }
            mFilePathCallback = filePathCallback;

            // 弹出选择菜单
            PictureResProvider.showContextMenu(ActivityWebViewContainer.this);

            return true;
        }
    }

}
