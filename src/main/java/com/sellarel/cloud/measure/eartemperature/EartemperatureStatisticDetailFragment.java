/*
 * Supplies the ear-temperature specifics that the generic StatisticalFragment needs. These are the
 * colors and descriptions for each abnormal state, which state counts as normal, a cache tied to
 * the current account, and a panel showing the highest and lowest readings. The inherited maps
 * configColor, configDescription and valueCountColor are filled here, while max, min and mAccount
 * are read from the base class. drawExtremeView inflates its panel once and refreshes the four
 * texts through postInitView on every call.
 */
package com.sellarel.cloud.measure.eartemperature;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sellarel.cloud.datacenter.statistics.StatisticalFragment;
import com.sellarel.cloud.measure.eartemperature.cache.EarTemperatureCache;
import com.sellarel.framework.util.TimeUtils;
import com.sellarel.mcloud.data.bean.dbtable.EarTemperature;
import com.sellarel.mcloud.kidney.R;

/**
 * 耳温统计
 *
 */
public class EartemperatureStatisticDetailFragment extends StatisticalFragment<EarTemperature, EarTemperatureCache> {

    private View view;
    private TextView tvHeightTime, tvHeightNumber, tvLowTime, tvLowNumber;

    @Override
    public void initAbnormalMapping() {
        String[] stateColor;
        String[] stateDescription;
        stateColor = getResources().getStringArray(R.array.et_state_color);
        stateDescription = getResources().getStringArray(R.array.et_state);
        // Index i of the resource arrays becomes state key i + 1, so the first entries describe
        // state 1; the color array needs at least as many entries as the description array, or
        // stateColor[i] throws.
        for (int i = 0; i < stateDescription.length; i++) {
            configColor.put(i + 1, Color.parseColor(stateColor[i]));
            configDescription.put(i + 1, stateDescription[i]);
        }

        // Only state 2 gets the normal color, which matches isAbnormal; states 1, 3 and 4 all use
        // the abnormal color.
        valueCountColor.put(1, getResources().getColor(R.color.abnormal_color));
        valueCountColor.put(2, getResources().getColor(R.color.normal_color));
        valueCountColor.put(3, getResources().getColor(R.color.abnormal_color));
        valueCountColor.put(4, getResources().getColor(R.color.abnormal_color));

    }

    @Override
    public EarTemperatureCache makeStatisticalInstance() {
        EarTemperatureCache earTemperatureCache = new EarTemperatureCache();
        // The cache is bound to whichever account mAccount holds when the base class asks for an
        // instance.
        earTemperatureCache.setAccountAttached(mAccount);
        return earTemperatureCache;
    }

    @Override
    public boolean isAbnormal(int abnormal) {
        // 2 is the normal state
        return abnormal != 2;
    }

    @Override
    public View drawExtremeView() {
        // The view and its four TextViews are looked up only on the first call, and later calls
        // reuse them.
        if (view == null) {
            view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_oxygen_or_ear_or_glu_statistical_item, null);
            view.findViewById(R.id.ll_et_max).setVisibility(View.VISIBLE);
            view.findViewById(R.id.ll_et_min).setVisibility(View.VISIBLE);
            tvHeightTime = (TextView) view.findViewById(R.id.statistical_hight_time);
            tvHeightNumber = (TextView) view.findViewById(R.id.tv_et_max_value);
            tvLowTime = (TextView) view.findViewById(R.id.statistical_low_time);
            tvLowNumber = (TextView) view.findViewById(R.id.tv_et_min_value);
        }
        postInitView();
        return view;
    }

    private void postInitView() {
        // When max has a measure time, both rows show a formatted time and the temperature as a
        // string; otherwise all four fields show "--".
        if (max != null && max.getMeasureTime() != null) {
            tvHeightTime.setText(TimeUtils.getYearToSecond(max.getMeasureTime()));
            tvLowTime.setText(TimeUtils.getYearToSecond(min.getMeasureTime()));
            tvHeightNumber.setText(max.getTemperature() + "");
            tvLowNumber.setText(min.getTemperature() + "");
        } else {
            tvHeightTime.setText("--");
            tvLowTime.setText("--");
            tvHeightNumber.setText("--");
            tvLowNumber.setText("--");
        }
    }

    @Override
    public void sevenDataNull(TextView tvEmptySevenData) {
        tvEmptySevenData.setText(convertString(R.string.ear_temperature));
    }

}
