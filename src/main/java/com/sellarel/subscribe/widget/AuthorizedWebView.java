/*
 * A CloudWebView whose only addition is setAuthorized, which passes the account on to the
 * inherited setAuthorization.
 */
package com.sellarel.subscribe.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.sellarel.cloud.widget.CloudWebView;
import com.sellarel.framework.data.bean.Account;

/**
 * 服务号页面用的网页视图：即应用的CloudWebView，页面带上账号的授权码。
 */
public class AuthorizedWebView extends CloudWebView {

    public AuthorizedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAuthorized(Account account) {
        // Pure delegation; any effect comes from CloudWebView.
        setAuthorization(account);
    }
}
