/*
 * Shows the result details of one long-term blood oxygen measurement, looked up by the
 * "measureUID" argument through BloodOxygenLongDetailController's cache when the fragment
 * attaches. If no record is found, it pops the back stack and shows a toast, and onCreateView
 * returns no view. Otherwise onCreateView binds the layout, then fills the trend line chart and
 * the bar chart (fillChart) and the text summary (fillView). The summary covers the measurement
 * period, duration, averages, lowest reading, and the time and share spent in each oxygen band.
 * The host's "opened from history" flag decides whether a link to the full data center is offered,
 * and it is saved and restored with instance state.
 */
package com.sellarel.cloud.measure.bloodoxygenlong;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellarel.cloud.base.controller.module.CloudMeasureModuleCentreRoot;
import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.cloud.datacenter.Type;
import com.sellarel.cloud.measure.bloodoxygenlong.controller.BloodOxygenLongDetailController;
import com.sellarel.cloud.measure.bloodoxygenlong.widget.BloodOxygenLongTermBarChart;
import com.sellarel.cloud.widget.InteractiveLineGraphView;
import com.sellarel.framework.Log;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.framework.util.TimeUtils;
import com.sellarel.framework.util.ToastUtils;
import com.sellarel.mcloud.GraphicalView;
import com.sellarel.mcloud.data.bean.dbtable.BloodOxygenLong;
import com.sellarel.mcloud.kidney.R;

import java.util.HashMap;

public class BloodOxygenLongDetailFragment extends BaseFragment implements View.OnClickListener {

    private View view;
    private LinearLayout oxygenRatioLayout;

    private MeasureDataActivity mdActivity;
    private TextView tvStatistic;// 统计
    private TextView tvAverage;// 平均
    private TextView tvDetectionDuration;// 检测时长
    private TextView tvDetectionTime;// 检测时间
    private TextView tvDetectionRate;// 平均脉率

    private TextView tvUnder80;// 80以下
    private TextView tvBetween80_85;// 80-85
    private TextView tvBetween85_90;// 85-90
    private TextView tvBetween90_95;// 90-95
    private TextView tvBetween95_99;// 95以上

    private InteractiveLineGraphView lineChart;
    private BloodOxygenLongTermBarChart barChart;
    private BloodOxygenLong mBloodOxygen;
    private RelativeLayout rlMoreData;// 加载更多历史数据按钮

    private BloodOxygenLongDetailController controller;
    /**
     * Key of the record shown; also passed to the bar chart so it loads the same measurement.
     */
    private String mLongTermMeasureUID;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The fragment must be created with arguments; a missing "measureUID" key yields null,
        // which goes to the cache lookup as is.
        mLongTermMeasureUID = getArguments().getString("measureUID");
        controller = new BloodOxygenLongDetailController();
        mBloodOxygen = controller.getCache().queryForMeasureUID(mLongTermMeasureUID);

        // Later code calls mdActivity without a null check, so the host is expected to be a
        // MeasureDataActivity.
        if (activity instanceof MeasureDataActivity)
            mdActivity = (MeasureDataActivity) activity;

        // With no record the fragment leaves at once; onCreateView checks the same null and
        // returns no view, so none of the view fields get bound.
        if (mBloodOxygen == null) {
            mdActivity.popBackStack();
            String toast = getActivity().getString(R.string.no_acquire_data);
            ToastUtils.show(getActivity(), String.format(toast, getString(R.string.blood_oxy_long)));
        }
    }

    @Override
    protected void initActionBar() {
        ActionBar actionBar = mdActivity.getSupportActionBar();
        ActionBar.LayoutParams lpCenter = new ActionBar.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        View titleView = layoutInflater.inflate(com.sellarel.profile.R.layout.custom_actionbar_with_image, null);
        ImageButton btnGoBack = (ImageButton) titleView.findViewById(com.sellarel.profile.R.id.actionbar_left);
        btnGoBack.setImageResource(com.sellarel.profile.R.drawable.public_ic_back);
        btnGoBack.setOnClickListener(this);
        TextView actionbar_title = (TextView) titleView.findViewById(com.sellarel.profile.R.id.actionbar_title);
        actionbar_title.setText(getString(R.string.result_details_title_long));
        actionBar.setCustomView(titleView, lpCenter);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);
        // Clears the Toolbar's content insets so the custom title view fills the whole bar.
        if (actionBar.getCustomView() != null && actionBar.getCustomView().getParent() != null) {
            Toolbar parent = (Toolbar) actionBar.getCustomView().getParent();
            parent.setContentInsetsAbsolute(0, 0);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (mBloodOxygen == null) {
            // Returning null creates no view, and the framework then skips onViewCreated, so
            // fillChart there never runs without a record.
            return null;
        }

        view = inflater.inflate(R.layout.fragment_oxygen_long_result_details, container, false);

        // A null record ID is sent as -1.
        mdActivity.loadRecommendationArticle("oxyl", mBloodOxygen.getRecordID() == null ? -1 : mBloodOxygen.getRecordID());
        rlMoreData = (RelativeLayout) view.findViewById(R.id.layout_more_data);
        initActionBar();
        lineChart = (InteractiveLineGraphView) view
                .findViewById(R.id.interactive_linegraphview);
        oxygenRatioLayout = (LinearLayout) view.findViewById(R.id.oxygen_ratio);

        tvStatistic = (TextView) view.findViewById(R.id.tv_long_term_statistic);
        tvAverage = (TextView) view.findViewById(R.id.tv_measure_detection_average);
        tvDetectionDuration = (TextView) view.findViewById(R.id.tv_measure_detection_duration);
        tvDetectionTime = (TextView) view.findViewById(R.id.tv_measure_detection_time);
        tvDetectionRate = (TextView) view.findViewById(R.id.tv_measure_detection_rate);


        // 血氧比下标
        tvUnder80 = (TextView) view.findViewById(R.id.tv_under_80);
        tvBetween80_85 = (TextView) view.findViewById(R.id.tv_between80_85);
        tvBetween85_90 = (TextView) view.findViewById(R.id.tv_between85_90);
        tvBetween90_95 = (TextView) view.findViewById(R.id.tv_between90_95);
        tvBetween95_99 = (TextView) view.findViewById(R.id.tv_between95_99);
        view.findViewById(R.id.btn_zoom_in).setOnClickListener(this);
        view.findViewById(R.id.btn_zoom_out).setOnClickListener(this);

        // Both fills need the views bound above and a non-null mBloodOxygen, which the earlier
        // return guarantees.
        fillChart();
        fillView();
        return view;
    }

    private String calcDuration(long time) {
        String measureDuration = "";
        // The input is in milliseconds, and integer division drops any sub-second remainder; e.g.
        // 3725000 gives 3725 s, so hours 1, minutes 2, seconds 5, formatted as "01小时02分钟05秒".
        int durationSeconds = (int) (time / 1000l);
        int hours = durationSeconds / 3600;
        if (hours > 0) {
            int minutes_ = durationSeconds % 3600 / 60;
            int seconds_ = durationSeconds % 60;
            measureDuration = String.format("%02d小时%02d分钟%02d秒", hours, minutes_,
                    seconds_);
        } else {
            // Below an hour, minutes decide the form: 125000 ms gives "02分钟05秒", while 45000 ms
            // gives "45秒".
            int minutes_ = durationSeconds % 3600 / 60;
            int seconds_ = durationSeconds % 60;
            if (minutes_ > 0) {
                measureDuration = String.format("%02d分钟%02d秒", minutes_, seconds_);
            } else {
                measureDuration = String.format("%02d秒", seconds_);
            }
        }
        return measureDuration;
    }

    public void fillView() {
        if (mBloodOxygen != null) {
            Long measureTime = mBloodOxygen.getMeasureTime();
            // measureTime is multiplied by 1000 before the millisecond duration is added, so it is
            // stored in seconds; the period ends at start plus getDuration(0, 100).
            if (measureTime != null)
                tvDetectionTime.setText(TimeUtils.getChatTimeSec(measureTime * 1000l) + "——"
                        + TimeUtils.getChatTimeSec((measureTime * 1000l)
                        + mBloodOxygen.getDuration(0, 100)));
            else
                tvDetectionTime.setText(getString(R.string.no_statistic_time) + "——" + getString(R.string.no_statistic_time));
            // 检测时长
            tvDetectionDuration.setText(calcDuration(mBloodOxygen.getDuration(0, 100)));
            // 平均血氧
            tvAverage.setText(mBloodOxygen.getOxygenAverage() + "%");
            // 平均脉率
            tvDetectionRate.setText(mBloodOxygen.getRateAverage() + "bpm");

            // 最低值
            HashMap minimumInfo = mBloodOxygen.getMinimumInfo();
            // Without lowest-reading info the summary shows the no-time text with 0% and 0bpm;
            // otherwise the map's "time" value must be a Long, and "oxygen" and "rate" are
            // appended as they are.
            if (minimumInfo == null) {
                tvStatistic.setText(String.format(getString(R.string.oxygen_statistic), getString(R.string.no_statistic_time), 0 + "%", 0 + "bpm"));
            } else {
                tvStatistic.setText(String.format(getString(R.string.oxygen_statistic), TimeUtils.getChatTime((Long) minimumInfo.get("time")), minimumInfo.get("oxygen") + "%", minimumInfo.get("rate") + "bpm"));
            }

            // 各血氧区间的时长与占比
            tvUnder80.setText(String.format(getString(R.string.oxygen_condition), "80%以下", calcDuration(mBloodOxygen.getDuration(1, 80)), mBloodOxygen.getScopeRate(0, 80, 2)
                    + "%"));
            // Each band passes its lower and upper bound to getDuration and getScopeRate; 80 is
            // the upper bound of the first band and the lower bound of this one.
            tvBetween80_85.setText(String.format(getString(R.string.oxygen_condition), "80%-84%", calcDuration(mBloodOxygen.getDuration(80, 85)), mBloodOxygen.getScopeRate(80, 85, 2)
                    + "%"));
            tvBetween85_90.setText(String.format(getString(R.string.oxygen_condition), "85%-89%", calcDuration(mBloodOxygen.getDuration(85, 90)), mBloodOxygen.getScopeRate(85, 90, 2)
                    + "%"));
            tvBetween90_95.setText(String.format(getString(R.string.oxygen_condition), "90%-94%", calcDuration(mBloodOxygen.getDuration(90, 95)), mBloodOxygen.getScopeRate(90, 95, 2)
                    + "%"));
            tvBetween95_99.setText(String.format(getString(R.string.oxygen_condition), "95%-99%", calcDuration(mBloodOxygen.getDuration(95, 100)), mBloodOxygen.getScopeRate(95, 100, 2)
                    + "%"));


            // When opened from the history list, the more-data text is hidden; otherwise its
            // container opens the data center for this same measurement.
            if (mdActivity.isClickFromHistoryFragment()) {
                view.findViewById(com.sellarel.profile.R.id.tv_content).setVisibility(View.GONE);
            } else {
                ((TextView) view.findViewById(com.sellarel.profile.R.id.tv_content)).setText(getString(R.string.more_bloodoxygen_long_data));
                view.findViewById(R.id.more_data_container).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Re-read from the arguments at click time and stored in the measureUid
                        // field before launching.
                        measureUid = getArguments().getString("measureUID");
                        // Opens MeasureDataActivity in DATA_CENTER mode with the current OXYL
                        // module from CloudMeasureModuleCentreRoot.
                        MeasureDataActivity.callMe(getActivity(),
                                Type.DATA_CENTER, measureUid, false,
                                CloudMeasureModuleCentreRoot.getInstance().obtainCurrent(MCloudDevice.OXYL));

                    }
                });
            }
            // The more-data button is hidden for every record that reaches this point.
            rlMoreData.setVisibility(View.GONE);
        }
    }

    String measureUid;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // 保存是否从历史列表进入的标志
        Log.d(getClass().getSimpleName(), "--->onSaveInstanceState");
        // Saved under this key so onViewCreated can write the flag back to the host after
        // recreation; both places must use the same key.
        outState.putBoolean("key_field_is_click_from_history",
                mdActivity.isClickFromHistoryFragment());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initActionBar();
        // savedInstanceState is null on first creation, so the flag already set on the host is
        // kept then.
        if (savedInstanceState != null) {
            mdActivity.setClickFromHistoryFragment(savedInstanceState
                    .getBoolean("key_field_is_click_from_history", false));
        }
        fillChart();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.sellarel.profile.R.id.actionbar_left:
                mdActivity.popBackStack();
                break;
            case R.id.btn_zoom_in:
                lineChart.zoomIn();
                break;
            case R.id.btn_zoom_out:
                lineChart.zoomOut();
                break;
            default:
                break;
        }
    }

    private void fillChart() {

        // 血氧走势
        lineChart.setDataSeries(mBloodOxygen);

        // 健康状态统计表
        barChart = new BloodOxygenLongTermBarChart(getActivity(), mLongTermMeasureUID);
        // Clearing first keeps a single bar chart in the container when fillChart runs more than
        // once, since each call builds a new chart view.
        oxygenRatioLayout.removeAllViews();
        GraphicalView barGraphicalView = barChart.getView();
        oxygenRatioLayout.addView(barGraphicalView);

    }

    /**
     * 将原始值折算为区间值：原始值为1时折算值为1，否则为(原始值-1)*10
     *
     * @param oldvalue 0-10他的原始值为1，11-20则为2
     */
    private int getDemandValue(int oldvalue) {
        // Examples: 1 gives 1, 2 gives 10, 3 gives 20, 0 gives -10.
        return oldvalue - 1 == 0 ? 1 : (oldvalue - 1) * 10;
    }

    /**
     * 将折算值还原为原始值：折算值为1时返回1，否则为折算值/10+1
     */
    public int getRealValue(int demandValue) {
        // Integer division rounds down: 20 and 25 both give 3, 10 gives 2; applied to
        // getDemandValue's result it returns the original value, e.g. 3 to 20 and back to 3.
        return demandValue - 1 == 0 ? 1 : demandValue / 10 + 1;
    }
}
