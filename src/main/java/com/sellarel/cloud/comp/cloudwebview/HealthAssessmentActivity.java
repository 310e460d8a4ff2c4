/*
 * Shows the health-assessment page in a CloudWebView. jump2AQHealth first asks QAHealthActivity
 * for the questionnaire list. Only when that succeeds with no result does it ask RuleController
 * for the assessment URL, store it in TemporaryData under "webview_url" and start this activity.
 * preLoadData picks up that URL, and initUI loads it or builds a default peekIndex address. The
 * back key steps back through the web history before finishing.
 */
package com.sellarel.cloud.comp.cloudwebview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sellarel.CloudApplication;
import com.sellarel.cloud.base.BasePermissionActivity;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.dialog.error.ErrorDialogUtil;
import com.sellarel.cloud.widget.CloudWebView;
import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.framework.util.ToastUtils;
import com.sellarel.mcloud.kidney.R;
import com.sellarel.mcloud.measure.RuleController;
import com.sellarel.mcloud.network.NetworkClient;

public class HealthAssessmentActivity extends BasePermissionActivity implements
        View.OnClickListener {
    /**
     * Never assigned in this class, so it stays 0 and the default URL carries syncid=0.
     */
    private int contactPersonId;

    /**
     * Stays hidden (GONE), and onClick does not act on its id.
     */
    private Button rightButton;
    private CloudWebView wvPage;
    /**
     * Fixed title read from a string resource when the instance is built; initActionBar puts it in
     * the custom bar.
     */
    private String title = CloudApplication.convertString(R.string.health_assessment);
    private String url;

    /**
     * jump to healthAssessmentActivity.
     *
     * @param context
     */
    public static void callMe(Context context) {
        // When called from a running HealthAssessmentActivity, that one finishes before the new
        // one starts, so assessments replace each other instead of stacking.
        if (context instanceof HealthAssessmentActivity) {
            ((HealthAssessmentActivity) context).finish();
        }
        Intent intent = new Intent(context, HealthAssessmentActivity.class);
        context.startActivity(intent);
    }

    /**
     * Uses the text-button bar layout, whose right element is a Button rather than an ImageButton.
     */
    private void initActionBar() {
        ActionBar mActionBar = getSupportActionBar();
        ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        View mCustomView = LayoutInflater.from(this).inflate(
                R.layout.custom_actionbar_with_text_2, null);
        TextView mTitleTextView = (TextView) mCustomView
                .findViewById(com.sellarel.profile.R.id.actionbar_title);
        mTitleTextView.setText(title);

        ImageButton ibLeft = (ImageButton) mCustomView
                .findViewById(com.sellarel.profile.R.id.actionbar_left);
        ibLeft.setImageResource(com.sellarel.profile.R.drawable.public_ic_back);
        ibLeft.setOnClickListener(this);

        rightButton = (Button) mCustomView.findViewById(com.sellarel.profile.R.id.actionbar_right);
        rightButton.setVisibility(android.view.View.GONE);
        rightButton.setOnClickListener(this);

        mActionBar.setCustomView(mCustomView, layout);
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        mActionBar.setDisplayShowCustomEnabled(true);
        // Zeroes the insets of the parent Toolbar so the custom bar spans the full width.
        if (mActionBar.getCustomView() != null) {
            if (mActionBar.getCustomView().getParent() != null) {
                ((android.support.v7.widget.Toolbar) mActionBar.getCustomView()
                        .getParent()).setContentInsetsAbsolute(0, 0);
            }
        }
    }

    @Override
    protected void initUI() {
        initActionBar();
        setContentView(R.layout.activity_risk_assessment);
        wvPage = (CloudWebView) findViewById(com.sellarel.widget.R.id.wvPage);
        wvPage = (CloudWebView) findViewById(com.sellarel.widget.R.id.wvPage);
        // url is null when TemporaryData had no "webview_url". The default needs a signed-in
        // account, and contactPersonId 0 gives syncid=0.
        if (url == null) {
            // 默认使用当前账户
            url = NetworkClient
                    .getWebSitePath(
                            "/app/peekIndex?syncid=%d&access_token=%s",
                            contactPersonId, AccountProxy.getInstance()
                                    .getCurrentAccount().getAccessToken());
        }

        // No custom chrome client is set here, so unlike ActivityWebViewContainer there is no
        // alert-to-toast or file-chooser handling.
        wvPage.loadUrl(url);
    }

    /**
     * Goes one page back in the web history, or finishes when there is none.
     */
    private void onWebViewBackEvent() {
        if (wvPage.canGoBack()) {
            wvPage.goBack();
        } else {
            finish();
        }
    }

    /**
     * Consumes BACK on ACTION_DOWN only; everything else uses the default handling.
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
     * The left button finishes directly without walking the history, unlike the back key.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.sellarel.profile.R.id.actionbar_left:
                finish();
                break;
        }
    }

    /**
     * 无待答问卷时获取健康评估页面并打开
     *
     * @param context
     */
    public static void jump2AQHealth(final Context context) {
        // Success with a null result means no questionnaire is waiting. Success with a result does
        // nothing here, and a failure shows an error toast with code 16.
        QAHealthActivity.loadQAHealthList(context, null, null, true, new ITaskCallback() {
            @Override
            public void onComplete(int err, Object callBackObject) {
                if (err == 0) {
                    if (callBackObject == null) {
                        // Uses the current account's id, so a signed-in account is required.
                        RuleController
                                .getInstance()
                                .getHealthAssessment(
                                        AccountProxy.getInstance().getCurrentAccount().getId(),
                                        new ITaskCallback() {
                                            @Override
                                            public void onComplete(int err,
                                                                   Object callBackObject) {
                                                switch (err) {
                                                    case 0:
                                                        // A successful call with no URL shows the
                                                        // resolve_anomalies toast and starts nothing.
                                                        if (callBackObject == null) {
                                                            ToastUtils.show(context, context.getResources().getString(R.string.resolve_anomalies));
                                                            return;
                                                        }
                                                        // Saves the returned object as the URL; preLoadData
                                                        // later casts it to String.
                                                        TemporaryData.save(
                                                                "webview_url",
                                                                callBackObject);

                                                        HealthAssessmentActivity
                                                                .callMe(context);
                                                        break;
                                                    default:
                                                        // Any non-zero error from the assessment request
                                                        // shows an error toast with code 13.
                                                        ErrorDialogUtil.showErrorToast(context, 13, err);
                                                        break;
                                                }
                                            }
                                        });
                    }
                } else {
                    ErrorDialogUtil.showErrorToast(context, 16, err);
                }
            }
        });

    }

    @Override
    protected void preLoadData(Bundle savedInstanceState) {
        super.preLoadData(savedInstanceState);
        // Reads only TemporaryData and ignores savedInstanceState; when the key is absent, url
        // stays null and initUI uses the default page.
        if (TemporaryData.containsKey("webview_url")) {
            url = (String) TemporaryData.get("webview_url");
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // wvPage is null if initUI never ran, so it is destroyed only when it was set.
        if (wvPage != null) {
            wvPage.destroy();
        }
    }

}
