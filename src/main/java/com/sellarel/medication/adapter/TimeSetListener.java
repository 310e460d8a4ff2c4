/*
 * Applies the time picked in the plan's time dialog to one row of MedicationAddPlanAdapter. It
 * writes into the holder's time array, relabels the row, and stores the result in the holder's
 * list; changing the first row moves every other row by the same offset.
 */
package com.sellarel.medication.adapter;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import com.sellarel.mcloud.data.bean.dbtable.MedicationAddPlanItem;

class TimeSetListener implements TimePickerDialog.OnTimeSetListener {
    final MedicationAddPlanAdapter.MedicationAddPlanViewHolder holder;
    final MedicationAddPlanAdapter adapter;
    final int[] time;

    TimeSetListener(MedicationAddPlanAdapter.MedicationAddPlanViewHolder holder, MedicationAddPlanAdapter adapter, int time[]) {
        this.holder = holder;
        this.adapter = adapter;
        this.time = time;
    }

    public void onTimeSet(TimePicker view, int hour, int minute) {
        time[0] = hour;
        time[1] = minute;
        holder.tvTime.setText(String.format("%02d:%02d", new Object[]{Integer.valueOf(time[0]), Integer.valueOf(time[1])}));
        if (holder.position == 0) {
            //修改第一次时间时，其余时间按相同差值平移
            int firstTime = holder.convert2Real(holder.list.get(0).getTime());
            int selTime = holder.convert2Real(100 * time[0] + time[1]);
            int duration = selTime - firstTime;
            for (int i = 0; i < holder.list.size(); i++) {
                MedicationAddPlanItem scheduleTask = holder.list.get(i);
                if (i == 0)
                    scheduleTask.setTime(time[0], time[1]);
                else {
                    // Minutes wrap around a 1440-minute day. Example: moving 08:00 to 09:30 gives
                    // a duration of 90, so 23:00 becomes 1380+90 = 1470, then 30, stored as 30
                    // (00:30); moving 08:00 to 06:00 turns 01:00 into 60-120 = -60, then 1380,
                    // stored as 2300.
                    int tempTime = holder.convert2Real(scheduleTask.getTime()) + duration;
                    if (tempTime < 0)
                        tempTime = 1440 + tempTime;
                    tempTime %= 1440;
                    scheduleTask.setTime(100 * (tempTime / 60) + tempTime % 60);
                }
            }

            // Every row may have changed, so the whole list is redrawn.
            adapter.notifyDataSetChanged();
        } else {
            // Any other row changes only its own item; its label was already set above, so no
            // redraw is requested.
            MedicationAddPlanItem scheduleTask = holder.list.get(holder.position);
            scheduleTask.setTime(time[0], time[1]);
        }
    }
}
