/*
 * Runs a timed fetal-movement counting session and keeps it stored as it goes. onAttach checks the
 * current account. onCreateView restores any saved state, starts a once-per-second timer through
 * handler and runnable, and registers a media-button receiver. Taps on the record button and
 * media-button broadcasts both go through addMovementRecord. That method counts every tap, but
 * only accepts a tap as an effective movement when enough time has passed since the last one;
 * effective movements are drawn on the chart and saved through the controller. The shared flag
 * CloudApplication.isFetalMovementMeasuring is set in postView and cleared on discard or destroy,
 * and the timer stops rescheduling once it is false.
 */
package com.sellarel.cloud.measure.fetalmovement;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sellarel.CloudApplication;
import com.sellarel.cloud.base.BluetoothFragment;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.util.WakeLockUtil;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.cloud.measure.RefuseMeausreFetalDialogActivity;
import com.sellarel.cloud.measure.fetalmovement.controller.FetalMovementMeasureController;
import com.sellarel.cloud.measure.fetalmovement.controller.FetalMovementResultController;
import com.sellarel.cloud.measure.fetalmovement.widget.FetalMovementDynamicChart;
import com.sellarel.framework.Config;
import com.sellarel.framework.Log;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.data.bean.dbtable.FetalMovement;
import com.sellarel.profile.R;

import java.util.ArrayList;

/**
 * 测量胎动Fragment
 */

public class FetalMovementMeasureFragment extends BluetoothFragment implements
        View.OnClickListener {

    /**
     * Message code the handler uses to hide tvHintView three seconds after a tap that came too
     * soon to count.
     */
    private static final int MSG_REMOVE_HINT = 0x1001;
    // 测量时长超过该值后，胎动图线开始随时间移动
    static final long TIMEMILLIS_START_MOVE = Config.isDeveloperMode ? 10000
            : 40 * 60 * 1000;

    // 震动器
    private Vibrator vibrator;

    private TextView tvFetalEffectiveText, tvFetalClikText, tvTime,
            tvCompleteMeasure, tvRecordMovement;
    private FrameLayout flFetalScale;

    // 点击次数
    private int clickNum = 0;
    private View rootView;
    private FetalMovementMeasureController controller;
    private VolumeKeyBraodCastReceiver reciver;
    /**
     * Effective movement times in whole seconds (milliseconds divided by 1000, cast to int); this
     * is the list passed to the controller when saving. Example: 90,500 ms becomes 90.
     */
    private ArrayList<Integer> fetalMovementTimeList = new ArrayList<Integer>();
    /**
     * The same effective moments in full milliseconds, kept so the chart can be redrawn after the
     * fragment is recreated; addMovementRecord grows it together with fetalMovementTimeList.
     */
    private ArrayList<Long> fetalMovementTempTimeList = new ArrayList<Long>();
    /**
     * Bundle keys shared by onSaveInstanceState and recoverMeasureData; both sides must use the
     * same key for each value.
     */
    public static final String FM_MEASURE_OBJ = "fm_mesure_obj";
    public static final String FM_MEASURE_CLICK_NUM = "fm_measure_click_num";
    public static final String FM_MEASURE_PRO_CLICK_TIME = "fm_measure_pro_click_time";
    public static final String FM_MEASURE_DATA_LIST = "fm_measure_data_list";
    public static final String FM_MEASURE_TMP_ARR = "fm_measure_tmp_arr";
    MeasureActivity mActivity;
    FetalMovement mFetalMovement;
    FetalMovementDynamicChart fetalMovementDynamicChart;

    // 完成胎动测量并进入结果的最短时间为15分钟 =15*60*1000
    private static final int MIN_MEASURE_TIME = 15 * 60 * 1000;

    // 两次有效胎动之间的最短间隔为5分钟
    private static final int MIN_MEASURE_INTERVAL = 5 * 60 * 1000;

    /**
     * Set once the user discards the session; it makes addMovementRecord ignore taps and stops
     * onDestroy from saving. onStart resets it.
     */
    private boolean isDeleteFromUser = false;
    /**
     * Read by isValid, which gates both onAttach and onCreateView.
     */
    private Account account = AccountProxy.getInstance().getCurrentAccount();

    /**
     * Shown when a tap comes within MIN_MEASURE_INTERVAL of the last effective movement.
     */
    TextView tvHintView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // 在onCreate之前被调用
        mActivity = (MeasureActivity) activity;
        controller = new FetalMovementMeasureController();
        // When the account fails isValid, a refusal screen opens and the activity finishes;
        // onCreateView then skips all measuring setup.
        if (!isValid()) {
            RefuseMeausreFetalDialogActivity
                    .CallMe(getActivity(), RefuseMeausreFetalDialogActivity.MALE_MEASURE_FM);
            getActivity().finish();
        }
    }

    @Override
    protected void initActionBar() {

        // Builds a custom action bar view whose left button and title both route to onClick.
        final android.support.v7.app.ActionBar actionBar = mActivity
                .getSupportActionBar();

        final ActionBar.LayoutParams params = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);

        final View customView = LayoutInflater.from(getActivity()).inflate(
                R.layout.custom_actionbar_with_image, null);

        TextView tvTitle = (TextView) customView
                .findViewById(R.id.actionbar_title);
        // The title is only filled when the activity has a person; otherwise it keeps the layout's
        // text.
        if (mActivity != null && mActivity.getPerson() != null) {
            tvTitle.setText(mActivity.getPerson().getDisplayName());
        }
        ImageButton ibLeft = (ImageButton) customView
                .findViewById(R.id.actionbar_left);
        ibLeft.setImageResource(com.sellarel.mcloud.kidney.R.drawable.personalinformationview_ic_cancel);
        ibLeft.setOnClickListener(this);
        tvTitle.setOnClickListener(this);

        actionBar.setCustomView(customView, params);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);

        // 去除actionbar自带的contentinsert
        if (actionBar.getCustomView() != null
                && actionBar.getCustomView().getParent() != null) {
            // The cast assumes the custom view's parent is a Toolbar.
            Toolbar parent = (Toolbar) actionBar.getCustomView().getParent();
            parent.setContentInsetsAbsolute(0, 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(com.sellarel.mcloud.kidney.R.layout.fragment_fetal_move_measure,
                container, false);
        initActionBar();
        tvFetalEffectiveText = (TextView) rootView
                .findViewById(com.sellarel.mcloud.kidney.R.id.fetal_effective_text);
        tvFetalClikText = (TextView) rootView.findViewById(com.sellarel.mcloud.kidney.R.id.fetal_clik_text);
        tvTime = (TextView) rootView.findViewById(com.sellarel.mcloud.kidney.R.id.fetal_time);
        tvCompleteMeasure = (TextView) rootView
                .findViewById(com.sellarel.mcloud.kidney.R.id.tv_measure_complete);
        tvRecordMovement = (TextView) rootView
                .findViewById(com.sellarel.mcloud.kidney.R.id.tv_record_fetal_movement);
        flFetalScale = (FrameLayout) rootView.findViewById(com.sellarel.mcloud.kidney.R.id.fl_fetal_scale);
        tvHintView = (TextView) rootView.findViewById(com.sellarel.mcloud.kidney.R.id.tv_fetal_heart_hint);
        // Restoring must come before postView, so that the chart replays the restored times and
        // postView does not create a second record.
        if (isValid()) {
            recoverMeasureData(savedInstanceState);
            postView();

            registerVolumeKey();
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void recoverMeasureData(Bundle savedInstanceState) {
        // Runs only when a prior state holds FM_MEASURE_OBJ. The saved count, the last effective
        // time and both time lists are brought back, so that the five-minute rule and the chart
        // carry on across recreation.
        if (savedInstanceState != null
                && savedInstanceState.containsKey(FM_MEASURE_OBJ)) {
            // 恢复数据
            mFetalMovement = (FetalMovement) savedInstanceState
                    .get(FM_MEASURE_OBJ);
            clickNum = savedInstanceState
                    .getInt(FM_MEASURE_CLICK_NUM);
            proTime = savedInstanceState.getLong(FM_MEASURE_PRO_CLICK_TIME);
            // The whole list is replaced by the saved one, while the millisecond list below is
            // appended to the empty field list.
            fetalMovementTimeList = savedInstanceState
                    .getIntegerArrayList(FM_MEASURE_DATA_LIST);
            long[] tmp = savedInstanceState.getLongArray(FM_MEASURE_TMP_ARR);
            for (int k = 0; k < tmp.length; k++) {
                fetalMovementTempTimeList.add(tmp[k]);
            }

            // 刷新原有UI
            tvFetalClikText.setText(clickNum + "");
            tvFetalEffectiveText.setText(fetalMovementTimeList.size() + "");
        }
    }

    // 监听媒体按键，用于记录胎动
    private void registerVolumeKey() {
        // Each MEDIA_BUTTON broadcast records one tap through addMovementRecord; onDestroy
        // unregisters the receiver.
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("android.intent.action.MEDIA_BUTTON");
        reciver = new VolumeKeyBraodCastReceiver();
        getActivity().registerReceiver(reciver, mIntentFilter);
    }

    private void postView() {
        // Leaves the chart filled with any restored times, a record in place (created only if none
        // was restored), the first timer tick posted one second out, and the global measuring flag
        // set.
        vibrator = (Vibrator) getActivity().getSystemService(
                Context.VIBRATOR_SERVICE);
        tvCompleteMeasure.setOnClickListener(this);
        tvRecordMovement.setOnClickListener(this);
        initFetalMoveFootChart();
        if (mFetalMovement == null) {
            // 创建本次胎动测量记录
            mFetalMovement = controller
                    .createFirstFetalMovementMovement(System.currentTimeMillis());
        }
        // 每秒钟 更新一次计时。秒
        handler.postDelayed(runnable, 1000);
        CloudApplication.isFetalMovementMeasuring = true;
    }

    /**
     * 初始化胎动刻度Chart
     */
    private void initFetalMoveFootChart() {
        // The chart view goes into flFetalScale, and each restored millisecond time is then
        // replayed in order.
        fetalMovementDynamicChart = new FetalMovementDynamicChart(
                getActivity());
        flFetalScale.addView(fetalMovementDynamicChart.getChartView());

        if (fetalMovementTempTimeList.size() > 0) {
            for (int i = 0; i < fetalMovementTempTimeList.size(); i++) {
                fetalMovementDynamicChart.updateChart(fetalMovementTempTimeList
                        .get(i));
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        this.isDeleteFromUser = false;
        // Paired with releaseWakeLock in onDestroyView.
        WakeLockUtil.acquireWakeLock();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(FM_MEASURE_OBJ, mFetalMovement);
        outState.putIntegerArrayList(FM_MEASURE_DATA_LIST,
                fetalMovementTimeList);
        outState.putInt(FM_MEASURE_CLICK_NUM, clickNum);
        outState.putLong(FM_MEASURE_PRO_CLICK_TIME, proTime);
        // The millisecond list is copied into a long[] because it is stored with putLongArray, and
        // recoverMeasureData reads it back the same way.
        long[] tmp = new long[fetalMovementTempTimeList.size()];
        for (int i = 0; i < fetalMovementTempTimeList.size(); i++) {
            tmp[i] = fetalMovementTempTimeList.get(i);
        }
        outState.putLongArray(FM_MEASURE_TMP_ARR, tmp);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        // Unregistering the receiver and removing the timer stop further taps and ticks once the
        // fragment is going away.
        if (reciver != null) {
            getActivity().unregisterReceiver(reciver);
        }
        handler.removeCallbacks(runnable);
        // 非用户主动舍弃时，按测量时长删除或保存数据
        if (!isDeleteFromUser && !getActivity().isChangingConfigurations()) {
            Log.d("espresso", "onDestory时选择保存数据");
            if (mFetalMovement == null) {
                Log.e("espresso", "立刻检查此处代码!");
            } else {
                // Example: a session begun 10 minutes ago gives 600,000 ms, which is less than
                // 900,000, so the record is deleted rather than kept incomplete.
                if (!Config.isDeveloperMode && System.currentTimeMillis()
                        - mFetalMovement.getRecordBeginTime() < MIN_MEASURE_TIME) {// 测量时间在15分钟以内，直接删除数据库中相关数据，作为用户切入切出的优化，不产生不完整数据。
                    onDeleteFromUser();
                } else {
                    // 保存
                    mFetalMovement = controller.appendFetalMoven(mFetalMovement,
                            System.currentTimeMillis(), clickNum,
                            fetalMovementTimeList, false);
                }
            }

        }

        CloudApplication.isFetalMovementMeasuring = false;
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        WakeLockUtil.releaseWakeLock();
        super.onDestroyView();
    }

    @Override
    public void onDeleteFromUser() {
        Log.d("espresso", ">>>#用户舍弃本次胎动数据");
        /**
         * 舍弃数据时删除此条测量记录。
         */
        isDeleteFromUser = true;
        if (mFetalMovement == null) {
            Log.d("espresso", "删除失败");
        } else {
            controller.deleteItem(mFetalMovement);
            CloudApplication.isFetalMovementMeasuring = false;
        }
    }

    @Override
    public void onClick(View v) {
        // The left button asks for confirmation before discarding, the title logs out only in
        // developer mode, and the other two buttons finish or record.
        switch (v.getId()) {
            case R.id.actionbar_left:
                popBackStack();
                break;
            case R.id.actionbar_title:
                // 开发模式下：退出当前账号以便切换账号
                if (Config.isDeveloperMode) {
                    AccountProxy.getInstance().doLogout(getActivity(), true);
                }
                break;
            case com.sellarel.mcloud.kidney.R.id.tv_measure_complete:
                // Outside developer mode, finishing needs 15 minutes. Example: at 14 minutes,
                // 840,000 < 900,000, so the exit dialog is shown instead.
                long nowTime = System.currentTimeMillis();
                if (Config.isDeveloperMode) {
                    toResultFragment();
                } else {
                    if (nowTime - mFetalMovement.getRecordBeginTime() < MIN_MEASURE_TIME) {// 测量时间在15分钟以内，弹窗提示
                        displayExitDialog();
                    } else {
                        toResultFragment();
                    }
                }
                break;

            case com.sellarel.mcloud.kidney.R.id.tv_record_fetal_movement:
                addMovementRecord();
                break;

            default:
                break;
        }
    }

    /**
     * 添加胎动记录点，
     */
    private void addMovementRecord() {
        // Every accepted tap vibrates and raises clickNum, but only taps at least
        // MIN_MEASURE_INTERVAL after proTime become effective movements. Because proTime starts at
        // 0, the first tap is always effective. Example: a tap 3 minutes after the last effective
        // one gives 180,000 < 300,000, so only the hint is shown.
        if (!isDeleteFromUser) {
            vibrator.vibrate(new long[]{10, 10, 100, 500}, -1); // -1 表示不重复
            clickNum++;
            tvFetalClikText.setText(clickNum + "");
            if (!Config.isDeveloperMode
                    && System.currentTimeMillis() - proTime < MIN_MEASURE_INTERVAL) {
                tvHintView.setVisibility(View.VISIBLE);
                // Removing any pending hide message restarts the three-second window, so repeated
                // early taps keep the hint visible.
                handler.removeMessages(MSG_REMOVE_HINT);
                handler.sendEmptyMessageDelayed(MSG_REMOVE_HINT, 3000);
            } else {
                long time = System.currentTimeMillis();
                // One timestamp is used for both lists and the chart so that they agree; proTime
                // is then set from a fresh clock read.
                fetalMovementTimeList.add((int) (time / 1000));
                fetalMovementTempTimeList.add(time);
                fetalMovementDynamicChart.updateChart(time);
                proTime = System.currentTimeMillis();
                tvFetalEffectiveText.setText(fetalMovementTimeList.size() + "");

                // 记录有效胎动后保存记录
                mFetalMovement = controller.appendFetalMoven(mFetalMovement,
                        System.currentTimeMillis(), clickNum,
                        fetalMovementTimeList, true);
                Log.d("espresso", ">>>#data:" + fetalMovementTimeList);
            }
        }
    }

    /**
     * 保存记录并跳转到结果页面。
     */
    private void toResultFragment() {
        // 保存
        mFetalMovement = controller.appendFetalMoven(mFetalMovement,
                System.currentTimeMillis(), clickNum, fetalMovementTimeList,
                true);
        // Replace fragment:
        final Fragment fragment = new FetalMovementResultController()
                .getFragment(4100, false);
        Bundle bundle = new Bundle();
        bundle.putSerializable(FetalMovement.class.getName(), mFetalMovement);
        fragment.setArguments(bundle);
        final FragmentTransaction transaction = getFragmentManager()
                .beginTransaction();
        transaction.remove(this);
        transaction.add(com.sellarel.mcloud.kidney.R.id.measure_container, fragment);
        transaction.disallowAddToBackStack();
        transaction.commitAllowingStateLoss();
    }

    /**
     * 未达到规定的检测时间，弹窗提示是否放弃本次数据
     */
    private void displayExitDialog() {
        // "继续" only closes the dialog, so measuring continues. "完成" discards the record and
        // finishes the whole activity.
        new AlertDialog.Builder(
                getActivity()).setTitle("提示")
                .setMessage("记录时间小于15分钟，无法计算平均胎动，点击完成将不保存本次记录")
                .setPositiveButton("继续",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {

                            }
                        })
                .setNegativeButton("完成",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {

                                onDeleteFromUser();
                                mActivity.finish();
                                dialog.dismiss();
                            }
                        }).show();
    }

    /**
     * Millisecond time of the last effective movement; 0 means none yet, and it is saved and
     * restored with the other state.
     */
    private long proTime = 0;

    private class VolumeKeyBraodCastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            /**
             * 媒体按键同样记录一次胎动。
             */
            addMovementRecord();
        }

    }

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * builds the fragment. It drives both the timer and the hint removal.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REMOVE_HINT:
                    tvHintView.setVisibility(View.INVISIBLE);
                    break;
            }
        }
    };

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Elapsed time is counted from the record's begin time, not from when the fragment
            // appeared, so a restored session keeps counting from the original start.
            long time = System.currentTimeMillis()
                    - mFetalMovement.getRecordBeginTime();
            // Past TIMEMILLIS_START_MOVE, the chart shifts on every tick. Example: with a
            // 40-minute threshold, a tick at 2,400,001 ms starts the shifting.
            if (time > TIMEMILLIS_START_MOVE && fetalMovementDynamicChart != null) {
                fetalMovementDynamicChart.moveChart();
            }

            // Example: 125,900 ms elapsed gives 125 seconds, which is handed to the formatter for
            // display.
            int seconds = (int) (time / 1000);
            tvTime.setText(FetalMovementModule.getDisplayTextFromSecond(seconds));
            // The timer reschedules itself only while the global flag is true; onDestroy and
            // onDeleteFromUser clear it, which ends the loop.
            if (CloudApplication.isFetalMovementMeasuring) {
                handler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    public void handleMessage(Message msg) {

    }

    /**
     * The session is discarded only after the user confirms through MeasureActivity's prompt.
     */
    @Override
    public void popBackStack() {
        // 确认返回后舍弃本次数据
        mActivity.popBackTip(new MeasureActivity.IConfirmListener() {
            @Override
            public void onConfirm() {
                onDeleteFromUser();
            }
        });
    }

    private boolean isValid() {
        // True only when isMale returns a non-null false; a null value counts as invalid.
        return account.isMale() != null && !account.isMale();
    }
}
