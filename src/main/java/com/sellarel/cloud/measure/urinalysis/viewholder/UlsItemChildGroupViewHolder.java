/*
 * Fills the collapsible header row of one urinalysis record with a normal or abnormal label, its
 * measure day and hour-minute, and an arrow that matches the expanded flag the caller passes.
 */
package com.sellarel.cloud.measure.urinalysis.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellarel.cloud.base.util.TestTimeUtils;
import com.sellarel.mcloud.data.bean.dbtable.Urinalysis;
import com.sellarel.mcloud.kidney.R;

public class UlsItemChildGroupViewHolder {

    private ImageView ivExpanded;
    private TextView tvDay;
    private TextView tvTime;
    private TextView tvNormal;
    private Context context;

    public void fillItemView(Object item, boolean isExpanded) {
        Urinalysis uls = (Urinalysis) item;
        // isHealthState false gives the abnormal label in the abnormal red colour; true gives the
        // normal label in the history high-priority colour.
        if (!uls.isHealthState()) {
            tvNormal.setText("异常");
            tvNormal.setTextColor(context.getResources().getColor(
                    R.color.font_abnormal_red));
        } else {
            tvNormal.setText("正常");
            tvNormal.setTextColor(context.getResources().getColor(
                    R.color.font_history_high_priority_value));
        }
        tvDay.setText(TestTimeUtils.getMeasureDay(uls.getMeasureTime()));
        tvTime.setText(TestTimeUtils.getMeasureHourMinute(uls.getMeasureTime()));

        // The arrow only mirrors isExpanded; this holder keeps no expansion state of its own.
        if (isExpanded) {
            ivExpanded.setImageResource(R.drawable.group_ic_pullup);
        } else {
            ivExpanded.setImageResource(R.drawable.group_ic_pulldown);
        }
    }


    public UlsItemChildGroupViewHolder(View view) {
        super();
        this.initView(view);
        // context is set after initView, which needs only the view; fillItemView uses it for
        // colours, so it works only once construction has finished.
        context = view.getContext();
    }
    private void initView(View view) {
        tvDay = (TextView) view.findViewById(R.id.uls_history_list_child_date);
        tvTime = (TextView) view.findViewById(R.id.uls_history_list_child_time);
        tvNormal = (TextView) view.findViewById(R.id.tv_uls_normal);
        ivExpanded = (ImageView) view.findViewById(R.id.iv_selector);
    }



}
