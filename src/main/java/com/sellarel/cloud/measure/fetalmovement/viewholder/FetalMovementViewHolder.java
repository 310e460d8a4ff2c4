/*
 * Binds one fetal movement measurement to a result card in a list and makes the whole card open
 * that measurement's detail screen. init looks up the card's views, and fillFromItem fills them
 * from a FetalMovement and attaches the click handler. init must therefore have bound the views
 * before fillFromItem runs.
 */
package com.sellarel.cloud.measure.fetalmovement.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellarel.cloud.base.BaseViewHolder;
import com.sellarel.cloud.base.controller.module.CloudMeasureModuleCentreRoot;
import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.framework.util.TimeUtils;
import com.sellarel.mcloud.data.bean.dbtable.FetalMovement;
import com.sellarel.mcloud.kidney.R;

public class FetalMovementViewHolder extends BaseViewHolder {

    Context context;
    public TextView tvFetalHeart, tvLastTime, tvType, tvFetalHeartHint,
            tvFetalHeartUnit, tvContinueTime;
    private TextView tvMovementRightTitle;
    private ImageView IvResultIcon;

    /**
     * The item's root view, kept so fillFromItem can attach the click listener to the whole card.
     */
    private View v_ret;

    public FetalMovementViewHolder(View itemView, Context context) {
        super(itemView);
        this.v_ret = itemView;
        this.context = context;

    }

    @Override
    public void init(View view) {
        tvFetalHeart = (TextView) view.findViewById(R.id.tv_value);
        tvLastTime = (TextView) view.findViewById(R.id.tv_measure_time);
        tvType = (TextView) view.findViewById(R.id.tv_measure_type);
        tvFetalHeartHint = (TextView) view.findViewById(com.sellarel.subscribe.R.id.tv_hint);
        tvMovementRightTitle = (TextView) view.findViewById(R.id.tv_movement_title);
        tvFetalHeartUnit = (TextView) view.findViewById(com.sellarel.subscribe.R.id.tv_unit);
        tvContinueTime = (TextView) view.findViewById(R.id.tv_continue_time);
        IvResultIcon = (ImageView) view.findViewById(R.id.iv_result_icon);
    }

    @Override
    public void fillFromItem(Object object) {

        final FetalMovement mFetalHeart = (FetalMovement) object;

        // Unlike the share page, the measure time is cast to long and passed to getYearToSecond
        // without scaling.
        tvLastTime.setText(TimeUtils.getYearToSecond((long) (mFetalHeart
                .getMeasureTime())));
        tvContinueTime.setText(getDisplayTimeText(mFetalHeart));

        tvType.setText("胎动");
        // The right-hand title is shown here, while the share page hides the same view id.
        tvMovementRightTitle.setVisibility(View.VISIBLE);
        tvFetalHeartHint.setText("平均胎动");
        tvFetalHeartUnit.setText(context.getString(R.string.fetal_move_unit));
        IvResultIcon.setImageResource(R.drawable.ic_fhr_move);

        // A null average shows 0; otherwise Math.rint rounds to the nearest whole number, ties to
        // even.
        tvFetalHeart.setText(""
                + ((int) Math.rint(mFetalHeart.getAvgFetal() == null ? 0
                : mFetalHeart.getAvgFetal())));
        // The listener is replaced on each fill, so a reused card always opens the measurement it
        // was last bound to.
        v_ret.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the detail for this measurement's UID through the module currently
                // registered for the FM device, passing false as the third argument.
                CloudMeasureModuleCentreRoot.getInstance().obtainCurrent(MCloudDevice.FM)
                        .toSingleDetail(FetalMovementViewHolder.this.context, mFetalHeart.getMeasureUID(), false);
            }
        });
    }

    /**
     * 获取测量时长的显示文本
     */
    @Deprecated
    private String getDisplayTimeText(FetalMovement mFetalHeart) {
        // Same split as the share page: 75 seconds gives minute 1 and second 15, so the text is
        // 01分15秒 with no hour part because hour is 0; 9 seconds gives 09秒.
        String timeStr;
        if (mFetalHeart == null || mFetalHeart.getMeasureDuration() == null) {
            timeStr = "--";
            return timeStr;
        }
        int second = mFetalHeart.getMeasureDuration() % 60;

        int hour = mFetalHeart.getMeasureDuration() / 3600;

        int minute = (mFetalHeart.getMeasureDuration() % 3600) / 60;
        String hourStr = "";
        if (hour != 0) {
            hourStr = hour + "时";
        }
        if (minute != 0) {
            hourStr = hourStr + (minute < 10 ? "0" + minute + "分" : minute + "分");

        }

        timeStr = hourStr + (second < 10 ? "0" + second + "秒" : second + "秒");
        return timeStr;
    }
}
