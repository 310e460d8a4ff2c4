/*
 * Labels a date-group header row by how far the UseLog's time lies before today. fillView sets a
 * calendar to today's midnight and tests the log time against fixed 24-hour windows counting back
 * from it. A click on the header does nothing.
 */
package com.sellarel.cloud.home.viewholder;

import android.view.View;
import android.widget.TextView;

import com.sellarel.framework.data.bean.UseLog;
import com.sellarel.framework.util.TimeUtils;
import com.sellarel.mcloud.kidney.R;

import java.util.Calendar;

public class HeaderViewHolder extends  AbstractItemViewHolder<UseLog> {


    public TextView tv_header;

    public HeaderViewHolder(View itemView) {
        super(itemView);

        tv_header = (TextView)itemView.findViewById(R.id.tv_header);

    }

    @Override
    public void fillView(UseLog useLog) {

        if (useLog == null)
            return;

        Calendar todayDate = Calendar.getInstance();
        todayDate.set(Calendar.HOUR_OF_DAY, 0);
        todayDate.set(Calendar.MINUTE, 0);
        todayDate.set(Calendar.SECOND, 0);
        todayDate.set(Calendar.MILLISECOND, 0);

        Calendar itemDate = Calendar.getInstance();
        // getTime is treated as seconds, and the long literal keeps the product from overflowing
        // int.
        itemDate.setTimeInMillis(1000L * useLog.getTime());


        // Example: with midnight at M, a time at M minus 30 hours misses the first two windows and
        // falls in [M-48h, M-24h), so the day-before-yesterday string shows. A time later than
        // today, or an older one, gets the formatted date.
        if (itemDate.getTimeInMillis() >= todayDate.getTimeInMillis() && itemDate.getTimeInMillis() < todayDate.getTimeInMillis() + 24 * 60 * 60 * 1000) {
            tv_header.setText(R.string.today);
        } else if (itemDate.getTimeInMillis() >= todayDate.getTimeInMillis() - 24 * 60 * 60 * 1000 && itemDate.getTimeInMillis() < todayDate.getTimeInMillis()) {
            tv_header.setText(R.string.yesterday);
        } else if (itemDate.getTimeInMillis() >= todayDate.getTimeInMillis() - 24 * 60 * 60 * 1000 * 2 && itemDate.getTimeInMillis() < todayDate.getTimeInMillis() - 24 * 60 * 60 * 1000) {
            tv_header.setText(R.string.before_yestoday);
        } else {
            tv_header.setText(TimeUtils.yyyyMMDD.format(itemDate.getTime()));
        }


    }

    @Override
    public void onItemClick(View v) {

    }
}
