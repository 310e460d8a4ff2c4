/*
 * Holds one payment option as a display label and an icon drawable, along with string constants.
 * The adapter matches a row's label against ALIPAY with equals, so labels must match these
 * constants exactly.
 */
package com.sellarel.cloud.recharge.bean;

import android.graphics.drawable.Drawable;

public class PayWay {

    public static final String CLOUD_PAY    = "心云余额";
    public static final String ALIPAY       = "支付宝";
    public static final String WXPAY        = "微信";
    public static final String JUMP_FROM    = "jump_from";
    public static final String TOTAL_FEE    = "total_fee";
    public static final String CLOUD_RECHARGE = "cloud_recharge";

    /**
     * Shown as the row text and compared with the constants above.
     */
    private String   payWay;
    private Drawable picture;

    public PayWay(String payWay, Drawable picture) {
        this.payWay = payWay;
        this.picture = picture;
    }

    public Drawable getPicture() {
        return picture;
    }

    public void setPicture(Drawable picture) {
        this.picture = picture;
    }

    public String getPayWay() {
        return payWay;
    }

    public void setPayWay(String payWay) {
        this.payWay = payWay;
    }
}
