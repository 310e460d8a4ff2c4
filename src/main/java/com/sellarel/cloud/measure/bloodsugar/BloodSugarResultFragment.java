/*
 * Shows the result of one blood sugar measurement or manual entry for the selected contact person,
 * lets the user pick tags and type a note, and submits the record. onAttach keeps the host
 * MeasureActivity and puts audio into communication mode, which onDestroy sets back to normal.
 * onCreateView binds the views and reads the contact person into cp. onActivityCreated then builds
 * the BloodSugar from the arguments, or restores it from saved state, and either fills the screen
 * and starts voice playback or shows a blocking abnormal-measurement dialog. Tapping complete
 * leads to completeMeasure, which joins tags and note, checks their length, closes the activity
 * and saves through the controller, whose request code picks the follow-up.
 */
package com.sellarel.cloud.measure.bloodsugar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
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
import com.sellarel.cloud.measure.bloodsugar.controller.BloodSugarResultController;
import com.sellarel.framework.Config;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.framework.util.ToastUtils;
import com.sellarel.mcloud.data.bean.dbtable.BloodSugar;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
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
 * 血糖产生一条测量记录，此Fragment对应的Controller负责和BloodSugar的基本结构提供交互
 */
public class BloodSugarResultFragment extends BaseResultFragment implements View.OnClickListener, OnTagClickListener {

    /**
     * Complete button; its clicks reach completeMeasure through onClick and the multi-click
     * filter.
     */
    private LinearLayout completeLL;

    /**
     * Re-measure button; regisiterEvent hides it, though fillView still sets its label text.
     */
    private LinearLayout againLL;
    private TextView againTV;

    private BloodSugarResultController controller;

    private TextView tvDetialResult;
    private TextView tvEatState;
    private ImageView ivState;

    /**
     * Record shown and submitted; built in onActivityCreated, written under "bs_result" in
     * onSaveInstanceState and read back from there after recreation.
     */
    BloodSugar mbloodSugar;
    /**
     * Contact person taken from the activity in onCreateView; isValid and the record builders
     * depend on it.
     */
    private ContactPerson cp;

    MeasureActivity mActivity;
    private CleanableEditText catReadme;
    /**
     * Switched to communication mode in onAttach and back to normal in onDestroy.
     */
    private AudioManager am;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast means this fragment can only be hosted by MeasureActivity; any other host
        // throws ClassCastException here.
        mActivity = (MeasureActivity) activity;
        am = (AudioManager) getActivity().getSystemService(Activity.AUDIO_SERVICE);
        am.setMode(AudioManager.MODE_IN_COMMUNICATION);
    }

    /**
     * completeMeasure returns without saving when this is false.
     */
    private boolean isValid() {
        return cp != null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        controller = new BloodSugarResultController();

        String sugar = getArguments().getString("blood_sugar");
        String deviceId = getArguments().getString("device_id");
        // getLong yields 0 when "measureTime" is absent.
        Long measureTime = getArguments().getLong("measureTime");

        if (controller == null)
            controller = new BloodSugarResultController();

        // 如果状态被销毁，则无论本地还是从Bundle中初始化都从 savedInstanceState恢复
        // 否则，则需要从arguments中拿到血糖实例
        if (savedInstanceState == null) {

            // cp is already set because onCreateView runs before onActivityCreated. A record for
            // the current account's own contact uses createBloodSugarByValue; any other contact
            // goes to createOtherBloodSugar, which also receives cp. Missing "isMmol" counts as
            // true and a missing "measureState" config as 1.
            if (cp.isContactSelf(AccountProxy.getInstance().getCurrentAccount()))
                mbloodSugar = controller.createBloodSugarByValue(deviceId, sugar, measureTime, getArguments().getBoolean("isMmol", true),
                        mActivity.getMeasureProxy().getConfig("measureState", 1).intValue());
            else {
                mbloodSugar = controller.createOtherBloodSugar(deviceId, sugar, measureTime, getArguments().getBoolean("isMmol", true),
                        mActivity.getMeasureProxy().getConfig("measureState", 1).intValue(), cp);
            }
        } else {
            // Reusing the saved parcel keeps the same record, and its measure UID, across
            // recreation instead of building a new one.
            mbloodSugar = savedInstanceState.getParcelable("bs_result");
        }

        // Only the presence of the key matters. On this path the numeric values stay empty, no
        // click listeners are registered here and no voice plays; the dialog's button finishes the
        // activity.
        if (getArguments().containsKey("validity")) {
            fillView(false);
            // 显示异常
            showExitDialog(getArguments().getString("validity"));
        } else {
            fillView(true);
            regisiterEvent();
            new AutoPlayVoiceThread().start();
        }

    }


    @Override
    protected void initActionBar() {
        // Builds a custom action bar: title from the person's display name, a cancel button on the
        // left and a voice button on the right, both handled by onClick.
        ActionBar mActionBar = mActivity.getSupportActionBar();

        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        @SuppressLint("InflateParams")
        View result = LayoutInflater.from(getActivity()).inflate(R.layout.custom_actionbar_with_image, null);

        TextView mActionBarTitle = (TextView) result.findViewById(R.id.actionbar_title);
        mActionBarTitle.setText(mActivity.getPerson().getDisplayName());

        // 左侧的取消按钮
        final ImageButton mLeft = (ImageButton) result.findViewById(R.id.actionbar_left);
        mLeft.setImageResource(com.sellarel.mcloud.kidney.R.drawable.personalinformationview_ic_cancel);
        mLeft.setOnClickListener(this);

        // 右侧的语音播报按钮
        final ImageButton mRight = (ImageButton) result.findViewById(R.id.actionbar_right);
        mRight.setImageResource(com.sellarel.mcloud.kidney.R.drawable.testresultsview_ic_voicebroadcast);
        mRight.setOnClickListener(this);

        // Developer mode always shows the voice button; otherwise it shows only in measurement
        // mode and is hidden for manual entry.
        if (Config.isDeveloperMode) {
            mRight.setVisibility(View.VISIBLE);
        } else if (mActivity.getMeasureProxy().isMeasureType()) {
            mRight.setVisibility(View.VISIBLE);
        } else
            mRight.setVisibility(View.GONE);

        mActionBar.setCustomView(result, layoutParams);
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        mActionBar.setDisplayShowCustomEnabled(true);

        // 消除ActionBar的空隙区域
        if (mActionBar.getCustomView() != null && mActionBar.getCustomView().getParent() != null)
            ((Toolbar) mActionBar.getCustomView().getParent()).setContentInsetsAbsolute(0, 0);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(com.sellarel.mcloud.kidney.R.layout.fragment_bloodsugar_result, container, false);
        // Must be assigned before initActionBar and before onActivityCreated reads it.
        cp = mActivity.getPerson();
        initActionBar();
        completeLL = (LinearLayout) view.findViewById(com.sellarel.mcloud.kidney.R.id.measure_bottom_completeLL);
        againLL = (LinearLayout) view.findViewById(com.sellarel.mcloud.kidney.R.id.measure_bottom_againLL);

        againTV = (TextView) view.findViewById(com.sellarel.mcloud.kidney.R.id.measure_bottom_againTV);

        tvEatState = (TextView) view.findViewById(com.sellarel.mcloud.kidney.R.id.bs_result_eat_etTV);
        tvDetialResult = (TextView) view.findViewById(com.sellarel.mcloud.kidney.R.id.bs_result_details_etTV);
        ivState = (ImageView) view.findViewById(com.sellarel.mcloud.kidney.R.id.bs_result_flag_iv);
        catReadme = (CleanableEditText) view.findViewById(com.sellarel.mcloud.kidney.R.id.ce_blood_sugar_result_readme);
        customLinearLayout = (CustomLinearLayout) view.findViewById(com.sellarel.mcloud.kidney.R.id.bs_container); // 监听输入法

        tagVLabels = (TagView) view.findViewById(com.sellarel.mcloud.kidney.R.id.tagv_bs); // 注册测量结果标签
        tvUnit = (TextView) view.findViewById(com.sellarel.mcloud.kidney.R.id.textView1);//注册单位
        tvMgVal = (TextView) view.findViewById(com.sellarel.mcloud.kidney.R.id.tv_mg_val);//注册另一个单位的结果

        // Tags load asynchronously, so the tag view can be empty until the callback arrives.
        postLabels();

        regisiterEvent();


        return view;
    }

    private void postLabels() {
        new LabelingController().getTag("bs", new ITaskCallback() {
            @Override
            public void onComplete(int requestCode, Object data) {
                // The callback can arrive after the screen closed; touching views then is skipped.
                if (getActivity() == null || getActivity().isFinishing())
                    return;
                @SuppressWarnings("rawtypes")
                List labels = (List) data;
                tagVLabels.addTags(new CloudLabelsAdapter().obtainTags(labels));

            }

        });
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stored before calling super so the record is in the bundle that onActivityCreated reads
        // on recreation.
        outState.putParcelable("bs_result", mbloodSugar);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.sellarel.mcloud.kidney.R.id.measure_bottom_completeLL:

                // The click is passed to MultiClickUtil under the key
                // "bs_measure_bottom_completeLL"; completeMeasure runs only from its callback.
                MultiClickUtil.doFilterMultiClick("bs_measure_bottom_completeLL", new MultiClickUtil.IMultiClickEvent() {

                    @Override
                    public void onValidEventRunning() {
                        completeMeasure();
                    }
                });

                break;
            case com.sellarel.mcloud.kidney.R.id.measure_bottom_againLL:
                // Returns to the measurement screen or the manual input screen, matching the
                // current mode.
                if (mActivity.getMeasureProxy().isMeasureType())
                    mActivity.renderMeasureFragment(null);
                else
                    mActivity.renderInputFragment(null);

                break;
            case R.id.actionbar_left:
                popBackStack();
                break;
            case R.id.actionbar_right:
                playVoiceImpl();
                break;

            default:
                break;
        }
    }

    @Override
    protected synchronized void playVoiceWrapper() {
        // Plays only with a current account that has a flag. Because && binds tighter than ||,
        // developer mode alone is enough; otherwise the flag's position-0 value must be set and
        // the mode must be measurement, so manual entry never plays.
        Account account = AccountProxy.getInstance().getCurrentAccount();
        if (account == null || account.getFlag() == null)
            return;

        boolean hasVoice = FlagHelper.getSetValueInFlag(account.getFlag(), 0);
        boolean isInputType = !mActivity.getMeasureProxy().isMeasureType();
        if (Config.isDeveloperMode || hasVoice && !isInputType) {// 有声音提示开关
            playVoiceImpl();
        }

    }

    @Override
    @Deprecated
    protected List<Media> initVoiceMaterial() {
        // One Media per raw resource id chosen for the displayed sugar value; an exception value
        // yields an empty list.
        List<Media> medias = new ArrayList<Media>();
        if (!mbloodSugar.isExceptionValue()) {
            for (Integer id : VoiceMaterialUtil
                    .prepareBloodGlucoseVoiceFiles(Float.valueOf(mbloodSugar.getSugarDisplay()))) {
                Media media = new Media();
                media.setRawId(id);
                medias.add(media);

            }
        }
        return medias;
    }

    @Override
    public void handleMessage(Message msg) {

    }

    /**
     * 完成测量：保存备注与标签并提交记录
     */
    final void completeMeasure() {

        // The developer toast shows whether the contact's HighSugar extra is set, defaulting to
        // false.
        if (Config.isDeveloperMode) {
            ToastUtils.show(getActivity(),
                    cp.getDisplayName() + "是否有糖尿病：" + cp.getExtsValue(ContactPerson.ExtraBodyState.HighSugar, false));
        }
        if (!isValid() || mbloodSugar == null)
            return;

        // 保存readme
        String readme = catReadme.getText().toString().trim();

        // 保存标签
        List<Tag> tags = tagVLabels.getCheckTags();
        // Tags are joined with a trailing space and the note is appended. For tags "A" and "B"
        // with note "x" this gives "A B x"; without a note it gives "A B ", which is trimmed to "A
        // B" when stored.
        String tagStr = "";
        for (Tag tag : tags) {
            tagStr += tag.text + " ";
        }
        String str = tagStr;
        if (!TextUtils.isEmpty(readme)) {
            str += readme;
        }
        // 检查标签字数是否超标
        int status = LabelUtil.checkLabelLen(str);
        // Status 1 only shows a toast and keeps the screen open with nothing saved; any other
        // status proceeds.
        if (status == 1) {
            Toast.makeText(getContext(), com.sellarel.mcloud.kidney.R.string.tag_font_too_many, Toast.LENGTH_SHORT).show();
        } else {
            mbloodSugar.setReadme(str.trim());
            // Fallback when no controller exists; only this path attaches the current account to
            // it.
            if (controller == null) {
                controller = new BloodSugarResultController();
                controller.setAccountAttached(AccountProxy.getInstance().getCurrentAccount());
            }

            // 停止测量并关闭界面
            sendStopMeasure();
            // The activity is closed before the save finishes, which is why the callback checks
            // getActivity before touching the UI.
            mActivity.close();

            controller.saveRecord(cp, mbloodSugar, new ITaskCallback() {

                @Override
                public void onComplete(int requestCode, Object data) {

                    // In authorized mode the sugar value and the authorized serial are passed to
                    // listenMeasureDataState and the activity finishes, skipping the request-code
                    // handling.
                    if (AuthorizedImpl.getInstance().isOAuthorized()) {
                        AuthorizedImpl.getInstance().listenMeasureDataState(new MeasureDataArgs(mbloodSugar.getSugar().floatValue(), AuthorizedImpl.getInstance().getAuthorizedArgs().getSerial()));
                        mActivity.finish();
                        return;
                    }

                    if (getActivity() == null || getActivity().isFinishing())
                        return;

                    // 11612 shows an error toast and finishes. 11613 and 11614 only show a toast.
                    // 11615 opens the detail screen, and 11616 opens it and then shows a toast.
                    // Any other code does nothing.
                    switch (requestCode) {
                        case 11612:
                            ErrorDialogUtil.showErrorToast(mActivity, 13, 11450);
                            mActivity.finish();
                            break;
                        case 11613:
                            ErrorDialogUtil.showErrorToast(mActivity, 13, 11451);
                            break;
                        // 直接跳转到详情
                        case 11615:
                            jump2ResultDetail(mbloodSugar.getMeasureUID());
                            break;
                        case 11616:
                            jump2ResultDetail(mbloodSugar.getMeasureUID());
                            ErrorDialogUtil.showErrorToast(mActivity, 13, 11450);
                            break;
                        case 11614:
                            ErrorDialogUtil.showErrorToast(mActivity, 13, 11451);
                            break;
                    }

                }
            });

        }

    }

    /**
     * cp is stored in TemporaryData under "key_cp" before the blood sugar module opens the
     * single-record detail, and then this activity finishes.
     */
    final void jump2ResultDetail(String measureID) {
        TemporaryData.save("key_cp", cp);
        CloudMeasureModuleCentreRoot.getInstance().obtainCurrent(MCloudDevice.BS)
                .toSingleDetail(getActivity(), measureID, false);
        getActivity().finish();
    }

    /**
     * With flag false the value texts stay unset and only the eating state, state image and
     * re-measure label are filled. The image URI comes from the module's record-state resource for
     * the record's abnormal value.
     */
    private void fillView(boolean flag) {

        tvEatState.setText(mbloodSugar.getMeasureStateDisplay());
        CloudImageLoader.getInstance().displayImage(
                ModuleProxy.findModule(MCloudDevice.BS).getRecordStateResourceUri(
                        mbloodSugar.getAbnormal().intValue()), ivState, CloudImageLoader.normalDisplayImageOptions);

        if (mActivity.getMeasureProxy().isMeasureType())
            againTV.setText(getString(com.sellarel.mcloud.kidney.R.string.remeasure));
        else
            againTV.setText(getString(com.sellarel.mcloud.kidney.R.string.reinput));

        if (flag) {
            tvDetialResult.setText(mbloodSugar.getSugarDisplay());
            tvMgVal.setText(mbloodSugar.getSugerMgDisplay());
        }
    }

    /**
     * Hiding againLL leaves complete as the only bottom action.
     */
    private void regisiterEvent() {
        completeLL.setOnClickListener(this);
        againLL.setVisibility(View.GONE);

        customLinearLayout.addOnCustomChangeListener(new MyOnResizeListener());

        tagVLabels.setOnTagClickListener(this);
    }

    /**
     * 说明:显示测量异常对话框，点击确定后关闭界面；
     */
    private void showExitDialog(String des) {
        // 创建一个AlertDialog.Builder的对象
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(com.sellarel.mcloud.kidney.R.string.measure_abnormal);

        // 显示的框的样式
        LinearLayout layout = new LinearLayout(getActivity());
        android.widget.LinearLayout.LayoutParams layoutParams = new android.widget.LinearLayout.LayoutParams(
                android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
                android.widget.LinearLayout.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(layoutParams);
        layout.setGravity(Gravity.CENTER);
        final TextView textInput = new TextView(getActivity());
        textInput.setText(des.contains(getResources().getString(com.sellarel.mcloud.kidney.R.string.blood_sugar_to_height)) ? getResources()
                .getString(com.sellarel.mcloud.kidney.R.string.blood_sugar_to_height_true) : getResources().getString(
                com.sellarel.mcloud.kidney.R.string.blood_sugar_to_height_false));
        textInput.setGravity(Gravity.CENTER);
        layout.addView(textInput);
        layout.setPadding(0, 10, 0, 0);
        textInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(com.sellarel.mcloud.kidney.R.dimen.font_group_chat_name_size));

        builder.setView(layout);
        builder.setPositiveButton(getResources().getString(com.sellarel.mcloud.kidney.R.string.public_submit), new DialogInterface.OnClickListener() {// 点击确定按钮后的监听事件
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getActivity().finish();
            }
        });
        Dialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

    }

    private TextView tvUnit;

    private TextView tvMgVal;

    private CustomLinearLayout customLinearLayout;// 输入法需要的布局

    /**
     * Infers the keyboard from a height change. Going from oldh 1000 to h 600 gives change 400,
     * which sends message 1; a growing height sends 2. The first layout, with oldh 0, is ignored.
     */
    private class MyOnResizeListener implements CustomLinearLayout.OnResizeListener {
        @Override
        public void OnResize(int w, int h, int oldw, int oldh) {
            if (oldh != 0) {
                int change = oldh - h;
                if (change > 0) {
                    // 软键盘显示
                    handler.sendEmptyMessage(1);
                } else {
                    // 软键盘隐藏
                    handler.sendEmptyMessage(2);
                }

            }
        }

    }

    // 软键盘显示/隐藏的消息目前不做处理
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            int what = msg.what;
        }
    };

    /**
     * Assigned in onCreateView; completeMeasure reads its checked tags.
     */
    TagView tagVLabels;

    @Override
    public void popBackStack() {
        // Only this cancel path posts ExceptionDataArgs(Code.CODE_CANCEL). Completing the measurement does
        // not.
        getActivity().finish();
        // The event is posted after finish is requested.
        EventBus.getDefault().post(new ExceptionDataArgs(Code.CODE_CANCEL));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Restores the audio mode that onAttach changed.
        am.setMode(AudioManager.MODE_NORMAL);
    }

    @Override
    public boolean onTagClick(Tag mTag, int position) {
        mTag.toggle();
        return true;
    }
}
