package com.sellarel.cloud.subscribe.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellarel.CloudImageLoader;
import com.sellarel.cloud.base.BaseViewHolder;
import com.sellarel.mcloud.data.bean.dbtable.Subscribe;
import com.sellarel.mcloud.kidney.R;

public class ServiceSubscribeViewHolder extends BaseViewHolder {

    private ImageView iconImage;
    private TextView nameTv;
    private RelativeLayout rlUnRead;
    private TextView tvUnReadCount;

    public ServiceSubscribeViewHolder(View v) {
        super(v);
    }

    @Override
    public void init(View v) {
        nameTv = (TextView) v.findViewById(R.id.tv_name_member);
        iconImage = (ImageView) v.findViewById(R.id.iv_icon_member);
        rlUnRead = (RelativeLayout) v.findViewById(R.id.rl_unread);
        tvUnReadCount = (TextView) v.findViewById(R.id.tv_unread_message_count);
    }

    @Override
    public void fillFromItem(Object data) {
        // The adapter must pass a Subscribe here; any other type throws ClassCastException on this
        // cast.
        Subscribe result = (Subscribe) data;
        // 设置头像，没有地址时使用默认图片
        if (!TextUtils.isEmpty(result.getHeadPortrait())) {
            // A non-empty address is loaded through the image loader; a null or empty one falls
            // back to the entity's own drawable.
            CloudImageLoader.getInstance().displayImage(result.getHeadPortrait(), iconImage);
        } else {
            iconImage.setImageDrawable(result.getHeadPortraitDrawable());
        }
        // 设置名称
        nameTv.setText(result.getSubscribeName());

        // 设置未读消息数（如果>0，则显示出来）。
        if (result.getSubscribeSetting() != null) {
            // Reached only when a subscribe setting exists; without one the badge keeps whatever
            // visibility it already had.
            Integer unRead = result.getSubscribeSetting().settingUnRead;
            // settingUnRead is boxed, so it is checked for null before unboxing; null, zero and
            // negative counts all hide the badge.
            if (unRead != null && unRead > 0) {
                rlUnRead.setVisibility(View.VISIBLE);
                tvUnReadCount.setText(String.valueOf(unRead));
            } else {
                rlUnRead.setVisibility(View.GONE);
            }


        }
    }

}
