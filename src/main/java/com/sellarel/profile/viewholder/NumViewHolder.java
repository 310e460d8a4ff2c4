/*
 * Edits a free-text answer in an EditText. A single TextWatcher added in the constructor writes
 * every change into whichever Profile is currently bound, and fillView switches that binding.
 */
package com.sellarel.profile.viewholder;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sellarel.profile.R;
import com.sellarel.profile.base.Profile;

/**
 * 数字题（showtype 4097）：输入的文字即答案，范围由提交时的validator检查。
 */
public class NumViewHolder extends AbsProfileViewHolder<Profile> {

    private TextView tvTitle;
    private EditText etInput;
    /** 当前绑定的题，重新绑定前置空，以免setText改写上一题 */
    private Profile profile;

    public NumViewHolder(View itemView) {
        super(itemView);
        tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
        etInput = (EditText) itemView.findViewById(R.id.et_input);
        etInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (profile != null) {
                    profile.setProfileValue(s.toString());
                }
            }
        });
    }

    @Override
    public void fillView(Profile profile) {
        // Because nothing is bound yet, the setText call below writes nothing back, so a null
        // answer stays null instead of becoming "" just by being displayed.
        this.profile = null;
        if (profile != null) {
            tvTitle.setText(profile.getTitle());
            etInput.setText(profile.getProfileValue());
            // The question is bound only after its text is shown, so only later edits by the user
            // update it.
            this.profile = profile;
        }
    }
}
