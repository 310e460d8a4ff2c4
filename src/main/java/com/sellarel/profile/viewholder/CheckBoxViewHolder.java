/*
 * Binds a CheckBoxProfile to a title and a CheckBoxGroup. Each fill rebuilds the group's items
 * from the profile's parallel choice arrays and preselects the item that matches the stored value.
 * The user's later selection is written back into the profile, and every item click broadcasts an
 * EventProfile.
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
import java.util.List;

/**
 * 表单中复选框的ViewHolder
 */
public class CheckBoxViewHolder extends AbsProfileViewHolder<CheckBoxProfile> {

    private TextView tvTitle;
    private CheckBoxGroup mCheckBoxGroup;

    public CheckBoxViewHolder(View itemView) {
        super(itemView);
        tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
        mCheckBoxGroup = (CheckBoxGroup) itemView.findViewById(R.id.rg_content);
    }

    @Override
    public void fillView(final CheckBoxProfile profile) {
        if (profile != null) {

            // An empty title hides the title view. The other branch shows it and sets the text.
            if (TextUtils.isEmpty(profile.getTitle())) {
                tvTitle.setVisibility(View.GONE);
            } else {
                tvTitle.setVisibility(View.VISIBLE);
                tvTitle.setText(profile.getTitle());
            }
            // checkPosition stays -1 when no choice matches the stored value, and a later
            // duplicate match overrides an earlier one; for choices {"A","B"} with value "B" it
            // ends at 1.
            List<CheckBoxGroup.Item> items = new ArrayList<>();
            int checkPosition = -1;
            // The loop runs over the descriptions, so getChoiceItem() must have at least as many
            // entries, and its entries must be non-null for the equals calls below; index i pairs
            // a description with its value.
            for (int i = 0; i < profile.getChoiceItemDescription().length; i++) {
                CheckBoxGroup.Item item = mCheckBoxGroup.new Item();
                item.setDescription(profile.getChoiceItemDescription()[i]);
                item.setValue(profile.getChoiceItem()[i]);
                item.setDisplayContent(profile.getChoiceItemDescription()[i]);
                if (profile.getProfileValue() != null && profile.getChoiceItem()[i] != null && profile.getChoiceItem()[i].equals(profile.getProfileValue())) {
                    checkPosition = i;
                }
                if (item.getValue().equals(item.getDescription())) {
                    item.setDisplayContent(item.getDescription());
                }
                // The value "___" marks an entry the group treats as editable; any other value is
                // fixed.
                if (profile.getChoiceItem()[i].equals("___")) {
                    item.setIsEdit(true);
                } else {
                    item.setIsEdit(false);
                }
                items.add(item);
            }
            mCheckBoxGroup.setContent(items, checkPosition);
            // Both listeners are replaced on every fill, and the value listener closes over this
            // call's profile, so a recycled holder writes only into the profile most recently
            // bound.
            mCheckBoxGroup.setOnItemClickListener(new CheckBoxGroup.OnItemClickListener() {
                @Override
                public void onItemClick() {
                    EventBus.getDefault().post(new EventProfile());
                }
            });
            mCheckBoxGroup.setOnCheckedValueChangeListener(new CheckBoxGroup.OnCheckedValueChangeListener() {
                @Override
                public void onCheckedValueChange(CheckBoxGroup.Item item) {
                    if (item != null) {
                        profile.setProfileValue(item.getValue());
                    }
                }
            });
        }
    }
}
