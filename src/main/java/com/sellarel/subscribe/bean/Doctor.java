/*
 * Read-only bean for data binding. create fills every field from JSON and the bindable getters
 * expose them; with no setters, values never change after creation.
 */
package com.sellarel.subscribe.bean;

import android.databinding.BaseObservable;
import android.databinding.Bindable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 服务号的一位医生：头像、姓名、职称与擅长。
 */
public class Doctor extends BaseObservable implements Serializable {

    private String avatar;
    private String name;
    private String title;
    private String specialty;

    /**
     * 读取服务号的doctor[]，每项{avatar, name, title, specialty}。
     */
    public static List<Doctor> create(JSONArray array) {
        List<Doctor> doctors = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject jo = array.optJSONObject(i);
            // Entries that are not JSON objects are skipped, so the list can be shorter than the
            // array.
            if (jo == null) {
                continue;
            }
            Doctor doctor = new Doctor();
            // Passing null as the fallback keeps a missing field null instead of the empty string
            // that optString returns by default.
            doctor.avatar = jo.optString("avatar", null);
            doctor.name = jo.optString("name", null);
            doctor.title = jo.optString("title", null);
            doctor.specialty = jo.optString("specialty", null);
            doctors.add(doctor);
        }
        return doctors;
    }

    @Bindable
    public String getAvatar() {
        return avatar;
    }

    @Bindable
    public String getName() {
        return name;
    }

    @Bindable
    public String getTitle() {
        return title;
    }

    @Bindable
    public String getSpecialty() {
        return specialty;
    }
}
