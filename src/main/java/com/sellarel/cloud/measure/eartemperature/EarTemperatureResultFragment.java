/*
 * Shows one ear-thermometer reading, lets the user tag and annotate it, and saves it as a record
 * for the measured person. onAttach keeps the host activity and switches the audio mode, and
 * onDestroy switches it back. onCreateView binds the views and requests the label tags.
 * onActivityCreated then builds the shared mEarTemperature record from the fragment arguments,
 * rates it with the rule cache, and fills the views from it. Pressing complete copies the checked
 * tags and the note into that same record, hands it to the controller, and acts on the ticket the
 * save callback returns.
 */
package com.sellarel.cloud.measure.eartemperature;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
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
import android.widget.TextView;
import android.widget.Toast;

import com.sellarel.CloudImageLoader;
import com.sellarel.cloud.base.BaseResultFragment;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.module.CloudMeasureModuleCentreRoot;
import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.base.controller.module.measure.ModuleProxy;
import com.sellarel.cloud.base.label.CloudLabelsAdapter;
import com.sellarel.cloud.base.label.LabelUtil;
import com.sellarel.cloud.base.label.LabelingController;
import com.sellarel.cloud.base.other.FlagHelper;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.base.util.VoiceMaterialUtil;
import com.sellarel.cloud.bridge.AuthorizedImpl;
import com.sellarel.cloud.bridge.event.ExceptionDataArgs;
import com.sellarel.cloud.bridge.exception.Code;
import com.sellarel.cloud.bridge.event.MeasureDataArgs;
import com.sellarel.cloud.dialog.error.ErrorDialogUtil;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.cloud.measure.eartemperature.controller.EarTemperatureResultController;
import com.sellarel.framework.Config;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.data.bean.dbtable.EarTemperature;
import com.sellarel.mcloud.data.bean.dbtable.RuleItem;
import com.sellarel.mcloud.lbs.CloudLocationClient;
import com.sellarel.mcloud.measure.NewRuleController;
import com.sellarel.mcloud.util.BaseMeasureDataUtil;
import com.sellarel.mcloud.util.MultiClickUtil;
import com.sellarel.media.bean.Media;
import com.sellarel.profile.R;
import com.sellarel.widget.CleanableEditText;
import com.sellarel.widget.CustomLinearLayout;
import com.sellarel.widget.OnTagClickListener;
import com.sellarel.widget.Tag;
import com.sellarel.widget.TagView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 耳温枪测量结果展示。
 */
public class EarTemperatureResultFragment extends BaseResultFragment implements View.OnClickListener, OnTagClickListener {

    MeasureActivity mActivity;
    // 相关的bean
    EarTemperature mEarTemperature = new EarTemperature();

    private ContactPerson contactPerson;

    /**
     * View
     */
    private TextView tvEtValue, tvRestart;
    //新版标签
    TagView tagVLabels;
    /**
     * Bound to the same view id as ivEtState, so both fields refer to the one state icon.
     */
    private ImageView flagIV;
    private CleanableEditText cetReadme;
    private LinearLayout llComplete, llRestart;
    ImageView ivEtState;

    private CustomLinearLayout cllContainer;

    /**
     * Runs on the main thread, so the resize listener can change the icon's visibility by message:
     * what 1 hides it and what 2 shows it; other values are ignored.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    ivEtState.setVisibility(View.GONE);
                    break;
                case 2:
                    ivEtState.setVisibility(View.VISIBLE);
                    break;
            }

        }

    };

    /**
     * 软键盘监听
     *
     */
    private class MyOnResizeListener implements CustomLinearLayout.OnResizeListener {

        @Override
        public void OnResize(int w, int h, int oldw, int oldh) {

            // An old height of 0 marks the first layout pass, which says nothing about the
            // keyboard and is skipped. After that, a shrinking container means the keyboard
            // opened: for example, oldh 1200 and h 700 give a difference of 500 > 0, so the icon
            // is hidden.
            if (oldh != 0) {
                if ((oldh - h) > 0) {
                    // 软键盘弹出，隐藏状态图标
                    handler.sendEmptyMessage(1);
                } else {
                    // 软键盘收起，显示状态图标
                    handler.sendEmptyMessage(2);
                }
            }
        }
    }

    private AudioManager audioManager;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires a MeasureActivity host and throws ClassCastException otherwise. Later
        // code reads the person and the measure proxy through mActivity.
        mActivity = (MeasureActivity) activity;
        // 设置音频模式
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        // Paired with onDestroy, which restores MODE_NORMAL.
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
    }

    @Override
    protected void initActionBar() {
        ActionBar actionBar = mActivity.getSupportActionBar();
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.custom_actionbar_with_image, null);
        TextView tv = (TextView) view.findViewById(R.id.actionbar_title);
        tv.setText(mActivity.getPerson().getDisplayName());
        ImageButton imgBtnLeft = (ImageButton) view.findViewById(R.id.actionbar_left);
        imgBtnLeft.setImageResource(com.sellarel.mcloud.kidney.R.drawable.personalinformationview_ic_cancel);
        imgBtnLeft.setOnClickListener(this);

        ImageButton imgBtnRight = (ImageButton) view.findViewById(R.id.actionbar_right);
        imgBtnRight.setImageResource(com.sellarel.mcloud.kidney.R.drawable.testresultsview_ic_voicebroadcast);
        imgBtnRight.setOnClickListener(this);

        // The voice button is shown in developer mode, or when the proxy reports a measurement
        // rather than manual input; it is hidden in the input case.
        if (Config.isDeveloperMode) {
            imgBtnRight.setVisibility(View.VISIBLE);
        } else {
            // 如果是体验模式，发音去除。
            if (mActivity.getMeasureProxy().isMeasureType()) {
                imgBtnRight.setVisibility(View.VISIBLE);
            } else {
                imgBtnRight.setVisibility(View.GONE);
            }
        }

        actionBar.setCustomView(view, layoutParams);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);
        // Zeroing the parent Toolbar's content insets lets the MATCH_PARENT custom view span the
        // full bar width. The cast assumes the custom view's parent is a Toolbar.
        if (actionBar.getCustomView() != null && actionBar.getCustomView().getParent() != null) {
            Toolbar parent = (Toolbar) actionBar.getCustomView().getParent();
            parent.setContentInsetsAbsolute(0, 0);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(com.sellarel.mcloud.kidney.R.layout.fragment_temperature_result, container, false);

        // 本界面耳温
        tvEtValue = (TextView) root.findViewById(com.sellarel.mcloud.kidney.R.id.et_result_temperatureTV);
        //重新测量
        tvRestart = (TextView) root.findViewById(com.sellarel.mcloud.kidney.R.id.measure_bottom_againTV);

        // 耳温设备指示
        ivEtState = (ImageView) root.findViewById(com.sellarel.mcloud.kidney.R.id.et_result_flag_iv);

        // 本结果的备注
        cetReadme = (CleanableEditText) root.findViewById(com.sellarel.mcloud.kidney.R.id.ce_et_result_readme);
        flagIV = (ImageView) root.findViewById(com.sellarel.mcloud.kidney.R.id.et_result_flag_iv);
        // 本结果的完成 按钮
        llComplete = (LinearLayout) root.findViewById(com.sellarel.mcloud.kidney.R.id.measure_bottom_completeLL);
        llRestart = (LinearLayout) root.findViewById(com.sellarel.mcloud.kidney.R.id.measure_bottom_againLL);
        cllContainer = (CustomLinearLayout) root.findViewById(com.sellarel.mcloud.kidney.R.id.et_container);
        //耳温的标签
        tagVLabels = (TagView) root.findViewById(com.sellarel.mcloud.kidney.R.id.tagv_eart);
        // Starts the asynchronous label request as soon as tagVLabels is bound, because the
        // callback adds tags to that view.
        postLabels();
        flagIV.setOnClickListener(this);
        tagVLabels.setOnTagClickListener(this);
        return root;
    }

    private void postLabels() {
        LabelingController controller = new LabelingController();
        // The callback can arrive after the user has left, so it drops the result when the
        // activity is gone or finishing. The result is cast to a raw List and converted into Tag
        // objects.
        controller.getTag("et", new ITaskCallback() {
            @Override
            public void onComplete(int ticket, Object result) {
                if (getActivity() == null || getActivity().isFinishing()) return;
                List labelingInfos = (List) result;
                tagVLabels.addTags(new CloudLabelsAdapter().obtainTags(labelingInfos));
            }
        });
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        contactPerson = mActivity.getPerson();

        controller = new EarTemperatureResultController();
        // Argument keys are used exactly as spelled here, so the code that creates this fragment
        // must put the values under the same keys.
        String tempertureValue = getArguments().getString("temperatue");
        String source = getArguments().getString("device_id");
        // Order matters: fillView reads the temperature display and the abnormal state that
        // fillTemperature sets. The controller must exist before the complete button, wired in
        // regisiterEvent, can call saveRecord.
        fillTemperature(source, tempertureValue);
        fillView();
        regisiterEvent();
        // Voice auto-play is started only for a real measurement and not for manual input.
        if (mActivity.getMeasureProxy().isMeasureType()) {
            synchronized (this) {
                new AutoPlayVoiceThread().start();
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_left:
                popBackStack();
                break;

            case R.id.actionbar_right:
                playVoiceImpl();
                break;

            case com.sellarel.mcloud.kidney.R.id.measure_bottom_completeLL:
                // The complete action goes through the multi-click filter under a fixed key, so
                // repeated taps do not start more than one save.
                MultiClickUtil.doFilterMultiClick("et_measure_bottom_completeLL", new MultiClickUtil.IMultiClickEvent() {
                    @Override
                    public void onValidEventRunning() {
                        completeMeasure();
                    }
                });

                break;
            case com.sellarel.mcloud.kidney.R.id.measure_bottom_againLL:
                // Retrying goes back to the measuring screen or to the input screen, matching how
                // this result was produced.
                if (mActivity.getMeasureProxy().isMeasureType()) {
                    mActivity.renderMeasureFragment(null);
                } else {
                    mActivity.renderInputFragment(null);
                }
                break;
        }
    }

    /**
     * Builds the readme from the checked tags, each followed by a space, and then the trimmed
     * note. For example, tags "fever" and "night" with the note "after bath" give "fever night
     * after bath". With no tags and no note, the trimmed result is an empty string.
     */
    final void completeMeasure() {
        String readme = cetReadme.getText().toString().trim();
        String readmeWithTags;
        String tag = "";
        List<Tag> checkTags = tagVLabels.getCheckTags();
        for (Tag checkTag : checkTags) {
            tag += checkTag.text + " ";
        }
        if (!TextUtils.isEmpty(readme)) {
            tag += readme;
        }
        // When the length check returns 1, a toast is shown and the method returns before the
        // measurement is stopped, the screen is closed or anything is saved.
        if (LabelUtil.checkLabelLen(tag) == 1) {
            Toast.makeText(getContext(), com.sellarel.mcloud.kidney.R.string.tag_font_too_many, Toast.LENGTH_SHORT).show();
            return;
        }
        readmeWithTags = tag.trim();
        mEarTemperature.setReadme(readmeWithTags);

        // The measurement is stopped and the activity is closed before the save is started. The
        // callback therefore checks the activity state before showing any toasts.
        sendStopMeasure();

        // 结束界面
        mActivity.close();
        controller.saveRecord(contactPerson, mEarTemperature, new ITaskCallback() {

            @Override
            public void onComplete(int ticket, Object result) {
                // In the authorized case, the displayed temperature and the authorized serial are
                // reported, and the activity is finished without looking at the ticket.
                if (AuthorizedImpl.getInstance().isOAuthorized()) {
                    // when measure complete.
                    AuthorizedImpl
                            .getInstance()
                            .listenMeasureDataState(
                                    new MeasureDataArgs(mEarTemperature.getTemperatureDisplay(),
                                            AuthorizedImpl.getInstance().getAuthorizedArgs().getSerial()));
                    mActivity.finish();

                } else {
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    // Each ticket leads to a different result. 11612 shows a toast and finishes.
                    // 11613 and 11614 only show a toast. 11615 opens the detail screen for this
                    // record's UID. 11616 opens the detail screen and also shows a toast. Any
                    // other ticket does nothing.
                    switch (ticket) {
                        case 11612:
                            ErrorDialogUtil.showErrorToast(mActivity, 13, 11450);
                            mActivity.finish(); // 退出
                            break;
                        case 11613:
                            ErrorDialogUtil.showErrorToast(mActivity, 13, 11451);
                            break;
                        case 11614:
                            ErrorDialogUtil.showErrorToast(mActivity, 13, 11451);
                            break;
                        case 11615:
                            jump2ResultDetail(mEarTemperature.getMeasureUID());
                            break;
                        case 11616:
                            jump2ResultDetail(mEarTemperature.getMeasureUID());
                            ErrorDialogUtil.showErrorToast(mActivity, 13, 11450);
                            break;
                    }
                }
            }

        });

    }

    private EarTemperatureResultController controller;

    /**
     * A fresh UID is created for each reading. A missing or non-numeric temperature string makes
     * Float.valueOf throw, so the caller must pass a numeric string.
     */
    private void fillTemperature(String source, String tempertureValue) {
        String uid = BaseMeasureDataUtil.createUID();
        mEarTemperature.setTemperature(Float.valueOf(tempertureValue));
        mEarTemperature.setReadme(null);
        mEarTemperature.setDivider(false);
        mEarTemperature.setSource(source);
        mEarTemperature.setMeasureUID(uid);
        mEarTemperature.setStateFlag(1);
        mEarTemperature.setActionFlag(1001);
        // 规则引擎匹配，获得异常状态
        int abnoraml = doRuleMatch(mEarTemperature);
        mEarTemperature.setAbnormal(abnoraml);

        mEarTemperature.setLocation(CloudLocationClient.getInstance().getLocationParams());
        mEarTemperature.invalidate();
    }

    final void jump2ResultDetail(String mUID) {

        // The contact person is stored under "key_cp" before the detail screen opens, so it is
        // available to whatever reads that key.
        TemporaryData.save("key_cp", contactPerson);

        // Assumes the current module registered for MCloudDevice.ET is an EarTemperatureModule;
        // the cast throws otherwise.
        EarTemperatureModule module =
                (EarTemperatureModule) CloudMeasureModuleCentreRoot.getInstance().obtainCurrent(MCloudDevice.ET);

        module.toSingleDetail(getActivity(), mUID, false);

        // 界面退出
        getActivity().finish();
    }

    /**
     * 填充视图
     */
    private void fillView() {
        if (mActivity.getMeasureProxy().isMeasureType()) {
            tvRestart.setText(getString(com.sellarel.mcloud.kidney.R.string.remeasure));
        } else {
            tvRestart.setText(getString(com.sellarel.mcloud.kidney.R.string.reinput));
        }
        tvEtValue.setText(mEarTemperature.getTemperatureDisplay());

        int abnormal = mEarTemperature.getAbnormal();
        // The state icon URI comes from the ET module's mapping of the abnormal value that
        // doRuleMatch stored.
        String resUri = ModuleProxy.findModule(MCloudDevice.ET).getRecordStateResourceUri(abnormal);
        CloudImageLoader.getInstance().displayImage(resUri, ivEtState, CloudImageLoader.normalDisplayImageOptions);
    }

    /**
     * 注册组件动作。
     */
    private void regisiterEvent() {
        llComplete.setOnClickListener(this);
        llRestart.setOnClickListener(this);
        // The resize listener drives the handler that hides the state icon while the soft keyboard
        // is open.
        cllContainer.addOnCustomChangeListener(new MyOnResizeListener());
    }

    /**
     * 执行当地规则引擎进行规则匹配。
     *
     * @see RuleItem
     */
    @Deprecated
    private int doRuleMatch(EarTemperature mEarTemperature) {
        // Looks up the cached rule for this record with no extra criteria and returns that rule's
        // state as the abnormal value.
        RuleItem ruleItem = NewRuleController.getInstance().getCache().readRuleByData(mEarTemperature, null, null);

        return ruleItem.getState();
    }


    // 播放声音
    @Override
    protected synchronized void playVoiceWrapper() {
        // Without a current account or its flag, no voice is played.
        Account userAccount = AccountProxy.getInstance().getCurrentAccount();
        if(userAccount==null||userAccount.getFlag()==null) {
            return;
        }
        // Plays automatically in developer mode, or when setting 0 of the account flag is on and
        // this is a measurement rather than manual input.
        boolean auto = FlagHelper.getSetValueInFlag(userAccount.getFlag(), 0);
        boolean manual = !mActivity.getMeasureProxy().isMeasureType();
        // 播放声音
        if (Config.isDeveloperMode || (auto && !manual)) {
            playVoiceImpl();
        }
    }

    @Override
    protected List<Media> initVoiceMaterial() {
        List<Media> list = new ArrayList<Media>();
        // The displayed temperature string is converted into a list of raw resource ids, and each
        // id is wrapped in a Media object in the same order.
        List<Integer> temp = VoiceMaterialUtil.prepareEarTemperatureVoiceFiles(mEarTemperature.getTemperatureDisplay());
        for (Integer id : temp) {
            Media m = new Media();
            m.setRawId(id);
            list.add(m);
        }
        return list;
    }


    @Override
    public void handleMessage(Message msg) {

    }

    @Override
    public void popBackStack() {
        // Leaving this screen also posts a cancel event on the default EventBus, so subscribers
        // learn that the result was discarded.
        getActivity().finish();
        EventBus.getDefault().post(new ExceptionDataArgs(Code.CODE_CANCEL));
    }

    @Override
    public boolean onTagClick(Tag tag, int position) {
        // Toggling changes the tag's checked state, which getCheckTags reads in completeMeasure.
        // Returning true marks the click as handled.
        tag.toggle();
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 恢复默认音频模式
        audioManager.setMode(AudioManager.MODE_NORMAL);
    }
}
