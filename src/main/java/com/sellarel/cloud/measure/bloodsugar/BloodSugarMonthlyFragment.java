/*
 * Shows one month of blood sugar data: a chart filtered by the measure state chosen in two radio
 * groups, and a table of reading counts per measure state with a total. A DateSwitchView picks the
 * month, bounded by the current time and the first recorded measurement. A month change rebuilds
 * both the chart and the table, while a state change rebuilds only the chart. The controller
 * created in onAttach supplies all the data. The host must be a MeasureDataActivity, since
 * navigation, toasts and sharing all go through it.
 */
package com.sellarel.cloud.measure.bloodsugar;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.sellarel.cloud.base.util.BloodSugarUtil;
import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.cloud.dialog.error.ErrorDialogUtil;
import com.sellarel.cloud.measure.bloodsugar.controller.BloodSugarMonthlyController;
import com.sellarel.cloud.measure.bloodsugar.widget.BloodSugarMonthlyChart;
import com.sellarel.cloud.widget.DateSwitchView;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.mcloud.GraphicalView;
import com.sellarel.mcloud.kidney.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class BloodSugarMonthlyFragment extends BaseFragment implements View.OnClickListener {

    /**
     * onAttach creates this controller and replaces any controller set earlier through
     * setController. Calling setController after attach swaps the data source for later fills.
     */
    private BloodSugarMonthlyController controller;
    private LinearLayout bsLineChartLL;
    private BloodSugarMonthlyChart monthlyChart;
    private LinearLayout historyListLL;
    /** 当月历史数据滑动控件 */
    private DateSwitchView dateSwitch;
    private TextView allTimes;
    private TableLayout tableTotal;
    /**
     * Holds the month's abnormal records from the controller; here it is only checked for
     * emptiness, to choose between the filled table and the no-data state.
     */
    private List<HashMap<String, String>> totalList = null;
    private LinearLayout tableListLl;

    /**
     * The host activity, cast in onAttach and used for toasts, fragment navigation and sharing.
     */
    MeasureDataActivity mdActivity;

    private RadioGroup radioGroupMeasureStateTop;
    private RadioGroup radioGroupMeasureStateBottom;

    private RadioButton cbSelectDawn;
    private RadioButton cbSelectBeforeBreakfast;
    private RadioButton cbSelectAfterBreakfast;
    private RadioButton cbSelectbeforeLunch;
    private RadioButton cbSelectAfterLunch;
    private RadioButton cbSelectBeforeDinner;
    private RadioButton cbSelectAfterDinner;
    private RadioButton cbSelectBeforeSleep;

    public void setController(BloodSugarMonthlyController controller) {
        this.controller = controller;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host is any other kind of activity.
        mdActivity = (MeasureDataActivity) activity;
        controller = new BloodSugarMonthlyController();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_bloodsugar_history_trend_month, container, false);

        allTimes = (TextView) view.findViewById(R.id.bloodsugar_history_trend_month_all_times);
        tableListLl = (LinearLayout) view.findViewById(R.id.sugar_table_list);

        tableTotal = (TableLayout) view.findViewById(R.id.bloodsugar_history_trend_month_total);
        historyListLL = (LinearLayout) view.findViewById(R.id.bloodsugar_history_trend_list);
        historyListLL.setOnClickListener(this);

        bsLineChartLL = (LinearLayout) view.findViewById(R.id.bloodsugar_history_trend_line_chart);

        dateSwitch = (DateSwitchView) view.findViewById(R.id.date_widget);
        radioGroupMeasureStateTop = (RadioGroup) view.findViewById(R.id.radio_group_measure_state_top);
        radioGroupMeasureStateBottom = (RadioGroup) view.findViewById(R.id.radio_group_measure_state_bottom);

        cbSelectDawn = (RadioButton) view.findViewById(R.id.bs_select_dawn);
        cbSelectBeforeBreakfast = (RadioButton) view.findViewById(R.id.bs_select_before_breakfast);
        cbSelectAfterBreakfast = (RadioButton) view.findViewById(R.id.bs_select_after_breakfast);
        cbSelectbeforeLunch = (RadioButton) view.findViewById(R.id.bs_select_before_lunch);
        cbSelectAfterLunch = (RadioButton) view.findViewById(R.id.bs_select_after_lunch);
        cbSelectBeforeDinner = (RadioButton) view.findViewById(R.id.bs_select_before_dinner);
        cbSelectAfterDinner = (RadioButton) view.findViewById(R.id.bs_select_after_dinner);
        cbSelectBeforeSleep = (RadioButton) view.findViewById(R.id.bs_select_before_sleep);

        allTimes.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        historyListLL.setOnClickListener(this);
        // Listeners and date bounds are set before the first fill. The fill calls
        // packChartSelectValue, which reads the radio buttons bound above, so these lines must
        // stay after the view lookups.
        postInitView();
        // Both the chart and the table start on the month containing the current time.
        fillMonthChartView(System.currentTimeMillis());
        initDateAddView(System.currentTimeMillis());
        return view;
    }

    private void refreshChartView() {
        // Redraws only while the fragment is visible, and takes the month from the date switch so
        // it matches the user's choice.
        if (isVisible()) {
            fillMonthChartView(dateSwitch.getCurrentTimeMillis());
            initDateAddView(dateSwitch.getCurrentTimeMillis());
        }
    }

    /**
     * 填充血糖月图表
     */
    public void fillMonthChartView(long date) {
        // Calendar.MONTH is zero-based, hence the +1, so a timestamp in March gives month 3. A new
        // chart object is built on each call and its view replaces whatever the container held, so
        // doShare always reads the chart built last.
        Calendar cal = Calendar.getInstance(Locale.CHINA);
        cal.setTimeInMillis(date);
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        monthlyChart = new BloodSugarMonthlyChart(getActivity(), controller, year, month, packChartSelectValue());
        GraphicalView mChartView = monthlyChart.getView();
        bsLineChartLL.removeAllViews();
        bsLineChartLL.addView(mChartView);
    }

    /**
     * 初始化控件监听
     *
     * @return void
     */
    private void postInitView() {
        radioGroupMeasureStateTop.setOnCheckedChangeListener(new singleOnCheckedChangeListener());
        radioGroupMeasureStateBottom.setOnCheckedChangeListener(new singleOnCheckedChangeListener());

        tableListLl.setOnClickListener(this);
        dateSwitch.setMaxTimeMillis(System.currentTimeMillis());// 最大时间为当前时间
        // 最小时间为第一条历史记录
        if (controller.getFirstMeasureTime() == null) {
            // Without a first measurement the minimum equals the maximum, so the switch cannot
            // move to earlier months.
            dateSwitch.setMinTimeMillis(System.currentTimeMillis());
        } else {
            // The first measure time is in seconds; it is cast to long before being multiplied by
            // 1000 into milliseconds, so the product cannot overflow an int.
            dateSwitch.setMinTimeMillis(((long) controller.getFirstMeasureTime() * 1000));
        }
        dateSwitch.setOnCurrentTimeListener(new DateSwitchView.OnCurrentTimeListener() {

            @Override
            public void onError(Enum<?> error) {
                // Only reaching the minimum shows a toast; other errors are ignored.
                if (error == DateSwitchView.STATUS.REACHER_MINIMUM) {
                    ErrorDialogUtil.showErrorToast(mdActivity, 13, 11401);
                }

            }

            @Override
            public void onCurrentTime(long timeInMillis) {
                // A month change rebuilds both the chart and the table.
                fillMonthChartView(timeInMillis);
                initDateAddView(timeInMillis);
            }
        });
    }

    /**
     * 设置月头部头部信息
     *
     * @return void
     */
    final void initDateAddView(long date) {
        Calendar cal = Calendar.getInstance(Locale.CHINA);
        cal.setTimeInMillis(date);
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        totalList = controller.getYearMonthAbnormal(year, month);
        // Resets the views to the no-data state first; both branches below then overwrite the
        // total text.
        emptyDataFillView();
        tableTotal.removeAllViews();
        // A null or empty abnormal list shows "00" with a toast and skips the per-state counts.
        if (totalList != null && totalList.size() > 0) {
            tableTotal.setVisibility(View.VISIBLE);
            TableRow trFirst = new TableRow(getActivity());
            TableRow trSecond = new TableRow(getActivity());
            TableRow trThird = new TableRow(getActivity());

            // 每种测量状态一格，每行最多三格
            for (int i = 0; i < 8; i++) {
                // States 0 to 7 fill the rows with 3, 3 and 2 cells. Each count is for that state
                // in the chosen month, and its label uses the same index that packChartSelectValue
                // uses.
                int statusNum = controller.getMonthlyMeasureStateCounts(year, month, i);
                View view = LayoutInflater.from(getActivity()).inflate(
                        R.layout.item_blood_glucose_statistic_for_measure_state, null);
                TextView tvMeasureState = (TextView) view.findViewById(com.sellarel.widget.R.id.title);
                TextView tvCount = (TextView) view.findViewById(R.id.content);
                tvMeasureState.setText(BloodSugarUtil.getMeasureStateDisplay(i));
                tvCount.setText(String.format(getResources().getString(R.string.blood_glucose_static_measure_state),
                        statusNum));

                if (trFirst.getChildCount() < 3) {
                    trFirst.addView(view);
                } else if (trSecond.getChildCount() < 3) {
                    trSecond.addView(view);
                    System.currentTimeMillis();
                } else if (trThird.getChildCount() < 3) {
                    trThird.addView(view);
                }
            }

            if (trFirst.getChildCount() > 0) {
                tableTotal.addView(trFirst);
            }
            if (trSecond.getChildCount() > 0) {
                tableTotal.addView(trSecond);
            }
            if (trThird.getChildCount() > 0) {
                tableTotal.addView(trThird);
            }
            if (tableTotal.getChildCount() <= 0) {
                tableTotal.setVisibility(View.GONE);
            }
            int num = controller.getMonthlyAllCounts(year, month);
            // Pads the total to two digits, so 7 shows as "07" and 12 shows as "12".
            if (num < 10) {
                allTimes.setText("0" + num);
            } else {
                allTimes.setText(String.valueOf(num));
            }
        } else {
            allTimes.setText("00");
            tableTotal.setVisibility(View.GONE);
            ErrorDialogUtil.showErrorToast(mdActivity, 13, 11405);
        }
    }

    private void emptyDataFillView() {

        allTimes.setText(getString(R.string.total_no_data));
        tableTotal.setVisibility(View.GONE);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        // The trend-list container opens the history list and the table container opens the table
        // history, both through the host's presentFragment.
        switch (v.getId()) {
            case R.id.bloodsugar_history_trend_list:
                mdActivity.presentFragment(new BloodSugarHistoryListFragment());
                break;
            case R.id.sugar_table_list:
                mdActivity.presentFragment(new BloodSugarTableHistoryFragment());
                break;
            default:
                break;
        }

    }

    /**
     * 分享月报
     *
     * @return void
     */
    public void doShare() {

        // Takes year and month from the chart at indices 0 and 1, so the share matches the month
        // drawn last rather than re-reading the date switch.
        List<Integer> date = monthlyChart.getCurDate();
        int year = date.get(0);
        int month = date.get(1);
        HashMap<String, Integer> map = new HashMap<String, Integer>();
        map.put("share_year", year);
        map.put("share_month", month);
        controller.doShare(mdActivity, map, new ITaskCallback() {
            @Override
            public void onComplete(int code, Object status) {
                // The callback can arrive after the fragment has detached or while the activity is
                // finishing; in that case it returns without showing a dialog.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                ErrorDialogUtil.showErrorDialog(getActivity(), 15, code, true);
            }
        });
    }

    /**
     * 封装用户选择的类型
     *
     * @return
     */
    private List<Integer> packChartSelectValue() {
        // Indices 0 to 7 follow the button order and match the measure-state indices used for the
        // table labels; the list is empty when no button is checked.
        List<Integer> list = new ArrayList<>();
        if (cbSelectDawn.isChecked()) {
            list.add(0);
        }
        if (cbSelectBeforeBreakfast.isChecked()) {
            list.add(1);
        }
        if (cbSelectAfterBreakfast.isChecked()) {
            list.add(2);
        }
        if (cbSelectbeforeLunch.isChecked()) {
            list.add(3);
        }
        if (cbSelectAfterLunch.isChecked()) {
            list.add(4);
        }
        if (cbSelectBeforeDinner.isChecked()) {
            list.add(5);
        }
        if (cbSelectAfterDinner.isChecked()) {
            list.add(6);
        }
        if (cbSelectBeforeSleep.isChecked()) {
            list.add(7);
        }
        return list;
    }

    /**
     * Makes the two radio groups act as a single choice: picking in one clears the other, then the
     * chart is redrawn for the current month.
     */
    class singleOnCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (group != null && group == radioGroupMeasureStateBottom) {
                // clearCheck fires the group's own listener, so the listener is detached first.
                // Otherwise the cleared group's listener would clear the group the user just
                // picked. A fresh listener is attached afterwards.
                radioGroupMeasureStateTop.setOnCheckedChangeListener(null);
                radioGroupMeasureStateTop.clearCheck();
                radioGroupMeasureStateTop.setOnCheckedChangeListener(new singleOnCheckedChangeListener());
                fillMonthChartView(dateSwitch.getCurrentTimeMillis());
            } else if (group != null && group == radioGroupMeasureStateTop) {
                radioGroupMeasureStateBottom.setOnCheckedChangeListener(null);
                radioGroupMeasureStateBottom.clearCheck();
                radioGroupMeasureStateBottom.setOnCheckedChangeListener(new singleOnCheckedChangeListener());
                fillMonthChartView(dateSwitch.getCurrentTimeMillis());
            }
        }
    }

}
