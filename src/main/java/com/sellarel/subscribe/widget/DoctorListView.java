/*
 * Vertical list that rebuilds itself from a list of doctors: setContent clears the old rows, then
 * inflates one item binding per doctor and sets that doctor on it.
 */
package com.sellarel.subscribe.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.sellarel.subscribe.bean.Doctor;
import com.sellarel.subscribe.databinding.SubscribeListItemDoctorBinding;

import java.util.List;

/**
 * 医生列表：每位医生一行。
 */
public class DoctorListView extends LinearLayout {

    public DoctorListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setContent(List<Doctor> doctors) {
        // Clearing first means each call replaces the rows rather than appending to them, and null
        // or empty input leaves the view blank.
        removeAllViews();
        if (doctors == null) {
            return;
        }
        for (Doctor doctor : doctors) {
            SubscribeListItemDoctorBinding binding = SubscribeListItemDoctorBinding.inflate(LayoutInflater.from(getContext()), this, true);
            binding.setItem(doctor);
        }
    }
}
