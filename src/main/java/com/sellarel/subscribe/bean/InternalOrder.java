/*
 * Carries the order the business layer produces for payment: trade id, pay type, order type,
 * price, signature data, payload, description and access token. Every setter returns the same
 * instance, so an order can be filled in one chained expression. OrderConverter then copies these
 * values into the payment library's Order. The class extends BaseObservable, but none of its
 * setters send a property-change notification.
 */
package com.sellarel.subscribe.bean;

import android.databinding.BaseObservable;

import java.io.Serializable;

/**
 * 用于包装业务层生成的订单信息
 */

public class InternalOrder extends BaseObservable implements Serializable {

    private String tradeId;
    private int payType;
    private int type;
    private float price;
    private String signData;
    private String data;
    private String desc;
    private String accessToken;

    /**
     * Like the other setters, returns this. Set the fields in any order before the order is
     * wrapped by OrderConverter, which reads them only when convert is called.
     */
    public InternalOrder setAccessToken(String accessToken) {
        this.accessToken = accessToken;
        return this;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getTradeId() {
        return tradeId;
    }

    public InternalOrder setTradeId(String tradeId) {
        this.tradeId = tradeId;
        return this;
    }

    public int getPayType() {
        return payType;
    }

    public InternalOrder setPayType(int payType) {
        this.payType = payType;
        return this;
    }

    public int getType() {
        return type;
    }

    public InternalOrder setType(int type) {
        this.type = type;
        return this;
    }

    public float getPrice() {
        return price;
    }

    public InternalOrder setPrice(float price) {
        this.price = price;
        return this;
    }

    public String getSignData() {
        return signData;
    }

    public InternalOrder setSignData(String signData) {
        this.signData = signData;
        return this;
    }

    public String getData() {
        return data;
    }

    public InternalOrder setData(String data) {
        this.data = data;
        return this;
    }

    public String getDesc() {
        return desc;
    }

    public InternalOrder setDesc(String desc) {
        this.desc = desc;
        return this;
    }
}
