/*
 * Shows a DateProfile's title and stored value, and a tap on the value opens a dialog with a
 * DatePicker. Confirming writes the picked day back as a yyyy-MM-dd string to both the profile and
 * the view. The picker starts at the stored date when it parses, otherwise at today, and cannot go
 * past the current moment.
 */
package com.sellarel.profile.viewholder;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.sellarel.profile.R;
import com.sellarel.profile.base.DateProfile;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateViewHolder extends AbsProfileViewHolder<DateProfile> {

    private TextView tvTitle;
    TextView tvInput;
    /**
     * Used to build the AlertDialog and to inflate its content, so it must be a context that can
     * host a dialog, such as an Activity.
     */
    private Context context;

    public DateViewHolder(View itemView, Context context) {
        super(itemView);
        tvInput = (TextView) itemView.findViewById(R.id.tv_input);
        tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
        this.context = context;
    }

    @Override
    public void fillView(final DateProfile profile) {

        if (profile != null) {
            tvTitle.setText(profile.getTitle());
            tvInput.setText(profile.getProfileValue());
            // The click listener is reset on each fill and captures this profile, so the dialog
            // edits whichever profile was bound last.
            tvInput.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showBirthDayDialog(R.string.action_settings, profile);
                }
            });
        }
    }

    public void showBirthDayDialog(int showTitleRes, final DateProfile profile) {
        // Calendar.getInstance() already holds the current time, so a value that fails to parse
        // leaves the picker on today after the stack trace is printed.
        Calendar calendar = Calendar.getInstance();
        if (profile.getProfileValue() != null) {
            // The pattern matches the string written on confirm, so a saved value round-trips;
            // surrounding spaces are trimmed first.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            try {
                calendar.setTime(sdf.parse(profile.getProfileValue().trim()));
            } catch (ParseException e1) {

                e1.printStackTrace();
            }
        } else {
            calendar.setTime(new Date());
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.datepick_content, null);

        final DatePicker dp = (DatePicker) view.findViewById(R.id.data);
        dp.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {

            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear,
                                      int dayOfMonth) {

            }
        });
        long today = System.currentTimeMillis();
        dp.setMinDate(new GregorianCalendar(1900, 0, 1).getTimeInMillis());
        dp.setMaxDate(today);
        builder.setView(view);
        builder.setTitle(showTitleRes);

        builder.setPositiveButton(R.string.public_submit,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // getMonth() is zero-based, so index 2 becomes "03"; months and days under
                        // 10 get a leading zero, which keeps the yyyy-MM-dd shape.
                        String month = (dp.getMonth() + 1) < 10 ? "0" + (dp.getMonth() + 1) : ""
                                + (dp.getMonth() + 1);
                        String day = dp.getDayOfMonth() < 10 ? "0" + dp.getDayOfMonth() : ""
                                + dp.getDayOfMonth();
                        String buildBirth = dp.getYear() + "-" + month + "-" + day;
                        profile.setProfileValue(buildBirth);
                        tvInput.setText(buildBirth);
                    }
                });

        builder.setNegativeButton(R.string.public_cancle,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        Dialog dialog = builder.create();
        // Touches outside the dialog do not dismiss it; cancelling leaves both the profile and the
        // shown text unchanged.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

    }
}
