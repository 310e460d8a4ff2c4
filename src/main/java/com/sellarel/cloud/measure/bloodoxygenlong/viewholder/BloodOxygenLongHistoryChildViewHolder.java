/*
 * Binds one blood oxygen history row: average oxygen, average heart rate and measure time from a
 * BloodOxygenLong. The second fillFromItem argument is an Integer flag; 1 marks the row abnormal
 * and turns the oxygen text red. init runs before fillFromItem and keeps the layout's own oxygen
 * colors so a reused row can be reset.
 */
package com.sellarel.cloud.measure.bloodoxygenlong.viewholder;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.widget.TextView;

import com.sellarel.cloud.base.BaseViewHolder;
import com.sellarel.framework.util.TimeUtils;
import com.sellarel.mcloud.data.bean.dbtable.BloodOxygenLong;
import com.sellarel.mcloud.kidney.R;

public class BloodOxygenLongHistoryChildViewHolder extends BaseViewHolder {

    private static final int EXCEPTION_TYPE = 1;
    private Context context;

    public BloodOxygenLongHistoryChildViewHolder(View view) {
        super(view);
        context = view.getContext();
    }

    private TextView oxygen;
    private TextView heart;
    private TextView time;
    private ColorStateList oxygenDefaultColors;

    @Override
    public void init(View view) {
        oxygen = (TextView) view
                .findViewById(R.id.oxygen_history_list_child_oxygen);
        // Saved once, before any red color is applied, so the else branch below can restore it on
        // a reused row.
        oxygenDefaultColors = oxygen.getTextColors();
        time = (TextView) view.findViewById(R.id.oxygen_history_list_child_time);
        heart = (TextView) view
                .findViewById(R.id.oxygen_history_list_child_heart);
    }

    @Override
    public void fillFromItem(Object item, Object obj) {
        super.fillFromItem(item, obj);
        // obj must be an Integer; a null or another type throws when it is unboxed or cast.
        int con = (Integer) obj;
        // Only EXCEPTION_TYPE (1) changes the oxygen color. Any other value restores the
        // layout's original color.
        if (con == EXCEPTION_TYPE) {
            oxygen.setTextColor(context.getResources().getColor(R.color.font_abnormal_red));
        } else {
            oxygen.setTextColor(oxygenDefaultColors);
        }
        BloodOxygenLong entity = (BloodOxygenLong) item;
        oxygen.setText(String.valueOf(entity.getOxygenAverage()));
        // The measure time is formatted by TimeUtils.getMonthToSecond.
        time.setText(TimeUtils.getMonthToSecond(entity.getMeasureTime()));
        heart.setText(String.valueOf(entity.getRateAverage()));

    }


}
