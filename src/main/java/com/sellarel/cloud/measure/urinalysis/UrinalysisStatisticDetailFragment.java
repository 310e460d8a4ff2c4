/*
 * Shows urinalysis statistics for one test item at a time, picked from a grid whose index is
 * stored both as showType and as position. A grid click calls onClickItem, which loads that item's
 * color and label arrays into initAbnormalMapping. That method fills the shared state maps and
 * redraws through the base class's invilidateView, which counts records with isAbnormal and
 * re-adds the grid view from drawExtremeView. Between onCreateView and onDestroyView the fragment
 * also listens for global refresh properties and redraws on them, and doShare tags the share with
 * the code at position.
 */
package com.sellarel.cloud.measure.urinalysis;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.dialog.error.ErrorDialogUtil;
import com.sellarel.cloud.measure.urinalysis.adapter.UliKindAdapter;
import com.sellarel.cloud.measure.urinalysis.cache.UrinalysisCache;
import com.sellarel.cloud.measure.urinalysis.share.external.UlsStatisticsShare;
import com.sellarel.framework.Log;
import com.sellarel.framework.util.NetUtil;
import com.sellarel.mcloud.data.bean.dbtable.Urinalysis;
import com.sellarel.mcloud.data.bean.java.ReportEntity;
import com.sellarel.mcloud.kidney.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

public class UrinalysisStatisticDetailFragment extends UrinalysisStatisticalFragment<Urinalysis, UrinalysisCache>
        implements PropertyChangeListener {
    private List<TextView> list = new ArrayList<>();

    /**
     * 各检测项目对应的分享标识
     */
    public String[] activityValue = new String[]{"PRO", "GLU", "KET", "SG", "LEU", "BLD", "BIL", "UBG", "PH"};
    /**
     * Created once in drawExtremeView; it holds which grid cell is highlighted.
     */
    UliKindAdapter adapter;
    private View view;
    private GridView gvKind;
    /**
     * Index of the last clicked grid cell; doShare uses it to pick from activityValue, whose order
     * PRO to PH matches the cases of onClickItem, so index 3 gives SG.
     */
    int position = 0;

    public static UrinalysisStatisticDetailFragment newInstance() {
        return new UrinalysisStatisticDetailFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registered before super builds the views; super.onCreateView already draws once through
        // initAbnormalMapping, and from here on refresh events can redraw as well.
        PropertyCenter.getInstance().addPropertyChangeListener(this);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Unregistered here so refresh events stop reaching the fragment once the base class has
        // cleared and nulled its charts.
        PropertyCenter.getInstance().removePropertyChangeListener(this);
        super.onDestroyView();
    }

    /**
     * 测量保存或删除后，按当前项目重新统计（数据中心直接显示本页，没有统计容器来刷新它）。
     */
    @Override
    public void propertyChange(PropertyChangeEvent event) {
        // Either property triggers a recount for the current showType and day window; other
        // properties are ignored.
        if ("property_refresh_my_modules".equals(event.getPropertyName())
                || "property_refresh_history_data".equals(event.getPropertyName())) {
            invilidateView();
        }
    }

    @Override
    public void initAbnormalMapping(String[] colorState, String[] textState) {
        // A null array falls back to the protein arrays; the base onCreateView passes nulls, so
        // the first draw uses them.
        if (colorState == null) {
            colorState = getResources().getStringArray(R.array.uri_potein_state_color);
        }

        if (textState == null) {
            textState = getResources().getStringArray(R.array.uri_potein_state);
        }

        configColor.clear();
        configDescription.clear();
        // States are keyed from 1, so the first color belongs to state 1; textState must be at
        // least as long as colorState or the indexing throws.
        for (int i = 0; i < colorState.length; i++) {
            configColor.put(i + 1, Color.parseColor(colorState[i]));
            configDescription.put(i + 1, textState[i]);
        }
        // For these items state 1 gets the normal count color and states 2 to 7 the abnormal one;
        // for items 3 and 8 state 2 is the normal one. Keys 1 to 7 are always written, and
        // initDefLegend reads them by index, so they line up with configColor's keys while it
        // holds at most seven states.
        if (showType == 0 || showType == 1 || showType == 2 || showType == 4 || showType == 5 || showType == 6 || showType == 7) {
            valueCountColor.put(1, getResources().getColor(R.color.normal_color));
            valueCountColor.put(2, getResources().getColor(R.color.abnormal_color));
            valueCountColor.put(3, getResources().getColor(R.color.abnormal_color));
            valueCountColor.put(4, getResources().getColor(R.color.abnormal_color));
            valueCountColor.put(5, getResources().getColor(R.color.abnormal_color));
            valueCountColor.put(6, getResources().getColor(R.color.abnormal_color));
            valueCountColor.put(7, getResources().getColor(R.color.abnormal_color));

        } else {

            valueCountColor.put(1, getResources().getColor(R.color.abnormal_color));
            valueCountColor.put(2, getResources().getColor(R.color.normal_color));
            valueCountColor.put(3, getResources().getColor(R.color.abnormal_color));


            valueCountColor.put(4, getResources().getColor(R.color.abnormal_color));
            valueCountColor.put(5, getResources().getColor(R.color.abnormal_color));
            valueCountColor.put(6, getResources().getColor(R.color.abnormal_color));

            valueCountColor.put(7, getResources().getColor(R.color.abnormal_color));
        }

        // Redraws at once with the new maps, so every call of this method also recounts the data.
        invilidateView();

    }

    @Override
    public UrinalysisCache makeStatisticalInstance() {
        // Bound to the account read when the fragment object was created; the base class creates
        // this once and then reuses it.
        UrinalysisCache urinalysisCache = new UrinalysisCache();
        urinalysisCache.setAccountAttached(mAccount);
        return urinalysisCache;
    }


    @Override
    public boolean isAbnormal(int state) {
        // Example: for specific gravity (3) state 2 is normal and states 1 or 3 count as abnormal;
        // for pH (8) nothing counts; for every other item any state but 1 counts.
        if (showType == 3) {//尿比重
            return state != 2;
        } else {//其他项目，酸碱值不计异常
            return showType == 8 ? false : state != 1;
        }
    }

    /**
     * 创建统计xml视图
     */
    @Override
    public View drawExtremeView() {
        // Built once and reused; the base invilidateView detaches it from its old parent before
        // adding it again on each redraw.
        if (view == null) {
            view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_urinalysis_statistic_item, null, false);
            gvKind = (GridView) view.findViewById(R.id.gv_kind);
            adapter = new UliKindAdapter(getActivity());
            gvKind.setAdapter(adapter);
            gvKind.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Log.w("kim", "点击的位置" + position);
                    // onClickItem redraws the whole page before the selection is set and position
                    // stored; the adapter then marks the clicked cell.
                    onClickItem(position);
                    adapter.setSeclection(position);
                    adapter.notifyDataSetChanged();
                    setPosition(position);
                }

            });
        }
        postInitView();
        return view;
    }

    private void postInitView() {
    }

    @Override
    public void sevenDataNull(TextView textView) {
        // convertString picks the 7-day or the longer-window wording from recentDays.
        textView.setText(convertString(R.string.urinalysis));
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * 点击GridView的item
     */
    public void onClickItem(int showType) {
        // Set before the mapping so that initAbnormalMapping and isAbnormal already see the new
        // item. An index outside 0 to 8 only changes showType, with no remap or redraw.
        this.showType = showType;
        switch (showType) {
            case 0://尿蛋白的值

                initAbnormalMapping(getResources().getStringArray(R.array.uri_potein_state_color),
                        getResources().getStringArray(R.array.uri_potein_state));
                break;

            case 1://尿糖的值

                initAbnormalMapping(getResources().getStringArray(R.array.uri_potein_state_color),
                        getResources().getStringArray(R.array.uri_potein_state));
                break;

            case 2://尿酮的值

                initAbnormalMapping(getResources().getStringArray(R.array.uri_potein_state_color),
                        getResources().getStringArray(R.array.uri_potein_state));
                break;

            case 3://尿比重

                // Specific gravity takes its colors from the pH color array and its labels from
                // the specific-gravity array.
                initAbnormalMapping(getResources().getStringArray(R.array.uri_ph_state_color),
                        getResources().getStringArray(R.array.uri_sg_state));

                break;

            case 4://白细胞的值

                initAbnormalMapping(getResources().getStringArray(R.array.uri_leukocyte_state_color),
                        getResources().getStringArray(R.array.uri_leukocyte_state));
                break;

            case 5://隐血的值

                initAbnormalMapping(getResources().getStringArray(R.array.uri_leukocyte_state_color),
                        getResources().getStringArray(R.array.uri_leukocyte_state));
                break;

            case 6://尿胆红素的值

                initAbnormalMapping(getResources().getStringArray(R.array.uri_bilirubin_state_color),
                        getResources().getStringArray(R.array.uri_bilirubin_state));
                break;

            case 7://尿胆原的值

                initAbnormalMapping(getResources().getStringArray(R.array.uri_bilirubin_state_color),
                        getResources().getStringArray(R.array.uri_bilirubin_state));
                break;

            case 8://尿酸碱值

                initAbnormalMapping(getResources().getStringArray(R.array.uri_ph_state_color),
                        getResources().getStringArray(R.array.uri_ph_state));
                break;
        }


    }

    /**
     * 统计分享测试数据
     */
    @Override
    public void doShare() {
        // Without a network only the error dialog is shown and nothing is stored.
        if (!NetUtil.isConnect(getActivity())) {
            ErrorDialogUtil.showErrorDialog(getActivity(), 13, 18100, true);
        } else {
            // super.doShare fills a ReportEntity with the counts and stores it, or shows a dialog
            // when the count is zero.
            super.doShare();
            // 把数据传入到分享Activity
            TemporaryData.save("share_type", 4);
            TemporaryData.save("measure_type", MCloudDevice.URINE.getTag());
            ReportEntity reportEntity = new ReportEntity();
            reportEntity.activityValue = activityValue[position];
            // allCounts is the total from the last redraw, narrowed to int.
            reportEntity.monthTotalCounts = (int) allCounts;
            // Stored under the same key the base class used, so this entity replaces the one
            // super.doShare saved.
            TemporaryData.save(ReportEntity.class.getName(), reportEntity);
            new UlsStatisticsShare(getActivity()).doShare();
        }
    }
}
