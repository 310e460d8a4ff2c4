/*
 * Helpers that fill int arrays with the current date and time, open date and time pickers, and
 * write the picked values back into those arrays and into TextViews. The arrays hold year,
 * zero-based Calendar month and day in ymd, and hour, minute and optional second in hm, so callers
 * share state with the dialogs through the arrays they pass in. The date listeners overwrite ymd
 * in place, and one of them also pulls hm back so that a time chosen for today is not later than
 * now.
 */
package com.sellarel.medication.utils;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.sellarel.framework.util.TimeUtils;
import com.sellarel.medication.R;
import com.sellarel.widget.DateDialog;
import com.sellarel.widget.TimeDialog;
import com.sellarel.widget.TimeUpdateDialog;

import java.util.Calendar;
import java.util.Date;

public class ShowDateTimeUtils {
    /**
     * This writes now into both views and both arrays; ymd[1] is Calendar.MONTH, so January is 0.
     * Both arrays need at least three slots.
     */
    public static void initTime(TextView dateView, TextView timeView, final int[] ymd, final int[] hms) {
        Calendar c = Calendar.getInstance();
        // The date view here uses the yyyy-MM-dd pattern, while the picker listeners below write
        // yyyy.MM.dd.
        dateView.setText(TimeUtils.getFormatTimeString(c.getTimeInMillis(), "yyyy-MM-dd"));
        hms[0] = c.get(Calendar.HOUR_OF_DAY);
        hms[1] = c.get(Calendar.MINUTE);
        hms[2] = c.get(Calendar.SECOND);
        timeView.setText(String.format("%02d:%02d:%02d", hms[0], hms[1], hms[2]));
        ymd[0] = c.get(Calendar.YEAR);
        ymd[1] = c.get(Calendar.MONTH);
        ymd[2] = c.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * This is the same as initTime but without seconds, so hm needs only two slots and the time
     * view shows HH:mm.
     */
    public static void initHmTime(TextView dateView, TextView timeView, final int[] ymd, final int[] hm) {
        Calendar c = Calendar.getInstance();
        dateView.setText(TimeUtils.getFormatTimeString(c.getTimeInMillis(), "yyyy-MM-dd"));
        hm[0] = c.get(Calendar.HOUR_OF_DAY);
        hm[1] = c.get(Calendar.MINUTE);
        timeView.setText(String.format("%02d:%02d", hm[0], hm[1]));
        ymd[0] = c.get(Calendar.YEAR);
        ymd[1] = c.get(Calendar.MONTH);
        ymd[2] = c.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * This fills ymd with today's year, zero-based month and day without touching any view.
     */
    public static void initDate(final int[] ymd) {
        Calendar c = Calendar.getInstance();
        ymd[0] = c.get(Calendar.YEAR);
        ymd[1] = c.get(Calendar.MONTH);
        ymd[2] = c.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * A null ymd only skips the preset, so the picker opens on today, and the picked date is only
     * shown.
     */
    public static void showDate(Context context, final TextView dateView, final int[] ymd) {

        final Calendar instance = Calendar.getInstance();
        if (ymd != null) {
            // ymd[1] must be zero-based, as Calendar.set expects, for example 0 for January.
            instance.set(ymd[0], ymd[1], ymd[2]);
        }
        showDate(context, instance, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                if (ymd != null) {
                    ymd[0] = year;
                    ymd[1] = month;
                    ymd[2] = day;
                }
                // Reusing the captured calendar keeps its time of day, and only its date changes
                // before formatting.
                instance.set(year, month, day);
                dateView.setText(DateFormat.format("yyyy.MM.dd", new Date(instance.getTimeInMillis())));
            }
        });

    }

    /**
     * The dialog starts on c's date and does not change c; the picked date reaches only the
     * callback. Touching outside the dialog cancels it.
     */
    public static void showDate(Context context, Calendar c, DatePickerDialog.OnDateSetListener callback) {
        DateDialog dateDialog = new DateDialog(
                context,
                callback,
                c.get(Calendar.YEAR),
                c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH));
        dateDialog.setTitle("设置日期");
        dateDialog.setCanceledOnTouchOutside(true);
        dateDialog.show();
    }

    /**
     * When hm is null the picker opens at the current hour and minute; otherwise it opens at
     * hm[0]:hm[1] in 24-hour mode.
     */
    public static void showTime(Context context, final int[] ymd, final int[] hm, TimePickerDialog.OnTimeSetListener timeSet) {
        Calendar c = Calendar.getInstance();
        if (hm != null) {
            c.set(Calendar.HOUR_OF_DAY, hm[0]);
            c.set(Calendar.MINUTE, hm[1]);
        }
        TimeDialog timeDialog = new TimeDialog(
                context,
                timeSet,
                c.get(Calendar.HOUR_OF_DAY),
                c.get(Calendar.MINUTE),
                true);
        timeDialog.setTitle("设置时间");
        timeDialog.setYMD(ymd);
        timeDialog.setCanceledOnTouchOutside(true);
        timeDialog.show();
    }

    /**
     * This matches showTime, but it uses TimeUpdateDialog and hands it both ymd and hm.
     */
    public static void showUpdateTime(Context context, final int[] ymd, final int[] hm, TimePickerDialog.OnTimeSetListener timeSet) {
        Calendar c = Calendar.getInstance();
        if (hm != null) {
            c.set(Calendar.HOUR_OF_DAY, hm[0]);
            c.set(Calendar.MINUTE, hm[1]);
        }
        TimeUpdateDialog timeDialog = new TimeUpdateDialog(
                context,
                timeSet,
                c.get(Calendar.HOUR_OF_DAY),
                c.get(Calendar.MINUTE),
                true);
        timeDialog.setTitle("设置时间");
        timeDialog.setYMDHHMM(ymd, hm);
        timeDialog.setCanceledOnTouchOutside(true);
        timeDialog.show();
    }

    /**
     * This is like the one-view showDate, and it also keeps the time not later than now when the
     * picked date is today. If another date is picked, hm and timeView are left as they were.
     */
    public static void showDate(Context context, final TextView dateView, final TextView timeView, final int[] ymd, final int[] hm) {
        final Calendar instance = Calendar.getInstance();
        if (ymd != null) {
            instance.set(ymd[0], ymd[1], ymd[2]);
        }
        showDate(context, instance, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                if (ymd != null) {
                    ymd[0] = year;
                    ymd[1] = month;
                    ymd[2] = day;
                }
                instance.set(year, month, day);
                dateView.setText(DateFormat.format("yyyy.MM.dd", new Date(instance.getTimeInMillis())));
                if (hm != null) {
                    Calendar c = Calendar.getInstance();
                    int year1 = c.get(Calendar.YEAR);
                    int month1 = c.get(Calendar.MONTH);
                    int day1 = c.get(Calendar.DAY_OF_MONTH);
                    // when today is picked, a time later than now is pulled back to now
                    if ((year1 == year) && (month1 == month) && (day == day1)) {
                        int hour = c.get(Calendar.HOUR_OF_DAY);
                        int minute = c.get(Calendar.MINUTE);
                        int second = c.get(Calendar.SECOND);
                        // A later hour resets both hour and minute to now. For example, at 14:30 a
                        // stored 16:05 becomes 14:30.
                        if (hm[0] > hour) {
                            hm[0] = hour;
                            hm[1] = minute;
                            if (hm.length == 3) {
                                hm[2] = second;
                            }
                        }
                        // This check also runs after the reset above; with the same hour it pulls
                        // a later minute back. For example, at 14:30 a stored 14:45 becomes 14:30,
                        // while 13:45 stays unchanged because its hour is earlier.
                        if (hm[0] == hour) {
                            if (hm[1] > minute) {
                                hm[1] = minute;
                                if (hm.length == 3) {
                                    hm[2] = second;
                                }
                            }
                        }
                        c.set(Calendar.HOUR_OF_DAY, hm[0]);
                        c.set(Calendar.MINUTE, hm[1]);
                        if (hm.length == 3) {
                            c.set(Calendar.SECOND, hm[2]);
                        }
                        // Only hours and minutes are shown, even when hm also holds seconds.
                        timeView.setText(String.format("%02d:%02d", hm[0], hm[1]));
                    }
                }
            }
        });
    }

    /**
     * This is the platform DatePickerDialog, unlike showDate, which uses DateDialog; its title and
     * cancel-on-outside-touch settings are the same.
     */
    public static void showDateDialog(Context context, Calendar c, DatePickerDialog.OnDateSetListener callback) {
        DatePickerDialog dateDialog = new DatePickerDialog(
                context,
                callback,
                c.get(Calendar.YEAR),
                c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH));
        dateDialog.setTitle("设置日期");
        dateDialog.setCanceledOnTouchOutside(true);
        dateDialog.show();
    }

    /**
     * minDate and maxDate are epoch milliseconds, as DatePicker.setMinDate and setMaxDate take,
     * and a negative value leaves that side open. The picker starts on c's date, and c itself is
     * not changed.
     */
    public static void showDateDialog(Context context, Calendar c, long minDate,long maxDate,OnDateConfirmListener listener) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View v = LayoutInflater.from(context).inflate(R.layout.datepicker_dialog, null, false);
        final DatePicker picker = (DatePicker) v.findViewById(R.id.dp_date_picker);
        if (minDate >= 0) {
            picker.setMinDate(minDate);
        }
        if (maxDate >= 0) {
            picker.setMaxDate(maxDate);
        }
        picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));

        // The negative button has no listener, so Cancel only closes the dialog, and only Confirm
        // reports a date.
        builder.setTitle(com.sellarel.medication.R.string.date_setting_text)
                .setView(v)
                .setNegativeButton(R.string.cancel_text, null)
                .setPositiveButton(R.string.confirm_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With a null listener, Confirm closes the dialog and reports nothing; the
                        // reported month is zero-based, as DatePicker returns it.
                        if (listener != null) {
                            listener.onDateConfirm(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
                        }
                    }
                }).create().show();
    }

    /**
     * This receives the confirmed date from the bounded showDateDialog, with the month zero-based
     * as in Calendar.
     */
    public interface OnDateConfirmListener {
        void onDateConfirm(int year, int month, int day);
    }
}
