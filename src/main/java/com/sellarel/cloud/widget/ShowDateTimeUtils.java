/*
 * Fills date and time TextViews and caller-owned int arrays with the current moment, and opens
 * date and time pickers that write the user's choice back into those same arrays and views. The
 * arrays are the shared state between the init and show methods: date arrays hold year, zero-based
 * month and day, as Calendar uses, and time arrays hold hour and minute plus an optional seconds
 * slot. A show method seeds its picker from whatever the array holds, so the array must already be
 * filled, usually by an init method. The time listeners also refresh a state label from the
 * minutes since midnight.
 */
package com.sellarel.cloud.widget;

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
import android.widget.TimePicker;

import com.sellarel.cloud.base.util.BloodSugarUtil;
import com.sellarel.framework.util.TimeUtils;
import com.sellarel.widget.DateDialog;
import com.sellarel.widget.R;
import com.sellarel.widget.TimeDialog;
import com.sellarel.widget.TimeUpdateDialog;

import java.util.Calendar;
import java.util.Date;

/**
 * 封装统一的弹出日期的逻辑
 */
public class ShowDateTimeUtils {

    /**
     * 初始化时间 : 月 从0开始
     *
     * @param txtDate     日期显示控件
     * @param txtTime     时间显示控件
     * @param calendarYMD 日期{year,month,day}
     * @param calendarHMS 时间{hour,min,sec}
     */
    public static void initTime(TextView txtDate, TextView txtTime, int[] calendarYMD, int[] calendarHMS) {
        // One Calendar snapshot feeds both views and both arrays, so the date and the time come
        // from the same instant; both arrays need at least three slots, and the month stored below
        // is zero-based (January is 0), matching what the pickers take.
        Calendar c = Calendar.getInstance();
        txtDate.setText(TimeUtils.getFormatTimeString(c.getTimeInMillis(), "yyyy-MM-dd"));
        calendarHMS[0] = c.get(Calendar.HOUR_OF_DAY);
        calendarHMS[1] = c.get(Calendar.MINUTE);
        calendarHMS[2] = c.get(Calendar.SECOND);
        // Each field is zero-padded to two digits, so 9 h 5 min 3 s is shown as "09:05:03".
        txtTime.setText(String.format("%02d:%02d:%02d", calendarHMS[0], calendarHMS[1], calendarHMS[2]));
        calendarYMD[0] = c.get(Calendar.YEAR);
        calendarYMD[1] = c.get(Calendar.MONTH);
        calendarYMD[2] = c.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * 初始化时间 : 月 从0开始 不需要秒数
     *
     * @param txtDate     日期显示控件
     * @param txtTime     时间显示控件
     * @param calendarYMD 日期{year,month,day}
     * @param calendarHM  时间{hour,min}
     */
    public static void initHmTime(TextView txtDate, TextView txtTime, int[] calendarYMD, int[] calendarHM) {
        // Same as initTime but without seconds, so calendarHM needs only two slots; 14 h 7 min is
        // shown as "14:07".
        Calendar c = Calendar.getInstance();
        txtDate.setText(TimeUtils.getFormatTimeString(c.getTimeInMillis(), "yyyy-MM-dd"));
        calendarHM[0] = c.get(Calendar.HOUR_OF_DAY);
        calendarHM[1] = c.get(Calendar.MINUTE);
        txtTime.setText(String.format("%02d:%02d", calendarHM[0], calendarHM[1]));
        calendarYMD[0] = c.get(Calendar.YEAR);
        calendarYMD[1] = c.get(Calendar.MONTH);
        calendarYMD[2] = c.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Updates only the array and touches no view; the month is zero-based.
     */
    public static void initDate(int[] calendarYMD) {
        Calendar c = Calendar.getInstance();
        calendarYMD[0] = c.get(Calendar.YEAR);
        calendarYMD[1] = c.get(Calendar.MONTH);
        calendarYMD[2] = c.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * 初始化日期 : 月 从零开始
     *
     * @param txtTime 日期显示控件
     * @param ymd     {year,month,day}
     */
    public static void showDate(Context context, final TextView txtTime, final int[] ymd) {

        // Starts from the current moment; when ymd is given only the date fields are replaced.
        // With a null ymd the picker opens on today and the choice is shown but not stored.
        final Calendar cal = Calendar.getInstance();
        if (ymd != null) {
            cal.set(ymd[0], ymd[1], ymd[2]);
        }
        showDate(context, cal, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // Writing the choice back into the caller's array makes the next call open on the
                // last picked date.
                if (ymd != null) {
                    ymd[0] = year;
                    ymd[1] = monthOfYear;
                    ymd[2] = dayOfMonth;
                }
                // The captured Calendar is reused to format the choice; the view gets a dotted
                // "yyyy.MM.dd" form, unlike the dashed "yyyy-MM-dd" that initTime writes.
                cal.set(year, monthOfYear, dayOfMonth);
                txtTime.setText(DateFormat.format("yyyy.MM.dd", new Date(cal.getTimeInMillis())));
            }
        });
    }

    public static void showDate(Context context, Calendar cal, DatePickerDialog.OnDateSetListener dateB) {
        // The Calendar's zero-based month goes straight to the dialog, and the dialog closes when
        // the user taps outside it.
        DateDialog timePickerDialog = new DateDialog(context, dateB, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH));
        timePickerDialog.setTitle("设置日期");
        timePickerDialog.setCanceledOnTouchOutside(true);
        timePickerDialog.show();
    }

    /**
     * 初始化时间控件
     *
     * @param context      这里的contxet是用于创建显示的Activity
     * @param calendarYMD
     * @param calendarHM   初始化时间时分,如果不指定(null)则默认当前时间
     * @param timeB        时间回调
     */
    public static void showTime(Context context, int[] calendarYMD, final int[] calendarHM, final TimePickerDialog.OnTimeSetListener timeB) {
        // Hour and minute come from calendarHM when given, otherwise from the current time; the
        // final true asks for a 24-hour picker. The date array goes to the dialog through setYMD.
        final Calendar cal = Calendar.getInstance();
        if (calendarHM != null) {
            cal.set(Calendar.HOUR_OF_DAY, calendarHM[0]);
            cal.set(Calendar.MINUTE, calendarHM[1]);
        }
        TimeDialog timePickerDialog = new TimeDialog(context, timeB, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), true);
        timePickerDialog.setTitle("设置时间");
        timePickerDialog.setYMD(calendarYMD);
        timePickerDialog.setCanceledOnTouchOutside(true);
        timePickerDialog.show();
    }

    /**
     * 初始化时间控件
     *
     * @param context      这里的contxet是用于创建显示的Activity
     * @param calendarYMD
     * @param calendarHM   初始化时间时分,如果不指定(null)则默认当前时间
     * @param timeB        时间回调
     */
    public static void showUpdateTime(Context context, int[] calendarYMD, final int[] calendarHM, final TimePickerDialog.OnTimeSetListener timeB) {
        // Works like showTime but uses TimeUpdateDialog and also hands it the hour-minute array,
        // which is null when none was given.
        final Calendar cal = Calendar.getInstance();
        if (calendarHM != null) {
            cal.set(Calendar.HOUR_OF_DAY, calendarHM[0]);
            cal.set(Calendar.MINUTE, calendarHM[1]);
        }
        TimeUpdateDialog timePickerDialog = new TimeUpdateDialog(context, timeB, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), true);
        timePickerDialog.setTitle("设置时间");
        timePickerDialog.setYMDHHMM(calendarYMD, calendarHM);
        timePickerDialog.setCanceledOnTouchOutside(true);
        timePickerDialog.show();
    }

    /**
     * 初始化时间显示为时分秒
     *
     * @param context    这里的contxet是用于创建显示的Activity
     * @param txtTime    显示控件
     * @param labState   状态标签显示
     * @param calendarYM 传入初始化的日期
     * @param calendarHM 传入初始化的时间
     */
    public static void showTime(Context context, final TextView txtTime, final TextView labState, int[] calendarYM, final int[] calendarHM) {
        // Although the delegate accepts a null array, this listener writes into calendarHM and
        // reads index 2, so here it must be non-null with three slots; the seconds kept are
        // whatever the array held, such as those from initTime.
        showTime(context, calendarYM, calendarHM, new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker view, int hour, int minute) {
                calendarHM[0] = hour;
                calendarHM[1] = minute;
                txtTime.setText(String.format("%02d:%02d:%02d", calendarHM[0], calendarHM[1], calendarHM[2]));
                if (labState != null) {
                    // The state label is looked up by minutes since midnight, so 8:30 gives 8 * 60
                    // + 30 = 510.
                    labState.setText(BloodSugarUtil.getStateDisplay(calendarHM[0] * 60 + calendarHM[1]));
                }
            }
        });
    }

    /**
     * Only indexes 0 and 1 are read and written, so a two-slot array from initHmTime is enough; it
     * still must be non-null because the listener writes into it.
     */
    public static void showHmTime(Context context, final TextView txtTime, final TextView labState, int[] calendarYMD, final int[] calendarHMS) {
        showTime(context, calendarYMD, calendarHMS, new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker view, int hour, int minute) {
                calendarHMS[0] = hour;
                calendarHMS[1] = minute;
                txtTime.setText(String.format("%02d:%02d", calendarHMS[0], calendarHMS[1]));
                if (labState != null) {
                    labState.setText(BloodSugarUtil.getStateDisplay(calendarHMS[0] * 60 + calendarHMS[1]));
                }
            }
        });
    }

    /**
     * 选择日期，若选择的是今天，则时间不超过当前时间
     *
     * @param context
     * @param txtDate
     * @param txtTime
     * @param calendarYMD
     * @param calendarHM
     */
    public static void showDate(Context context, final TextView txtDate, final TextView txtTime, final int[] calendarYMD,
                                final int[] calendarHM) {
        // On picking today this date picker pulls the stored time back so it does not lie after
        // the current moment; the date is seeded and stored as in the simpler showDate.
        final Calendar cal = Calendar.getInstance();
        if (calendarYMD != null) {
            cal.set(calendarYMD[0], calendarYMD[1], calendarYMD[2]);
        }
        showDate(context, cal, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                if (calendarYMD != null) {
                    calendarYMD[0] = year;
                    calendarYMD[1] = monthOfYear;
                    calendarYMD[2] = dayOfMonth;
                }
                cal.set(year, monthOfYear, dayOfMonth);
                txtDate.setText(DateFormat.format("yyyy.MM.dd", new Date(cal.getTimeInMillis())));
                // The clamp runs only when a time array is given and the picked day equals today;
                // for any other day the time array and txtTime are left as they were.
                if (calendarHM != null) {
                    Calendar currentCal = Calendar.getInstance();
                    int currentYear = currentCal.get(Calendar.YEAR);
                    int currentMonth = currentCal.get(Calendar.MONTH);
                    int currentDay = currentCal.get(Calendar.DAY_OF_MONTH);
                    if (currentYear == year && currentMonth == monthOfYear && dayOfMonth == currentDay) {
                        int currentHour = currentCal.get(Calendar.HOUR_OF_DAY);
                        int currentMinute = currentCal.get(Calendar.MINUTE);
                        int currentSecond = currentCal.get(Calendar.SECOND);
                        // A stored hour after the current hour snaps hour and minute, and seconds
                        // when there are three slots, to now: with now at 10:15, a stored 11:40
                        // becomes 10:15.
                        if (calendarHM[0] > currentHour) {
                            calendarHM[0] = currentHour;
                            calendarHM[1] = currentMinute;
                            if (calendarHM.length == 3) {
                                calendarHM[2] = currentSecond;
                            }
                        }
                        // Within the current hour only a later minute is pulled back: a stored
                        // 10:40 becomes 10:15. After the snap above the minutes are equal, so this
                        // branch does nothing more.
                        if (calendarHM[0] == currentHour && calendarHM[1] > currentMinute) {
                            calendarHM[1] = currentMinute;
                            if (calendarHM.length == 3) {
                                calendarHM[2] = currentSecond;
                            }
                        }
                        currentCal.set(Calendar.HOUR_OF_DAY, calendarHM[0]);
                        currentCal.set(Calendar.MINUTE, calendarHM[1]);
                        if (calendarHM.length == 3) {
                            currentCal.set(Calendar.SECOND, calendarHM[2]);
                        }
                        // Only hours and minutes are shown even when a seconds slot exists, and
                        // the view is rewritten on every pick of today, changed or not.
                        txtTime.setText(String.format("%02d:%02d", calendarHM[0], calendarHM[1]));
                    }
                }
            }
        });
    }

    /**
     * 自定义日期对话框
     */
    public static void showDateDialog(Context context, Calendar calendar, DatePickerDialog.OnDateSetListener listener) {
        // Uses the platform DatePickerDialog instead of DateDialog; the passed Calendar only seeds
        // the picker and is not updated, since the choice goes to the listener.
        DatePickerDialog datePickerDialog = new DatePickerDialog(context, listener, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.setTitle("设置日期");
        datePickerDialog.setCanceledOnTouchOutside(true);
        datePickerDialog.show();
    }

    /**
     * 自定义日期对话框
     *
     * @param minDate 最小时间，小于0时不限制
     * @param maxDate 最大时间，小于0时不限制
     */
    public static void showDateDialog(Context context, Calendar calendar, long minDate, long maxDate, final OnDateConfirmListener listener) {
        // An AlertDialog around an inflated DatePicker is used here so that min and max bounds can
        // be set on the picker.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.datepicker_dialog, null, false);
        final DatePicker picker = (DatePicker) view.findViewById(R.id.dp_date_picker);
        // Bounds are epoch milliseconds; any negative value means no bound, while 0 is still
        // applied as a real bound.
        if (minDate >= 0) {
            picker.setMinDate(minDate);
        }
        if (maxDate >= 0) {
            picker.setMaxDate(maxDate);
        }
        // The picker starts on the Calendar's date, with the month zero-based.
        picker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        builder.setTitle(R.string.date_setting_text)
                .setView(view)
                .setNegativeButton(R.string.cancel_text, null)
                .setPositiveButton(R.string.confirm_text, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel has no listener, so only the confirm button reports a date; with
                        // a null listener confirming just closes the dialog.
                        if (listener != null) {
                            listener.onDateConfirm(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
                        }
                    }
                })
                .create()
                .show();
    }

    /**
     * Receives the confirmed date with a zero-based month, in the same form DatePicker returns it.
     */
    public interface OnDateConfirmListener {
        void onDateConfirm(int year, int monthOfYear, int dayOfMonth);
    }
}
