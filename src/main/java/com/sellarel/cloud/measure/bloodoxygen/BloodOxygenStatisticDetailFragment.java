/*
 * Shows one statistics period of blood-oxygen readings. The oxygen stage codes get colors and
 * descriptions from parallel string arrays, and every stage except 1 counts as abnormal. It also
 * builds an extreme-value panel with the highest and lowest reading's time, oxygen value and rate.
 * The maps, the max and min readings and mAccount come from the StatisticalFragment base class.
 * The panel view is created once and refreshed on every drawExtremeView call.
 */
package com.sellarel.cloud.measure.bloodoxygen;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sellarel.cloud.datacenter.statistics.StatisticalFragment;
import com.sellarel.cloud.measure.bloodoxygen.cache.BloodOxygenCache;
import com.sellarel.framework.util.TimeUtils;
import com.sellarel.mcloud.data.bean.dbtable.BloodOxygen;
import com.sellarel.mcloud.kidney.R;

public class BloodOxygenStatisticDetailFragment extends StatisticalFragment<BloodOxygen, BloodOxygenCache> {

    private View view;
    private TextView tvHeightTime;
    private TextView tvMaxValue;
    private TextView tvMaxRate;
    private TextView tvLowTime;
    private TextView tvMinValue;
    private TextView tvMinRate;

    @Override
    public void initAbnormalMapping() {
        // The two arrays are read by the same index, so colors needs at least as many entries as
        // contents, or the loop throws.
        String[] contents = getResources().getStringArray(R.array.oxy_state);
        String[] colors = getResources().getStringArray(R.array.oxy_state_color);

        int i = 0;
        while (i < contents.length) {
            // Stages are 1-based: array index 0 becomes stage 1, so three entries give stages 1, 2
            // and 3.
            configColor.put(i + 1, Color.parseColor(colors[i]));
            configDescription.put(i + 1, contents[i]);
            i++;
        }

        // Stage 1 gets the normal color, and stages 2 and 3 get the abnormal color, which matches
        // isAbnormal.
        valueCountColor.put(1, getResources().getColor(R.color.normal_color));
        valueCountColor.put(2, getResources().getColor(R.color.abnormal_color));
        valueCountColor.put(3, getResources().getColor(R.color.abnormal_color));
    }

    @Override
    public boolean isAbnormal(int stage) {
        // Any stage other than 1 is abnormal, including 0 or a stage with no mapping.
        return stage != 1;
    }

    @Override
    public View drawExtremeView() {
        // The layout is inflated and its TextViews are looked up only on the first call. Later
        // calls reuse them and just rewrite the text through postInitView.
        if (view == null) {
            view = LayoutInflater.from(getActivity()).inflate(
                    R.layout.fragment_oxygen_or_ear_or_glu_statistical_item, null);

            view.findViewById(R.id.ll_oxy_max).setVisibility(View.VISIBLE);
            view.findViewById(R.id.ll_oxy_min).setVisibility(View.VISIBLE);

            tvHeightTime = (TextView) view.findViewById(R.id.statistical_hight_time);
            tvMaxValue = (TextView) view.findViewById(R.id.tv_oxy_max_value);
            tvMaxRate = (TextView) view.findViewById(R.id.tv_oxy_max_rate);

            tvLowTime = (TextView) view.findViewById(R.id.statistical_low_time);
            tvMinValue = (TextView) view.findViewById(R.id.tv_oxy_min_value);
            tvMinRate = (TextView) view.findViewById(R.id.tv_oxy_min_rate);
        }
        postInitView();
        return view;
    }

    private void postInitView() {

        // Values are shown only when max exists and has a measure time. In that branch the min row
        // is also filled from min.
        if ((max != null) && (max.getMeasureTime() != null)) {
            tvHeightTime.setText(TimeUtils.getYearToSecond(max.getMeasureTime()));
            tvLowTime.setText(TimeUtils.getYearToSecond(min.getMeasureTime()));
            tvMaxValue.setText(max.getOxygen().toString());
            tvMaxRate.setText(max.getRate().toString());

            tvMinValue.setText(min.getOxygen().toString());
            tvMinRate.setText(min.getRate().toString());
        } else {
            // Otherwise all six fields show the no-data string, so stale values from an earlier
            // refresh never remain.
            tvHeightTime.setText(R.string.stat_no_data);
            tvLowTime.setText(R.string.stat_no_data);
            tvMaxValue.setText(R.string.stat_no_data);
            tvMaxRate.setText(R.string.stat_no_data);
            tvMinValue.setText(R.string.stat_no_data);
            tvMinRate.setText(R.string.stat_no_data);
        }

    }

    @Override
    public BloodOxygenCache makeStatisticalInstance() {
        // Each cache is bound to the current account before it is handed back.
        BloodOxygenCache instance = new BloodOxygenCache();
        instance.setAccountAttached(mAccount);
        return instance;
    }

    @Override
    public void sevenDataNull(final TextView tvDate) {
        // The date view shows the blood-oxygen label instead of a date.
        tvDate.setText(convertString(R.string.blood_oxygen));
    }
}
