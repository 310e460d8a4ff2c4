/*
 * Fills one row of the ECG history list from a Record. It shows the day, the start–end time span,
 * the automatic event count and the self-felt count, colours each count grey or red, and sets an
 * icon from the full-data flag. The list adapter creates the holder when it inflates a child view,
 * and passes each Record to fillFromItem.
 */
package com.sellarel.cloud.measure.electrocardiogram.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellarel.cloud.base.BaseViewHolder;
import com.sellarel.cloud.base.util.TestTimeUtils;
import com.sellarel.mcloud.data.bean.dbtable.Record;
import com.sellarel.mcloud.kidney.R;

import java.util.Date;

public class EcgListExpandableChildViewHolder extends BaseViewHolder {

    private static final String TAG = null;

    private TextView date;

    private TextView time;

    private TextView auto;

    private TextView feel;

    private ImageView iv;

    private static final int EXCEPTION_TYPE = 1;

    private Context context;

    public EcgListExpandableChildViewHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();

    }

    @Override
    public void init(View itemView) {

        date = (TextView) itemView.findViewById(R.id.ecg_history_list_child_date);
        time = (TextView) itemView.findViewById(R.id.ecg_history_list_child_time);
        auto = (TextView) itemView.findViewById(R.id.ecg_history_list_child_ecg);
        feel = (TextView) itemView.findViewById(R.id.ecg_history_list_child_heart);
        iv = (ImageView) itemView.findViewById(R.id.iv_all_data_flag);
    }

    @Override
    public void fillFromItem(Object item, Object type) {
        // The base class is called first, before this class's own binding.
        super.fillFromItem(item, type);
        Record record = (Record) item;
        // The measure time is stored in seconds, so it is scaled to milliseconds for Date; for
        // example, 1000 becomes 1,000,000.
        long begin = (record.getMeasureTime()) * 1000L;
        // Uses the longer of the two stored durations, both in seconds; for example, 0 and 120
        // give 120.
        int duration = Math.max((int) record.getRecordDuration(), (int) record.getDuration());
        Date date1 = new Date(begin);
        String day = TestTimeUtils.getMonthDayString(date1);
        String start = TestTimeUtils.getTimeString(date1);
        // duration * 1000 is computed in int before it is added to the long begin, so it stays
        // exact only up to 2147483 seconds.
        String end = TestTimeUtils.getTimeString(new Date(duration * 1000 + begin));
        Log.v(TAG, "record = " + record.getMeasureUID() + "," + "display time " + start + "duration" + duration * 1000 + "obj=" + record);
        // Keeps the text after the first "/", so the string from getMonthDayString must contain a
        // slash.
        date.setText(day.split("/")[1] + "日");
        // A zero duration leaves the end blank instead of repeating the start time.
        end = duration == 0 ? "" : end;
        time.setText(context.getString(R.string.value_section, start, end));
        auto.setText(String.valueOf(record.getEventTimes()));

        // A zero self-felt count shows a grey "0"; any other count is shown in red.
        if (record.getFeelTimes() == 0) {
            feel.setTextColor(context.getResources().getColor(R.color.shadow_dark));
            feel.setText("0");
        } else {
            feel.setTextColor(context.getResources().getColor(R.color.font_abnormal_red));
            feel.setText(String.valueOf(record.getFeelTimes()));

        }
        // The event count's colour follows the number of badly events, not the count shown: 5
        // events with 0 badly events are shown in grey.
        if (record.getBadlyEvents() == 0) {
            auto.setTextColor(context.getResources().getColor(R.color.shadow_dark));
        } else {
            auto.setTextColor(context.getResources().getColor(R.color.font_abnormal_red));
        }

        auto.setText(String.valueOf(record.getEventTimes()));

        // A flag of 0 selects one icon, and any other value selects the second.
        if (record.getFulldataFlag() == 0) {
            iv.setImageResource(R.drawable.ecg_liebiao_wsch);
        } else {
            iv.setImageResource(R.drawable.ecg_liebiao_ysc);
        }

    }

}
