/*
 * Holds one payment option for display, made of a label, an icon and a balance string, with
 * setters that return this so calls can chain. The class also holds shared string constants. The
 * adapter compares WXPAY, ALIPAY and CLOUD_PAY against getPayWay; the other four constants are not
 * read by the code shown.
 */
package com.sellarel.mcloud.paymethod.bean;

import android.graphics.drawable.Drawable;

public class PayWay {
    public static final String WXPAY = "微信";
    public static final String ALIPAY = "支付宝";
    public static final String CLOUD_PAY = "心云余额";
    public static final String TOTAL_FEE = "total_fee";
    public static final String JUMP_FROM = "jump_from";
    public static final String CLOUD_RECHARGE = "cloud_recharge";
    public static final String MEMBERSHIP_RECHARGE = "membership_recharge";
    private String payWay;
    private Drawable picture;
    /**
     * Preformatted text rather than a number; the adapter fills it only for CLOUD_PAY rows, so on
     * other rows it may stay null.
     */
    private String balance;

    public String getBalance() {
        return balance;
    }

    public PayWay setBalance(String balance) {
        this.balance = balance;
        return this;
    }

    public String getPayWay() {
        return payWay;
    }

    public PayWay setPayWay(String payWay) {
        this.payWay = payWay;
        return this;
    }

    public Drawable getPicture() {
        return picture;
    }

    public PayWay setPicture(Drawable picture) {
        this.picture = picture;
        return this;
    }

    public PayWay(String payWay, Drawable drawable, String balance) {
        this.payWay = payWay;
        this.picture = drawable;
        this.balance = balance;
    }

    public PayWay() {
    }
}
