/*
 * Shows one 30-second ECG segment: a static trace when the segment can be opened locally,
 * otherwise a fetch whose incoming slices drive a progress percentage, a one-time animated preview
 * and finally the static trace. setStartTime must run before onCreateView, because onCreateView
 * reads the segment start and raw time it derives (both stay 0 otherwise). Measurement messages
 * reach handleMessage, which turns each slice's timestamp into mTimeID, the millisecond offset
 * inside the segment. The same mTimeID also gates sharing, and the back and share buttons route
 * through quit and doShare.
 */
package com.sellarel.cloud.measure.electrocardiogram;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.cloud.base.BluetoothFragment;
import com.sellarel.cloud.base.controller.module.CloudMeasureModuleCentreRoot;
import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.cloud.dialog.error.ErrorDialogUtil;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.cloud.measure.electrocardiogram.cache.RecordDataCache;
import com.sellarel.cloud.measure.electrocardiogram.controller.EcgMonitor;
import com.sellarel.cloud.measure.electrocardiogram.controller.EcgRecordController;
import com.sellarel.cloud.measure.electrocardiogram.share.external.EcgWaveSingleShare;
import com.sellarel.cloud.measure.electrocardiogram.utils.EcgTimeStamp;
import com.sellarel.cloud.measure.electrocardiogram.widget.DiagramView;
import com.sellarel.cloud.measure.electrocardiogram.widget.WaveDiagramCV;
import com.sellarel.framework.util.NetUtil;
import com.sellarel.mcloud.BaseActivity;
import com.sellarel.mcloud.data.bean.dbtable.EcgSegment;
import com.sellarel.mcloud.data.bean.java.EcgSlice;
import com.sellarel.mcloud.data.bean.java.Event;
import com.sellarel.profile.R;

/**
 * <p>
 * 文件名：EcgResultDetectWaveformsFragment.java
 * <p/>
 * <p>
 * 类描述：心电的结果显示的类，处理实时和历史数据
 * </p>
 */
public class EcgResultDetectWaveformsFragment extends EcgBluetoothFragment implements View.OnClickListener {

    /**
     * 用于显示文本和波形图的控件
     */
    private TextView tvEvent;
    private TextView mWaveProgress, mWaveRange;
    private SurfaceView mSfvWave;
    private DiagramView mDiagramView;
    private WaveDiagramCV mWaveDiagram;

    /**
     * Length of one segment in milliseconds; segment boundaries, progress percentages and the
     * share gate all divide by or compare with it.
     */
    private final static long SECG_LEN_TIME = 30000;

    //默认开始时间
    private long mRawTime;

    //所在分段的开始时间
    private int mStartTS;

    /**
     * Host activity cast once in onAttach and used for the action bar, screen metrics and the back
     * navigation in quit.
     */
    private BaseActivity mdActivity;

    /**
     * 日志标签
     */
    private static final String TAG = "Ecg Wave";

    /**
     * Progress label and the panel holding it; shown while a segment is fetched and hidden once
     * drawing starts.
     */
    private TextView tvPro;
    private LinearLayout llPro;


    /**
     * Millisecond offset of the newest slice inside the segment; it is set to the full 30000 when
     * the segment opens locally, and doShare refuses to share below that.
     */
    private int mTimeID;

    /**
     * 标志是否已画过一次
     */
    private boolean mbDrawed;

    /**
     * Snapshot taken in onAttach of whether the monitor was live; it picks which offset window
     * starts the animated preview.
     */
    private boolean mbMeasuring = false;

    /**
     * 设置开始的时间
     */
    public void setStartTime(int recordId, long time) {
        // Rounds the raw time down to a segment boundary, e.g. time 75000 gives mStartTS 60000 and
        // segmentId 2; the int casts assume the values fit in an int.
        mRawTime = time;
        mStartTS = (int) (mRawTime - mRawTime % SECG_LEN_TIME);
        // 计算出当前的分段
        segmentId = (int) (mStartTS / SECG_LEN_TIME);
        // A zero recordId skips opening a record.
        if (recordId != 0) {
            EcgMonitor.getInstance().openRecord(recordId);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity must be a BaseActivity, or this cast throws.
        mdActivity = (BaseActivity) activity;
        // activity 赋值
        mbMeasuring = EcgMonitor.getInstance().getStatus() == EcgMonitor.STATE_MONITORING;
    }

    @Override
    protected void initActionBar() {
        //设置title的样式
        ActionBar actionBar = mdActivity.getSupportActionBar();

        // Inflates a custom title bar whose left and right buttons report to onClick on this
        // fragment.
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        View custom_actionBar = LayoutInflater.from(getActivity()).inflate(R.layout.custom_actionbar_with_image, null);
        TextView tv_title = (TextView) custom_actionBar.findViewById(R.id.actionbar_title);
        ImageButton ib_left = (ImageButton) custom_actionBar.findViewById(R.id.actionbar_left);
        ImageButton ib_right = (ImageButton) custom_actionBar.findViewById(R.id.actionbar_right);

        tv_title.setText("波形图");
        ib_left.setImageResource(R.drawable.public_ic_back);
        ib_right.setImageResource(com.sellarel.mcloud.kidney.R.drawable.detailsoftheresultsview_ic_share);
        ib_left.setOnClickListener(this);
        ib_right.setOnClickListener(this);

        actionBar.setCustomView(custom_actionBar, lp);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);
        // Clears the Toolbar content insets so the custom view spans the full bar width; the null
        // checks cover a custom view not yet attached.
        if (actionBar.getCustomView() != null && actionBar.getCustomView().getParent() != null)
            ((Toolbar) actionBar.getCustomView().getParent()).setContentInsetsAbsolute(0, 0);
    }

    @Override
    public void onResume() {
        // The animated diagram is resumed before the base class resumes.
        mWaveDiagram.resume();
        // 刷新波形视图
        mDiagramView.requestLayout();
        super.onResume();
    }

    /**
     * Segment index within the record, set only by setStartTime; getEvent uses it to find the
     * segment's event.
     */
    private int segmentId = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Forces landscape while the waveform is shown; onDestroyView switches back to portrait.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        initActionBar();
        View mView = inflater.inflate(com.sellarel.mcloud.kidney.R.layout.fragment_ecg_waveforms, container, false);
        tvEvent = (TextView) mView.findViewById(com.sellarel.mcloud.kidney.R.id.tv_event);
        mWaveRange = (TextView) mView.findViewById(com.sellarel.mcloud.kidney.R.id.wave_start_end);
        mWaveProgress = (TextView) mView.findViewById(com.sellarel.mcloud.kidney.R.id.wave_progress);
        mSfvWave = (SurfaceView) mView.findViewById(com.sellarel.mcloud.kidney.R.id.sfv3Wave);
        //屏幕参数
        DisplayMetrics displayMetrics = new DisplayMetrics();
        mdActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        //波形绘制链路模型
        mWaveDiagram = new WaveDiagramCV(mSfvWave, displayMetrics, 3);

        mDiagramView = (DiagramView) mView.findViewById(com.sellarel.mcloud.kidney.R.id.view3Wave);

        tvPro = (TextView) mView.findViewById(com.sellarel.mcloud.kidney.R.id.dialog_txt);
        // The progress panel starts visible at 0% and is hidden either right away when the segment
        // opens or later by drawProgress.
        tvPro.setText("正在获取0%");
        llPro = (LinearLayout) mView.findViewById(com.sellarel.mcloud.kidney.R.id.ll_show_pro);
        llPro.setVisibility(View.VISIBLE);

        // 先打开段，打开成功则直接绘制
        boolean opened = mEcgRecordController.openSegment(mStartTS);
        // A locally available segment counts as complete, so mTimeID is set to the full length,
        // which also lets doShare pass its length check.
        if (opened) {
            mTimeID = (int) SECG_LEN_TIME;
            llPro.setVisibility(View.GONE);
            drawResult();
        } else {
            // 打不开则请求获取这一段数据
            mEcgRecordController.fetchSegment((int) mRawTime);
        }

        // getEvent must run before fillView, which copies eventStr into the event label.
        getEvent();
        fillView();
        return mView;
    }

    @Override
    public void onDestroyView() {
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Stops the animation and cancels the pending query so no more slices arrive for a
        // destroyed view.
        mWaveDiagram.stop();
        mEcgMonitor.cancelQuery(58);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            String params1 = bundle.getString("share");
            // TextUtils.equals returns false for a missing argument, so only an explicit "share"
            // value forces the static draw.
            if (TextUtils.equals("share", params1)) {
                drawResult();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //点击回退按钮
            case R.id.actionbar_left:
                // Both the back button and popBackStack end in quit.
                popBackStack();
                break;
            //点击分享按钮
            case R.id.actionbar_right:
                doShare();
                break;
            default:
                break;
        }

    }


    /**
     * 填充相关的数据到view中
     */
    private void fillView() {
        // Start and end labels are the record's measure start plus the segment offset, e.g. offset
        // 60000 covers 60000 to 90000 ms after measuring began.
        String start = EcgTimeStamp.getTimeString(RecordDataCache.tmMeasureStart + mStartTS);
        String end = EcgTimeStamp.getTimeString3(RecordDataCache.tmMeasureStart + mStartTS + SECG_LEN_TIME);

        mWaveRange.setText(start + " -- " + end);
        mWaveProgress.setText("[0, 0]");
        tvEvent.setText(eventStr);
    }

    /**
     * 退出当前结果页
     */
    public void quit() {
        // Any host other than MeasureActivity is cast to MeasureDataActivity.
        if (mdActivity instanceof MeasureActivity) {
            popBack();
        } else {
            ((MeasureDataActivity) mdActivity).popBackStack();
        }
    }

    /**
     * 当前分段的事件描述
     */
    private String eventStr = "";

    /**
     * 激活波形的动态效果
     */
    private void drawProgress() {
        // Starts the animated trace and seeks it to now, hides the progress panel, and sets
        // mbDrawed so later slices never restart it.
        mWaveDiagram.start(System.currentTimeMillis() - mStartTS);
        mWaveDiagram.seekTo(System.currentTimeMillis());

        mWaveDiagram.resume();
        llPro.setVisibility(View.INVISIBLE);

        mbDrawed = true;
    }

    /**
     * 绘制整段的静态波形图
     */
    private void drawResult() {
        // 暂停动画
        mWaveDiagram.pausePlaying();

        // Pauses the animation and hands the drawer, segment start, background painter and value
        // from getCM to the static view, then swaps the surface and progress text out for it.
        WaveDiagramCV.IDiagram diagram = mWaveDiagram.getDrawer();
        // 设置展示的导联
        diagram.setChannels(EcgMonitor.getUseChannel());
        mDiagramView.redraw(diagram, mStartTS, mWaveDiagram.getBackgroundPainter(), mWaveDiagram.getCM());

        mWaveProgress.setVisibility(View.INVISIBLE);
        mSfvWave.setVisibility(View.INVISIBLE);
        mDiagramView.setVisibility(View.VISIBLE);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            // Message 512 with arg1 1014 closes the page through quit; other arg1 values are
            // ignored.
            case 512:
                switch (msg.arg1) {
                    case 1014:
                        quit();
                        break;
                }
                break;
            case 514:
                Log.v(TAG, "MEASURE_RESULT in");
                if (msg.obj instanceof EcgSlice) {
                    Log.v(TAG, "MEASURE_RESULT EcgSlice in");
                    EcgSlice slice = (EcgSlice) msg.obj;
                    // Only type-3 slices advance progress; other slices and non-slice objects are
                    // ignored.
                    if (slice.type == 3) {
                        long curr_timeID = EcgTimeStamp.getGapByTimeStamp(slice.timeStamp);
                        // 该值为当前分段内的毫秒偏移
                        mTimeID = (int) (curr_timeID - mStartTS);

                        Log.v(TAG, "MEASURE_RESULT EcgSlice in progress time=" + mTimeID);

                        int progress;

                        // 一个分段30秒，是30*1000ms
                        progress = (int) (mTimeID * 100 / SECG_LEN_TIME);
                        if (progress > 100) {
                            progress = 100;
                        }
                        mWaveProgress.setText(" " + progress + "% ");

                        tvPro.setText("正在获取" + progress + "%");

                        // The animated preview starts only for the first slice whose offset falls
                        // in 18000..18159 ms while live monitoring, or 9600..11199 ms otherwise.
                        if (!mbDrawed) {
                            if (mbMeasuring) {
                                if (mTimeID >= 18000 && mTimeID < 18160) {
                                    Log.v(TAG, "MEASURE_RESULT EcgSlice in progress drawProgress");
                                    drawProgress();
                                }
                            } else {
                                if (mTimeID >= 9600 && mTimeID < 11200) {
                                    drawProgress();
                                    Log.v(TAG, "MEASURE_RESULT EcgSlice in progress drawProgress");
                                }
                            }
                        }

                        // 整段数据获取完毕后绘制整段波形
                        if (mTimeID >= SECG_LEN_TIME) {
                            Log.v(TAG, "MEASURE_RESULT EcgSlice in progress drawResult");
                            drawResult();
                        }
                    }
                }
                break;
        }
    }


    @Override
    public void popBackStack() {
        quit();
    }

    /**
     * 心电的结果分享
     */
    private void doShare() {
        // Sharing needs a network connection and a fully received segment; each failure shows its
        // own error dialog and returns.
        if (!NetUtil.isConnect(getActivity())) {
            ErrorDialogUtil.showErrorDialog(getActivity(), 13, 18100, true);
            return;
        }

        // 值太小，则不进行分享
        if (mTimeID < SECG_LEN_TIME) {
            ErrorDialogUtil.showErrorDialog(getActivity(), 13, 19106, true);
            return;
        }

        // The segment index is recomputed from mStartTS and used as the key into the provider's
        // segment map; no entry means the data is still uploading and only a toast is shown.
        short segmentID = (short) (mStartTS / SECG_LEN_TIME);
        EcgSegment mSegement = mEcgRecordController.getEcgDataProvider().mSegments.get(segmentID);

        if (mSegement == null) {
            ErrorDialogUtil.useToast(getActivity(), com.sellarel.mcloud.kidney.R.string.data_uploading);
        } else {
            // Copies the record ID from the cached measurement onto the segment, then stores the
            // segment, share type and measure type in TemporaryData before starting the share.
            mSegement.setRecordID(((EcgRecordController) CloudMeasureModuleCentreRoot.getInstance().obtainCurrent(MCloudDevice.ECG).getCacheController()).getCache().read(mSegement.getMeasureUID()).getRecordID());
            mSegement.getMeasureTimeHelp();
            TemporaryData.save(EcgSegment.class.getName(), mSegement);
            TemporaryData.save("share_type", 7);
            TemporaryData.save("measure_type", "ecg");
            new EcgWaveSingleShare(getActivity()).doShare();
        }
    }


    /**
     * 根据Arguments返回用户请求对应的Fragment
     */
    public void popBack() {
        // Picks the fragment to return to by matching the "to_wave" argument against fragment
        // class names; no arguments or no match leaves the screen unchanged.
        Bundle bundle = getArguments();
        BluetoothFragment fragment = null;
        if (bundle != null) {
            String params1 = bundle.getString("to_wave");
            if (TextUtils.equals(EcgMeasureFragment.class.getCanonicalName(), params1)) {
                fragment = new EcgMeasureFragment();
            } else if (TextUtils.equals(EcgMeasureAllEventFragment.class.getCanonicalName(), params1)) {
                fragment = new EcgMeasureAllEventFragment();
            } else if (TextUtils.equals(EcgMeasureHearteRateTrendFragment.class.getCanonicalName(), params1)) {
                fragment = new EcgMeasureHearteRateTrendFragment();
            } else if (TextUtils.equals(EcgResultDetectFragment.class.getCanonicalName(), params1)) {
                fragment = new EcgResultDetectFragment();
            }
            if (null != fragment) {
                ((MeasureActivity) mdActivity).renderFragment(fragment);
            }
        }
    }

    /**
     * 获得事件log记录
     */
    private void getEvent() {
        // Events are keyed by the timestamp at the end of the segment, e.g. segmentId 2 looks up
        // gap (2+1)*30000 = 90000; without an event eventStr stays empty.
        int eventTimeStamp = EcgTimeStamp.getTimeStampByGap((segmentId + 1) * SECG_LEN_TIME);
        Event event = mEcgRecordController.getEcgDataProvider().mEvents.get(eventTimeStamp);

        if (event != null)
            eventStr = event.toString();
    }
}
