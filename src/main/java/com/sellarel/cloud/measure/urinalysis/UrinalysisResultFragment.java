/*
 * Shows a urine test result and saves it. The device's values arrive as an int array under the
 * "result" argument, and the controller turns them into a Urinalysis object, or a saved copy is
 * restored instead. The list adapter and the status image are filled from that object, and
 * selectable labels are loaded in the background. onAttach must run before onCreateView, because
 * initActionBar reads measureType, and setController must be called before onActivityCreated
 * builds a new result. On completion, the checked tags and the note become the readme, the record
 * is saved, and the task code returned picks the follow-up.
 */
package com.sellarel.cloud.measure.urinalysis;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sellarel.CloudApplication;
import com.sellarel.cloud.base.BaseResultFragment;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.module.CloudMeasureModuleCentreRoot;
import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.base.label.CloudLabelsAdapter;
import com.sellarel.cloud.base.label.LabelUtil;
import com.sellarel.cloud.base.label.LabelingController;
import com.sellarel.cloud.base.other.FlagHelper;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.dialog.error.ErrorDialogUtil;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.cloud.measure.urinalysis.adapter.UlsResultValueAdapter;
import com.sellarel.cloud.measure.urinalysis.controller.UrinalysisController;
import com.sellarel.cloud.measure.urinalysis.controller.UrinalysisResultController;
import com.sellarel.framework.Config;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.task.BaseResult;
import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.framework.task.TaskHost;
import com.sellarel.framework.util.ToastUtils;
import com.sellarel.cloud.measure.electrocardiogram.test.LogFile;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.data.bean.dbtable.Urinalysis;
import com.sellarel.mcloud.measure.RuleController;
import com.sellarel.mcloud.util.MultiClickUtil;
import com.sellarel.media.bean.Media;
import com.sellarel.profile.R;
import com.sellarel.widget.CleanableEditText;
import com.sellarel.widget.ErrorDialog;
import com.sellarel.widget.OnTagClickListener;
import com.sellarel.widget.Tag;
import com.sellarel.widget.TagView;

import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * <b>功能描述：</b>尿检数据结果<br>
 */
public class UrinalysisResultFragment extends BaseResultFragment implements View.OnClickListener, OnTagClickListener {

    private ImageView ivShow;
    private TextView againTV;
    /**
     * Injected through setController; completeMeasure creates one bound to the current account if
     * none was set.
     */
    private UrinalysisResultController controller;
    private LinearLayout againLL, completeLL;

    /**
     * Filled by postLabels; tags toggled by onTagClick are read back in completeMeasure.
     */
    TagView tagVLabels;

    private CleanableEditText readmeET;

    /**
     * Either "measure" or "input" in the branches below, read in onAttach with "measure" as the
     * default; any other value leaves those branches untouched.
     */
    private String measureType;

    MeasureActivity mActivity;
    /**
     * Built from the raw device values or restored from saved state, and stored under "ua" in
     * onSaveInstanceState.
     */
    Urinalysis urinalysis_result;
    private ListView lv;
    /**
     * When this is null, no result is built, the views are not filled and no click listeners are
     * registered.
     */
    private int[] urine_results;
    private ContactPerson cp;
    /**
     * Assigned only when a result exists, so it stays false otherwise; when true, the result
     * completes by itself and the detail screen is skipped.
     */
    boolean autoTest;
    private LogFile mLogFile = new LogFile();

    /**
     * Message 100 is the auto-test timer: it completes the measurement, then renders the measure
     * fragment again. Both onDestroy and completeMeasure remove it so it cannot fire after the
     * screen is gone or a second time.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    completeMeasure();
                    mActivity.renderMeasureFragment(null);
                    break;

                default:
                    break;
            }
        }

    };


    public void setController(UrinalysisResultController controller) {
        this.controller = controller;
    }


    /**
     * Replaces the action bar with a custom view whose title is the person's display name; the
     * left button finishes the activity through onClick.
     */
    @Override
    protected void initActionBar() {
        ActionBar actionBar = mActivity.getSupportActionBar();
        ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        View customView = LayoutInflater.from(getActivity()).inflate(
                R.layout.custom_actionbar_with_image, null);
        TextView actionbar_title = (TextView) customView.findViewById(R.id.actionbar_title);
        actionbar_title.setText(mActivity.getPerson().getDisplayName());
        actionbar_title.setOnClickListener(this);
        ImageButton actionbar_left = (ImageButton) customView.findViewById(R.id.actionbar_left);
        actionbar_left.setImageResource(com.sellarel.mcloud.kidney.R.drawable.personalinformationview_ic_cancel);
        actionbar_left.setOnClickListener(this);
        ImageButton actionbar_right = (ImageButton) customView.findViewById(R.id.actionbar_right);
        actionbar_right.setImageResource(com.sellarel.mcloud.kidney.R.drawable.testresultsview_ic_voicebroadcast);
        actionbar_right.setOnClickListener(this);

        if (Config.isDeveloperMode) {
            actionbar_right.setVisibility(View.VISIBLE);
        } else {
            if (measureType.equals("measure")) {
                actionbar_right.setVisibility(View.VISIBLE);
            } else if (measureType.equals("input")) {
                actionbar_right.setVisibility(View.GONE);
            }
        }
        // This call runs after the branches above, so the right button ends up hidden in every
        // mode.
        actionbar_right.setVisibility(View.GONE);

        actionBar.setCustomView(customView, layout);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);
        // Clearing the Toolbar's content insets lets the custom view fill its full width; the cast
        // relies on the custom view's parent being a Toolbar.
        if (actionBar.getCustomView() != null && actionBar.getCustomView().getParent() != null) {
            Toolbar parent = (Toolbar) actionBar.getCustomView().getParent();
            parent.setContentInsetsAbsolute(0, 0);
        }
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must be a MeasureActivity, or this cast throws.
        mActivity = (MeasureActivity) activity;
        measureType = mActivity.getMeasureProxy().getConfig("key_measuretype",
                "measure");
        // The module is kept so that, after a successful save, its cache controller can fetch the
        // new items.
        UrinalysisModule module = (UrinalysisModule) CloudMeasureModuleCentreRoot.getInstance().obtainCurrent(MCloudDevice.URINE);
        mModule = module;
        String root_path = activity.getFilesDir().getPath();
        // The file sits in the app's private files directory. Each result is appended to it as one
        // line when the fragment is created.
        String file_name = root_path + "/urine_emc_result.txt";
        mLogFile.openFile(file_name);
    }

    UrinalysisModule mModule;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(com.sellarel.mcloud.kidney.R.layout.fragment_urinalysis_result, container, false);
        // Runs before the views are looked up and after onAttach has set measureType, which the
        // action bar needs.
        initActionBar();
        completeLL = (LinearLayout) view.findViewById(com.sellarel.mcloud.kidney.R.id.measure_bottom_completeLL);
        againLL = (LinearLayout) view.findViewById(com.sellarel.mcloud.kidney.R.id.measure_bottom_againLL);
        againTV = (TextView) view.findViewById(com.sellarel.mcloud.kidney.R.id.measure_bottom_againTV);
        lv = (ListView) view.findViewById(com.sellarel.mcloud.kidney.R.id.lv_result);
        readmeET = (CleanableEditText) view.findViewById(com.sellarel.mcloud.kidney.R.id.ce_pressure_result_readme);
        ivShow = (ImageView) view.findViewById(com.sellarel.mcloud.kidney.R.id.iv_uls_state);
        tagVLabels = (TagView) view.findViewById(com.sellarel.mcloud.kidney.R.id.tagv_urine);
        postLabels();
        return view;
    }


    private void postLabels() {
        LabelingController labelingController = new LabelingController();
        labelingController.getTag("ua", new ITaskCallback() {

            @Override
            public void onComplete(int taskCode, Object result) {
                // The labels arrive through a callback, so they are added only if the activity
                // still exists and is not finishing.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    List tvs = (List) result;
                    tagVLabels.addTags(new CloudLabelsAdapter().obtainTags(tvs));
                }
            }
        });
    }

    /**
     * 初始化适配器
     */
    private void initAdapter() {
        UlsResultValueAdapter adapter = new UlsResultValueAdapter(urinalysis_result);
        lv.setAdapter(adapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        cp = mActivity.getPerson();
        //接收来自设备的结果集
        urine_results = getArguments().getIntArray("result");
        if (urine_results != null) {
            //解析展示数据结果
            //初始化展示界面
            String device_id = getArguments().getString("device_id");
            autoTest = mActivity.getSharedPreferences("Urine", Context.MODE_PRIVATE).getBoolean("auto_test", false);
            // A saved "ua" wins over the raw values, so a recreated fragment keeps the same result
            // object instead of building a new one.
            if (savedInstanceState != null && savedInstanceState.containsKey("ua")) {
                urinalysis_result = (Urinalysis) savedInstanceState.get("ua");
            } else {
                urinalysis_result = controller.createItemByValue(device_id, urine_results);
            }
            fillView();
            regisiterEvent();
            doRuleMatch();
        }

        if (autoTest) {
            // In auto-test mode the result completes after 8000 ms unless the user completes it
            // first.
            handler.sendEmptyMessageDelayed(100, 8000);
        }

        if (urinalysis_result != null) {
            // Newlines become tabs so each record stays on one line of the log; for example "a\nb"
            // is written as "a\tb" after the date.
            String things = urinalysis_result.toString().replace('\n', '\t');
            String message = new Date().toLocaleString() + things;
            mLogFile.writeFile(message);
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The result is a Parcelable stored under the same "ua" key that onActivityCreated checks.
        outState.putParcelable("ua", urinalysis_result);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        handler.removeMessages(100);
        super.onDestroy();
    }

    /**
     * 展示数据结果
     */
    private void fillView() {
        if (measureType.equals("measure")) {
            againTV.setText(getString(com.sellarel.mcloud.kidney.R.string.remeasure));
        } else if (measureType.equals("input")) {
            againTV.setText(getString(com.sellarel.mcloud.kidney.R.string.reinput));
        }
        initAdapter();
        // The status image is chosen from the result's abnormal value.
        int res_id = UrinalysisModule.requireImageResId(urinalysis_result.getAbnormal());
        ivShow.setImageResource(res_id);
    }


    /**
     * 注册交互事件
     */
    private void regisiterEvent() {
        completeLL.setOnClickListener(this);
        againLL.setOnClickListener(this);
        tagVLabels.setOnTagClickListener(this);
    }

    private void doRuleMatch() {
        RuleController.getInstance().getRulebyData(urinalysis_result);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.actionbar_left:
                getActivity().finish();
                break;

            case com.sellarel.mcloud.kidney.R.id.measure_bottom_againLL:
                // Asks before measuring again; confirming opens UrinalysisConnectFragment, and
                // cancelling only closes the dialog.
                showPopupWindow("提示", "是否重新测量？若重测，建议更换试纸", "重新测量");

                break;
            case com.sellarel.mcloud.kidney.R.id.measure_bottom_completeLL:
                // The click goes through MultiClickUtil under a fixed key, so quick repeated taps
                // are filtered before they trigger a duplicate save.
                MultiClickUtil.doFilterMultiClick("bp_measure_bottom_completeLL", new MultiClickUtil.IMultiClickEvent() {
                    @Override
                    public void onValidEventRunning() {
                        completeMeasure();
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * 完成测量
     */
    final void completeMeasure() {
        // Cancels the auto-test timer so a manual completion and the timed one cannot both run.
        handler.removeMessages(100);
        String labels_string = "";
        Iterator<Tag> it = tagVLabels.getCheckTags().iterator();
        // Each checked tag adds its text and a space, then the trimmed note is appended: tags "A"
        // and "B" with note "x" give "A B x", and with no note "A B " is trimmed to "A B" on save.
        while (it.hasNext()) {
            Tag tv = it.next();
            labels_string = labels_string + tv.text + " ";
        }
        if (!TextUtils.isEmpty(readmeET.getText().toString().trim())) {
            labels_string = labels_string + readmeET.getText().toString().trim();
        }
        int tag_quantity = LabelUtil.checkLabelLen(labels_string);
        // A return of 1 means the labels are too long: a toast is shown and nothing is saved, so
        // the user can edit and try again.
        if (tag_quantity == 1) {
            Toast.makeText(getContext(), com.sellarel.mcloud.kidney.R.string.tag_font_too_many, Toast.LENGTH_SHORT).show();
        } else {
            urinalysis_result.setReadme(labels_string.trim());
            // The measurement is stopped and the activity helper closed before the save starts;
            // that is why the callback below checks the activity again.
            sendStopMeasure();
            mActivity.close();
            if (controller == null) {
                controller = new UrinalysisResultController();
                controller.setAccountAttached(AccountProxy.getInstance().getCurrentAccount());
            }
            controller.saveRecord(cp, urinalysis_result, new ITaskCallback() {

                @Override
                public void onComplete(int taskCode, Object result) {
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        // The codes are handled as follows. 11611 refreshes the cached items from
                        // the server. 11612 shows an error toast and finishes the activity. 11613
                        // and 11614 show the same toast. 11615 opens the detail screen. 11616
                        // opens the detail screen and shows a toast. Both detail cases are skipped
                        // in auto-test mode.
                        switch (taskCode) {
                            case 11611:
                                Account a = AccountProxy.getInstance().getCurrentAccount();
                                UrinalysisController receiptController = mModule.getCacheController();
                                // The fetch is called with null for both arguments; success is
                                // reported only in developer mode.
                                receiptController.getNewItemsFromServer(null, null, new TaskHost() {

                                    @Override
                                    public void onPostExecute(int taskCode, BaseResult result) {
                                        if (Config.isDeveloperMode) {
                                            ToastUtils.show(CloudApplication.getInstance().getApplicationContext(),
                                                    "测量数据上传成功!");
                                        }
                                    }
                                });
                                break;
                            case 11612:
                                ErrorDialogUtil.showErrorToast(mActivity,
                                        13,
                                        11450);
                                mActivity.finish();
                                break;
                            case 11613:
                                ErrorDialogUtil.showErrorToast(mActivity,
                                        13,
                                        11451);
                                break;
                            case 11614:
                                ErrorDialogUtil.showErrorToast(mActivity,
                                        13,
                                        11451);
                                break;
                            case 11615:
                                if (!autoTest) {

                                    jump2ResultDetail(urinalysis_result.getMeasureUID());
                                }
                                break;
                            case 11616:
                                if (!autoTest) {
                                    jump2ResultDetail(urinalysis_result.getMeasureUID());
                                    ErrorDialogUtil.showErrorToast(mActivity,
                                            13,
                                            11450);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
            });
        }
    }

    /**
     * Stores the contact person under "key_cp" in TemporaryData, opens the detail screen for the
     * given measure ID, then finishes the current activity.
     */
    final void jump2ResultDetail(String msid) {
        TemporaryData.save("key_cp", cp);
        CloudMeasureModuleCentreRoot.getInstance().obtainCurrent(MCloudDevice.URINE)
                .toSingleDetail(getActivity(), msid, false);
        getActivity().finish();
    }

    @Override
    protected synchronized void playVoiceWrapper() {
        Account a = AccountProxy.getInstance().getCurrentAccount();
        boolean voice_permission = false;
        if (a != null) {
            // Voice permission stays false when there is no account or its flag is null.
            voice_permission = a.getFlag() == null ? false : FlagHelper.getSetValueInFlag(a.getFlag(),
                    0);
        }
        // Manual entry ("input") never qualifies, whatever the developer mode or permission.
        boolean isManualEntry = "input".equals(measureType);
        if (!isManualEntry && (Config.isDeveloperMode || voice_permission)) {

        }
    }

    @Override
    protected List<Media> initVoiceMaterial() {
        List<Media> mMediaList = new LinkedList<Media>();


        return mMediaList;
    }

    @Override
    public void handleMessage(Message msg) {

    }

    @Override
    public void popBackStack() {
        // 沿导航返回
        getActivity().finish();
    }


    /**
     * 确认和取消的弹出按钮
     */
    private void initPopupWindow(String title, String message, String ok) {
        if (dialog == null) {
            ErrorDialog.ErrorDialogListener listener = new ErrorDialog.ErrorDialogListener() {

                @Override
                public void restart() {
                    dialog.dismiss();
                    mActivity.renderFragment(new UrinalysisConnectFragment());
                }

                @Override
                public void exit() {
                    dialog.dismiss();
                }
            };
            dialog = new ErrorDialog(mActivity, 1, listener, title,
                    message, ok, "取消").createDialog();
        }

    }

    private void showPopupWindow(String title, String message, String ok) {
        // Nothing is shown when the fragment is detached, has no activity, or the activity is not
        // active.
        if (isDetached() || mActivity == null || !mActivity.isActive)
            return;
        if (dialog == null) {
            initPopupWindow(title, message, ok);
        }

        dialog.show();
    }

    Dialog dialog;


    @Override
    public boolean onTagClick(Tag tv, int position) {
        tv.toggle();
        return true;
    }


}
