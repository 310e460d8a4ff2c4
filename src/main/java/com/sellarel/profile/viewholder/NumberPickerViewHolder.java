/*
 * Shows an integer answer as text and, on a tap, opens a number picker whose range comes from the
 * question's validator; confirming writes the chosen value to both the Profile and the text view.
 */
package com.sellarel.profile.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.sellarel.profile.R;
import com.sellarel.profile.base.Profile;
import com.sellarel.widget.numberpicker.NumberPickerUtil;

/**
 * 数字选择题（showtype 4098）：点击后在validator的范围（"名称:最小-最大"）内选一个整数。
 */
public class NumberPickerViewHolder extends AbsProfileViewHolder<Profile> {

    private TextView tvTitle;
    private TextView tvInput;

    public NumberPickerViewHolder(View itemView) {
        super(itemView);
        tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
        tvInput = (TextView) itemView.findViewById(R.id.tv_input);
    }

    @Override
    public void fillView(final Profile profile) {
        if (profile != null) {
            tvTitle.setText(profile.getTitle());
            tvInput.setText(profile.getProfileValue());
            tvInput.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A validator of "age:18-60" gives the range ["18", "60"]; a validator without
                    // a colon, including the default "", falls back to 0 to 999.
                    String[] range = profile.getValidator().contains(":") ? profile.getValidator().split(":")[1].split("-") : new String[]{"0", "999"};
                    int min = (int) Float.parseFloat(range[0]);
                    // Values are parsed as floats and truncated, so "36.7" starts the picker at
                    // 36; an empty answer starts it at the minimum.
                    int current = TextUtils.isEmpty(profile.getProfileValue()) ? min : (int) Float.parseFloat(profile.getProfileValue());
                    NumberPickerUtil.showNumberPicker(v.getContext(), current, min, (int) Float.parseFloat(range[1]), profile.getTitle(), "",
                            new NumberPickerUtil.onDialogChooseListener() {
                                @Override
                                public void onConfirm(Object value) {
                                    // The answer is stored as the picker's value in text form,
                                    // which replaces any decimal part the old answer had.
                                    profile.setProfileValue(String.valueOf(value));
                                    tvInput.setText(String.valueOf(value));
                                }

                                @Override
                                public void onCancel() {
                                }
                            });
                }
            });
        }
    }
}
