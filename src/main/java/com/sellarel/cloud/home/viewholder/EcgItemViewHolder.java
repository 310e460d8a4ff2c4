/*
 * Shows one ECG Record from a UseLog in a list row and opens its detail when the row is tapped.
 * The constructor finds the child views once. fillView writes duration, measure time, UID, event
 * count and average heart rate, then rebuilds the legend icons. onItemClick reads the UID back
 * from tvUid, so it relies on an earlier bind, and passes it to the module registered as "ecg".
 */
package com.sellarel.cloud.home.viewholder;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.cloud.base.controller.module.measure.ModuleProxy;
import com.sellarel.cloud.base.util.TestTimeUtils;
import com.sellarel.framework.data.bean.UseLog;
import com.sellarel.mcloud.data.bean.dbtable.Record;
import com.sellarel.mcloud.kidney.R;

public class EcgItemViewHolder extends AbstractItemViewHolder<UseLog> {

    private Context context;
    private TextView tvEventCount;
    private TextView tvHeartRate;
    private TextView tvTime;
    private TextView tvUid;
    private TextView tvMeasureTime;
    private ImageView ivEcg;
    private LinearLayout legendContainer;

    public EcgItemViewHolder(View itemView) {
        super(itemView);

        context = itemView.getContext();
        tvEventCount = (TextView) itemView.findViewById(R.id.tv_event_count);
        tvHeartRate = (TextView) itemView.findViewById(R.id.tv_heart_rate);
        tvTime = (TextView) itemView.findViewById(R.id.tv_measure_time);
        tvUid = (TextView) itemView.findViewById(R.id.tv_measure_uid);
        legendContainer = (LinearLayout) itemView.findViewById(R.id.ll_event_icon);
        // This id comes from the com.sellarel.subscribe resources, not from this module's R class.
        tvMeasureTime = (TextView) itemView.findViewById(com.sellarel.subscribe.R.id.tv_time);
    }

    @Override
    public void fillView(UseLog useLog) {
        // With no log or no entity the method returns before writing any view, so the row keeps
        // whatever it showed before. An entity of another type makes the Record cast below throw
        // ClassCastException.
        if (useLog == null || useLog.getEntity() == null) {
            return;
        }
        Record record = (Record) useLog.getEntity();
        tvTime.setText(TestTimeUtils.getHMS((int) record.getDuration()));
        tvMeasureTime.setText(TestTimeUtils.getMeasureHourMinute(record.getMeasureTime()));
        tvUid.setText(record.getMeasureUID());
        // Java evaluates this left to right, so with numeric getters the two counts are added
        // before the empty string turns the total into text: 2 events and 3 feelings show as 5.
        tvEventCount.setText(record.getEventTimes() + record.getFeelTimes() + "");
        // The int cast drops any fractional part of the average, so 72.9 would show as 72.
        tvHeartRate.setText((int) record.avgHeartRate + "");
        // The container is cleared first because the same holder can be bound again; without this,
        // icons from the previous record would stay beside the new ones.
        legendContainer.removeAllViews();

        int legendCount = record.getDescription(context, 3) == null ? 0 : record.getDescription(context, 3).size();
        // The loop adds one ImageView per description entry and uses each entry as a drawable
        // resource id, with 5 px margins on both sides. A null or empty list leaves the container
        // empty.
        for (int i = 0; i < legendCount; i++) {
            ImageView iv = new ImageView(context);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.rightMargin = 5;
            layoutParams.leftMargin = 5;
            iv.setLayoutParams(layoutParams);
            iv.setImageResource(record.getDescription(context, 3) == null ? 0 : record.getDescription(context, 3).get(i));
            legendContainer.addView(iv);
        }
    }

    @Override
    public void onItemClick(View v) {

        String uid = tvUid.getText().toString();
        if (ModuleProxy.findModule("ecg") != null) {
            ModuleProxy.findModule("ecg").toSingleDetail(getContext(), uid, false);
        } else {
            Log.e(getClass().getSimpleName(), "未找到指定模块来填充view holder显示。");
        }

    }
}
