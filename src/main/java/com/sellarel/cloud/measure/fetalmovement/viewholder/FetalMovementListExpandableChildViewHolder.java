/*
 * Binds one fetal movement measurement to a child row of the expandable history list. init looks
 * up the row's views once, and fillFromItem fills them from each FetalMovement item passed in.
 */
package com.sellarel.cloud.measure.fetalmovement.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.sellarel.cloud.base.BaseViewHolder;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.util.TestTimeUtils;
import com.sellarel.mcloud.data.bean.dbtable.FetalMovement;
import com.sellarel.mcloud.kidney.R;

public class FetalMovementListExpandableChildViewHolder extends BaseViewHolder {

    private TextView tvAvgNum;
    private TextView tvTime;
    private TextView tvUnit;
    private TextView tvDate;
    private TextView tvGestDay;
    private Context context;

    public FetalMovementListExpandableChildViewHolder(View inflate) {
        super(inflate);
        context = inflate.getContext();
    }

    @Override
    public void init(View view) {
        tvAvgNum = (TextView) view.findViewById(R.id.tv_fhr_history_list_child_num);
        tvTime = (TextView) view.findViewById(R.id.tv_fhr_history_list_child_time);
        tvUnit = (TextView) view.findViewById(R.id.tv_fhr_history_list_child_unit);
        tvDate = (TextView) view.findViewById(R.id.tv_fhr_history_list_child_date);
        tvGestDay = (TextView) view.findViewById(R.id.tv_gest_day);
        // The gestation-day label is hidden as soon as the views are bound, and fillFromItem never
        // touches it, so it stays hidden.
        tvGestDay.setVisibility(View.GONE);

    }

    @Override
    public void fillFromItem(Object object, Object listeners) {
        super.fillFromItem(object, listeners);
        // The item must be a FetalMovement; any other object fails this cast.
        final FetalMovement event = (FetalMovement) object;
        // Day and hour-minute are formatted separately from the same measure time into two labels.
        tvDate.setText(TestTimeUtils.getMeasureDay(event.getMeasureTime()));
        tvTime.setText(TestTimeUtils.getMeasureHourMinute(event.getMeasureTime()));
        tvUnit.setText(R.string.fetal_move_unit);
        // A null average shows 0; otherwise the value is rounded with Math.rint, ties to even, so
        // 4.5 shows 4 and 5.5 shows 6.
        tvAvgNum.setText("" + (event.getAvgFetal() == null ? 0 : (int) Math.rint(event.getAvgFetal())));
        AccountProxy.getInstance().getCurrentAccount().getPrebornday();

    }

    private void displayGestWeekNoDay(int preborday) {
        if (preborday % 7 == 0) {
            tvGestDay.setText(String.format(context.getResources().getString(R.string.gestation_period), String.valueOf(preborday / 7)));
        } else {
            tvGestDay.setText(String.format(context.getResources().getString(R.string.gestation_period), String.valueOf(preborday / 7 + 1)));
        }

    }

}
