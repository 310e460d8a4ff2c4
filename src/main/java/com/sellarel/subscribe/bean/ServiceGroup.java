/*
 * Observable data-binding model of one service group, filled from server JSON. create walks the
 * root array and hands each element to parse, which copies only the keys that are present and
 * non-null onto a new or given instance. Calling parse again on an existing object therefore
 * updates it in place and leaves its other fields untouched. Most setters call
 * notifyPropertyChanged with the generated BR id so bound views refresh, and several return this
 * so calls can be chained. The doctor list is one mutable list owned by the instance and shared
 * with anyone who holds the result of getDoctorList.
 */
package com.sellarel.subscribe.bean;

import android.databinding.BaseObservable;
import android.databinding.Bindable;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.sellarel.subscribe.BR;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceGroup extends BaseObservable implements Serializable {

    /**
     * 定义ServiceGroup类型
     */
    public static final String TYPE_NORMAL = "normal";
    public static final String TYPE_SYSTEM = "system";
    public static final String TYPE_WEBVIEW = "type_webview";
    public static final String TYPE_OPEN = "type_open";


    public static final String JUMP_FROM = "jump_from";
    public static final String JUMP_FROM_SERVICE = "jump_from_service";
    public static final String JUMP_WITH_NO_URL = "jump_with_no_url";
    public static final String JUMP_WITH_URL = "jump_with_url";

    public static final int CUSTOMER   = 1;

    public static final String KEY_SERVICE_ID = "key:service_id";

    /**
     * Sentinel id; createFake assigns this same value, -1.
     */
    public static final int INVALID_ID = -1;
    public static final int DIVIDE_ID  = -153;

    private int    serviceId;
    private String type;
    private String title;
    private String priceUrl;
    private String description;
    private String specialty;
    private String attention;
    private String avatar;
    private String docDescription;
    private String menu;
    private String url;
    private String openType;
    private int    unread;
    /**
     * parse keeps this equal to the size of doctorList, but setDoctorNum can set any value on its
     * own.
     */
    private int    doctorNum;
    /**
     * Created once and never reassigned; parse refills it in place, so a list already taken from
     * getDoctorList sees later updates.
     */
    private List<Doctor> doctorList = new ArrayList<>();
    /**
     * Defaults to true; parse sets it false only when subscribed is present and is not exactly Y.
     */
    private boolean subscribe       = true;

    @Bindable
    public int getServiceId() {
        return serviceId;
    }

    public ServiceGroup setServiceId(int serviceId) {
        this.serviceId = serviceId;
        notifyPropertyChanged(BR.serviceId);
        return this;
    }

    /**
     * Unlike most neighbouring setters this one fires no change notification, and getType is not
     * bindable.
     */
    public ServiceGroup setType(String type) {
        this.type = type;
        return this;
    }

    public String getType() {
        return type;
    }

    @Bindable
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
        notifyPropertyChanged(BR.title);
    }

    public ServiceGroup setPriceUrl(String priceUrl) {
        this.priceUrl = priceUrl;
        notifyPropertyChanged(BR.priceUrl);
        return this;
    }

    @Bindable
    public String getPriceUrl() {
        return priceUrl;
    }

    @Bindable
    public String getDescription() {
        return description;
    }

    public ServiceGroup setDescription(String description) {
        this.description = description;
        notifyPropertyChanged(BR.description);
        return this;
    }

    @Bindable
    public String getSpecialty() {
        return specialty;
    }

    public ServiceGroup setSpecialty(String specialty) {
        this.specialty = specialty;
        notifyPropertyChanged(BR.specialty);
        return this;
    }

    public ServiceGroup setOpenType(String openType) {
        this.openType = openType;
        notifyPropertyChanged(BR.openType);
        return this;
    }

    @Bindable
    public String getOpenType() {
        return openType;
    }

    public ServiceGroup setUrl(String url) {
        this.url = url;
        notifyPropertyChanged(BR.url);
        return this;
    }

    @Bindable
    public String getUrl() {
        return url;
    }

    @Bindable
    public String getAttention() {
        return attention;
    }

    public void setAttention(String attention) {
        notifyPropertyChanged(BR.attention);
        this.attention = attention;
    }

    /**
     * These accessors, through setAvatar, fire no notification, so bound views do not refresh when
     * these values change.
     */
    public String getDocDescription() {
        return docDescription;
    }

    public void setDocDescription(String docDescription) {
        this.docDescription = docDescription;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    @Bindable
    public boolean getSubscribe() {
        return subscribe;
    }

    /**
     * Fires BR.subscribe so views bound to getSubscribe refresh.
     */
    public void setIsSubscribe(boolean subscribe) {
        this.subscribe = subscribe;
        notifyPropertyChanged(BR.subscribe);
    }

    @Bindable
    public int getUnread() {
        return unread;
    }

    public void setUnread(int unread) {
        this.unread = unread;
        notifyPropertyChanged(BR.unread);
    }

    /**
     * Returns an empty list when root is absent, null or not an array. Each element's parse
     * catches its own errors, so only a root element that is not a JSON object stops the loop, and
     * the list then holds the items before it. For example, a root of three whose second entry is
     * a number gives a list of one.
     */
    public static List<ServiceGroup> create(@NonNull JSONObject responseResult) {
        List<ServiceGroup> models = new ArrayList<>();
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

    /**
     * Always fills a fresh instance.
     */
    private static ServiceGroup parse(JSONObject jsonObject1) {
        return parse(jsonObject1, null);
    }

    /**
     * Each key is applied only when present and non-null, so absent keys keep target's current
     * values. All keys are read in the order below inside one try block. The first failure, such
     * as serviceid holding non-numeric text, is logged and every later key is skipped, yet the
     * partly filled target is still returned. A null target is replaced by a new instance.
     */
    public static ServiceGroup parse(JSONObject jsonObject1, ServiceGroup target) {
        if (target == null) {
            target = new ServiceGroup();
        }
        try {
            if (jsonObject1.has("serviceid") && !jsonObject1.isNull("serviceid")) {
                int serviceId = jsonObject1.getInt("serviceid");
                target.setServiceId(serviceId);
            }

            if (jsonObject1.has("title") && !jsonObject1.isNull("title")) {
                String title = jsonObject1.getString("title");
                target.setTitle(title);
            }
            if (jsonObject1.has("description") && !jsonObject1.isNull("description")) {
                String description = jsonObject1.getString("description");
                target.setDescription(description);
            }
            if (jsonObject1.has("specialty") && !jsonObject1.isNull("specialty")) {
                String specialty = jsonObject1.getString("specialty");
                target.setSpecialty(specialty);
            }
            if (jsonObject1.has("attention") && !jsonObject1.isNull("attention")) {
                String attention = jsonObject1.getString("attention");
                target.setAttention(attention);
            }
            if (jsonObject1.has("price_url") && !jsonObject1.isNull("price_url")) {
                String priceUrl = jsonObject1.getString("price_url");
                target.setPriceUrl(priceUrl);
            }
            if (jsonObject1.has("doctor_desc") && !jsonObject1.isNull("doctor_desc")) {
                String doctor_desc = jsonObject1.getString("doctor_desc");
                target.setDocDescription(doctor_desc);
            }
            if (jsonObject1.has("avatar") && !jsonObject1.isNull("avatar")) {

                String avatar = jsonObject1.getString("avatar");
                target.setAvatar(avatar);
            }
            // Only the exact string Y counts as subscribed; N, y or any other text sets false.
            if (jsonObject1.has("subscribed") && !jsonObject1.isNull("subscribed")) {
                String subscribe = jsonObject1.getString("subscribed");
                target.setIsSubscribe(TextUtils.equals("Y", subscribe));
            }
            if (jsonObject1.has("unread") && !jsonObject1.isNull("unread")) {
                int unread = jsonObject1.getInt("unread");
                target.setUnread(unread);
            }
            if (jsonObject1.has("menu") && !jsonObject1.isNull("menu")) {
                String menu = jsonObject1.getString("menu");
                target.setMenu(menu);
            }
            if (jsonObject1.has("url") && !jsonObject1.isNull("url")) {
                String url = jsonObject1.getString("url");
                target.setUrl(url);
            }

            if (jsonObject1.has("type") && !jsonObject1.isNull("type")) {
                String type = jsonObject1.getString("type");
                target.setType(type);
            }
            if (jsonObject1.has("opentype") && !jsonObject1.isNull("opentype")) {
                String opentype = jsonObject1.getString("opentype");
                target.setOpenType(opentype);
            }

            // 解析Doctor List;
            if (jsonObject1.has("doctor") && !jsonObject1.isNull("doctor")) {
                // The doctor list is read last. When Doctor.create returns a list, the old
                // contents are replaced inside the same list object and doctorNum is then set to
                // the new size, so two doctors give 2. A null result keeps the previous doctors
                // and count.
                JSONArray jsonArray = jsonObject1.getJSONArray("doctor");
                List<Doctor> doctors = Doctor.create(jsonArray);
                if (doctors != null) {
                    target.doctorList.clear();
                    target.doctorList.addAll(doctors);
                    target.notifyPropertyChanged(BR.doctorList);
                    target.setDoctorNum(target.doctorList.size());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return target;
    }


    @Bindable
    public int getDoctorNum() {
        return doctorNum;
    }

    public void setDoctorNum(int doctorNum) {
        this.doctorNum = doctorNum;
        notifyPropertyChanged(BR.doctorNum);
    }

    @Bindable
    public List<Doctor> getDoctorList() {
        return doctorList;
    }

    @Bindable
    public String getMenu() {
        return menu;
    }

    public void setMenu(String menu) {
        this.menu = menu;
        notifyPropertyChanged(BR.menu);
    }

    /**
     * 创建一个假的ServiceGroup，其ServiceID为-1。
     */
    public static ServiceGroup createFake() {
        // Other fields keep their defaults: subscribe true, an empty doctor list, zero counts and
        // null strings.
        ServiceGroup serviceGroup = new ServiceGroup();
        serviceGroup.setServiceId(-1);
        return serviceGroup;
    }

}
