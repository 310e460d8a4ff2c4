/*
 * Shows the details of one urinalysis measurement: its time, an abnormality icon, a list of result
 * values and tags built from the readme text. The controller is created in the constructor, and
 * again in onAttach if it is null. onAttach loads the record by measureUid, onCreateView binds the
 * views, and onActivityCreated fills them, so the record is already loaded before any view is
 * filled. The action bar has a back button, plus a share button unless the activity shows another
 * user's results. All clicks go through one onClick. Sharing reads the record again from the urine
 * module's cache controller and passes it in a map keyed by the record's class name.
 * PropertyCenter events are listened to only between onStart and onStop.
 */
package com.sellarel.cloud.measure.urinalysis;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellarel.cloud.base.controller.module.CloudMeasureModuleCentreRoot;
import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.dialog.error.ErrorDialogUtil;
import com.sellarel.cloud.measure.AbstractMeasureResultDetailFragment;
import com.sellarel.cloud.measure.urinalysis.adapter.UlsResultValueAdapter;
import com.sellarel.cloud.measure.urinalysis.controller.UrinalysisResultDetailsController;
import com.sellarel.framework.Log;
import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.framework.util.Asserts;
import com.sellarel.framework.util.TimeUtils;
import com.sellarel.mcloud.data.bean.dbtable.Urinalysis;
import com.sellarel.profile.R;
import com.sellarel.widget.Tag;
import com.sellarel.widget.TagView;
import com.sellarel.widget.WrapperListView;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;

/**
 * 检测详情页
 */

public class UrinalysisResultDetailsFragment extends AbstractMeasureResultDetailFragment implements View.OnClickListener,
        PropertyChangeListener {

    /**
     * The module is looked up only on the first share and reused for later shares.
     */
    UrinalysisModule mModule;
    private TextView tvMark;
    private TextView tvShowTime, tvMoreData;
    private ImageView ivState;
    private TagView tagView;
    private RelativeLayout rlMoreData;
    private LinearLayout llReadMe;
    private WrapperListView lv;
    private Urinalysis uls;
    private UlsResultValueAdapter ulsAdapter;
    /**
     * The root view is kept so that propertyChange can tell whether the view has been created yet.
     */
    private View view;
    UrinalysisResultDetailsController controller;
    private TextView tvCheckClinicalSenseDetail;

    public UrinalysisResultDetailsFragment() {
        controller = new UrinalysisResultDetailsController();

        Log.d(getClass().getSimpleName(), "--->construct");
    }

    @Override
    protected void initActionBar() {
        ActionBar actionbar = mdActivity.getSupportActionBar();
        // Filling both dimensions lets the custom layout span the whole action bar, not just its
        // centre.
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.custom_actionbar_with_image, null);

        // Set up the action bar.
        // 设置返回按钮
        ImageButton btnLeft = (ImageButton) (view.findViewById(R.id.actionbar_left));
        btnLeft.setImageResource(R.drawable.public_ic_back);
        btnLeft.setOnClickListener(this);

        Asserts.notNull(mdActivity, "mdActivity");
        // 设置右侧分享按钮
        if (mdActivity.isOtherResultDetails() == false) {
            ImageButton btnRight = (ImageButton) (view.findViewById(R.id.actionbar_right));
            btnRight.setImageResource(com.sellarel.mcloud.kidney.R.drawable.detailsoftheresultsview_ic_share);
            btnRight.setOnClickListener(this);
        }

        // 设置标题
        TextView title = (TextView) (view.findViewById(R.id.actionbar_title));
        title.setText(this.getString(com.sellarel.mcloud.kidney.R.string.result_details_title));

        actionbar.setCustomView(view, params);
        actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionbar.setDisplayShowCustomEnabled(true);
        // The bar's parent is cast to Toolbar, and its content insets are zeroed so the custom
        // view reaches both edges.
        if (actionbar.getCustomView() != null && actionbar.getCustomView().getParent() != null) {
            ((Toolbar) actionbar.getCustomView().getParent()).setContentInsetsAbsolute(0, 0);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.d(getClass().getSimpleName(), "--->onAttach");
        if (controller == null) {
            controller = new UrinalysisResultDetailsController();
            Log.w(getClass().getSimpleName(), "-->初始化控制器");
        }
        // measureUid comes from the base class; the record may be null, and both onCreateView and
        // fillView handle that case.
        uls = controller.getMeasureUrinalysis(measureUid);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(getClass().getSimpleName(), "--->onCreate");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d(getClass().getSimpleName(), "--->onSaveInstanceState");
        // The activity's "opened from history" flag is written to the saved state under this key.
        outState.putBoolean("key_field_is_click_from_history", mdActivity.isClickFromHistoryFragment());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(getClass().getSimpleName(), "--->onCreateView");
        // The layout is inflated with no parent, so the root's XML layout params are not applied.
        // Recommendation articles of type "ua" are then requested with the record's ID, or -1 when
        // there is no record or no ID.
        view = inflater.inflate(com.sellarel.mcloud.kidney.R.layout.fragment_urinalysis_result_details, null);

        // （尿常规ID）
        mdActivity.loadRecommendationArticle("ua", uls == null || uls.getRecordID() == null ? -1 : uls
                .getRecordID());

        tvMark = (TextView) view.findViewById(com.sellarel.mcloud.kidney.R.id.tv_mark);
        tvShowTime = (TextView) view.findViewById(com.sellarel.mcloud.kidney.R.id.tv_measure_time);
        tvMoreData = (TextView) view.findViewById(R.id.tv_content);
        rlMoreData = (RelativeLayout) view.findViewById(com.sellarel.mcloud.kidney.R.id.layout_more_data);
        ivState = (ImageView) view.findViewById(com.sellarel.mcloud.kidney.R.id.iv_uls_state);
        tvMoreData.setText(com.sellarel.mcloud.kidney.R.string.more_urinalysis_data);
        tvCheckClinicalSenseDetail = (TextView) view.findViewById(com.sellarel.mcloud.kidney.R.id.tv_uran_check_clinical_sense_detail);
        tvCheckClinicalSenseDetail.setOnClickListener(UrinalysisResultDetailsFragment.this);
        rlMoreData.setOnClickListener(this);
        llReadMe = (LinearLayout) view.findViewById(com.sellarel.mcloud.kidney.R.id.ll_readme);
        lv = (WrapperListView) view.findViewById(com.sellarel.mcloud.kidney.R.id.lv_result);

        // Opening from the history list hides the "more data" text; only the text is hidden, and
        // its container stays clickable.
        if (mdActivity.isClickFromHistoryFragment()) {
            tvMoreData.setVisibility(View.GONE);
        } else {
            // 点击item不是从历史检测记录跳过来的..
            tvMoreData.setVisibility(View.VISIBLE);
        }
        tagView = (TagView) view.findViewById(com.sellarel.mcloud.kidney.R.id.tagv_uri);
        return view;
    }

    private void initAdapter() {
        // A new adapter wraps the current record each time the view is filled.
        ulsAdapter = new UlsResultValueAdapter(uls);
        lv.setAdapter(ulsAdapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(getClass().getSimpleName(), "--->onActivityCreated");
        fillView();
    }

    private void fillView() {
        if (uls != null) {
            if (uls.getMeasureTime() != null) {
                long time = uls.getMeasureTime();
                // The measure time is formatted from year down to seconds; when it is null, the
                // time field keeps its layout text.
                tvShowTime.setText(TimeUtils.getYearToSecond(time));
            }

            initAdapter();
            int state = uls.getAbnormal();

            // The icon comes from the module's mapping of the record's abnormal value.
            ivState.setImageResource(UrinalysisModule.requireImageResId(uls.getAbnormal()));

            String readme = uls.getReadme();
            // Tags are added only for a non-empty readme.
            if (!TextUtils.isEmpty(readme) && !readme.equals("")) {
                addTagHandle(readme);
            }
        } else {
            // With no record, the mark is hidden and the other fields keep their layout defaults.
            tvMark.setVisibility(View.GONE);
        }
    }

    private void addTagHandle(String value) {
        if (value != null) {
            // A readme containing spaces is split into one tag per word, e.g. "x y" gives two
            // tags; without a space, the whole text becomes one tag.
            if (value.contains(" ")) {
                String[] values = value.split(" ");
                tagView.addTags(values, false);
            } else {
                // A single tag gets ID 0 and is made non-checkable, so tapping it does not toggle
                // it.
                Tag tag = new Tag(0, value);
                tag.checkable = false;
                tagView.addTag(tag);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(getClass().getSimpleName(), "--->onStart");
        // The listener is registered while the fragment is started and removed in onStop, so no
        // events arrive while it is stopped.
        PropertyCenter.getInstance().addPropertyChangeListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(getClass().getSimpleName(), "--->onStop");
        PropertyCenter.getInstance().removePropertyChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.sellarel.mcloud.kidney.R.id.layout_more_data:
                ((UrinalysisModule) CloudMeasureModuleCentreRoot.getInstance().obtainCurrent(MCloudDevice.URINE))
                        .toDataCenter(mdActivity);
                break;
            case R.id.actionbar_left:
                mdActivity.popBackStack();
                break;
            case R.id.actionbar_right:
                doShare();
                break;
            case com.sellarel.mcloud.kidney.R.id.tv_uran_check_clinical_sense_detail:
                performClickCheckClinicalSenseDetail();
                break;
            default:
                break;
        }
    }

    private void performClickCheckClinicalSenseDetail() {
        mdActivity.gotoURANClinicalSenseFragment();
    }

    private void doShare() {
        if (isValid(uls)) {
            if (mModule == null)
                mModule = (UrinalysisModule) CloudMeasureModuleCentreRoot.getInstance().obtainCurrent(
                        MCloudDevice.URINE);

            String measureUID = uls.getMeasureUID();
            // The record shared is the one held in the module's cache controller for the same UID,
            // not the uls field itself.
            Urinalysis measureUrinalysis = mModule.getCacheController().getMeasureUrinalysis(measureUID);

            HashMap<String, Urinalysis> parameter = new HashMap<String, Urinalysis>();
            parameter.put(Urinalysis.class.getName(), measureUrinalysis);

            controller.doShare(getActivity(), parameter, new ITaskCallback() {

                @Override
                public void onComplete(int code, Object result) {
                    // The share callback can arrive after the activity has gone or is finishing,
                    // so it returns without showing anything.
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    // The code returned by the share task is shown through the error dialog
                    // utility.
                    ErrorDialogUtil.showErrorDialog(getActivity(), 0x0D, code, true);
                }
            });

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(getClass().getSimpleName(), "--->onDestroyView");
        // On view destruction, the activity is told the result details are valid again.
        mdActivity.setResultDetailValid(true);
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Events that arrive before the view has been inflated are ignored.
        if (view == null) {
            return;
        }

    }
}
