/*
 * Shows one stored urine-volume record, chosen by the UID in the fragment arguments: its measure
 * time, value and readme tags, plus a share button and a link to the data center. onAttach fetches
 * the current UP module from CloudMeasureModuleCentreRoot, which the more-data link needs later.
 * onCreateView must run initView before fillData, because fillData loads the record through a new
 * controller and writes straight into the views. If the record is not valid, the screen pops back
 * and no recommendation article is loaded.
 */
package com.sellarel.cloud.measure.urinaproduction;

import android.app.Activity;
import android.os.Bundle;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellarel.cloud.base.controller.module.CloudMeasureModuleCentreRoot;
import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.dialog.error.ErrorDialogUtil;
import com.sellarel.cloud.measure.AbstractMeasureResultDetailFragment;
import com.sellarel.cloud.measure.urinaproduction.controller.UrinaryProductionResultDetailController;
import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.framework.util.TimeUtils;
import com.sellarel.mcloud.data.bean.dbtable.UrinaryProduction;
import com.sellarel.profile.R;
import com.sellarel.widget.Tag;
import com.sellarel.widget.TagView;

import java.util.HashMap;

public class UrinaryProductionResultDetailFragment extends AbstractMeasureResultDetailFragment implements View.OnClickListener {

    /**
     * Created in fillData and reused by doShare, so sharing depends on fillData having run.
     */
    private UrinaryProductionResultDetailController controller;
    private UrinaryProductionModule mModule;

    private UrinaryProduction up;
    private RelativeLayout rlMoreData;
    private TextView tvTime;
    private RelativeLayout rlmore;
    private TextView tvMoreDate;

    private LinearLayout llReadMe;
    private TextView tvResult;
    private TagView tagView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mModule = (UrinaryProductionModule) CloudMeasureModuleCentreRoot.getInstance().obtainCurrent(MCloudDevice.UP);
    }

    @Override
    protected void initActionBar() {
        ActionBar actionBar = mdActivity.getSupportActionBar();
        ActionBar.LayoutParams barParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.custom_actionbar_with_image, null);
        ImageButton left = (ImageButton) view.findViewById(R.id.actionbar_left);
        left.setImageResource(R.drawable.public_ic_back);

        ImageButton right;
        left.setOnClickListener(this);
        // The share button only gets its image and listener when the record is the user's own;
        // otherwise the right button is left as the layout defines it.
        if (!mdActivity.isOtherResultDetails()) {
            right = (ImageButton) view.findViewById(R.id.actionbar_right);
            right.setImageResource(com.sellarel.mcloud.kidney.R.drawable.detailsoftheresultsview_ic_share);
            right.setOnClickListener(this);
        }
        TextView title = (TextView) view.findViewById(R.id.actionbar_title);

        title.setText(getString(com.sellarel.mcloud.kidney.R.string.result_details_title));

        actionBar.setCustomView(view, barParams);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);
        if (actionBar.getCustomView() != null) {
            if ((actionBar.getCustomView().getParent() != null)) {
                final Toolbar parent = (Toolbar) actionBar.getCustomView().getParent();
                parent.setContentInsetsAbsolute(0, 0);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(com.sellarel.mcloud.kidney.R.layout.fragment_up_result_details, container, false);
        initView(rootView);
        initListener();
        fillData();
        if (isValid(up)) {
            // The mixed ternary yields a long: the record ID as an int widened to long, or -1 when
            // the ID is null.
            mdActivity.loadRecommendationArticle("up", up.getRecordID()==null?-1L:up.getRecordID().intValue());
        }
        return rootView;
    }

    private void initView(View rootView) {
        rlMoreData = (RelativeLayout) rootView.findViewById(com.sellarel.mcloud.kidney.R.id.layout_more_data);
        tvTime = (TextView) rootView.findViewById(com.sellarel.mcloud.kidney.R.id.tv_measure_time);
        tvMoreDate = (TextView) rootView.findViewById(R.id.tv_content);
        rlmore = (RelativeLayout) rootView.findViewById(com.sellarel.mcloud.kidney.R.id.more_data_container);
        llReadMe = (LinearLayout) rootView.findViewById(com.sellarel.mcloud.kidney.R.id.ll_readme);
        tvResult = (TextView) rootView.findViewById(com.sellarel.mcloud.kidney.R.id.tv_up_result);
        tagView = (TagView) rootView.findViewById(com.sellarel.mcloud.kidney.R.id.tagv_eart);
    }

    private void initListener() {
        rlmore.setOnClickListener(this);
    }

    private void fillData() {
        // Kept in measureUid, the field inherited from the base fragment.
        measureUid = getArguments().getString("measureUID");
        controller = new UrinaryProductionResultDetailController();

        up = controller.getMeasureUrinaryProduction(measureUid);

        if (!isValid(up)) {
            mdActivity.popBackStack();
        } else {
            // The more-data row is hidden when the screen is opened from the history list, and
            // shown with its label otherwise.
            if (mdActivity.isClickFromHistoryFragment()) {
                rlmore.setVisibility(View.GONE);
            } else {
                rlmore.setVisibility(View.VISIBLE);
                tvMoreDate.setText(com.sellarel.mcloud.kidney.R.string.more_up_data);
            }
            // The layout_more_data block and, further down, the readme block are always hidden for
            // this measure type.
            rlMoreData.setVisibility(View.GONE);

            String text = up.getReadme();
            // The readme is only turned into tags when it has text.
            if (!TextUtils.isEmpty(text) && !text.equals("")) {
                addTagHandle(text);
            }

            llReadMe.setVisibility(View.GONE);
            tvTime.setText(TimeUtils.getYearToSecond(up.getMeasureTime()));
            // String concatenation turns the value into text whatever its numeric type.
            tvResult.setText(""+up.getUrinaryProduction());
        }
    }

    private void addTagHandle(String text) {
        if (text != null) {
            // Space-separated text becomes several tags, and String.split keeps inner empty
            // strings, so "a  b" gives "a", "", "b". A single word becomes one tag that cannot be
            // checked.
            if (text.contains(" ")) {
                String[] strs = text.split(" ");
                tagView.addTags(strs, false);
            } else {
                Tag tag = new Tag(0, text);
                tag.checkable = false;
                tagView.addTag(tag);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_left:
                mdActivity.popBackStack();
                break;
            case R.id.actionbar_right:
                doShare();
                break;
            case com.sellarel.mcloud.kidney.R.id.more_data_container:
                mModule.toDataCenter(getActivity());
                break;
            default:
                break;
        }
    }

    public void doShare() {
        if (isValid(up)) {
            // Reads the record again by its UID rather than sharing the cached copy, and puts it
            // in the map under the UrinaryProduction class name as the key.
            String uid = up.getMeasureUID();
            UrinaryProduction sh = controller.getMeasureUrinaryProduction(uid);
            HashMap<String, UrinaryProduction> maps = new HashMap<>();
            maps.put(UrinaryProduction.class.getName(), sh);
            controller.doShare(getActivity(), maps, new ITaskCallback() {
                @Override
                public void onComplete(int taskType, Object result) {
                    if (getActivity() == null || getActivity().isFinishing())
                        return;
                    // Every completion shows an error dialog for the returned task type, unless
                    // the activity has gone or is finishing.
                    ErrorDialogUtil.showErrorDialog(getActivity(), 13, taskType, true);
                }
            });
        }
    }
}
