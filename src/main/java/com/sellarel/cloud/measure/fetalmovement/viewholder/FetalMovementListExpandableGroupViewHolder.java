/*
 * Binds a month summary to a group row of the expandable history list. The row shows the month,
 * its measurement count, its start and end texts, and an arrow reflecting whether the group is
 * expanded.
 */
package com.sellarel.cloud.measure.fetalmovement.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellarel.cloud.base.BaseViewHolder;
import com.sellarel.mcloud.data.bean.java.MeasureStatistical;
import com.sellarel.mcloud.kidney.R;

public class FetalMovementListExpandableGroupViewHolder extends BaseViewHolder {

    private TextView monthTV;
    private TextView sumTimesTV;
    private TextView monthStartTV;
    private TextView monthEndTV;
    private ImageView image;

    public FetalMovementListExpandableGroupViewHolder(View inflate) {
        super(inflate);
    }

    @Override
    public void init(View view) {
        monthTV = (TextView) view.findViewById(R.id.tv_fhr_history_list_month);
        sumTimesTV = (TextView) view.findViewById(R.id.tv_fhr_history_list_sum_times);
        monthStartTV = (TextView) view.findViewById(R.id.tv_fhr_history_list_month_start);
        monthEndTV = (TextView) view.findViewById(R.id.tv_fhr_history_list_month_end);
        image = (ImageView) view.findViewById(R.id.tv_fhr_history_list_orientation);
    }

    @Override
    public void fillFromItem(Object obj, Object isExpanded) {
        super.fillFromItem(obj, isExpanded);
        // The second argument must be a Boolean expansion flag; a null would fail when unboxed.
        boolean isOpen = (boolean) isExpanded;
        // The item must be a MeasureStatistical; any other object fails this cast.
        MeasureStatistical object = (MeasureStatistical)obj;

        String monthTimes = object.getMeasureSumTimes();
        // Pads a one-character count with a leading zero, so 7 shows as 07; null, empty or longer
        // counts are shown unchanged.
        if(monthTimes!=null&& monthTimes.length()==1){
            monthTimes = "0".concat(monthTimes);
            sumTimesTV.setText(monthTimes);
        }else{
            sumTimesTV.setText(monthTimes);
        }
        // 日期
        String month = object.getMeasureMonth();
        monthTV.setText(month);
        object.getMeasureExceptionTimes();

        // 当月起始
        String monthMinFetalHeart = object.getMeasureMonthStart();
        monthStartTV.setText(monthMinFetalHeart);

        // 当月结束
        String monthMaxFetalHeart = object.getMeasureMonthEnd();
        monthEndTV.setText(monthMaxFetalHeart);

        // Expanded groups show the pull-up arrow and collapsed ones the pull-down arrow, set as
        // the image's background.
        if (isOpen) {
            image.setBackgroundResource(R.drawable.group_ic_pullup);
        } else {
            image.setBackgroundResource(R.drawable.group_ic_pulldown);
        }

    }


}
