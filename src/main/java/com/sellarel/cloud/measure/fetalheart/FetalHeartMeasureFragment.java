/*
 * Runs one fetal heart measurement screen. The hosting activity sends messages to handleMessage
 * with heart-rate readings, wave data and error states; it shows them and, once recording starts,
 * buffers each reading with its offset from the record's begin time. A timer message each second
 * updates the elapsed time and enables the finish button after a minimum interval. The same tick
 * flushes the buffer to the controller about every SINGLE_SAVE_DURATION seconds and ends recording
 * at a fixed cap. Reaching the result page, an error, destruction not caused by user deletion, and
 * a shutdown broadcast each flush leftover readings through storeResidualData.
 */
package com.sellarel.cloud.measure.fetalheart;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sellarel.CloudApplication;
import com.sellarel.cloud.base.BaseResultFragment;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.base.util.WakeLockUtil;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.cloud.measure.fetalheart.controller.FetalHeartMeasureController;
import com.sellarel.cloud.measure.fetalheart.controller.FetalHeartResultController;
import com.sellarel.cloud.measure.fetalheart.widget.FetalHeartRateDynamicChart;
import com.sellarel.cloud.measure.fetalheart.widget.FetalHeartWave;
import com.sellarel.framework.Config;
import com.sellarel.framework.Log;
import com.sellarel.framework.util.TimeUtils;
import com.sellarel.mcloud.data.bean.dbtable.FetalHeart;
import com.sellarel.media.bean.Media;
import com.sellarel.profile.R;
import com.sellarel.widget.ErrorDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 胎心测量界面
 */
public class FetalHeartMeasureFragment extends BaseResultFragment implements View.OnClickListener {
    /**
     * The error dialog currently or last shown; showPopupWindow opens a new one only when this one
     * is absent or hidden, and the dialog listeners dismiss it through this field.
     */
    Dialog dialog;
    TextView tvTime;
    Button btnStartRecord;
    /**
     * Set in onAttach by casting the host, so the fragment only works inside MeasureActivity.
     */
    MeasureActivity mActivity;
    /**
     * Null until the first record tap creates it; each appendFetalHeart call replaces it with the
     * returned object, and its record begin time in milliseconds is the base for every
     * elapsed-time value.
     */
    FetalHeart mFetalHeart;

    /**
     * True from the first record tap until recording ends or an error occurs; readings are
     * buffered only while it is true, and the timer tick re-posts itself only while it is true.
     */
    boolean isRecordFinishState = false;
    /**
     * Flips once, on the first non-null reading, which is when the record button first becomes
     * usable.
     */
    private boolean isPreparedComplete = false;
    /**
     * When true, onDestroy skips storing leftovers because the record was deleted; onStart resets
     * it.
     */
    private boolean isDeleteFromUser = false;
    /**
     * Set when switching to the result page so that later device messages are ignored.
     */
    private boolean removed = false;
    private TextView tvHeartReat;
    private FetalHeartWave mFetalHeartWave;
    private FrameLayout mHeartRateView;
    private FetalHeartMeasureController controller;
    private FetalHeartRateDynamicChart mFetalHeartRateDynamicChart;
    /**
     * 胎心数据波形文件地址
     */
    private String fetalWaveAddr = "";
    /**
     * 测量时间
     */
    private long currentMeasureTime = 0;
    /**
     * Time in seconds of the previous reading; the difference from the current reading gives the
     * chart's x step.
     */
    private long lastMeasureTime = 0;
    /**
     * Reference time for interval saving, compared with seconds in saveFetalHeartData and moved
     * forward on each save.
     */
    private long tmpMeasureTime = 0;//临时存储数据时的测量时间
    /**
     * 胎心率及测量时刻数据集合
     */
    private ArrayList<Integer> hrValueList = new ArrayList<>();
    //单位：秒
    private ArrayList<Integer> hrTimeList = new ArrayList<>();
    /**
     * 计时消息
     */
    private static final int MEASURE_TIME_MSG = 100;
    /**
     * 测量结束时间
     */
    public final static int TIME_ABOUT_TOTAL_MEASURE = 15 * 59 + 14;
    /**
     * Minimum recording length before finishing is allowed: 14 seconds normally, 3 in developer
     * mode.
     */
    private static final int TIME_INTERVAL_BEFORE_FINISH = 14, TIME_INTERVAL_BEFORE_FINISH_IN_DEVELOP_MODE = 3;
    /**
     * 持续存储时间  (单位:秒)
     */
    private static final int SINGLE_SAVE_DURATION = Config.isDeveloperMode ? 15 : 60;
    /**
     * 识别胎心异常或未测量到胎心的提示
     */
    private TextView tvHintUnFindFetalHeart;
    /**
     * 录制计时，达到间隔后允许结束录制
     */
    int recordFlag = 0;
    /**
     * 每秒刷新录制时间，并定时保存数据
     */
    Handler handler = new Handler() {
        // Elapsed seconds are derived from the record's begin time. For example, a begin time of
        // 1,000,000 ms at 1,900,000 ms gives 900 s, which reaches the 899 s cap (15*59+14), so
        // measuring is cancelled and the result page opens. Without a record the elapsed value is
        // 0.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MEASURE_TIME_MSG:
                    long currentTimeMillis = System.currentTimeMillis();
                    int recordTime = (int) (currentTimeMillis
                            - (mFetalHeart == null ? currentTimeMillis : mFetalHeart.getRecordBeginTime())) / 1000;
                    tvTime.setText(TimeUtils.getSecToTime(recordTime));
                    // Clearing the flag before toResultFragment stops the re-post below, so the
                    // timer loop ends here.
                    if (recordTime >= TIME_ABOUT_TOTAL_MEASURE) {
                        mActivity.cancelmeasure();
                        isRecordFinishState = false;
                        toResultFragment();
                    }
                    // recordFlag counts ticks rather than reading the clock. The first tick comes
                    // 1 s after the record tap, so in normal mode the button is enabled on the
                    // 15th tick, when recordFlag is 14.
                    if (Config.isDeveloperMode) {
                        if (recordFlag >= TIME_INTERVAL_BEFORE_FINISH_IN_DEVELOP_MODE) {
                            btnStartRecord.setEnabled(true);
                        }
                    } else if (recordFlag >= TIME_INTERVAL_BEFORE_FINISH) {
                        btnStartRecord.setEnabled(true);
                    }
                    recordFlag++;
                    // Saving runs before the next tick is posted, and both happen only while
                    // recording; the time is passed in seconds.
                    if (isRecordFinishState) {
                        saveFetalHeartData(currentTimeMillis / 1000);
                        handler.sendEmptyMessageDelayed(MEASURE_TIME_MSG, 1000);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Registered in onAttach and unregistered in onDetach, so it receives broadcasts only while
     * the fragment is attached.
     */
    private CatchShutDownReceiver shutDownReciver=null;
    /**
     * Static, so a disconnect seen by one instance makes the next instance's onStart show the
     * disconnect error again until a dialog button resets it.
     */
    static boolean isDisconnect = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (MeasureActivity) activity;
        controller = new FetalHeartMeasureController();

        //监听捕获关机信号
        IntentFilter filter = new IntentFilter();
        // The receiver below stores buffered readings when this system shutdown action arrives.
        filter.addAction("android.intent.action.ACTION_SHUTDOWN");
        shutDownReciver = new CatchShutDownReceiver();
        mActivity.registerReceiver(shutDownReciver, filter);
    }

    /**
     * Builds a custom action bar with the person's display name as title and a cancel image; both
     * views route their clicks to onClick.
     */
    @SuppressLint("InflateParams")
    @Override
    protected void initActionBar() {
        ActionBar supportActionBar = mActivity.getSupportActionBar();
        ActionBar.LayoutParams actionBarParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        View inflate = LayoutInflater.from(getActivity()).inflate(R.layout.custom_actionbar_with_image, null);

        TextView actionbarTitle = (TextView) inflate.findViewById(R.id.actionbar_title);
        actionbarTitle.setText(mActivity.getPerson().getDisplayName());
        actionbarTitle.setOnClickListener(this);

        ImageButton imageLeft = (ImageButton) inflate.findViewById(R.id.actionbar_left);
        imageLeft.setImageResource(com.sellarel.mcloud.kidney.R.drawable.personalinformationview_ic_cancel);
        imageLeft.setOnClickListener(this);

        supportActionBar.setCustomView(inflate, actionBarParams);
        supportActionBar.setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM
                | android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        supportActionBar.setDisplayShowCustomEnabled(true);

        // The custom view's parent is cast to Toolbar and its content insets are zeroed so the
        // custom view spans the full bar width.
        if ((supportActionBar.getCustomView() != null) && (supportActionBar.getCustomView().getParent() != null)) {
            Toolbar parent = (Toolbar) supportActionBar.getCustomView().getParent();
            parent.setContentInsetsAbsolute(0, 0);
        }
    }

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(com.sellarel.mcloud.kidney.R.layout.fragment_fhr_measure, container, false);
        initActionBar();

        tvHeartReat = (TextView) rootView.findViewById(com.sellarel.mcloud.kidney.R.id.tv_fhr_heart_reat);
        tvTime = (TextView) rootView.findViewById(com.sellarel.mcloud.kidney.R.id.tv_fhr_time);
        // The record button stays disabled until the first reading arrives in handleMessage.
        btnStartRecord = (Button) rootView.findViewById(com.sellarel.mcloud.kidney.R.id.btn_fhr_start_record);

        //初始化时按钮灰置不可点击
        btnStartRecord.setEnabled(false);

        mFetalHeartWave = (FetalHeartWave) rootView.findViewById(com.sellarel.mcloud.kidney.R.id.mwv_heart_rate_wave);

        mHeartRateView = (FrameLayout) rootView.findViewById(com.sellarel.mcloud.kidney.R.id.view_fetal_heart_rate_chart);

        tvHintUnFindFetalHeart = (TextView) rootView.findViewById(com.sellarel.mcloud.kidney.R.id.tv_unfind_fetal_heart);
        tvHintUnFindFetalHeart.setVisibility(View.GONE);

        btnStartRecord.setOnClickListener(this);

        //初始化 胎心率图表
        initFetalHeartChart();

        return rootView;
    }

    private void initFetalHeartChart() {

        // The chart's view is placed inside the frame; updateChart in handleMessage feeds it while
        // recording.
        mFetalHeartRateDynamicChart = new FetalHeartRateDynamicChart(getActivity());
        mHeartRateView.addView(mFetalHeartRateDynamicChart.getView());

    }

    @Override
    public void onStart() {
        super.onStart();

        // The wake lock taken here is released in onDestroyView.
        WakeLockUtil.acquireWakeLock();

        isDeleteFromUser = false;

        Log.d(getClass().getSimpleName(), new StringBuilder(">>>#audioState:").append(mActivity.audio_state).append("--isConnect:").append(mActivity.audio_state == 0).append("--isDisconnect:").append(isDisconnect).toString());

        // A zero audio state or an earlier disconnect goes straight to the disconnect dialog;
        // otherwise the activity opens the device and starts measuring.
        if (mActivity.audio_state == 0 || isDisconnect) {
            try {
                // errorStatus is declared to throw Exception, so each call site wraps it in
                // try/catch.
                errorStatus(1007);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {

                Log.d(getClass().getSimpleName(), ">>>>#start measure");

                mActivity.open();
                mActivity.measure();

        }
    }

    @Override
    public void onDestroyView() {
        // Clearing the flag stops the timer loop from re-posting after the view is gone.
        isRecordFinishState = false;
        WakeLockUtil.releaseWakeLock();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        //非用户删除时，保存残留数据
        if (!isDeleteFromUser) {
            storeResidualData();
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        // Pairs with the registration in onAttach.
        mActivity.unregisterReceiver(shutDownReciver);
        super.onDetach();
    }

    @Override
    public void onDeleteFromUser() {
        // Setting this first makes onDestroy skip storeResidualData. The record is deleted through
        // the controller only if one was created, and the global measuring flag set on the record
        // tap is cleared.
        isDeleteFromUser = true;
        // 测量过程中断，如果就不需要存入到数据库了
        Log.d(getClass().getSimpleName(), "");
        if (mFetalHeart != null) {
            controller.deleteItem(mFetalHeart);
            CloudApplication.isFetalHeartMeasuring = false;

        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.actionbar_left:
                popBackStack();
                break;
            case R.id.actionbar_title:
                if (!Config.isDeveloperMode) {
                    if (Config.isTesterMode) {
                    }
                }
                break;
            case com.sellarel.mcloud.kidney.R.id.btn_fhr_start_record:
                // In the finish branch, start is the number of seconds since the record began. For
                // example, a begin time of 1,000,000 ms and a current time of 1,010 s gives 10,
                // which is below 14, so the tap does nothing. At 14 or more, recording stops and
                // the result page opens.
                if (isRecordFinishState) {
                    long time = System.currentTimeMillis() / 1000;

                    long start = Config.isDeveloperMode ? (time - ((mFetalHeart == null ? System.currentTimeMillis() : (mFetalHeart.getRecordBeginTime())) / 1000)) : (time - ((mFetalHeart == null ? System.currentTimeMillis() : (mFetalHeart.getRecordBeginTime())) / 1000));
                    long limits = Config.isDeveloperMode ? TIME_INTERVAL_BEFORE_FINISH_IN_DEVELOP_MODE : TIME_INTERVAL_BEFORE_FINISH;

                    if (start >= limits) {
                        isRecordFinishState = false;
                        //结束录制，进入结果页
                        mActivity.cancelmeasure();
                        toResultFragment();
                    }
                } else {
                    // In the start branch, the button is disabled until the timer's minimum
                    // interval passes. The first tick is posted 1 s ahead, and the record is
                    // created only if none exists yet, so a record made earlier is reused.
                    CloudApplication.isFetalHeartMeasuring = true;
                    mActivity.record();

                    btnStartRecord.setEnabled(false);

                    handler.sendEmptyMessageDelayed(MEASURE_TIME_MSG, 1000);
                    btnStartRecord.setText(com.sellarel.mcloud.kidney.R.string.recording_end);
                    isRecordFinishState = true;

                    /**
                     * 新建胎心记录，第一条
                     */
                    if (mFetalHeart == null) {
                        String title = "";
                        // The record starts with an empty title, and its measure time becomes the
                        // first reference for interval saving.
                        mFetalHeart = controller.createFirstFetalHeart(title);

                        tmpMeasureTime = mFetalHeart.getMeasureTime();
                    }

                    Log.d(getClass().getSimpleName(), ">>>#createFirstFetalHeart successfully");


                }

                break;
            default:
                break;
        }
    }

    /**
     * 在本地间隔存储数据
     *
     * @param currentTime 当前测量时间
     */
    final void saveFetalHeartData(long currentTime) {

        // The comparison is strictly greater. With a 60 s duration and a reference of 1000, the
        // first save happens at 1061. Clearing both lists afterwards means each append receives
        // only readings not yet passed to the controller.
        if (currentTime - tmpMeasureTime > SINGLE_SAVE_DURATION) {

            tmpMeasureTime = currentTime;
            Log.d(getClass().getSimpleName(), "" + mFetalHeart.getId());

            StringBuilder builder = new StringBuilder();
            builder.append("[");
            for (int i : hrValueList) {
                builder.append(i).append(",");
            }
            builder.append("]");

            Log.d(getClass().getSimpleName(), "\u6fa7\u70ba\u567a\u93c1\u7248\u5d41\u951b\ufffd" + builder.toString());

            // The false flag here differs from the true passed by storeResidualData; the returned
            // object replaces the current record.
            mFetalHeart = controller.appendFetalHeart(mFetalHeart, hrValueList, hrTimeList, false);

            clearListData();


        }

    }


    /**
     * Dispatches device messages. What 512 with arg1 1007 shows the disconnect error. What 514
     * carries measurement events by arg1: 2 is a reading or state, 4 is wave data, 6 is the wave
     * file address, and 3 is only logged.
     */
    @Override
    public void handleMessage(Message msg) {

        //当前界面分离或界面被移除时，一律不应处理消息
        if (isDetached() || removed) {
            return;
        }

        switch (msg.what) {
            case 512:

                switch (msg.arg1) {
                    case 1007:
                        //声音蓝牙断开连接

                        try {
                            errorStatus(1007);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
                break;
            case 514:

                switch (msg.arg1) {
                    case 3:
                        Log.i(getClass().getSimpleName(), ">>>#close measure");
                        break;

                    case 2:

                        // A nonzero value in bits 0xf0 of the state marks an error. For example,
                        // state 0x52 masks to 0x50, which is 80 and takes the low-battery branch,
                        // while 0x02 masks to 0 and is handled as a reading.
                        int state = msg.arg2;
                        Log.v(getClass().getSimpleName(), ">>>AudioMeasureFragment--->handleMessage-->receive state:" + state);

                        //状态中带有异常码时，按异常处理
                        if ((state & 0xf0) != 0) {
                            try {
                                errorStatus(state & 0xf0);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        }

                        // The reading arrives as text, is parsed as a double and rounded, so
                        // "142.6" becomes 143; a zero value shows "--" with the not-found hint.
                        String string = (String) msg.obj;

                        if (string != null) {

                            // The first reading enables the record button and seeds
                            // lastMeasureTime, so the first step computed below is 0.
                            if (!isPreparedComplete) {
                                lastMeasureTime = System.currentTimeMillis() / 1000;
                                btnStartRecord.setEnabled(true);
                                isPreparedComplete = true;
                            }

                            currentMeasureTime = System.currentTimeMillis() / 1000;

                            //胎心率。当胎心率为0时，应显示未测量到胎心
                            int value = (int) Math.round(Double.parseDouble(string));
                            if (value != 0 && tvHintUnFindFetalHeart != null) {
                                tvHintUnFindFetalHeart.setVisibility(View.GONE);
                                tvHeartReat.setText(String.valueOf(value));
                            } else {
                                tvHintUnFindFetalHeart.setVisibility(View.VISIBLE);
                                tvHeartReat.setText("--");
                            }

                            //当前时刻与上次时刻差值
                            int hrTime = (int) (currentMeasureTime - lastMeasureTime);

                            // The step is whole seconds between consecutive readings; readings at
                            // 1000 s and 1002 s give 2. It is updated even before recording, so
                            // the first chart step after the tap counts from the last reading.
                            lastMeasureTime = currentMeasureTime;


                            if (isRecordFinishState) {

                                //更新折线图
                                mFetalHeartRateDynamicChart.updateChart(value, hrTime);

                                // Each value is stored with its offset in seconds from the
                                // record's begin time; both lists are appended together so their
                                // indexes stay aligned.
                                int simpleRecordTime = (int) ((System.currentTimeMillis() - (mFetalHeart == null ? System.currentTimeMillis() : mFetalHeart.getRecordBeginTime())) / 1000);

                                hrValueList.add(value);
                                hrTimeList.add(simpleRecordTime);
                                //测试存储到本地的数据，是否正确
                                Log.i(getClass().getSimpleName(), "add data:" + hrValueList + ",hrTime:" + hrTimeList);
                            }


                        }
                        break;

                    case 4:
                        // The wave payload is passed unchanged to the wave view's own handler,
                        // which draws it on that handler's thread.
                        if (mFetalHeartWave.hrWaveHandler != null) {
                            Message dataRecvMsg = mFetalHeartWave.hrWaveHandler.obtainMessage();
                            if (dataRecvMsg != null) {
                                dataRecvMsg.obj = msg.obj;
                                dataRecvMsg.sendToTarget();
                            } else {
                                Log.e(getClass().getSimpleName(), ">>>#attention:the handler is null,you should process it immediately");
                            }

                        }

                        break;
                    case 6:
                        //收到胎心波形文件地址
                        fetalWaveAddr = (String) msg.obj;
                        Log.i(getClass().getSimpleName(), ">>>#receive the wave address:" + fetalWaveAddr);
                        // The address is set on the current record, which toResultFragment later
                        // hands to the result fragment.
                        mFetalHeart.setWavAddress(fetalWaveAddr);
                        break;

                    default:
                        break;
                }

                break;

            default:
                break;
        }

    }

    private void clearListData() {
        // Both lists are cleared together so value and time indexes stay paired.
        hrTimeList.clear();
        hrValueList.clear();
    }

    /**
     * 跳转至结果页
     */
    final void toResultFragment() {
        // Leftovers are stored first so that the record passed to the result fragment includes the
        // latest readings. Setting removed blocks further device messages even if no fragment
        // manager is available.
        storeResidualData();
        removed = true;

        Fragment fragment = new FetalHeartResultController().getFragment(4100, false);
        Bundle bundle = new Bundle();
        bundle.putSerializable(FetalHeart.class.getName(), mFetalHeart);
        fragment.setArguments(bundle);

        FragmentManager manager = getFragmentManager();
        if (manager != null) {
            FragmentTransaction mFragmentTransaction = manager.beginTransaction();
            // Removing this fragment and adding the result fragment happen in one transaction
            // without a back stack entry. commitAllowingStateLoss lets the switch go ahead even
            // when it is triggered from the timer after the activity's state has been saved.
            mFragmentTransaction.remove(FetalHeartMeasureFragment.this);
            mFragmentTransaction.add(com.sellarel.mcloud.kidney.R.id.measure_container, fragment);
            mFragmentTransaction.disallowAddToBackStack();
            mFragmentTransaction.commitAllowingStateLoss();
        }
    }


    /**
     * 保存残留数据
     */
    private void storeResidualData() {
        Log.d(getClass().getSimpleName(), ">>>#prepared to store residual data");

        // Nothing is stored unless both lists have entries; because they are cleared after
        // storing, a second call in a row does nothing. The property change tells registered
        // listeners to refresh module data.
        if (hrTimeList.size() != 0 && hrValueList.size() != 0) {
            mFetalHeart = controller.appendFetalHeart(mFetalHeart, hrValueList, hrTimeList, true);
            clearListData();
            if (mFetalHeart != null) {
                Log.d(getClass().getSimpleName(), new StringBuilder(">>>#store residual data successfully--hrData:").append((mFetalHeart.getHrArray() == null ? -1 : mFetalHeart.getHrArray())).append("--hrTime:").append(mFetalHeart.getHrTimeArray()).toString());
            } else {
                Log.e(getClass().getSimpleName(), ">>>#store residual data failed,the object is not created");
            }

            PropertyCenter.getInstance().firePropertyChange("property_refresh_my_modules", null, null);

        } else {
            Log.d(getClass().getSimpleName(), "");
        }

    }


    /**
     * 异常提示
     *
     * @param errcode
     */
    private void errorStatus(int errcode) throws Exception {

        // Every error stores leftovers and clears the recording flag, which stops the timer loop.
        // Only codes 80 and 1007 show a dialog; other codes just end recording.
        Log.d(getClass().getSimpleName(), ">>>#errorStatus:" + errcode);

        //测量异常结束，应存储
        storeResidualData();

        isRecordFinishState = false;

        switch (errcode) {
            // Low battery cancels and closes the device; the dialog gets no exit label, and its
            // restart button finishes the activity.
            case 80:
                // 耳机电量低,取消测量
                mActivity.cancelmeasure();
                mActivity.close();
                showPopupWindow(0,
                        getString(com.sellarel.mcloud.kidney.R.string.low_battery), getString(com.sellarel.mcloud.kidney.R.string.ear_low_battery), getString(com.sellarel.mcloud.kidney.R.string.public_submit), null, new ErrorDialog.ErrorDialogListener() {

                            @Override
                            public void restart() {
                                dialog.dismiss();
                                mActivity.finish();
                            }

                            @Override
                            public void exit() {
                            }
                        });

                break;

            case 1007:
                // The static flag makes a restarted fragment show this dialog again. Reconnect
                // clears the flag, opens the connect screen and acts like a user deletion so the
                // record is dropped; exit finishes the activity.
                isDisconnect=true;
                //如果耳机蓝牙在测量前断开，提示用户
                showPopupWindow(1,
                        getString(com.sellarel.mcloud.kidney.R.string.bluetooth_connection_error), getString(com.sellarel.mcloud.kidney.R.string.fetal_bluetooth_disconnect), getString(com.sellarel.mcloud.kidney.R.string.reconnect), getString(com.sellarel.mcloud.kidney.R.string.action_exitmeasure), new ErrorDialog.ErrorDialogListener() {

                            @Override
                            public void restart() {
                                dialog.dismiss();
                                isDisconnect=false;
                                mActivity.renderConnectFragment(null);
                                //模拟被用户删除的行为
                                onDeleteFromUser();


                            }

                            @Override
                            public void exit() {
                                dialog.dismiss();
                                mActivity.finish();
                                isDisconnect=false;
                            }
                        });

                break;

            default:
                break;
        }
    }

    /**
     * Shows a dialog only while attached to an activity and when no dialog is already visible,
     * then keeps it in the dialog field so the listeners can dismiss it.
     */
    private void showPopupWindow(int type, String text, String content, String buttonRestart, String buttonExit,
                                 ErrorDialog.ErrorDialogListener listener) {

        if (getActivity() != null) {
            if (dialog == null || !dialog.isShowing()) {

                ErrorDialog errorDialog = new ErrorDialog(getActivity(), type, listener, text, content, buttonRestart, buttonExit);
                dialog = errorDialog.createDialog();
                dialog.show();

            }
        }
    }

    @Override
    protected List<Media> initVoiceMaterial() {

        // Returns a single media entry whose raw path is a fixed file under external storage.
        List<Media> medias = new ArrayList<Media>();

        //正式测量
        Media measure = new Media();
        measure.setRawPath(Environment.getExternalStorageDirectory() + "/sellarel/test.mp3");
        medias.add(measure);

        return medias;
    }

    @Override
    public void OnServiceConnectComplete() {
        // The play mode is set before the media list is loaded from initVoiceMaterial.
        setPlayMode(0);
        setVoiceMaterial(initVoiceMaterial());
    }


    @Override
    public void popBackStack() {
        // Asks the activity for confirmation; only on confirm is the measurement treated as
        // deleted by the user.
        mActivity.popBackTip(new MeasureActivity.IConfirmListener() {
            @Override
            public void onConfirm() {
                onDeleteFromUser();
            }
        });
    }

    //**********关机操作****************//


    class CatchShutDownReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again before storing leftovers and cancelling the measurement,
            // so other intents are ignored.
            String action = intent.getAction();
            if ("android.intent.action.ACTION_SHUTDOWN".equals(action)) {
                storeResidualData();
                mActivity.cancelmeasure();
            }
        }
    }
}
