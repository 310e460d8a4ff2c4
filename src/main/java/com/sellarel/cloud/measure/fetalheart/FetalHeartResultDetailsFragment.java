/*
 * Shows the saved details of one fetal heart measurement and lets the user play back its recording
 * while a rate chart and a seek bar follow the audio. The record is looked up by the "measureUID"
 * argument in the controller cache. onAttach loads the record and sets up audio routing,
 * onCreateView binds the views, and onActivityCreated fills the text, the main chart and a sample
 * chart. onStart then either leaves when the record is gone or restores the saved playback
 * position. Playback goes through the base result fragment: once its service connects, the audio
 * source is chosen and a polling thread pushes the current position to the seek bar. The seek
 * bar's progress is the shared position that the seek bar, the main chart and slide gestures all
 * move.
 */
package com.sellarel.cloud.measure.fetalheart;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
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
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sellarel.CloudApplication;
import com.sellarel.cloud.base.BaseResultFragment;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.module.CloudMeasureModuleCentreRoot;
import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.cloud.dialog.error.ErrorDialogUtil;
import com.sellarel.cloud.measure.fetalheart.controller.FetalHeartResultDetailsController;
import com.sellarel.cloud.measure.fetalheart.widget.FetalHeartRateDetailsChart;
import com.sellarel.cloud.widget.CloudWebView;
import com.sellarel.framework.Config;
import com.sellarel.framework.Log;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.controller.ControllerRootImpl;
import com.sellarel.framework.network.NetworkClientManagerProxy;
import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.framework.util.TimeUtils;
import com.sellarel.mcloud.GraphicalView;
import com.sellarel.mcloud.IDetectedSlideListener;
import com.sellarel.mcloud.data.bean.dbtable.FetalHeart;
import com.sellarel.mcloud.measure.RuleController;
import com.sellarel.media.bean.Media;
import com.sellarel.profile.R;
import com.sellarel.widget.Tag;
import com.sellarel.widget.TagView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @description 胎心结果的详细数据页面
 */
public class FetalHeartResultDetailsFragment extends BaseResultFragment implements View.OnClickListener {

    ImageView ivPlayState;
    /**
     * Play state captured when a chart slide starts. finish() reads it again, so playback resumes
     * only if it was in state 2 before the slide.
     */
    int playState;
    /**
     * True while the reference area is expanded. Each tap on the open icon flips it, together with
     * the icon and the area's visibility.
     */
    boolean flag = false;
    private AudioManager audioManager;

    // 录音时长
    private TextView tvAudioDuration;
    // 当前录音播放的时长
    TextView tvAudioCurPosition;
    // 胎心率动态折线图
    private FrameLayout fetalHeartRateView;
    // 胎心率波形图折叠数据区
    private LinearLayout llReference;

    /**
     * Host activity, cast in onAttach; attaching to any other activity type fails there with a
     * ClassCastException.
     */
    private MeasureDataActivity mdActivity;
    TextView tvHeartRate;
    private TextView tvAvgHeartRate, tvResultRemark,
            tvDetailTime, tvTimeOne, tvTimeTwo,
            tvTimeThree, tvValueOne, tvValueTwo,
            tvValueThree, tvFeatlText;

    private ImageView icLeft;
    private ImageView icRight;
    private ImageView icOpen;
    // 胎心率区间图
    private LinearLayout fetalHeartSimpleRateView;
    // 不可达
    TextView tvUnreachable;
    // 胎心波形快进
    SeekBar mSeekbar;

    // 医生建议
    CloudWebView cwvAdvise;

    private TagView tagView;

    private RelativeLayout rlMoreData;
    /**
     * Titles and descriptions of the sample charts, loaded in postView. addSampleChart reads both
     * arrays with the same clamped index, so their entries pair up by position.
     */
    private String[] textIdArray = null;
    private String[] textDescArray = null;
    /**
     * Record shown on this page. onAttach and every checkValid replace it with the cache entry for
     * measureUid, so it is null whenever no cached record matches.
     */
    FetalHeart fh = new FetalHeart();
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the fragment. The polling thread sends the position as msg.what, and this applies
     * it as seek bar progress on that thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mSeekbar.setProgress(msg.what);
        }

    };
    /**
     * Sample chart type now on screen. The left and right arrows step it by one and wrap around at
     * either end.
     */
    private int sampleChartType = FetalHeartResultDetailsController.TYPE_SAMPLE_NORMAL;
    /**
     * Every 50 ms, and only while the play state is 2, posts the player position.
     * OnServiceConnectComplete starts it and onDestroy interrupts it. An interrupt either breaks
     * the current sleep or sets the flag that makes the next sleep throw, and both paths return
     * from run.
     */
    private Thread mThread = new Thread() {
        @Override
        public void run() {
            while (true) {
                int playState = getPlayState();
                if (playState == 2) {
                    Message msg = handler.obtainMessage();
                    msg.what = getCurPosition();
                    msg.sendToTarget();
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // 被中断时结束轮询
                    return;
                }
            }
        }
    };
    // 广播接受者对象
    private headSetBroadcast receiver;
    // 如果是开发者模式，是完美测试用例
    private boolean devMediaMode = false;
    // 胎心率动态波形图
    FetalHeartRateDetailsChart mFetalHeartRateDetialChart;

    /**
     * Current account; only getNearlyRecord passes it on when asking for nearby records.
     */
    private Account account;

    private RelativeLayout reMedia;

    private FetalHeartResultDetailsController controller;

    private View view;

    /**
     * Runs before any view exists, so "measureUID" must be in the arguments. Loads the record and
     * switches audio to in-call mode, which onDestroy undoes. Registers the headset receiver once,
     * which onDetach unregisters, and stores the record in TemporaryData under SINGLE_FH. If
     * nothing is cached, fh is null and the later fill steps skip their record fields.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mdActivity = (MeasureDataActivity) activity;
        controller = new FetalHeartResultDetailsController();
        account = AccountProxy.getInstance()
                .getCurrentAccount();
        measureUid = getArguments().getString("measureUID");
        fh = controller.getCache()
                .queryForMeasureUID(measureUid);
        audioManager = (AudioManager) CloudApplication.getInstance()
                .getApplicationContext()
                .getSystemService(Context.AUDIO_SERVICE);
        audioManager.setMode(AudioManager.MODE_IN_CALL);

        // 注册广播
        if (receiver == null) {
            receiver = new headSetBroadcast();
            IntentFilter mFilter = new IntentFilter();
            mFilter.addAction("android.intent.action.HEADSET_PLUG");
            getActivity().registerReceiver(receiver, mFilter);
        }
        TemporaryData.save(TemporaryData.SINGLE_FH, fh);
    }

    @Override
    protected void initActionBar() {
        // Replaces the action bar content with a custom view holding back, share and title
        // controls, all handled in onClick.
        final android.support.v7.app.ActionBar actionBar = mdActivity
                .getSupportActionBar();
        final ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        final View customView = LayoutInflater.from(getActivity()).inflate(
                R.layout.custom_actionbar_with_image, null);
        // 加入自定义的返回按钮
        ImageButton mBack = (ImageButton) customView
                .findViewById(R.id.actionbar_left);
        mBack.setImageResource(R.drawable.public_ic_back);
        mBack.setOnClickListener(this);
        // 加入自定义的Share按钮
        ImageButton mTitleIconSecond = (ImageButton) customView
                .findViewById(R.id.actionbar_right);
        mTitleIconSecond
                .setImageResource(com.sellarel.mcloud.kidney.R.drawable.detailsoftheresultsview_ic_share);
        mTitleIconSecond.setOnClickListener(this);
        // 加入自定义的标题文字
        TextView titleTextView = (TextView) customView
                .findViewById(R.id.actionbar_title);
        titleTextView.setText(getString(com.sellarel.mcloud.kidney.R.string.result_details_title));
        titleTextView.setOnClickListener(this);
        actionBar.setCustomView(customView, layoutParams);

        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);
        // The custom view's parent is cast to a Toolbar and its content insets zeroed, so the
        // custom view spans the full bar. The check skips this while the view has no parent yet.
        if (actionBar.getCustomView() != null
                && actionBar.getCustomView().getParent() != null) {
            final Toolbar parent = (Toolbar) actionBar.getCustomView()
                    .getParent();
            parent.setContentInsetsAbsolute(0, 0);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Binds every view before postView wires the listeners; the history-trend texts and the
        // nearby-measurement block are hidden.
        view = inflater.inflate(com.sellarel.mcloud.kidney.R.layout.fragment_fhr_result_details,
                container, false);

        // The recommendation article is requested only when a record was found; a record without
        // an id is sent as -1.
        if (fh != null)
            mdActivity.loadRecommendationArticle(
                "fh",
                fh.getRecordID() == null ? -1L : fh.getRecordID().intValue());
        reMedia = (RelativeLayout) view
                .findViewById(com.sellarel.mcloud.kidney.R.id.playback_progress_bar);
        llReference = (LinearLayout) view.findViewById(com.sellarel.mcloud.kidney.R.id.fetal_reference);
        tvHeartRate = (TextView) view.findViewById(com.sellarel.mcloud.kidney.R.id.tv_fhr_heart_rate);
        tvAvgHeartRate = (TextView) view.findViewById(com.sellarel.mcloud.kidney.R.id.tv_fhr_avg_heart_rate);
        tvResultRemark = (TextView) view.findViewById(com.sellarel.mcloud.kidney.R.id.tv_fhr_result_details_remark);
        tvDetailTime = (TextView) view.findViewById(com.sellarel.mcloud.kidney.R.id.tv_fhr_result_details_time);
        tvTimeOne = (TextView) view.findViewById(com.sellarel.mcloud.kidney.R.id.tv_nearly_measurement_item_one_time);
        tvTimeTwo = (TextView) view.findViewById(com.sellarel.mcloud.kidney.R.id.tv_nearly_measurement_item_two_time);
        tvTimeThree = (TextView) view.findViewById(com.sellarel.mcloud.kidney.R.id.tv_nearly_measurement_item_three_time);
        tvValueOne = (TextView) view.findViewById(com.sellarel.mcloud.kidney.R.id.tv_nearly_measurement_item_one_value);
        tvValueTwo = (TextView) view.findViewById(com.sellarel.mcloud.kidney.R.id.tv_nearly_measurement_item_two_value);
        tvValueThree = (TextView) view.findViewById(com.sellarel.mcloud.kidney.R.id.tv_nearly_measurement_item_three_value);
        view.findViewById(com.sellarel.mcloud.kidney.R.id.tv_history_trend).setVisibility(View.GONE);
        view.findViewById(com.sellarel.mcloud.kidney.R.id.tv_history_trend_hint).setVisibility(View.GONE);
        tvFeatlText = (TextView) view.findViewById(com.sellarel.mcloud.kidney.R.id.fetal_text);
        icLeft = (ImageView) view.findViewById(com.sellarel.mcloud.kidney.R.id.fetal_left);
        icRight = (ImageView) view.findViewById(com.sellarel.mcloud.kidney.R.id.fetal_right);
        icOpen = (ImageView) view.findViewById(com.sellarel.mcloud.kidney.R.id.fetal_open);
        fetalHeartRateView = (FrameLayout) view.findViewById(com.sellarel.mcloud.kidney.R.id.dynamic_polyline);
        // **************播放胎心录音**************
        ivPlayState = (ImageView) view.findViewById(com.sellarel.mcloud.kidney.R.id.playback_btn);
        mSeekbar = (SeekBar) view.findViewById(com.sellarel.mcloud.kidney.R.id.playback_seek);
        tvAudioCurPosition = (TextView) view.findViewById(com.sellarel.mcloud.kidney.R.id.playback_current_time);
        tvAudioDuration = (TextView) view.findViewById(com.sellarel.mcloud.kidney.R.id.playback_total_time);
        // **************播放胎心录音**************

        fetalHeartSimpleRateView = (LinearLayout) view.findViewById(com.sellarel.mcloud.kidney.R.id.fl_simple_chart);
        tvUnreachable = (TextView) view.findViewById(com.sellarel.mcloud.kidney.R.id.bs_result_details_suggestTV);
        cwvAdvise = (CloudWebView) view.findViewById(com.sellarel.mcloud.kidney.R.id.result_details_suggestWV);
        tagView = (TagView) view.findViewById(com.sellarel.mcloud.kidney.R.id.tagv_fh);
        rlMoreData = (RelativeLayout) view.findViewById(com.sellarel.mcloud.kidney.R.id.layout_more_data);
        view.findViewById(com.sellarel.mcloud.kidney.R.id.item_nearly_measurement)
                .setVisibility(View.GONE);
        postView();
        return view;
    }

    /**
     * Loads the sample chart string arrays and wires the click and seek listeners. It relies on
     * onCreateView having bound those views first.
     */
    private void postView() {

        textIdArray = getActivity().getResources().getStringArray(com.sellarel.mcloud.kidney.R.array.example);
        textDescArray = getActivity().getResources().getStringArray(com.sellarel.mcloud.kidney.R.array.example_desc);
        icLeft.setOnClickListener(this);
        icRight.setOnClickListener(this);
        icOpen.setOnClickListener(this);
        ivPlayState.setOnClickListener(this);
        // 拖动音频
        mSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar,
                    int progress,
                    boolean fromUser) {
                // Only user drags seek the player. Changes from the handler or the chart still
                // move the chart and the time label without seeking.
                if (fromUser) {
                    seekTo(progress);
                }
                seekBar.setProgress(progress);
                if (mFetalHeartRateDetialChart != null) {
                    // The chart takes whole seconds, so integer division turns progress 12345 into
                    // second 12.
                    mFetalHeartRateDetialChart.updateChartView(progress / 1000);
                }
                tvAudioCurPosition.setText(TimeUtils.formatDuration(progress));
            }
        });
    }

    /**
     * Sets the seek bar range to the audio duration and restores savePos, which onStop saved. It
     * both moves the bar and seeks the player to that position; a new fragment starts at 0.
     */
    private void postAudioView() {
        Log.d("play_espresso",
                "--->使用保存的进度：" + savePos);
        mSeekbar.setMax(getDuration());
        mSeekbar.setClickable(false);
        tvAudioDuration.setText(TimeUtils.formatDuration(getDuration()));
        mSeekbar.setProgress(savePos);
        seekTo(savePos);
        tvAudioCurPosition.setText(TimeUtils.formatDuration(savePos));
        Log.d("play_espresso",
                "音频信息：" + TimeUtils.formatDuration(getDuration()));
        // 按钮重置
        postPlayButtonView();
    }

    // 准备音频完成
    @Override
    public void onPrepared() {

        super.onPrepared();
        // The audio views are refreshed here only while visible; onStart and
        // OnServiceConnectComplete also call postAudioView.
        if (isVisible()) {
            postAudioView();
        }
    }

    final void postPlayButtonView() {

        Log.d("play_espresso",
                "play_state:" + getPlayState() + "," + getDuration() + ","
                        + TimeUtils.formatDuration(getDuration()));
        // State 2 gets the stop icon and every other state gets the start icon.
        switch (getPlayState()) {
        case 2:
            ivPlayState
                    .setBackgroundResource(com.sellarel.mcloud.kidney.R.drawable.ic_fhr_stop);
            break;
        default:
            ivPlayState
                    .setBackgroundResource(com.sellarel.mcloud.kidney.R.drawable.btn_fhr_start);
        }
    }

    private void initFetalHeartChart() {
        mFetalHeartRateDetialChart = new FetalHeartRateDetailsChart(
                getActivity());
        // With no record the chart gets a null list; otherwise it gets the packed rate samples
        // that fillView also decodes.
        mFetalHeartRateDetialChart.setList(fh == null ? null : fh
                .getPackFetalHeartRate());
        mFetalHeartRateDetialChart.setJustSeries(false);

        final GraphicalView chartView = mFetalHeartRateDetialChart
                .getView();
        chartView.addSlideListener(new IDetectedSlideListener() {

            @Override
            public void startSlide(Orientation direction) {
                // The state is kept in the field because finish() needs to know whether this slide
                // interrupted playback.
                playState = getPlayState();
                Log.d(FetalHeartResultDetailsFragment.class.getSimpleName(),
                        "-->startSlide");
                if (playState == 2) {
                    // Pauses during the drag so the polling thread, which only posts in state 2,
                    // stops pulling the seek bar away from the slide.
                    pause();
                    postPlayButtonView();
                    ivPlayState
                            .setBackgroundResource(com.sellarel.mcloud.kidney.R.drawable.btn_fhr_start);
                }
            }

            @Override
            public void finish() {

                Log.d(FetalHeartResultDetailsFragment.class.getSimpleName(),
                        "-->finish slide");
                if (playState == 2) {
                    play();
                    postPlayButtonView();
                }
                // Seeks the player to wherever the slide left the seek bar, whether or not
                // playback resumes.
                if (mSeekbar.getProgress() >= 0) {
                    seekTo(mSeekbar.getProgress());
                }

            }
        });

        fetalHeartRateView.addView(chartView);
        mFetalHeartRateDetialChart
                .addOnCurrentValueListener(new FetalHeartRateDetailsChart.OnCurrentValueListener() {

                    @Override
                    public void currentValue(int value) {
                        // The chart can call back after the fragment detaches or hides, so the
                        // label is written only while attached and visible.
                        if (getActivity() != null) {
                            if (isVisible()) {
                                tvHeartRate.setText(fh.getValueDislay(getActivity(), value));
                            }
                        }
                    }

                    @Override
                    public void currentProgress(int cur) {
                        // The chart reports seconds, so second 12 becomes progress 12000. The
                        // resulting onProgressChanged has fromUser false and does not seek.
                        mSeekbar.setProgress(cur * 1000);
                    }
                });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        // fillView must run before initFetalHeartChart and addSampleChart, because those need the
        // bound views and the string arrays loaded in onCreateView.
        fillView();
        initFetalHeartChart();
        ivPlayState
                .setBackgroundResource(com.sellarel.mcloud.kidney.R.drawable.btn_fhr_start);
        addSampleChart(sampleChartType);

    }

    @Override
    public void onStart() {

        super.onStart();
        // checkValid reloads fh from the cache. If the record was removed meanwhile, the page pops
        // itself instead of showing stale data.
        if (!checkValid()) {
            mdActivity.popBackStack();
        } else {

            Log.d(getClass().getSimpleName(), "--->onStart");
            postAudioView();

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing on every onPause keeps audio from playing while the page is covered.
        pause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The position is read before stop() so the saved value reflects where playback was;
        // postAudioView restores it on the next onStart.
        savePos = getCurPosition();
        Log.e(getClass().getSimpleName(), "--->save duration:" + savePos);
        stop();
    }

    @Override
    public void onDestroy() {
        // Restores normal audio mode, releases the controller and the web view, and ends the
        // polling thread.
        audioManager.setMode(AudioManager.MODE_NORMAL);
        if (controller != null) {
            ControllerRootImpl.getInstance().removeController(controller);
            controller = null;
        }
        if (cwvAdvise != null) {
            cwvAdvise.destroy();
        }
        mThread.interrupt();
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // 反注册广播接收者
        if (receiver != null) {
            // Pairs with the registration in onAttach; receiver is never reset to null, so a later
            // onAttach on this instance skips registering.
            getActivity().unregisterReceiver(receiver);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Nothing extra is stored, so savePos and sampleChartType live only in fields and start
        // over when the fragment is recreated.
        super.onSaveInstanceState(outState);
    }

    private void fillView() {
        if (fh != null) {

            // Opened from the history list, the extra-data link is hidden. Otherwise its container
            // opens the data center for the fetal heart device.
            if (mdActivity.isClickFromHistoryFragment()) {
                view.findViewById(R.id.tv_content).setVisibility(View.GONE);
            } else {
                ((TextView) view.findViewById(R.id.tv_content)).setText(getString(com.sellarel.mcloud.kidney.R.string.more_fetalheart_data));
                view.findViewById(com.sellarel.mcloud.kidney.R.id.more_data_container).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        CloudMeasureModuleCentreRoot.getInstance()
                                .obtainCurrent(MCloudDevice.FH)
                                .toDataCenter(getActivity());
                    }
                });
            }
            rlMoreData.setVisibility(View.GONE);
            List<Integer> fRList = fh.getPackFetalHeartRate();
            String value = getResources().getString(com.sellarel.mcloud.kidney.R.string.no_value);
            if (fRList != null && fRList.size() > 0) {
                // Each packed sample keeps a second value in its high 16 bits and the rate in the
                // low 16. 0x0000008C gives ff 0 and fr 140, so "140" is shown, while 0x0001008C or
                // a zero rate leaves the no-value text.
                int ff = fRList.get(0) >> 16;
                int fr = fRList.get(0) & 0xFFFF;
                if (ff == 0 && fr != 0) {
                    value = String.valueOf(fr);
                }
            }
            tvHeartRate.setText(value);
            // A null average shows the no-value text; otherwise the record formats the average
            // itself.
            tvAvgHeartRate.setText(fh.getAvgFetal() == null ? getResources().getString(com.sellarel.mcloud.kidney.R.string.no_value) : (fh.getAvgFetalDisplay(mdActivity) + ""));
            tvDetailTime.setText(TimeUtils.getYearToSecond(fh
                    .getMeasureTime()));
            String readme = fh.getReadme();
            // The remark is turned into tags only when it has text.
            if (!TextUtils.isEmpty(readme) && !readme.equals("")) {

                addTagHandle(readme);
            }
            tvResultRemark.setVisibility(View.GONE);
        }
    }

    private void addTagHandle(String less) {
        // A remark with spaces becomes one tag per space-separated piece. A single word becomes
        // one non-checkable tag with id 0.
        if (less != null) {
            if (less.contains(" ")) {
                tagView.addTags(less.split(" "), false);
            } else {
                Tag lessTag = new Tag(0, less);
                lessTag.checkable = false;
                tagView.addTag(lessTag);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Back pauses before popping. Tapping the title flips devMediaMode only when
        // Config.isDeveloperMode is set, which changes the URL chosen by assembleAudioPath.
        switch (v.getId()) {
            case R.id.actionbar_left:
                // 返回键
                pause();
                mdActivity.popBackStack();
                break;
            case R.id.actionbar_right:
                // 分享
                doShare();
                break;
            case R.id.actionbar_title:
                if (Config.isDeveloperMode) {
                    this.devMediaMode = !this.devMediaMode;
                }
                break;
            case com.sellarel.mcloud.kidney.R.id.playback_btn: {
                // Speaker routing is set from the current headset state before playback starts, so
                // the first play does not wait for a headset broadcast.
                checkSpeakerPhoneEvent();
                executePlay();
                break;
            }
            case com.sellarel.mcloud.kidney.R.id.fetal_open:
                if (flag) {
                    icOpen.setBackgroundDrawable(getResources()
                            .getDrawable(com.sellarel.mcloud.kidney.R.drawable.ic_pickup));
                    llReference.setVisibility(View.GONE);
                    flag = false;
                } else {
                    icOpen.setBackgroundDrawable(getResources()
                            .getDrawable(com.sellarel.mcloud.kidney.R.drawable.ic_open));
                    llReference.setVisibility(View.VISIBLE);
                    flag = true;
                }
                break;
            case com.sellarel.mcloud.kidney.R.id.fetal_left: {
                changeSimpleChart2Left();
            }
                break;
            case com.sellarel.mcloud.kidney.R.id.fetal_right: {
                changeSimpleChart2Right();
            }
                break;
            default:
                break;
        }
    }

    private void executePlay() {
        // State 2 pauses, and states 3 and 1 resume directly. Any other state prepares the source
        // before playing. The button is redrawn afterwards in each case.
        if (getPlayState() == 2) {
            pause();
        } else if (getPlayState() == 3 || getPlayState() == 1) {
            play();
        } else {
            prepared();
            play();
        }
        postPlayButtonView();
    }

    private void doShare() {
        // The record is keyed by the FetalHeart class name. The callback passes the server code to
        // the error dialog only while the activity is alive and not finishing.
        HashMap<String, FetalHeart> module = new HashMap<>();

        module.put(FetalHeart.class.getName(), fh);

        controller.doShare(
                getActivity(),
                module,
                new ITaskCallback() {
                    @Override
                    public void onComplete(int serverCode, Object data) {
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            ErrorDialogUtil
                                    .showErrorDialog(
                                            getActivity(),
                                            13,
                                            serverCode, true);
                        }
                    }
                });
    }

    @Deprecated
    private void getNearlyRecord() {
        if (fh != null) {
            controller.getNearlyRecord(
                    account,
                    fh,
                    new ITaskCallback() {
                        @Override
                        public void onComplete(int serverCode, Object data) {
                            // Code 0 with a list fills the nearby rows only while the fragment is
                            // attached and visible. Code 41401 is ignored, and any other code
                            // shows an error toast.
                            if (getActivity() != null && !getActivity().isFinishing()) {
                                switch (serverCode) {
                                    case 0:
                                        if (data != null && data instanceof List) {
                                            if (!isDetached() && isVisible()) {
                                                fillNearlyThreeTimesView((List<FetalHeart>) data);
                                            }
                                        }
                                        break;
                                    case 41401:
                                        break;
                                    default:
                                      ErrorDialogUtil
                                            .showErrorToast(
                                                    getActivity(),
                                                    13,
                                                    serverCode);
                                }
                            }
                        }
                    });
        }
    }

    private void hiddenTextViewDrawable(final TextView tv) {
        // Clearing all four compound drawables leaves placeholder rows with text only.
        tv.setCompoundDrawables(null, null, null, null);
    }

    /**
     * @description 附近测量记录
     * @param records
     */
    final void fillNearlyThreeTimesView(List<FetalHeart> records) {
        // Fills up to three rows in list order; rows without a record get the placeholder text and
        // lose their drawables. With one record, row one is filled and rows two and three get
        // placeholders. The value views of missing rows are left unchanged.
        String unit = getString(com.sellarel.mcloud.kidney.R.string.heart_rate_unit);
        if (records != null && records.size() > 0) {
            tvTimeOne.setText(TimeUtils.getYearToSecond(records.get(0)
                    .getMeasureTime()));
            tvValueOne.setText(records.get(0).getAvgFetal() + unit);
            if (records.size() > 1) {
                tvTimeTwo.setText(TimeUtils.getYearToSecond(records.get(1)
                        .getMeasureTime()));
                tvValueTwo.setText(records.get(1).getAvgFetal() + unit);
            } else {
                tvTimeTwo
                        .setText(getString(com.sellarel.mcloud.kidney.R.string.result_details_nearly_three_time_tv));
                tvTimeThree
                        .setText(getString(com.sellarel.mcloud.kidney.R.string.result_details_nearly_three_time_tv));
                hiddenTextViewDrawable(tvTimeTwo);
                hiddenTextViewDrawable(tvTimeThree);
            }
            if (records.size() > 2) {
                tvTimeThree.setText(TimeUtils.getYearToSecond(records
                        .get(2).getMeasureTime()));
                tvValueThree.setText(records.get(2).getAvgFetal()
                        + unit);
            } else {
                tvTimeThree
                        .setText(getString(com.sellarel.mcloud.kidney.R.string.result_details_nearly_three_time_tv));
                hiddenTextViewDrawable(tvTimeThree);
            }
        } else {
            tvTimeOne
                    .setText(getString(com.sellarel.mcloud.kidney.R.string.result_details_nearly_three_time_tv));
            tvTimeTwo
                    .setText(getString(com.sellarel.mcloud.kidney.R.string.result_details_nearly_three_time_tv));
            tvTimeThree
                    .setText(getString(com.sellarel.mcloud.kidney.R.string.result_details_nearly_three_time_tv));
            hiddenTextViewDrawable(tvTimeOne);
            hiddenTextViewDrawable(tvTimeTwo);
            hiddenTextViewDrawable(tvTimeThree);
        }
    }

    /**
     * Empty override; seek bar updates arrive through the separate handler field instead.
     */
    @Override
    public void handleMessage(Message msg) {
    }

    /**
     * Measurement id read from the arguments in onAttach and used by checkValid to reload the
     * record.
     */
    private String measureUid;

    /**
     * 用于检测当前Pager是否有效
     */
    private boolean checkValid() {

        Log.d("accelerate", "检查数据可用性");

        // The controller is null only after onDestroy, so a late onStart counts as invalid.
        if (controller == null) {
            Log.d("accelerate", "控制器未初始化");
            return false;
        }
        fh = controller.getCache()
                .queryForMeasureUID(measureUid);
        // A missing record or an action flag of 1201 both count as deleted. This also refreshes fh
        // with the latest cached copy.
        if (fh == null || fh.getActionFlag().equals(1201)) {
            Log.d("accelerate", "数据已被删除");
            return false;
        }
        return true;
    }

    /**
     * @description 根据索引初始化表格显示
     * @param sampleType
     */
    private void addSampleChart(int sampleType) {

        // sampleChartType runs from TYPE_SAMPLE_NORMAL (4097) to TYPE_SAMPLE_SLEEP (4101), so subtracting
        // TYPE_SAMPLE_NORMAL gives a sample index from 0 to 4. For example, 4099 gives index 2. The
        // index is then clamped to the bounds of textIdArray, so a shorter resource array repeats its
        // last entry instead of overflowing.
        final int currentIndex = sampleChartType - FetalHeartResultDetailsController.TYPE_SAMPLE_NORMAL;

        final int index = currentIndex < 0 ? 0 : currentIndex >= textIdArray.length ? textIdArray.length - 1 : currentIndex;

        tvFeatlText.setText(textIdArray[index]);
        // Existing views are removed first so each arrow tap replaces the sample rather than
        // stacking another.
        fetalHeartSimpleRateView.removeAllViews();
        TextView tv = new TextView(getActivity());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        tv.setLayoutParams(params);
        tv.setText(textDescArray[index]);
        tv.setPadding(
                (int) getResources().getDimension(com.sellarel.widget.chart.R.dimen.sample_margin_horizal),
                (int) getResources().getDimension(com.sellarel.widget.chart.R.dimen.sample_margin_vertical),
                (int) getResources().getDimension(com.sellarel.widget.chart.R.dimen.sample_margin_horizal),
                (int) getResources().getDimension(com.sellarel.widget.chart.R.dimen.sample_margin_vertical));
        tv.setTextColor(Color.GRAY);
        tv.setBackgroundColor(getResources().getColor(android.R.color.white));
        fetalHeartSimpleRateView.addView(tv);
        // Sample charts draw only their series and do not start drawing from the beginning, unlike
        // the main chart.
        FetalHeartRateDetailsChart sampleChart = new FetalHeartRateDetailsChart(getActivity());
        sampleChart.setJustSeries(true);
        sampleChart.setDrawInStart(false);
        // TYPE_SAMPLE_SINUSOLID (index 3) is the only one drawn from the controller's sinusoid X/Y series.
        // Every other sample comes from getSampleChartDataSource with the same code.
        if (sampleType == FetalHeartResultDetailsController.TYPE_SAMPLE_SINUSOLID) {

            sampleChart.setList(
                    controller.createSinusolidX(),
                    controller.createSinusolidY());

        } else {
            sampleChart.setList(
                    controller.getSampleChartDataSource(sampleType));
        }
        // The chart view is wrapped in a full-size LinearLayout and added under the description
        // text.
        GraphicalView tempView = sampleChart.getView();
        LinearLayout lLayout = new LinearLayout(getActivity());
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        lLayout.setLayoutParams(param);
        lLayout.addView(tempView);
        fetalHeartSimpleRateView.addView(lLayout);
    }

    /**
     * @description 切换表格显示
     */
    private void changeSimpleChart2Right() {

        // Moving right past TYPE_SAMPLE_SLEEP wraps back to TYPE_SAMPLE_NORMAL, so the five samples cycle.
        // changeSimpleChart2Left wraps the other way.
        sampleChartType++;
        if (sampleChartType > FetalHeartResultDetailsController.TYPE_SAMPLE_SLEEP) {
            sampleChartType = FetalHeartResultDetailsController.TYPE_SAMPLE_NORMAL;
        }
        addSampleChart(sampleChartType);
    }

    /**
     * @description 切换往左边显示
     */
    private void changeSimpleChart2Left() {

        sampleChartType--;
        if (sampleChartType < FetalHeartResultDetailsController.TYPE_SAMPLE_NORMAL) {
            sampleChartType = FetalHeartResultDetailsController.TYPE_SAMPLE_SLEEP;
        }
        addSampleChart(sampleChartType);
    }

    /**
     * Playback position saved in onStop and restored by postAudioView; it lasts only as long as
     * this fragment instance.
     */
    private int savePos = 0;

    @Override
    public void OnServiceConnectComplete() {
        // The audio list must be set before postAudioView reads the duration. The polling thread
        // is started here, so only a connected service gets position updates.
        setPlayMode(1);
        setVoiceMaterial(initVoiceMaterial());
        mThread.start();
        Log.d(getClass().getSimpleName(), "--->OnServiceConnectComplete");
        postAudioView();
    }

    @Override
    protected List<Media> initVoiceMaterial() {

        ArrayList<Media> sources = new ArrayList<Media>();
        Media media = new Media();
        // A non-empty wavAddress that exists as a file is played locally. An empty address or a
        // missing file falls back to the assembled download path.
        media.setRawPath(TextUtils.isEmpty(fh.getWavAddress()) ? assembleAudioPath(fh) : new File(
                fh.getWavAddress()).exists() ? fh.getWavAddress() : assembleAudioPath(fh));

        sources.add(media);
        return sources;

    }

    /**
     * 组装下载地址。
     */
    private String assembleAudioPath(FetalHeart fh) {
        // Developer media mode uses a fixed test file. Otherwise a record id of 57 gives the base
        // URI followed by "/x/fh/57.mp3".
        String path = devMediaMode ? "http://203.0.113.10/files/index.mp3"
                : (NetworkClientManagerProxy.getBaseUri() + "/x/fh/" + fh
                        .getRecordID() + ".mp3");
        return path;
    }

    @Override
    protected void playVoiceWrapper() {
        // Reapplies the in-call mode that onAttach set, since audio mode is process-wide and can
        // change while the page is open.
        audioManager.setMode(AudioManager.MODE_IN_CALL);
    }

    @Override
    public void onComplete() {

        // After playback ends, the time label and the seek bar go back to 0 and the button is
        // redrawn from the new state.
        super.onComplete();
        Log.w(getClass().getSimpleName(), "--->getPlayState:" + getPlayState());
        postPlayButtonView();
        tvAudioCurPosition.setText(TimeUtils.formatDuration(0));
        mSeekbar.setProgress(0);
        postPlayButtonView();
    }

    @Override
    public void onError() {
        // On failure both time labels read zero, so the page shows no duration for audio that did
        // not load.
        super.onError();
        tvAudioCurPosition.setText(TimeUtils.formatDuration(0));
        tvAudioDuration.setText(TimeUtils.formatDuration(0));
        mSeekbar.setProgress(0);
        postPlayButtonView();
    }

    /**
     * @description 检测头戴设备
     */
    @Deprecated
    private void checkSpeakerPhoneEvent() {

        // The speaker is used unless a wired headset is plugged in.
        if (audioManager.isWiredHeadsetOn()) {
            audioManager.setSpeakerphoneOn(false);
        } else {
            audioManager.setSpeakerphoneOn(true);
        }
    }

    /**
     * Keeps speaker routing in step with headset plug events while the fragment is attached.
     */
    private class headSetBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // 获得当前广播的意图对象
            String actionName = intent.getAction();
            // 判断当前的广播事件是耳机插入广播
            if (actionName.equals("android.intent.action.HEADSET_PLUG")) {
                // State 0 turns the speaker on and state 1 turns it off. Any other value leaves
                // the speaker setting as it is.
                if (intent.getIntExtra("state", 0) == 0) {
                    // 为0时表示拔出耳机
                    audioManager.setSpeakerphoneOn(true);
                } else if (intent.getIntExtra("state", 0) == 1) {
                    // 为1时表示耳机插入
                    audioManager.setSpeakerphoneOn(false);
                }
            }
        }

    }

    /**
     * Empty override, so navigation back goes through the host activity's popBackStack instead.
     */
    @Override
    public void popBackStack() {

    }

    private void getDoctorAdvised() {

        // Asks the rule controller for advice on this record. The callback only touches the views
        // while the activity is alive.
        RuleController.getInstance().getAdvised(fh, false,
                new ITaskCallback() {
                    @Override
                    public void onComplete(int serverCode, Object data) {
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            switch (serverCode) {
                            case 0:
                                // Code 0 loads the returned string into the web view as a URL;
                                // code 0 without a string changes nothing. Any other code hides
                                // the web view and shows the unreachable text.
                                if (data != null && data instanceof String) {
                                    cwvAdvise.loadUrl((String) data);
                                }
                                break;
                            default:
                                cwvAdvise.setVisibility(View.GONE);
                                tvUnreachable.setVisibility(View.VISIBLE);
                                break;
                        }
                    }
                }
        });
    }
}
