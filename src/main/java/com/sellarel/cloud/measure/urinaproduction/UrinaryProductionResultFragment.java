/*
 * Shows one freshly measured urinary production value, lets the user check label tags and type a
 * note, and saves the record. onAttach keeps the host activity and its person, and onCreateView
 * turns the "result" and "measureTime" arguments into a record through the controller before
 * building the views. The labels load asynchronously into the tag view. The complete button runs
 * completeMeasure through a multi-click filter. It joins the checked tags and note into the
 * readme, saves, and then either opens the detail screen or shows an error toast depending on the
 * task id.
 */
package com.sellarel.cloud.measure.urinaproduction;

import android.app.Activity;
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
import android.widget.Toast;

import com.sellarel.cloud.base.BluetoothFragment;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.module.CloudMeasureModuleCentreRoot;
import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.base.label.CloudLabelsAdapter;
import com.sellarel.cloud.base.label.LabelUtil;
import com.sellarel.cloud.base.label.LabelingController;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.dialog.error.ErrorDialogUtil;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.cloud.measure.urinaproduction.controller.UrinaryProductionResultController;
import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.data.bean.dbtable.UrinaryProduction;
import com.sellarel.mcloud.util.MultiClickUtil;
import com.sellarel.profile.R;
import com.sellarel.widget.CleanableEditText;
import com.sellarel.widget.OnTagClickListener;
import com.sellarel.widget.Tag;
import com.sellarel.widget.TagView;

import java.util.Iterator;
import java.util.List;

public class UrinaryProductionResultFragment extends BluetoothFragment implements View.OnClickListener, OnTagClickListener {

    /**
     * Host activity, set in onAttach; other methods use it to render the input screen, finish, or
     * close the measurement.
     */
    MeasureActivity mActivity;

    /**
     * Person the record is saved for; while null, isValid fails and completeMeasure does nothing.
     */
    private ContactPerson cp;
    private String value;
    private UrinaryProductionResultController controller;

    TagView tagVLabels;
    private LinearLayout llReset;
    private LinearLayout llOk;
    private TextView tvReset;
    private TextView tvUpValue;
    private Long measureTime;
    /**
     * Record built in onCreateView; completeMeasure fills its readme, and the save callback reads
     * its measure UID.
     */
    UrinaryProduction up;
    private CleanableEditText readMe;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException unless the host is a MeasureActivity.
        mActivity = (MeasureActivity) activity;
        cp = mActivity.getPerson();
    }

    @Override
    protected void initActionBar() {
        ActionBar actionBar = mActivity.getSupportActionBar();
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        View inflate = LayoutInflater.from(getActivity()).inflate(R.layout.custom_actionbar_with_image, null);

        TextView title = (TextView) inflate.findViewById(R.id.actionbar_title);
        title.setText(mActivity.getPerson().getDisplayName());
        title.setOnClickListener(this);

        ImageButton imageButtonLeft = (ImageButton) inflate.findViewById(R.id.actionbar_left);
        imageButtonLeft.setImageResource(com.sellarel.mcloud.kidney.R.drawable.personalinformationview_ic_cancel);
        imageButtonLeft.setOnClickListener(this);

        ImageButton imageButtonRight = (ImageButton) inflate.findViewById(R.id.actionbar_right);
        imageButtonRight.setVisibility(View.GONE);
        imageButtonRight.setVisibility(View.GONE);
        actionBar.setCustomView(inflate, layoutParams);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);
        // Clears the toolbar's content insets so the custom view spans the full bar; the cast
        // assumes the custom view's parent is a Toolbar.
        if (actionBar.getCustomView() != null) {
            if (actionBar.getCustomView().getParent() != null) {
                Toolbar parent = (Toolbar) actionBar.getCustomView().getParent();
                parent.setContentInsetsAbsolute(0, 0);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(com.sellarel.mcloud.kidney.R.layout.fragment_up_result, container, false);

        // The fragment must be created with arguments; a missing "measureTime" reads as 0 through
        // Bundle.getLong.
        Bundle bundle = getArguments();
        value = bundle.getString("result");
        controller = new UrinaryProductionResultController();
        measureTime = bundle.getLong("measureTime");
        // Must run before initView, which reads up to fill the value text.
        up = controller.createItemByValue(value, measureTime);
        initView(view);
        initListener();
        return view;
    }


    private void postLabels() {
        LabelingController labelingController = new LabelingController();
        // Fetches the tags for the "up" key asynchronously; the callback returns early if the
        // activity is gone or finishing.
        labelingController.getTag("up", new ITaskCallback() {
            @Override
            public void onComplete(int taskId, Object param) {

                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }

                List tags = (List) param;
                CloudLabelsAdapter cloudLabelsAdapter = new CloudLabelsAdapter();
                tagVLabels.addTags(cloudLabelsAdapter.obtainTags(tags));
            }
        });
    }

    private void initView(View view) {
        tvUpValue = (TextView) view.findViewById(com.sellarel.mcloud.kidney.R.id.tv_up_value);
        readMe = (CleanableEditText) view.findViewById(com.sellarel.mcloud.kidney.R.id.cet_up_readme);
        llReset = (LinearLayout) view.findViewById(com.sellarel.mcloud.kidney.R.id.measure_bottom_againLL);
        llOk = (LinearLayout) view.findViewById(com.sellarel.mcloud.kidney.R.id.measure_bottom_completeLL);
        tvReset = (TextView) view.findViewById(com.sellarel.mcloud.kidney.R.id.measure_bottom_againTV);
        tvReset.setText(com.sellarel.mcloud.kidney.R.string.reset);
        // String concatenation turns the stored number into text, so an unset value shows as
        // "null".
        String str = "" + up.getUrinaryProduction();
        tvUpValue.setText(str);
        tagVLabels = (TagView) view.findViewById(com.sellarel.mcloud.kidney.R.id.tagv_bp);

        // Called after tagVLabels is assigned, because the label callback adds tags to it.
        postLabels();
    }

    private void initListener() {
        llReset.setOnClickListener(this);
        llOk.setOnClickListener(this);
        tagVLabels.setOnTagClickListener(this);
    }

    @Override
    public void handleMessage(Message msg) {

    }

    /**
     * Finishes the whole activity rather than popping a fragment.
     */
    @Override
    public void popBackStack() {
        mActivity.finish();
    }

    private boolean isValid() {
        return cp != null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.actionbar_left: {
                popBackStack();
                break;
            }
            case com.sellarel.mcloud.kidney.R.id.measure_bottom_againLL:
                // Returns to the input screen so the user can measure again; the record built here
                // is not saved.
                mActivity.renderInputFragment(null);
                break;
            case com.sellarel.mcloud.kidney.R.id.measure_bottom_completeLL: {

                // Taps pass through MultiClickUtil under a fixed key, which filters repeated taps
                // before completeMeasure runs.
                MultiClickUtil.doFilterMultiClick("bs_measure_bottom_completeLL", new MultiClickUtil.IMultiClickEvent() {
                    @Override
                    public void onValidEventRunning() {
                        completeMeasure();
                    }
                });

                break;
            }
            default:
                break;

        }
    }

    final void completeMeasure() {

        if (!isValid() || up == null) {
            return;
        }
        String tag = readMe.getText().toString().trim();

        // Each checked tag's text is followed by a space, and the trimmed note goes last. Checked
        // tags "A" and "B" with note "x" give "A B x". With an empty note, "A B " is trimmed to "A
        // B" before it is stored.
        Iterator<Tag> iter = tagVLabels.getCheckTags().iterator();
        String msg = "";
        while (iter.hasNext()) {
            Tag t = iter.next();
            msg += t.text + " ";
        }

        if (!TextUtils.isEmpty(tag)) {
            msg += tag;
        }

        // When checkLabelLen returns 1, the method shows the too-many-characters toast and returns
        // before anything is stopped or saved.
        if (LabelUtil.checkLabelLen(msg) == 1) {
            Toast.makeText(getContext(), com.sellarel.mcloud.kidney.R.string.tag_font_too_many, Toast.LENGTH_SHORT).show();
            return;
        }
        up.setReadme(msg.trim());

        if (controller != null) {
            controller.setAccountAttached(AccountProxy.getInstance().getCurrentAccount());
        }
        // Measurement is stopped and the activity closed before the save starts, so the outcome is
        // reported only through the callback.
        sendStopMeasure();
        mActivity.close();
        controller.saveRecord(cp, up, new ITaskCallback() {
            @Override
            public void onComplete(int taskId, Object param) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                // The task id picks the outcome. 11615 opens the detail screen. 11616 opens it and
                // also shows an error toast. 11612 shows a toast and finishes the activity. 11613
                // and 11614 show a toast and leave the screen open.
                switch (taskId) {
                    case 11615:
                        jump2ResultDetail(up.getMeasureUID());
                        break;
                    case 11612:
                        ErrorDialogUtil.showErrorToast(mActivity, 13, 11450);
                        mActivity.finish();
                        break;
                    case 11613:
                        ErrorDialogUtil.showErrorToast(mActivity, 13, 11451);
                        break;
                    case 11614:
                        ErrorDialogUtil.showErrorToast(mActivity, 13, 11451);
                        break;
                    case 11616:
                        jump2ResultDetail(up.getMeasureUID());
                        ErrorDialogUtil.showErrorToast(mActivity, 13, 11450);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Stops the measurement, stores the person under "key_cp" in TemporaryData, asks the UP module
     * to show the detail for the given UID, and then finishes the host activity.
     */
    final void jump2ResultDetail(String measureUID) {
        sendStopMeasure();
        mActivity.close();
        TemporaryData.save("key_cp", cp);
        CloudMeasureModuleCentreRoot.getInstance().obtainCurrent(MCloudDevice.UP)
                .toSingleDetail(getActivity(), measureUID, false);
        getActivity().finish();
        mActivity.finish();
    }

    /**
     * Flips the tag's checked state, which completeMeasure later reads through getCheckTags.
     */
    @Override
    public boolean onTagClick(Tag tag, int position) {
        tag.toggle();
        return true;
    }
}
