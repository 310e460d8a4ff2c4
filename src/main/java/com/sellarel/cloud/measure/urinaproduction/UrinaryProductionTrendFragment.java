/*
 * Displays a scalable trend chart of urinary production records over a 7, 14 or 30 day window. It
 * shows the selected point's value and date and can share the curve. onCreateView builds the
 * views, starts a 14-day window ending at ChartTool's last-time value, and registers with
 * PropertyCenter. The radio group sets the chart interval and offsetDate, and pinch gestures move
 * the radio selection, which fires that same listener. Chart callbacks supply the selected item
 * and the points on the current x axis, which doShare uses. Refresh property events rebuild the
 * chart at its current right edge until onDestroyView unregisters the listener.
 */
package com.sellarel.cloud.measure.urinaproduction;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.dialog.error.ErrorDialogUtil;
import com.sellarel.cloud.measure.IConvertDataListener;
import com.sellarel.cloud.measure.urinaproduction.chart.UrinaryProductionScalableTrend;
import com.sellarel.cloud.measure.urinaproduction.share.external.UpCurveShare;
import com.sellarel.cloud.share.IShare;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.framework.util.TimeUtils;
import com.sellarel.mcloud.GraphicalView;
import com.sellarel.mcloud.IGestureDetectedListener;
import com.sellarel.mcloud.data.bean.dbtable.BaseMeasureData;
import com.sellarel.mcloud.data.bean.dbtable.UrinaryProduction;
import com.sellarel.mcloud.data.bean.java.ReportEntity;
import com.sellarel.mcloud.kidney.R;
import com.sellarel.mcloud.tools.ZoomSelector;
import com.sellarel.mcloud.util.ChartTool;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

public class UrinaryProductionTrendFragment extends BaseFragment implements IConvertDataListener, IShare, IGestureDetectedListener, PropertyChangeListener {
    /**
     * Holds the single chart view; it is emptied and refilled whenever the chart is rebuilt.
     */
    private LinearLayout chartContainrt;
    UrinaryProductionScalableTrend trendView;
    private TextView tvAllUp;
    private TextView tvMeasureTime;
    private RadioGroup rg;
    RadioButton rbDayOne;
    RadioButton rbDaySeven;
    RadioButton rbDayForteen;
    RadioButton rbDayThrity;

    /**
     * Window length in days; used when the chart is rebuilt and reported as recentDay when
     * sharing.
     */
    int offsetDate;
    private UrinaryProduction up;
    /**
     * Right edge of the initial chart window in milliseconds.
     */
    private long lastTimemillis;
    /**
     * Points on the current x axis, supplied by ConvertExceptionList; null until the chart
     * reports, which doShare counts as zero.
     */
    private List<BaseMeasureData> curXAxis;
    /**
     * UID of the last non-null selected point; it is kept when the selection is cleared.
     */
    private String measureUID;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_up_trend, container, false);
        initView(view);
        initListener();
        initChartView();

        PropertyCenter.getInstance().addPropertyChangeListener(this);
        return view;
    }

    /**
     * 初始化View
     */
    private void initView(View view) {
        tvMeasureTime = (TextView) view.findViewById(R.id.tv_measure_time);
        tvAllUp = (TextView) view.findViewById(R.id.tv_all_up_value);

        chartContainrt = (LinearLayout) view.findViewById(R.id.ll_chart);

        rg = (RadioGroup) view.findViewById(R.id.rg_date_container);
        rbDayOne = (RadioButton) view.findViewById(R.id.rb_day_one);
        rbDaySeven = (RadioButton) view.findViewById(R.id.rb_day_seven);
        rbDayForteen = (RadioButton) view.findViewById(R.id.rb_day_forteen);
        rbDayThrity = (RadioButton) view.findViewById(R.id.rb_day_thrity);

        // The seven-day button is hidden and the first button is relabelled seven days, so the
        // visible choices are 7, 14 and 30 days.
        rbDaySeven.setVisibility(View.GONE);
        rbDayOne.setText(R.string.day_seven);

        //14天
        offsetDate = 14;
        lastTimemillis = ChartTool.getTheLastTimemillisForPresent();

    }

    /**
     * 初始化监听事件
     */
    private void initListener() {

    }

    private void initChartView() {
        trendView = new UrinaryProductionScalableTrend(getActivity());
        trendView.setiSelectedPointListener(this);
        // Emptied first so the container holds only one chart.
        chartContainrt.removeAllViews();
        GraphicalView gView = trendView.getView(offsetDate, lastTimemillis);
        gView.addGestureListener(this);
        chartContainrt.addView(gView);

        // The button is checked before the listener is attached, so this initial check does not
        // call setInterval.
        rg.check(rbDayForteen.getId());
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Each button sets the chart interval and offsetDate together; the first two
                // buttons both map to Week and 7.
                if (checkedId == rbDayOne.getId()) {
                    //一周数据
                    trendView.setInterval(ChartTool.TrendType.Week);
                    offsetDate = 7;
                } else if (checkedId == rbDaySeven.getId()) {
                    //一周数据
                    trendView.setInterval(ChartTool.TrendType.Week);
                    offsetDate = 7;
                } else if (checkedId == rbDayForteen.getId()) {
                    //两周数据
                    trendView.setInterval(ChartTool.TrendType.Week_two);
                    offsetDate = 14;
                } else if (checkedId == rbDayThrity.getId()) {
                    //一个月数据
                    trendView.setInterval(ChartTool.TrendType.Month);
                    offsetDate = 30;
                }

            }
        });

    }

    /**
     * 分享
     */
    @Override
    public void doShare() {

        ReportEntity mReportEntity = new ReportEntity();

        // If the chart's right edge is past ChartTool's last-time value, that value minus 20
        // seconds is used instead. For example, with an edge of 150,000 ms and a last-time value
        // of 100,000 ms, this gives 80,000 ms, which is stored as 80 seconds.
        long theShareDate = (trendView.getXMax() > ChartTool.getTheLastTimemillisForPresent()) ? ChartTool
                .getTheLastTimemillisForPresent() - 20 * 1000 : trendView.getXMax();
        mReportEntity.recentDay = offsetDate;
        mReportEntity.totalCounts = curXAxis != null ? curXAxis.size() : 0;
        mReportEntity.startShareYYYYMMDD = TimeUtils.getYYYYMMDDHHmmSS(trendView.getXMin());
        mReportEntity.shareDate = theShareDate / 1000;//转成秒

        if (!TextUtils.isEmpty(measureUID)) {
            mReportEntity.measureUID = measureUID;
        }

        // These values are stored before the empty check, so they remain in TemporaryData even
        // when sharing is refused.
        TemporaryData.save(ReportEntity.class.getName(), mReportEntity);
        TemporaryData.save("measure_type", MCloudDevice.UP.getTag());
        TemporaryData.save("share_type", 3);

        // 没有数据时弹出错误提示，不进行分享。
        if (mReportEntity.totalCounts == 0) {
            ErrorDialogUtil.showErrorDialog(getActivity(), 13, 19104, true);
            return;
        }

        UpCurveShare shareModle = new UpCurveShare(getActivity());
        shareModle.doShare();

    }

    @Override
    public void OnSelected(BaseMeasureData item) {
        if (item != null) {
            measureUID = item.getMeasureUID();
        }
        fillSelectedView(item);
    }

    /**
     * A null item shows the no-value and no-time placeholders. Otherwise the value is capped, so
     * 123456 displays as 99999, and the measure time is multiplied from seconds to milliseconds.
     * The cast throws ClassCastException for any item that is not a UrinaryProduction.
     */
    private void fillSelectedView(BaseMeasureData upInfo) {
        final int MAX_VALUE = 99999;
        if (upInfo == null) {
            tvAllUp.setText(R.string.no_value);
            tvMeasureTime.setText(R.string.no_time);

        } else {

            UrinaryProduction up = (UrinaryProduction) upInfo;

            // A record without a value returns early, leaving the previous text on screen.
            if (up == null || up.getUrinaryProduction() == null) {
                return;
            }
            int upValue = up.getUrinaryProduction();
            int value = upValue <= MAX_VALUE ? upValue : MAX_VALUE;//大于99999，显示99999
            tvAllUp.setText(String.valueOf(value));
            tvMeasureTime.setText(TimeUtils.getTime(up.getMeasureTime().longValue() * 1000L, TimeUtils.YY_MM_DD));
        }
    }

    @Override
    public void OnFirstPointPosition(BaseMeasureData mInfo) {

    }

    /**
     * 记录当前X轴上的数据
     *
     * @param data
     */
    @Override
    public void ConvertExceptionList(List<BaseMeasureData> data, List<BaseMeasureData> extra) {
        // Only the first list is kept; extra is ignored.
        curXAxis = data;
    }

    /**
     * 监听手势的变化
     *
     * @param state
     */
    @Override
    public void onDelta(ZoomSelector.Operate state) {
        if (state == null) {
            Log.v("matrix", "无效的缩放状态");
            return;
        }

        // ZoomIn moves to the next longer window (7 to 14, 14 to 30), and ZoomOut moves to the
        // next shorter one (30 to 14, 14 to 7). Changing the check fires onCheckedChanged, which
        // updates the chart interval.
        switch (state) {
            case ZoomIn:

                if (rbDayOne.isChecked()) {
                    rbDayForteen.setChecked(true);
                } else if (rbDaySeven.isChecked()) {
                    rbDayForteen.setChecked(true);
                } else if (rbDayForteen.isChecked()) {
                    rbDayThrity.setChecked(true);
                } else if (rbDayThrity.isChecked()) {
                    //无变化

                }
                break;
            case ZoomOut:

                if (rbDayOne.isChecked()) {
                    //无变化
                } else if (rbDaySeven.isChecked()) {
                    rbDayOne.setChecked(true);
                } else if (rbDayForteen.isChecked()) {
                    rbDayOne.setChecked(true);
                } else if (rbDayThrity.isChecked()) {
                    rbDayForteen.setChecked(true);
                }
                break;
            default:
                break;
        }

        Log.d("matrix", "-->state:" + state);

    }

    @Override
    public void onDestroyView() {
        // Unregisters so later refresh events no longer reach this fragment once its views are
        // gone.
        PropertyCenter.getInstance().removePropertyChangeListener(this);
        super.onDestroyView();
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Only these two property names trigger a rebuild; every other event is ignored.
        if ("property_refresh_my_modules".equals(evt.getPropertyName())
                || "property_refresh_history_data".equals(evt.getPropertyName())) {
            Log.d(UrinaryProductionTrendFragment.class.getSimpleName(), "接收到请求刷新界面的通知事件");
            if (trendView == null) {
                throw new NullPointerException("检查图形实例为何空");
            }

            // The rebuild keeps the current right edge and offsetDate, and the new GraphicalView
            // needs the gesture listener attached again.
            long valueX = trendView.getXMax();
            chartContainrt.removeAllViews();
            GraphicalView gView = trendView.getView(offsetDate, valueX);
            gView.addGestureListener(this);
            chartContainrt.addView(gView);

        }
    }
}
