/*
 * Shows one QA answer as an editable number field: fillFromItem puts the stored value into the
 * views, and a text watcher added once in init copies every edit back into the QAHealth item and
 * the answer field.
 */
package com.sellarel.cloud.comp.cloudwebview.viewholder;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.sellarel.mcloud.data.bean.dbtable.QAHealth;
import com.sellarel.mcloud.kidney.R;

/**
 * QA问答，弹出输软键盘编辑类型的视图Holder
 */
public class QAHealthNumViewholder extends AbsQAHealthViewHolder {

    private TextView tvProfileKey;
    private TextView tvProfileValue;

    /**
     * @param itemView
     */
    public QAHealthNumViewholder(View itemView) {
        super(itemView);
    }

    /**
     * 子项初始化
     *
     * @param view
     */
    @Override
    public void init(View view) {
        tvProfileKey = (TextView) view.findViewById(R.id.tv_profile_key);
        tvProfileValue = (TextView) view.findViewById(R.id.et_number);
        // The typed number is the answer.
        tvProfileValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // qa is null until the first fillFromItem call, so any text changes before then
                // are ignored.
                if (qa != null) {
                    qa.setProfileidValue(s.toString());
                    answer = s.toString();
                }
            }
        });
    }

    /**
     * @param object
     */
    @Override
    public void fillFromItem(Object object) {
        super.fillFromItem(object);
        qa = ((QAHealth) object);
        answer = (qa.getProfileidValue());
        tvProfileKey.setText(TextUtils.isEmpty(qa.getTitle()) ? qa.getProfileidDescription() : qa.getTitle());
        // Setting the text fires the watcher, which writes the same value back; qa is assigned
        // before this line, so that write lands on the new item rather than the previous one.
        tvProfileValue.setText(answer);
    }
}
