/*
 * Confirms a weekday chosen on the wheel dialog for one plan row, storing it on the row's item and
 * its label.
 */
package com.sellarel.medication.adapter;

import android.content.DialogInterface;

import com.sellarel.widget.WheelView;

class WeekSelectListener implements DialogInterface.OnClickListener {
    final MedicationAddPlanAdapter.MedicationAddPlanViewHolder holder;
    final WheelView weekPickerView;
    final String[] strWeek;

    WeekSelectListener(MedicationAddPlanAdapter.MedicationAddPlanViewHolder holder, WheelView weekPickerView, String[] strWeek) {
        this.holder = holder;
        this.weekPickerView = weekPickerView;
        this.strWeek = strWeek;
    }

    public void onClick(DialogInterface dialog, int which) {
        // The wheel index is 0-based while weeks are stored 1-based, so index 0 is saved as week 1
        // and labelled strWeek[0].
        int selectIndex = weekPickerView.getSeletedIndex();
        holder.item.setWeek(1 + selectIndex);
        holder.tvWeek.setText(strWeek[selectIndex]);
    }
}
