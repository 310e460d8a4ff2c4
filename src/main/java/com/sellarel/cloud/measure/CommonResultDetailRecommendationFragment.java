/*
 * Shows the lower part of a measurement result page: a "more data" row, a measure-analysis row and
 * a recommended-reading list. onAttach reads the measure type and record id from the arguments and
 * maps the type to a label resource and a device enum. onCreateView inflates the layout and binds
 * the views. onActivityCreated then sets the adapter, decides whether the "more data" row shows,
 * wires the click listeners and asks BaseMeasureController for articles. The asynchronous result
 * fills the adapter and toggles the article section, and clicks go through ModuleProxy using the
 * chosen device.
 */
package com.sellarel.cloud.measure;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.base.controller.module.measure.ModuleProxy;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.cloud.home.WebViewActivity;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.framework.util.StringUtils;
import com.sellarel.mcloud.data.bean.dbtable.CommonResultDetailRecoReading;
import com.sellarel.mcloud.kidney.R;
import com.sellarel.widget.FullyLinearLayoutManager;
import com.sellarel.widget.SimpleItemDecoration;

/**
 * 通用测量结果详情页面{@link CommonResultDetailRecommendationFragment}，拆分的Fragment
 */
public class CommonResultDetailRecommendationFragment extends BaseFragment implements View.OnClickListener{
    public static final String TAG = CommonResultDetailRecommendationFragment.class.getSimpleName();
    /**
     * Argument key for the measure type, such as "bp" or "fm", read in onAttach.
     */
    public static final String KEY_MEASURE_TYPE = "key_measure_type";
    /**
     * Argument key for the record id, passed with the type when articles are requested.
     */
    public static final String KEY_RECORD_ID = "key_record_id";
    /**
     * 根视图
     */
    private View rootView;
    /*查看更多数据*/
    private RelativeLayout rlMoreData;
    /** 查看测量分析*/
    private RelativeLayout rlMeasureRef;
    /** 查看更多文章*/
    private LinearLayout llMoreEssay;
    /** 查看更多数据TextView*/
    private TextView tvMoreData;
    /**
     * 推荐阅读标题布局
     */
    LinearLayout llRecommendationArticles;
    /*推荐阅读标题*/
    TextView tvArticleTitle;
    /*推荐阅读文章列表*/
    RecyclerView rvRecReading;
    /**
     * Created once in postView and kept, so a recreated view gets the same adapter back.
     */
    CommonResultDetailRecoAdapter adapter;
    /**
     * Taken from the singleton in onAttach and cleared in onDestroy; postData relies on it being
     * set in between.
     */
    private BaseMeasureController controller;
    /** 区别是哪一种类型*/
    private String measureType;
    /** 数据中心界面的类*/
    private MeasureDataActivity mdActivity;
    /**
     * Stays 0 when the arguments carry no record id.
     */
    private long recordId;
    /**
     * String resource id for the "more data" label, chosen in onAttach and shown by
     * postMoreDataView.
     */
    private int moreData;
    /**
     * Last recommendation result; null until the first callback, so performMoreArticle does
     * nothing before that.
     */
    CommonResultDetailRecoReading article;
    /** Device枚举类型*/
    private MCloudDevice mCloudDevice;
    @SuppressLint("NewApi")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a MeasureDataActivity or this cast throws; postMoreDataView later asks
        // it whether the page was opened from history.
        mdActivity = (MeasureDataActivity) activity;
        controller = BaseMeasureController.getInstance();
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey(KEY_MEASURE_TYPE)) {
                // Because the key is known to exist here, a stored null yields "bp" instead of a
                // null switch; for example, "fm" picks the fetal-movement label and
                // MCloudDevice.FM.
                measureType = args.getString(KEY_MEASURE_TYPE, "bp");
                switch (measureType) {
                    case "bp":
                        moreData = R.string.more_bloodpressure_data;
                        mCloudDevice =   MCloudDevice.BP;
                        break;
                    case "oxy":
                        moreData = R.string.more_bloodoxygen_data;
                        mCloudDevice =   MCloudDevice.OXY;
                        break;
                    case "oxyl":
                        moreData = R.string.more_bloodoxygenlong_data;
                        mCloudDevice =   MCloudDevice.OXYL;
                        break;
                    case "bs":
                        moreData = R.string.more_bloodsugar_data;
                        mCloudDevice =   MCloudDevice.BS;
                        break;
                    case "fh":
                        moreData = R.string.more_fetalheart_data;
                        mCloudDevice =   MCloudDevice.FH;
                        break;
                    case "fm":
                        moreData = R.string.more_fetalmovement_data;
                        mCloudDevice =   MCloudDevice.FM;
                        break;
                    case "et":
                        moreData = R.string.more_eartemperature_data;
                        mCloudDevice =   MCloudDevice.ET;
                        break;
                    case "weight":
                        moreData = R.string.more_weight_data;
                        mCloudDevice =   MCloudDevice.WEIGHT;
                        break;
                    case "ua":
                        moreData = R.string.more_urinalysis_data;
                        mCloudDevice =   MCloudDevice.URINE;
                        break;
                    case "up":
                        moreData = R.string.more_up_data;
                        mCloudDevice =   MCloudDevice.UP;
                        break;
                    // Any unrecognised type falls back to the blood-pressure label and
                    // MCloudDevice.BP.
                    default:
                        moreData = R.string.more_bloodpressure_data;
                        mCloudDevice =   MCloudDevice.BP;
                        break;
                }
            }
            if (args.containsKey(KEY_RECORD_ID)) {
                recordId = args.getLong(KEY_RECORD_ID, 0);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Once cleared, postData can no longer be called for this instance.
        controller = null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated root is cached across view recreation, but initGUI still runs each time so
        // the view fields point into it.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.common_result_detail_fragment, container, false);
        }
        initGUI(rootView);
        // A View can have only one parent, so the cached root is detached from any earlier
        // container before it is returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();

        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    /**
     * 初始化界面，得到里面的试图
     * @param rootView
     */
    private void initGUI(View rootView) {

        tvMoreData = (TextView) rootView.findViewById(R.id.tv_crdf_more_data);
        tvArticleTitle = (TextView) rootView.findViewById(R.id.tv_article_title);
        rvRecReading = (RecyclerView) rootView.findViewById(R.id.rv_crdf_rec_reading);
        // A fresh RecyclerView has no layout manager, so the divider decoration is added once; on
        // a cached root the manager exists and the decoration is not stacked again.
        if (rvRecReading.getLayoutManager() == null) {
            rvRecReading.addItemDecoration(new SimpleItemDecoration(getActivity()));
        }
        rvRecReading.setLayoutManager(new FullyLinearLayoutManager(getActivity()));
        rvRecReading.setHasFixedSize(true);
        // Turning nested scrolling off lets the enclosing scrolling container move the list
        // together with the rest of the page.
        rvRecReading.setNestedScrollingEnabled(false);
        rlMoreData= (RelativeLayout) rootView.findViewById(R.id.rl_crdf_more_data);
        rlMeasureRef= (RelativeLayout) rootView.findViewById(R.id.rl_crdf_measure_ref);
        llMoreEssay= (LinearLayout) rootView.findViewById(R.id.ll_crdf_more_essay);
        llRecommendationArticles= (LinearLayout) rootView.findViewById(R.id.ll_crdf_reco_articles);

    }

    /**
     * 添加监听事件
     */
    private void loadListener() {
        rlMoreData.setOnClickListener(this);
        rlMeasureRef.setOnClickListener(this);
        llMoreEssay.setOnClickListener(this);
    }

    /**
     * 实现接口数据点击事件的监听
     * @param v
     */
    @Override
    public void onClick(View v) {
        // The three ids match the views registered in loadListener; any other id is ignored.
        switch (v.getId()) {
            // Opens the data center of the module found for the device chosen in onAttach.
            case R.id.rl_crdf_more_data:
                /*查看更多数据*/
                ModuleProxy.findModule(mCloudDevice)
                        .toDataCenter(getActivity());
                break;

            case R.id.rl_crdf_measure_ref:
                /*查看测量参考*/
                performMeasureAnalysisRef();
                break;
            case R.id.ll_crdf_more_essay:
                /*查看更多文章*/
                performMoreArticle();
                break;
            default:
                break;
        }
    }

    /**查看测量分析
     *
     */
    private void performMeasureAnalysisRef() {
        // The URL comes from the module's measure fragment proxy; when it is blank, no page is
        // opened.
        String webUrl = ModuleProxy.findModule(mCloudDevice).getMeasureFragmentProxy().webUrl();
        if (!StringUtils.isBlank(webUrl)) {
            WebViewActivity.callMe(getActivity(), webUrl, getString(R.string.result_detail_measure_analysis_reference));
        }

    }

    /**
     * 查看更多文章
     */
    private void performMoreArticle() {
        if(article!=null){
            WebViewActivity.callMe(getActivity(), article.getMoreUrl());
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // postView must set the adapter before postData, because the callback calls
        // adapter.setContent; the views used here were bound by onCreateView, which runs first.
        postView();
        loadListener();
        postData();
    }

    private void postView() {
        if (adapter == null) {
            adapter = new CommonResultDetailRecoAdapter();
        }
        rvRecReading.setAdapter(adapter);
        postMoreDataView();
    }

    /**
     * 非从历史记录进入且不是从数据中心趋势进入时，显示“查看更多数据”
     */
    private void postMoreDataView() {
        // Any non-null value under this key means the page was reached from the data-center trend.
        Object object = TemporaryData.get("data_center_trend");
        // Example: when opened from the history fragment, or when the trend marker is present, the
        // row is hidden; otherwise it shows the label picked for the measure type.
        if (mdActivity.isClickFromHistoryFragment() || object != null) {
            rlMoreData.setVisibility(View.GONE);
        } else {
            rlMoreData.setVisibility(View.VISIBLE);
            tvMoreData.setText(moreData);
        }
    }
    private void postData() {
        // Only msgType 0 is handled, and it carries the recommended-reading result.
        controller.obtainResultDetailArticles(measureType, recordId, new ITaskCallback() {
            @Override
            public void onComplete(int msgType, Object result) {
                // Results that arrive after the fragment has detached, or that are null, are
                // dropped without touching the views.
                if (isDetached()) return;
                if (result == null) return;
                switch (msgType) {
                    case 0:
                        /*推荐阅读*/
                        article = (CommonResultDetailRecoReading) result;
                        // The adapter receives the list even when it is null, but in that case the
                        // section's visibility is left as it was.
                        adapter.setContent(article.getArticles());
                        if(article.getArticles() == null) return;
                        // Example: with 3 articles the title is set and both the header and the
                        // list are shown; with 0 articles both are hidden.
                        if(article.getArticles().size()>0){
                            tvArticleTitle.setText(article.getTitle());
                            llRecommendationArticles.setVisibility(View.VISIBLE);
                            rvRecReading.setVisibility(View.VISIBLE);
                        }else {
                            llRecommendationArticles.setVisibility(View.GONE);
                            rvRecReading.setVisibility(View.GONE);
                        }
                        break;
                }
            }
        });
    }
}
