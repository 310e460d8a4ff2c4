/*
 * Shows the result of a weight measurement and saves it. onAttach builds a WeightEntity from the
 * "weight" argument and the current time. onCreateView binds the views. onActivityCreated then
 * animates the number into the text view. This order matters because fillData reads both the
 * entity and the views. Tapping complete copies the optional note into the entity and saves it
 * through the controller. The save callback either shows an error toast and closes the activity,
 * or opens the record's detail page.
 */
package com.sellarel.cloud.measure.weight.mombaby;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.cloud.base.BaseResultFragment;
import com.sellarel.cloud.base.controller.module.CloudMeasureModuleCentreRoot;
import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.dialog.error.ErrorDialogUtil;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.cloud.measure.weight.chart.FitChart;
import com.sellarel.cloud.measure.weight.chart.FitChartValue;
import com.sellarel.cloud.measure.weight.controller.WeightResultController;
import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.mcloud.data.bean.dbtable.WeightEntity;
import com.sellarel.mcloud.util.MultiClickUtil;
import com.sellarel.media.bean.Media;
import com.sellarel.profile.R;
import com.sellarel.widget.CleanableEditText;

import java.util.ArrayList;
import java.util.List;

public class MomBabyResultFragment extends BaseResultFragment implements View.OnClickListener {

    /**
     * 环形图表
     */
    private FitChart fitChart;
    /**
     * 显示体重的文本框
     */
    TextView tvWeight;
    /**
     * Complete button; its click goes through the multi-click filter to completeMeasure.
     */
    private LinearLayout llComplate;
    /**
     * Hidden in initView; when clicked, it re-renders the connect fragment.
     */
    private LinearLayout llAgain;
    /**
     * 体重信息
     */
    WeightEntity entity;
    /**
     * Activity引用
     */
    MeasureActivity mActivity;
    /**
     * Optional note; its trimmed text goes into the entity only if it is not empty.
     */
    private CleanableEditText tvReadMe;
    /**
     * Created in onAttach; it builds the entity and later saves it.
     */
    private WeightResultController controller;

    /**
     * 设置动画
     */
    @TargetApi(android.os.Build.VERSION_CODES.HONEYCOMB)
    private void fillData() {
        // Animates from 0 to the entity's weight over 1000 ms, so the entity must already exist
        // from onAttach.
        ValueAnimator anim = ValueAnimator.ofFloat(0, entity.getWeight());
        anim.setDuration(1000);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                try {
                    float animWeight = ((Float) animation.getAnimatedValue()).floatValue();
                    // Rounds to one decimal; e.g. 3.46 becomes 34.6, which rounds to 35, giving
                    // 3.5.
                    animWeight = Math.round(animWeight * 10) / 10f;
                    tvWeight.setText(String.valueOf(animWeight));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // 设置图表范围
        this.fitChart.setMinValue(0);
        // The chart range is fixed at 0..20 and its single value is 20, the maximum, whatever the
        // entity's weight; only the text is animated.
        this.fitChart.setMaxValue(20);
        List<FitChartValue> values = new ArrayList<FitChartValue>();
        values.add(new FitChartValue(20, Color.parseColor("#37d2d4")));
        fitChart.setValues(values);
        // Started after the chart is configured, so the first update lands on a set-up chart.
        anim.start();
    }

    @Override
    public void handleMessage(Message msg) {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a MeasureActivity, otherwise this cast throws ClassCastException.
        mActivity = (MeasureActivity) activity;
        controller = new WeightResultController();
        // The "weight" argument is a string that the controller turns into an entity stamped with
        // the current time.
        String weight = getArguments().getString("weight");
        entity = controller.createWeightByValue(weight, System.currentTimeMillis());
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 设置动画的时间
        fillData();
    }

    @Override
    protected void initActionBar() {
        ActionBar actionBar = mActivity.getSupportActionBar();
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        View customView = LayoutInflater.from(getActivity()).inflate(R.layout.custom_actionbar_with_image, null);
        TextView title = (TextView) customView.findViewById(R.id.actionbar_title);
        // The title shows the display name of the person being measured.
        title.setText(mActivity.getPerson().getDisplayName());
        // 返回图标
        ImageButton actionbar_left = (ImageButton) customView.findViewById(R.id.actionbar_left);
        actionbar_left.setImageResource(com.sellarel.mcloud.kidney.R.drawable.personalinformationview_ic_cancel);
        // Both bar buttons route to onClick; the left one ends the screen through popBackStack.
        actionbar_left.setOnClickListener(this);
        // 听筒图标
        ImageButton actionbar_right = (ImageButton) customView.findViewById(R.id.actionbar_right);
        actionbar_right.setImageResource(com.sellarel.mcloud.kidney.R.drawable.testresultsview_ic_voicebroadcast);
        actionbar_right.setOnClickListener(this);
        // Hidden, and its click branch in onClick does nothing.
        actionbar_right.setVisibility(View.GONE);
        actionBar.setCustomView(customView, layoutParams);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);
        // Clears the toolbar's content insets so the custom view spans the full width; the cast
        // assumes the parent is a Toolbar.
        if (actionBar.getCustomView() != null && actionBar.getCustomView().getParent() != null) {
            ((Toolbar) actionBar.getCustomView().getParent()).setContentInsetsAbsolute(0, 0);
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(com.sellarel.mcloud.kidney.R.layout.framgnet_mombaby_result, container, false);
        // Views are bound before listeners because initListener uses the fields set here.
        initView(view);
        initListener();
        return view;
    }

    private void initListener() {
        llComplate.setOnClickListener(this);
        llAgain.setOnClickListener(this);
    }

    private void initView(View view) {
        fitChart = (FitChart) view.findViewById(com.sellarel.mcloud.kidney.R.id.fitChart);
        tvWeight = (TextView) view.findViewById(com.sellarel.mcloud.kidney.R.id.tv_weight_result);
        llComplate = (LinearLayout) view.findViewById(com.sellarel.mcloud.kidney.R.id.measure_bottom_completeLL);
        llAgain = (LinearLayout) view.findViewById(com.sellarel.mcloud.kidney.R.id.measure_bottom_againLL);
        tvReadMe = (CleanableEditText) view.findViewById(com.sellarel.mcloud.kidney.R.id.ce_weight_result_readme);
        llAgain.setVisibility(View.GONE);
    }

    @Override
    protected void playVoiceWrapper() {
    }

    @Override
    public void popBackStack() {
        // Finishes the whole activity instead of popping a fragment.
        mActivity.finish();
    }

    @Override
    protected List<Media> initVoiceMaterial() {
        return null;
    }

    /**
     * 跳转详情结果页
     *
     * @param uid
     */
    final void jump2ResultDetail(String uid) {
        // Stores the current person under the key "key_cp" before the detail page is opened.
        TemporaryData.save("key_cp", mActivity.getPerson());
        // Gets the weight module and opens its single-record detail for the uid with ":2"
        // appended, passing false as the last argument.
        CloudMeasureModuleCentreRoot.getInstance().obtainCurrent(MCloudDevice.WEIGHT).toSingleDetail(getActivity(), uid + ":2", false);
        // Closes the measurement activity after the detail page is started.
        getActivity().finish();
    }

    /**
     * 测量完成
     */
    final void completeMeasure() {
        // Read on completion, so whatever the user typed last is the value that gets saved.
        String readMe = tvReadMe.getText().toString().trim();
        if (!TextUtils.isEmpty(readMe)) {
            entity.setReadme(readMe);
        }
        // The entity is saved for the current person; the result arrives as a numeric position
        // code.
        controller.saveRecord(mActivity.getPerson(), entity, new ITaskCallback() {
            @Override
            public void onComplete(int completePosition, Object onCompleteData) {
                // Ignores the result if the activity is gone or finishing, so no UI is touched
                // after teardown.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                // Codes 11612 to 11614 show an error toast (11612 with message 11450, the other
                // two with 11451) and close; 11615 and 11616 open the detail page.
                switch (completePosition) {
                    case 11612:
                        // 保存失败
                        ErrorDialogUtil.showErrorToast(mActivity, 13, 11450);
                        mActivity.finish();
                        break;
                    case 11613:
                        // 保存失败
                        ErrorDialogUtil.showErrorToast(mActivity, 13, 11451);
                        getActivity().finish();
                        break;
                    case 11614:
                        // 保存失败
                        ErrorDialogUtil.showErrorToast(mActivity, 13, 11451);
                        getActivity().finish();
                        break;
                    case 11615:
                        // 保存成功，进入成功页
                        jump2ResultDetail(entity.getMeasureUID());
                        getActivity().finish();
                        break;
                    case 11616:
                        // 保存成功，进入成功页
                        jump2ResultDetail(entity.getMeasureUID());
                        getActivity().finish();
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.sellarel.mcloud.kidney.R.id.measure_bottom_completeLL:
                // The click is filtered under this key, so completeMeasure runs only for clicks
                // the filter accepts and not for each rapid repeat.
                MultiClickUtil.doFilterMultiClick("bs_measure_bottom_completeLL",
                        new MultiClickUtil.IMultiClickEvent() {
                            @Override
                            public void onValidEventRunning() {
                                completeMeasure();
                            }
                        });
                break;
            case com.sellarel.mcloud.kidney.R.id.measure_bottom_againLL:
                // Goes back to the connect screen, passing null.
                mActivity.renderConnectFragment(null);
                break;

            case R.id.actionbar_left:
                popBackStack();
                break;
            case R.id.actionbar_right:
                break;
        }
    }
}
