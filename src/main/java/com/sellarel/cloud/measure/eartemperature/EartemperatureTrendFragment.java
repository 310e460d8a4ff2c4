/*
 * Shows ear-temperature measurements as a zoomable trend chart with a 1/7/14/30-day range
 * selector, a panel for the selected point, and a share action. onAttach subscribes to
 * PropertyCenter, and onDestroy releases the chart and unsubscribes. onActivityCreated restores
 * the range and right edge, then builds the chart. The chart reports the selected point through
 * OnSelected and reports visible and abnormal points through ConvertExceptionList, which doShare
 * later counts. Pinch gestures reach onDelta, which moves the radio selection; the group's
 * listener then changes the chart interval and offsetDate together.
 */
package com.sellarel.cloud.measure.eartemperature;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellarel.CloudImageLoader;
import com.sellarel.cloud.base.controller.module.CloudMeasureModuleCentreRoot;
import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.base.controller.module.measure.ModuleProxy;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.dialog.error.ErrorDialogUtil;
import com.sellarel.cloud.measure.IConvertDataListener;
import com.sellarel.cloud.measure.eartemperature.share.external.EarTemperaturerCurveShare;
import com.sellarel.cloud.measure.eartemperature.widget.EarTemperatureScalableTrend;
import com.sellarel.cloud.share.IShare;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.framework.util.TimeUtils;
import com.sellarel.mcloud.GraphicalView;
import com.sellarel.mcloud.IGestureDetectedListener;
import com.sellarel.mcloud.data.bean.dbtable.BaseMeasureData;
import com.sellarel.mcloud.data.bean.dbtable.EarTemperature;
import com.sellarel.mcloud.data.bean.java.ReportEntity;
import com.sellarel.mcloud.kidney.R;
import com.sellarel.mcloud.tools.ZoomSelector;
import com.sellarel.mcloud.util.ChartTool;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

/**
 * 耳温曲线
 * 点数据
 */
public class EartemperatureTrendFragment extends BaseFragment implements IConvertDataListener, IShare, IGestureDetectedListener, PropertyChangeListener {

    private RelativeLayout chartContainrt;
    private RadioGroup radioGroup;
    RadioButton rbDayOne, rbDaySeven, rbDayForteen, rbDayThrity;
    private View view = null;
    /**
     * Range length in days: 1, 7, 14 or 30, defaulting to 14; it is saved, shared, and passed to
     * getView.
     */
    int offsetDate;
    /**
     * Right-edge time handed to the chart when it is first built.
     */
    private long lastTimemillis;
    EarTemperatureScalableTrend trendView;
    /**
     * Point lists most recently reported by the chart; doShare uses their sizes as total and
     * abnormal counts.
     */
    private List<BaseMeasureData> curXAxis;
    private List<BaseMeasureData> curXAxisException;
    private ImageView ivMeasureStatus;
    private TextView tvTemperature;
    private TextView tvMeasureTime;
    /**
     * Point currently shown in the panel; the details click opens this one.
     */
    EarTemperature selectedEt;
    /**
     * UID of the last non-null selection, attached to the shared report when present.
     */
    private String measureUID;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Subscribing here means refresh events can arrive before the chart exists; propertyChange
        // checks for that.
        PropertyCenter.getInstance().addPropertyChangeListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_eartemperature_trend, null);
        initView();
        return view;
    }

    /**
     * 初始化视图
     */
    private void initView() {
        chartContainrt = (RelativeLayout) view.findViewById(R.id.rl_chart);
        radioGroup = (RadioGroup) view.findViewById(R.id.rg_date_container);
        rbDayOne = (RadioButton) view.findViewById(R.id.rb_day_one);
        rbDaySeven = (RadioButton) view.findViewById(R.id.rb_day_seven);
        rbDayForteen = (RadioButton) view.findViewById(R.id.rb_day_forteen);
        rbDayThrity = (RadioButton) view.findViewById(R.id.rb_day_thrity);
        ivMeasureStatus = (ImageView) view.findViewById(R.id.iv_temperature_flag);
        tvTemperature = (TextView) view.findViewById(R.id.recently_pressure_result_details_hplTV);
        tvMeasureTime = (TextView) view.findViewById(R.id.measure_time);

        view.findViewById(R.id.data_details).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap before any point has been selected does nothing.
                if (selectedEt != null)
                    jump2ResultDetail(selectedEt.getMeasureUID());
            }
        });
    }

    /**
     * 跳转到体温详情
     *
     * @param measureUid
     */
    final void jump2ResultDetail(String measureUid) {
        ((EarTemperatureModule) CloudMeasureModuleCentreRoot.getInstance().obtainCurrent(MCloudDevice.ET)).toSingleDetail(getActivity(), measureUid, true);
    }

    /**
     * 初始化图表视图
     */
    private void initChartView() {
        // The fragment registers as the listener for selected points, so the chart's selections
        // reach OnSelected.
        trendView = new EarTemperatureScalableTrend(getActivity());
        trendView.setiSelectedPointListener(this);
        // The container is cleared so only the new chart view remains.
        chartContainrt.removeAllViews();
        // getView takes the range in days and the right-edge time, restored or defaulted in
        // onActivityCreated.
        GraphicalView chartView = trendView.getView(offsetDate, lastTimemillis);
        chartView.addGestureListener(this);
        chartContainrt.addView(chartView);
        // The initial check happens before the listener is attached, so it does not call
        // setInterval or change offsetDate. The radio starts on the range given by offsetDate.
        radioGroup.check(offsetDate == 1 ? rbDayOne.getId() : offsetDate == 7 ? rbDaySeven.getId()
                : offsetDate == 30 ? rbDayThrity.getId() : rbDayForteen.getId());
        // Each button sets the chart interval and offsetDate as a pair, keeping saved state and
        // shared reports in step with the visible range: one → Day/1, seven → Week/7, forteen →
        // Week_two/14, thrity → Month/30.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == rbDayOne.getId()) {
                    trendView.setInterval(ChartTool.TrendType.Day);
                    offsetDate = 1;
                } else if (checkedId == rbDaySeven.getId()) {
                    trendView.setInterval(ChartTool.TrendType.Week);
                    offsetDate = 7;
                } else if (checkedId == rbDayForteen.getId()) {
                    trendView.setInterval(ChartTool.TrendType.Week_two);
                    offsetDate = 14;
                } else if (checkedId == rbDayThrity.getId()) {
                    trendView.setInterval(ChartTool.TrendType.Month);
                    offsetDate = 30;
                }
            }
        });

    }

    /**
     * 填充图像位置或末尾点上的数据
     *
     * @param baseMeasureData
     */
    private void fillSelectedView(BaseMeasureData baseMeasureData) {
        // With no point, the panel shows placeholder text and the state image for
        // Integer.MAX_VALUE; selectedEt keeps its previous value.
        if (baseMeasureData == null) {
            tvTemperature.setText(R.string.no_value);
            ivMeasureStatus.setImageResource(ModuleProxy.findChatRecordStateResource(MCloudDevice.ET, Integer.MAX_VALUE));
            tvMeasureTime.setText(R.string.no_time);
        } else {
            // The cast relies on the chart supplying EarTemperature records. If a record has no
            // temperature, selectedEt is still updated, but the panel keeps its old text.
            selectedEt = (EarTemperature) baseMeasureData;
            if (selectedEt == null || selectedEt.getTemperature() == null) {
                return;
            }

            tvTemperature.setText(selectedEt.getTemperatureDisplay());
            // The state image is looked up by the record's abnormal value and loaded by URI
            // through CloudImageLoader.
            String resourceUri = ModuleProxy.findModule(MCloudDevice.ET).getRecordStateResourceUri(selectedEt.getAbnormal());
            CloudImageLoader.getInstance().displayImage(resourceUri, ivMeasureStatus, CloudImageLoader.normalDisplayImageOptions);
            tvMeasureTime.setText(TimeUtils.getYearToSecond(selectedEt.getMeasureTime()));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A fresh start shows 14 days ending at the present; a restore uses the saved keys, with
        // the same defaults if a key is missing.
        if (savedInstanceState == null) {
            offsetDate = 14;
            lastTimemillis = ChartTool.getTheLastTimemillisForPresent();
        } else {
            offsetDate = savedInstanceState.getInt("saved_date_state", 14);
            lastTimemillis = savedInstanceState.getLong("saved_last_timemillis", ChartTool.getTheLastTimemillisForPresent());
        }
        initChartView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("saved_date_state", offsetDate);
        // Saving the chart's current right edge keeps the scrolled position across recreation;
        // before the chart exists, the restored lastTimemillis is saved instead.
        outState.putLong("saved_last_timemillis", trendView != null ? trendView.getXMax() : lastTimemillis);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (trendView != null) {
            trendView.release();
        }
        PropertyCenter.getInstance().removePropertyChangeListener(this);
    }

    @Override
    public void onDelta(ZoomSelector.Operate state) {
        // A null zoom state is logged and ignored.
        if (state == null) {
            Log.v("matrix", "无效的缩放状态");
            return;
        }
        switch (state) {
            default:
                break;
            // Zooming in widens the range one step (1 → 7 → 14 → 30) and stays at 30; setChecked
            // fires the group listener, which applies the interval.
            case ZoomIn:
                if (rbDayOne.isChecked()) {
                    rbDaySeven.setChecked(true);
                } else if (rbDaySeven.isChecked()) {
                    rbDayForteen.setChecked(true);
                } else if (rbDayForteen.isChecked()) {
                    rbDayThrity.setChecked(true);
                } else if (rbDayThrity.isChecked()) {
                    // no action
                }
                break;
            // Zooming out narrows the range (30 → 14 → 7 → 1) and stays at 1.
            case ZoomOut:
                if (rbDayOne.isChecked()) {
                    // no action
                } else if (rbDaySeven.isChecked()) {
                    rbDayOne.setChecked(true);
                } else if (rbDayForteen.isChecked()) {
                    rbDaySeven.setChecked(true);
                } else if (rbDayThrity.isChecked()) {
                    rbDayForteen.setChecked(true);
                }
                break;
        }

        Log.d("matrix", "-->state:" + state);

    }

    @Override
    public void OnSelected(BaseMeasureData baseMeasureData) {
        // A null selection leaves measureUID unchanged but still clears the panel to placeholders.
        if (baseMeasureData != null)
            measureUID = baseMeasureData.getMeasureUID();
        fillSelectedView(baseMeasureData);
    }

    @Override
    public void OnFirstPointPosition(BaseMeasureData baseMeasureData) {
    }

    /**
     * The title is stored in the arguments under "title"; this class never reads it back.
     */
    public static EartemperatureTrendFragment instantiate(String title) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        EartemperatureTrendFragment instance = new EartemperatureTrendFragment();
        instance.setArguments(bundle);
        return instance;
    }

    @Override
    public void ConvertExceptionList(List<BaseMeasureData> curXAxis, List<BaseMeasureData> curXAxisException) {
        // The lists are kept as the chart passes them, and only their sizes are used later.
        this.curXAxis = curXAxis;
        this.curXAxisException = curXAxisException;
    }

    @Override
    public void doShare() {
        ReportEntity reportEntity = new ReportEntity();
        // The share date is capped: if the chart's right edge lies after the present's last
        // timemillis T, T − 20 000 ms is used; shareDate then divides the result by 1000 to get
        // seconds.
        long timemillis = trendView.getXMax() > ChartTool.getTheLastTimemillisForPresent() ? (ChartTool
                .getTheLastTimemillisForPresent() - 20 * 1000) : trendView.getXMax();

        reportEntity.recentDay = offsetDate;
        reportEntity.totalCounts = curXAxis == null ? 0 : curXAxis.size();
        reportEntity.abnormalCounts = curXAxisException == null ? 0 : curXAxisException.size();
        // The share start date is the chart's left edge, formatted as date and time.
        reportEntity.startShareYYYYMMDD = TimeUtils.getYYYYMMDDHHmmSS(trendView.getXMin());
        reportEntity.shareDate = timemillis / 1000;
        if (!TextUtils.isEmpty(measureUID))
            reportEntity.measureUID = measureUID;

        // The report and type tags are stored before the count check, so they are saved even when
        // the error dialog appears instead.
        TemporaryData.save(ReportEntity.class.getName(), reportEntity);
        TemporaryData.save("measure_type", MCloudDevice.ET.getTag());
        TemporaryData.save("share_type", 3);

        // With no counted points, including the case where the chart has never reported lists, an
        // error dialog is shown instead of sharing.
        if (reportEntity.totalCounts == 0) {
            ErrorDialogUtil.showErrorDialog(getActivity(), 13, 19104, true);
        } else {
            new EarTemperaturerCurveShare(getActivity()).doShare();
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        // Only these two property names trigger a reload.
        if ("property_refresh_my_modules".equals(event.getPropertyName()) || "property_refresh_history_data".equals(event.getPropertyName())) {
            Log.d(EartemperatureTrendFragment.class.getSimpleName(), "接收到请求刷新界面的通知事件");
            // A refresh that arrives before initChartView has run is ignored.
            if (trendView == null) {
                return;
            } else {
                // The existing chart object rebuilds its view at the current range and right edge,
                // so the scrolled position survives the reload; the new GraphicalView needs the
                // gesture listener attached again.
                long theLastT = trendView.getXMax();
                chartContainrt.removeAllViews();
                GraphicalView chartView = trendView.getView(offsetDate, theLastT);
                chartView.addGestureListener(this);
                chartContainrt.addView(chartView);
            }
        }
    }
}
