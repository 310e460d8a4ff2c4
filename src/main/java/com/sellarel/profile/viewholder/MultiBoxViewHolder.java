/*
 * Binds a multi-select question to a CheckBoxGroup. The stored comma-joined answer is turned into
 * the positions to check, and every change in the group is joined back into the answer on the same
 * CheckBoxProfile. Each click on an item also posts an EventProfile on EventBus. Both listeners
 * are set again on every bind, so they always refer to the question currently shown.
 */
package com.sellarel.profile.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.sellarel.profile.R;
import com.sellarel.profile.base.CheckBoxGroup;
import com.sellarel.profile.base.CheckBoxProfile;
import com.sellarel.profile.base.EventProfile;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 多选题（showtype 4103）：答案为选中项的值以","连接。
 */
public class MultiBoxViewHolder extends AbsProfileViewHolder<CheckBoxProfile> {

    private TextView tvTitle;
    private CheckBoxGroup mCheckBoxGroup;

    public MultiBoxViewHolder(View itemView) {
        super(itemView);
        tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
        mCheckBoxGroup = (CheckBoxGroup) itemView.findViewById(R.id.rg_content);
        // Radio mode is turned off so that more than one box can stay checked.
        mCheckBoxGroup.setRadioMode(false);
    }

    @Override
    public void fillView(final CheckBoxProfile profile) {
        if (profile != null) {
            tvTitle.setText(profile.getTitle());
            // With choices a, b and c and a stored answer of "a,c", the loop below collects
            // positions 0 and 2 to pre-check.
            List<String> checked = profile.getProfileValue() == null ? new ArrayList<String>() : Arrays.asList(profile.getProfileValue().split(","));
            List<CheckBoxGroup.Item> items = new ArrayList<>();
            List<Integer> positions = new ArrayList<>();
            for (int i = 0; i < profile.getChoiceItem().length; i++) {
                CheckBoxGroup.Item item = mCheckBoxGroup.new Item();
                item.setValue(profile.getChoiceItem()[i]);
                item.setDescription(profile.getChoiceItemDescription()[i]);
                item.setDisplayContent(profile.getChoiceItemDescription()[i]);
                // Matching is by option value, not by displayed text.
                if (checked.contains(item.getValue())) {
                    positions.add(i);
                }
                items.add(item);
            }
            mCheckBoxGroup.setContent(items, positions);
            mCheckBoxGroup.setOnCheckedObtainAllValueListener(new CheckBoxGroup.OnCheckedObtainAllValueListener() {
                @Override
                public void onObtainAllValue(List<CheckBoxGroup.Item> items) {
                    List<String> values = new ArrayList<>();
                    for (CheckBoxGroup.Item item : items) {
                        values.add(item.getValue());
                    }
                    // Clearing every box stores null rather than an empty string, so ProfileRule
                    // treats the question as unanswered.
                    profile.setProfileValue(values.isEmpty() ? null : TextUtils.join(",", values));
                }
            });
            mCheckBoxGroup.setOnItemClickListener(new CheckBoxGroup.OnItemClickListener() {
                @Override
                public void onItemClick() {
                    EventBus.getDefault().post(new EventProfile());
                }
            });
        }
    }
}
