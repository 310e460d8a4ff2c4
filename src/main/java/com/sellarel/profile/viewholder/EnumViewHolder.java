/*
 * Binds an EnumProfile to a title and a CheckBoxGroup in the same way as the check-box row, with
 * one extra mode. When setType was given "_manage", a stay-tuned panel is shown and every item is
 * flagged with isAfter. In developer mode the title also shows the profile's extra data and, if it
 * has rules, the result of isShown.
 */
package com.sellarel.profile.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.framework.Config;
import com.sellarel.profile.R;
import com.sellarel.profile.base.CheckBoxGroup;
import com.sellarel.profile.base.EnumProfile;
import com.sellarel.profile.base.EventProfile;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EnumViewHolder extends AbsProfileViewHolder<EnumProfile> {

    private TextView tvTitle;
    private CheckBoxGroup mCheckBoxGroup;
    private LinearLayout llStayTuned;
    /**
     * Null until setType is called; null, empty or any value other than "_manage" all take the
     * normal path. It must be set before fillView to affect that bind.
     */
    private String qaType;
    public EnumViewHolder(View itemView) {
        super(itemView);
        tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
        mCheckBoxGroup = (CheckBoxGroup) itemView.findViewById(R.id.rg_content);
        llStayTuned = (LinearLayout) itemView.findViewById(R.id.ll_stay_tuned);
    }

    public void setType(String qaType){
        this.qaType = qaType;
    }

    @Override
    public void fillView(final EnumProfile profile) {
        if (profile != null) {

            // Visibility is set in both branches because a recycled holder keeps the state of the
            // row it showed before.
            if (!TextUtils.isEmpty(qaType)&&qaType.equals("_manage")){
                llStayTuned.setVisibility(View.VISIBLE);
            }else{
                llStayTuned.setVisibility(View.GONE);
            }

            if (TextUtils.isEmpty(profile.getTitle())) {
                tvTitle.setVisibility(View.GONE);
            } else {
                tvTitle.setVisibility(View.VISIBLE);
                tvTitle.setText(profile.getTitle());
            }

            // The debug text is appended after whatever the title already holds, even when the
            // title view is hidden. isShown receives obtainProfileListener, which stays null
            // unless setObtainProfileListener was called.
            if (Config.isDeveloperMode) {
                tvTitle.append("extra=>" + profile.getExtra() + ",");
                if (profile.getRuleList() != null && profile.getRuleList().size() > 0) {
                    tvTitle.append("isShown:" + profile.isShown(obtainProfileListener) + ",rule:" + Arrays.toString(profile.getRuleList().toArray()));
                }
            }

            List<CheckBoxGroup.Item> items = new ArrayList<>();
            // -1 leaves nothing preselected; if several choices equal the stored value, the last
            // one wins.
            int checkPosition = -1;
            // getChoiceItem() must be at least as long as the description array, and its entries
            // must be non-null for the equals calls below.
            for (int i = 0; i < profile.getChoiceItemDescription().length; i++) {
                CheckBoxGroup.Item item = mCheckBoxGroup.new Item();
                item.setDescription(profile.getChoiceItemDescription()[i]);
                item.setValue(profile.getChoiceItem()[i]);
                if (TextUtils.isEmpty(qaType) || !qaType.equals("_manage")) {
                    if (profile.getChoiceItem()[i].equals("Y")) {
                    }
                    if (profile.getChoiceItem()[i].equals("N")) {
                    }
                }
                item.setDisplayContent(profile.getChoiceItemDescription()[i]);
                if (profile.getProfileValue() != null && profile.getChoiceItem()[i] != null&&profile.getChoiceItem()[i].equals(profile.getProfileValue())){
                    checkPosition = i;
                }
                if (item.getValue().equals(item.getDescription())) {
                    item.setDisplayContent(item.getDescription());
                }
                if (profile.getChoiceItem()[i].equals("___")) {
                    item.setIsEdit(true);
                } else {
                    item.setIsEdit(false);
                }
                // Manage mode sets isAfter on each item; any other mode clears it.
                if (!TextUtils.isEmpty(qaType)&&qaType.equals("_manage")){
                    item.setIsAfter(true);
                }else{
                    item.setIsAfter(false);
                }
                items.add(item);
            }
            mCheckBoxGroup.setContent(items, checkPosition);
            mCheckBoxGroup.setOnItemClickListener(new CheckBoxGroup.OnItemClickListener() {
                @Override
                public void onItemClick() {
                    EventBus.getDefault().post(new EventProfile());
                }
            });
            // Selecting an item stores its value, not its description, into this bound profile; a
            // null item changes nothing.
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
