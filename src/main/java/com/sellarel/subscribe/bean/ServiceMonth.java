/*
 * Observable model of one purchasable service option, filled from server JSON or built locally
 * with chained setters. create reads the root array and passes each element to parse, which copies
 * present, non-null keys onto the target and then marks it enabled. Setters notify their BR ids so
 * bound views refresh. getContent and getTip turn escaped newline sequences into real line breaks
 * and never return null.
 */
package com.sellarel.subscribe.bean;

import android.databinding.BaseObservable;
import android.databinding.Bindable;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import com.sellarel.subscribe.BR;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceMonth extends BaseObservable implements Serializable {

    public static final String RENEW = "续费";
    public static final String PURCHASE = "立即购买";
    public static final String SERVICE_DETAIL = "service_detail";
    private String name;
    private String charge    ;
    private String content;
    private String tip;
    private String endTime;

    private boolean vip;
    /**
     * True for the placeholder entries the controllers build; parse resets it to false only when
     * every key was read without error.
     */
    private boolean disable;

    @Bindable
    public boolean getDisable() {
        return disable;
    }

    public ServiceMonth setContent(String content) {
        this.content = content;
        notifyPropertyChanged(BR.content);
        return this;
    }

    public ServiceMonth setDisable(boolean disable) {
        this.disable = disable;
        notifyPropertyChanged(BR.disable);
        return this;
    }

    public ServiceMonth setName(String name) {
        this.name = name;
        notifyPropertyChanged(BR.name);
        return this;
    }

    @Bindable
    public String getContent() {
        // Replaces the two-character sequence backslash plus n with a real newline, so the text
        // a\nb becomes a, a line break, then b; a null value becomes the empty string.
        return content == null ? "" : content.replace("\\n", "\n");
    }

    @Bindable
    public String getName() {
        return name;
    }

    @Bindable
    public boolean isVip() {
        return vip;
    }

    public Spanned getDisplayCharge() {
        // Builds styled text with the charge in bold and the given colour, followed by the unit
        // character. The value is inserted as is, so any HTML it contains is interpreted.
        return Html.fromHtml("<b><font color='#e66f42'>" + charge + "</font></b>元");
    }

    /**
     * Takes the raw flag string: only Y gives true, and any other value, including null, gives
     * false.
     */
    public void setVip(String vip) {
        this.vip = TextUtils.equals("Y", vip);
        notifyPropertyChanged(BR.vip);
    }

    @Bindable
    public String getCharge() {
        return charge;
    }

    public ServiceMonth setCharge(String charge) {
        this.charge = charge;
        notifyPropertyChanged(BR.charge);
        return this;
    }

    @Bindable
    public String getTip() {
        // Same unescaping and null handling as getContent.
        return tip == null ? "" : tip.replace("\\n", "\n");
    }

    public ServiceMonth setTip(String tip) {
        this.tip = tip;
        notifyPropertyChanged(BR.tip);
        return this;
    }

    @Bindable
    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
        notifyPropertyChanged(BR.endTime);
    }

    /**
     * Absent or null keys leave target's values unchanged. An error on any key is logged and skips
     * the remaining keys as well as setDisable(false), so a target that was disabled stays
     * disabled. A null target is replaced by a new instance.
     */
    public static ServiceMonth parse(JSONObject jsonObject, ServiceMonth target) {
        if (target == null) {
            target = new ServiceMonth();
        }
        try {
            if (jsonObject.has("isvip") && !jsonObject.isNull("isvip")) {
                String vip = jsonObject.getString("isvip");
                target.setVip(vip);
            }

            if (jsonObject.has("charge") && !jsonObject.isNull("charge")) {
                String charge = jsonObject.getString("charge");
                target.setCharge(charge);
            }
            if (jsonObject.has("tip") && !jsonObject.isNull("tip")) {
                String tip = jsonObject.getString("tip");
                target.setTip(tip);
            }
            if (jsonObject.has("endtime") && !jsonObject.isNull("endtime")) {
                String endtime = jsonObject.getString("endtime");
                target.setEndTime(endtime);
            }

            if (jsonObject.has("name") && !jsonObject.isNull("name")) {
                String name = jsonObject.getString("name");
                target.setName(name);
            }
            if (jsonObject.has("content") && !jsonObject.isNull("content")) {
                String content = jsonObject.getString("content");
                target.setContent(content);
            }
            target.setDisable(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return target;
    }

    private static ServiceMonth parse(JSONObject jsonObject1) {
        return parse(jsonObject1, null);
    }

    /**
     * Returns an empty list when root is missing, null or not an array. A root element that is not
     * an object ends the loop, keeping the items already added.
     */
    public static List<ServiceMonth> create(@NonNull JSONObject responseResult) {
        List<ServiceMonth> models = new ArrayList<>();
        try {
            if (responseResult.has("root") && !responseResult.isNull("root")) {
                JSONArray jsonArray = responseResult.getJSONArray("root");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                    models.add(parse(jsonObject1));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return models;
    }
}
