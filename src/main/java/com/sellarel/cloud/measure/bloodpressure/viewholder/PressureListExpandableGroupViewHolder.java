/*
 * Binds one month's blood-pressure summary to a group row of an expandable history list. init
 * looks up the row's text views and arrow image. fillFromItem expects itemData to be a
 * MeasureStatistical and flag to be a Boolean expansion state. It writes the month, the
 * measurement and abnormal counts (each passed through TimeUtils.StringConcatenation) and the
 * month's first-to-last-day range, then picks the arrow from the flag.
 */
package com.sellarel.cloud.measure.bloodpressure.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellarel.cloud.base.BaseViewHolder;
import com.sellarel.cloud.base.util.TestTimeUtils;
import com.sellarel.framework.util.TimeUtils;
import com.sellarel.mcloud.data.bean.java.MeasureStatistical;
import com.sellarel.mcloud.kidney.R;

public class PressureListExpandableGroupViewHolder extends BaseViewHolder {
    private TextView monthTV;
    private TextView sumTimesTV;
    private TextView errorTimesTV;
    private TextView monthStartTV;
    private ImageView image;
    
    public PressureListExpandableGroupViewHolder(View view) {
        super(view);
    }

    /**
     * fillFromItem uses the fields set here, so init must have run on this holder's view before
     * any fill.
     */
    @Override
    public void init(View view) {
        monthTV = (TextView) view.findViewById(R.id.pressure_history_list_month);
        sumTimesTV = (TextView) view.findViewById(R.id.pressure_history_list_sum_times);
        errorTimesTV = (TextView) view.findViewById(R.id.pressure_history_list_error_times);
        monthStartTV = (TextView) view.findViewById(R.id.pressure_history_list_month_start);
        image=(ImageView)view.findViewById(R.id.pressure_history_list_orientation);
    }

    @Override
    public void fillFromItem(Object itemData, Object flag) {
        super.fillFromItem(itemData, flag);
        // A null flag fails on unboxing, and itemData of another type fails the cast with
        // ClassCastException.
        boolean isExpand =(Boolean) flag;
        MeasureStatistical measureStatistical=(MeasureStatistical)itemData;
        //测量次数
        String sumTimes= measureStatistical.getMeasureSumTimes();
        sumTimesTV.setText(TimeUtils.StringConcatenation(sumTimes));
        //日期
        monthTV.setText(measureStatistical.getMeasureMonth());
        //异常次数
        String errorTimes= measureStatistical.getMeasureExceptionTimes();
        errorTimesTV.setText(TimeUtils.StringConcatenation(errorTimes));
        //日期(几号 到几号)
        monthStartTV.setText(TestTimeUtils.getMonthFrist2EndDay(measureStatistical.getMeasureMonthStart(),measureStatistical.getMeasureMonthEnd()));
        
        // Expanded groups show the pull-up arrow and collapsed ones the pull-down arrow, set as
        // the background rather than the image source.
        if(isExpand){
            image.setBackgroundResource(R.drawable.group_ic_pullup);
        } else{
            image.setBackgroundResource(R.drawable.group_ic_pulldown);
        }
    }
}
