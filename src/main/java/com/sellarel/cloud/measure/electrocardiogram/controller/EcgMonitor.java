/*
 * Drives a Bluetooth ECG recorder through a state machine held in mState. Public calls such as
 * open, measure, queryList and close go to the current EcgState, which sends numbered commands or
 * relay requests to MeasureHelper. Answers come back through handleMessage; BPCallback parses them
 * into typed objects and passes them to mState.onResult, and results are also sent on to the
 * registered BluetoothFragment listeners. One Handler runs the timed work: reconnect attempts,
 * state polls, per-second VRG fetches and delayed detail queries. After every message it handles,
 * the Handler calls mState.doNext, and EcgState.switchState posts message 0 after 100 ms so that
 * the newly active state can schedule its own polling.
 */
package com.sellarel.cloud.measure.electrocardiogram.controller;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.sellarel.cloud.base.BluetoothFragment;
import com.sellarel.cloud.measure.MeasureHelper;
import com.sellarel.cloud.measure.electrocardiogram.EcgConfig;
import com.sellarel.cloud.measure.electrocardiogram.cache.RecordDataCache;
import com.sellarel.cloud.measure.electrocardiogram.utils.EcgTimeStamp;
import com.sellarel.cloud.measure.electrocardiogram.utils.IOUtils;
import com.sellarel.mcloud.background.ecg.EcgLogReporter;
import com.sellarel.mcloud.data.bean.dbtable.Record;
import com.sellarel.mcloud.data.bean.java.CloudDevice;
import com.sellarel.mcloud.data.bean.java.EcgSlice;
import com.sellarel.mcloud.data.bean.java.Event;
import com.sellarel.mcloud.data.bean.java.HeartRate;
import com.sellarel.mcloud.data.bean.java.MachineState;
import com.sellarel.mcloud.data.bean.java.RRParams;
import com.sellarel.mcloud.data.bean.java.VRG;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;

public class EcgMonitor implements MeasureHelper.ICommandCallback {

    /**
     * These codes travel on the same channel as device command numbers. handleMessage passes them
     * to BPCallback.onReturn as cmdType. Of them, only ERROR_SOCKET_CONNECT_FAILED,
     * ERROR_SOCKET_IO_BROKEN and ERROR_RECONNECT_FAILED (together with SOCKET_CREATE_OK) are
     * forwarded to mState.onResult; the other codes fall through the switch.
     */
    public static final int ERROR_SOCKET_CREATE_FAILED = 241;
    public static final int ERROR_SOCKET_CONNECT_FAILED = 242;
    public static final int ERROR_SOCKET_IO_BROKEN = 243;
    public static final int ERROR_SOCKET_CLOSE_FAILED = 244;
    public static final int ERROR_RECONNECT_FAILED = 245;
    public static final int ERROR_HOLTER_NOT_TARGET_DEV = 246;
    public static final int ERROR_SOCKET_IO_TIMEOUT = 247;
    public static final int ERROR_HOLTER_BATTERY_LOW = 248;
    public static final int ERROR_HOLTER_SDCARD_FULL = 249;
    public static final int ERROR_HOLTER_TIME_UNMATCH = 250;
    public static final int ERROR_HOLTER_OVER_24_HOUR = 251;
    public static final int ERROR_HOLTER_SDCARD_OUT = 252;

    public static final int ERROR_SERVICE_NOT_START = 255;
    public static final int ERROR_STATE_UNMATCH = 1;
    public static final int ERROR_NONE = 0;

    /**
     * These are private what-codes for mHandler. FETCH_BATTERY and SET_VIEW_MODE are also reused
     * as the what of messages sent to listeners: command results, monitoring info and event labels
     * go out as FETCH_BATTERY, and relay-end notices go out as SET_VIEW_MODE.
     */
    private static final int OPEN_ACTION = 0x100;
    private static final int QUERY_STATE = 0x101;
    private static final int FETCH_VRG = 0x200;
    private static final int FETCH_LOST_VRG = 0x201;
    private static final int FETCH_BATTERY = 0x202;
    private static final int SET_VIEW_MODE = 0x203;
    private static final int SET_PERSON_INFO = 0x204;
    private static final int FETCH_DETAIL = 0x205;
    public static final int MACHINE_START_TIME = 0x03;
    /**
     * The value is in seconds. In manual fetch mode, FETCH_VRG sends a request only once
     * mSendIndex exceeds 3, or while no start time is known.
     */
    public static final int REAL_ECG_DELAY_TIME = 3;// 延迟三秒
    /**
     * This value is in seconds. QueryState.queryDetail multiplies it by 1000 and adds it to the
     * heart-rate relay deadline.
     */
    public static final int HEART_RATE_SECOND_LEN = 9 * 60;
    /**
     * BPCallback.onRelayEnd returns these codes when a relay finishes. handleMessage feeds the
     * code to mState.onResult and also sends it to listeners as arg1.
     */
    public static final int FETCH_FILE_LIST_END = 0x500;
    public static final int FETCH_EVENT_END = 0x501;
    public static final int FETCH_HEART_RATE_ABSTRACT_END = 0x502;
    public static final int FETCH_HEART_RATE_DETAIL_END = 0x503;
    public static final int FETCH_ECG_END = 0x504;
    public static final int MONITORING_INFO = 0x400;
    public static final int SOCKET_CREATE_OK = 240;


    /**
     * getStatus derives these values from the class of mState. notifyState sends the value to
     * listeners as arg1 of message 512.
     */
    public static final int STATE_DISCONNECTED = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;
    public static final int STATE_MONITORING = 3;
    public static final int STATE_MONITORED = 4;

    public static final String SP_MEASURE_CONFIG = "EcgMeasureConfigure";
    private static final String TAG = "Ecg";

    /**
     * These settings are static, so every EcgMonitor object shares them. mUserMeasureMode decides
     * whether ConnectedState restarts the local timing from a state answer; the stop
     * acknowledgement in BPCallback clears it.
     */
    private static boolean mUserMeasureMode = false;
    private static byte mElectrodeMode = 1;
    private static byte mAgeType = 1;
    static byte mElectrodeViewMode = 1;
    /**
     * This flag chooses between two fetch schemes. When true, command 54 asks for index 0, answers
     * advance mSendIndex, and QUERY_STATE repeats every 30 s. When false, a per-second index is
     * computed from mMeasureStartTimeFetch and each fetch is timed on a one-second grid.
     */
    static boolean mbAutoRecvVRG = true;
    /**
     * This holds the wall-clock time in ms of recording second 0. A value of 0 means unknown,
     * which disables the per-second bookkeeping in FETCH_VRG, onReturn, computeVRGShot and
     * totalFetch.
     */
    public static long mMeasureStartTimeFetch = 0;
    private static Map<String, String> mKeyMap = new HashMap<String, String>();

    public static final void addKeys(String keyname, String key) {
        mKeyMap.put(keyname, key);
    }

    /**
     * Only the low 8 bits are kept, so 300 is stored as 44. monitor() sends this value with
     * command 100.
     */
    static public void setAge(int age) {
        mAgeType = (byte) age;
    }

    static public int getAge() {
        return mAgeType;
    }

    /**
     * monitor() sends this value with command 102. An EcgSlice answer of type 3 in onReturn also
     * overwrites it with that slice's channel.
     */
    static public void setUseChannel(int age) {
        mElectrodeMode = (byte) age;

    }

    static public int getUseChannel() {
        return mElectrodeMode;
    }

    public int getViewChannel() {
        return mElectrodeViewMode;
    }

    public static void setUserMeasureMode(boolean mUserMeasureMode) {
        EcgMonitor.mUserMeasureMode = mUserMeasureMode;
    }

    public static boolean getUserMeasureMode() {
        return mUserMeasureMode;
    }

    private MeasureHelper mMeasureHelper;
    private EcgPerson mEcgPerson;
    private BPCallback mCallback;

    /**
     * Every notifyResult message is delivered to each listener in this list. addResultListener
     * keeps entries unique.
     */
    private ArrayList<BluetoothFragment> mResultListeners = null;

    public static EcgMonitor mInstance = null;

    /**
     * The instance is created on the first call and the same one is returned afterwards. The
     * constructor is public, so objects built directly are separate from this one.
     */
    public static EcgMonitor getInstance() {
        if (mInstance == null) {
            mInstance = new EcgMonitor();
        }
        return mInstance;
    }


    private String mDevAddr = null;

    /**
     * Counts consecutive negative statuses from command answers. Any status of 0 or more resets
     * it. handleMessage reports the first three negative statuses as ERROR_SOCKET_IO_TIMEOUT and
     * the fourth and later ones as ERROR_SOCKET_IO_BROKEN.
     */
    private int mTimeOutTimes = 0;


    private CloudDevice mEcgDev;
    /**
     * Index into the getSleepTime backoff. DisconnectedState.doNext increments it, and a
     * successful socket creation resets it.
     */
    private int mReconnectTimes = 0;

    private String mEcgID = null;
    private int mEcgPower = -1;
    /**
     * Filled by answer 8. monitor() refuses to start when it is 0 (ERROR_HOLTER_SDCARD_OUT) or
     * below 200 (ERROR_HOLTER_SDCARD_FULL).
     */
    private int mEcgRoom = 0;
    private int mMaxRecordId = 0;
    /**
     * Holds the record the device reports as current in state answers (command 55). handleMessage
     * tags results with this id whenever mQueryRecordId is 0.
     */
    private int mMonitorRecordId = 0;
    /**
     * The record opened for queries. -1 means none is open, and 0, set by measure, stands for the
     * record being written now. closeRecord acts only on values above 0.
     */
    int mQueryRecordId = -1;

    private boolean mbBackground = false;

    /**
     * Second offset from mMeasureStartTimeFetch of the VRG slice to fetch next. sendRelayCommand
     * attaches the current value as "vrgIndex" to every command 54.
     */
    int mSendIndex = 0;
    int mVRGSendTimes = 0;
    int mVRGRecvTimes = 0;
    private long mVRGStartTime = 0;
    /**
     * One byte per second over three days (259200 entries): 0 means not requested, 1 requested and
     * 2 answered. FETCH_VRG writes 1, onReturn writes 2, and computeVRGShot and totalFetch count
     * over a window of it.
     */
    byte[] mVRGShot = new byte[86400 * 3];
    /**
     * Lag in ms between the arrival of a VRG answer and the time its slice was recorded, measured
     * from mMeasureStartTimeFetch.
     */
    private int mVRGDelay = 0;

    /**
     * open calls this to register for MeasureHelper callbacks, and close calls uninit to remove
     * the registration.
     */
    private void init() {
        mMeasureHelper.addListener(this);
    }

    private void uninit() {
        mMeasureHelper.removeListener(this);
    }

    /**
     * The constructor does not register with MeasureHelper; that happens in open. The CloudDevice
     * built here is passed with every command, and getTag returns its tag.
     */
    public EcgMonitor() {

        mMeasureHelper = MeasureHelper.getInstance();

        mCallback = new BPCallback();

        mResultListeners = new ArrayList<BluetoothFragment>();

        mEcgDev = new CloudDevice();
        mEcgDev.setDeviceCommWay("bluetooth_device");
        mEcgDev.setDeviceTag("mCloud_ECG");
    }

    /**
     * A no-argument Handler is bound to the looper of the thread that builds this object. Every
     * message it handles, including message 0 from switchState, ends with mState.doNext.
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case OPEN_ACTION:
                    openDev();
                    break;
                case QUERY_STATE:
                    // In auto mode the poll reschedules itself every 30 s. In manual mode the
                    // states' doNext methods decide when the next poll happens.
                    queryWorkState();
                    if (mbAutoRecvVRG) {
                        mHandler.sendEmptyMessageDelayed(QUERY_STATE, 30000);
                    }
                    break;
                case FETCH_VRG:
                    Log.i(TAG, "[monitor] start fetch vrg");
                    if (mbAutoRecvVRG) {

                        sendRelayCommand(54, IOUtils.intToByteArray(0), System.currentTimeMillis() + 800);
                        mEcgLogger.logMonitor("\n==VRG start Fetch==\n");

                    } else {
                        // Converts elapsed time to a second index. Example: start at 0 ms and now
                        // at 7850 ms gives (7850 + 200) / 1000.0 = 8.05, truncated to 8. The extra
                        // 200 ms lets a timer that fires slightly early still count as the
                        // intended second.
                        mSendIndex = (int) ((System.currentTimeMillis() - mMeasureStartTimeFetch + 200) / 1000.0);

                        int index = EcgTimeStamp.getTimeStampByGap(mSendIndex * 1000L);
                        // Nothing is requested during the first three seconds after the start.
                        // When the start time is still unknown (0), the request is always sent.
                        if (mMeasureStartTimeFetch == 0 || mSendIndex > REAL_ECG_DELAY_TIME) {
                            sendRelayCommand(54,
                                    IOUtils.intToByteArray(index),
                                    System.currentTimeMillis() + 800);

                        }
                        // Continuing the example, getNextWait(8) targets 9000 ms after the start,
                        // so the next fetch waits 9000 − 7850 = 1150 ms.
                        long nextWait = getNextWait(mSendIndex);
                        sendEmptyMessageDelayed(FETCH_VRG, nextWait);
                        // The second is marked as requested only if it has not already been marked
                        // answered (2). The hit rate is then logged.
                        if (mMeasureStartTimeFetch != 0 && mSendIndex > REAL_ECG_DELAY_TIME) {
                            if (mVRGShot[mSendIndex] == 0) {
                                mVRGShot[mSendIndex] = 1;
                            }
                            mVRGSendTimes++;
                            float rate = computeVRGShot();
                            Log.i(TAG, "[monitoring vrg] send index = " + mSendIndex + ", hit ratio = " + rate + "%" + ", next wait=" + nextWait + "ms");
                            mEcgLogger.logMonitor("start index = " + mSendIndex + ", VRG send =" + mVRGSendTimes + "vrg recv = " + mVRGRecvTimes);
                        }
                    }
                    break;
                case FETCH_LOST_VRG:
                    // Retries the same second that FETCH_VRG last chose, without recomputing it.
                    // In auto mode the request is always index 0.
                    int lostIndex = mbAutoRecvVRG ? 0 : EcgTimeStamp.getTimeStampByGap(mSendIndex * 1000L);
                    sendRelayCommand(54, IOUtils.intToByteArray(lostIndex), System.currentTimeMillis() + 800);
                    break;
                case FETCH_BATTERY:
                    sendCommand(9);
                    break;
                case SET_VIEW_MODE:
                    setViewChannel(mElectrodeViewMode);
                    break;
                case FETCH_DETAIL:
                    int cmdType = msg.arg1;
                    int recordId = msg.arg2;
                    queryDetail(cmdType, recordId);
                    break;
                default:
                    break;
            }
            mState.doNext();
        }

    };


    /**
     * Every public call is dispatched to this object, and it starts as IdleState.
     */
    EcgState mState = new IdleState();


    /**
     * Stays in this state until a socket exists. mProbing is true between open and the first
     * connect result, and getStatus reports that as STATE_CONNECTING.
     */
    class IdleState extends EcgState {


        public boolean mProbing = false;

        @Override
        public void open() {
            openDev();
            mProbing = true;
        }

        @Override
        public String display() {
            return "idle";
        }

        @Override
        public void onResult(int msgType, int cmdType, Object data) { // return
            // result
            Log.v(TAG, "IdleState BluetoothMessage.msg_socket_connected " + msgType);
            switch (msgType) {
                // prepare sends commands 1, 3, 9 and 8. Their answers fill mEcgID, mEcgPower and
                // mEcgRoom, which validateID and monitor read later. Removing OPEN_ACTION stops
                // any connect attempt that is still scheduled.
                case SOCKET_CREATE_OK:
                    Log.v(TAG, "STATE_CONNECTED");
                    Log.v(TAG, "IdleState BluetoothMessage.SOCKET_CREATE_OK ");
                    mProbing = false;
                    prepare();
                    mReconnectTimes = 0;
                    switchState(new ConnectedState());
                    mHandler.removeMessages(OPEN_ACTION);
                    break;
                // Failures while idle are not retried. Clearing mProbing and notifying makes
                // listeners see STATE_DISCONNECTED.
                case ERROR_SOCKET_CREATE_FAILED:
                case ERROR_SOCKET_IO_BROKEN:
                case ERROR_RECONNECT_FAILED:
                case ERROR_SOCKET_CONNECT_FAILED:
                    mProbing = false;
                    notifyState();
                    break;

            }

        }

        @Override
        public void doNext() {
        }

        @Override
        public void close() {
            sendClose();
        }

    }

    /**
     * 异常断开以后要重试的状态
     */
    class DisconnectedState extends EcgState {

        /**
         * Reached after a link loss in a connected or monitoring state. The caller switches here
         * and then calls open at once.
         */
        @Override
        public void open() {
            openDev();
        }

        @Override
        public String display() {
            return "disconnected";
        }

        @Override
        public void onResult(int msgType, int cmdType, Object data) { // return
            // result
            switch (msgType) {
                // A reconnect re-runs prepare so the device id, battery and storage values are
                // fetched again before polling resumes.
                case SOCKET_CREATE_OK:
                    Log.v(TAG, "STATE_CONNECTED");
                    prepare();
                    mReconnectTimes = 0;
                    switchState(new ConnectedState());
                    mHandler.removeMessages(OPEN_ACTION);
                    break;
                case ERROR_SOCKET_CREATE_FAILED:
                case ERROR_SOCKET_IO_BROKEN:
                case ERROR_RECONNECT_FAILED:
                case ERROR_SOCKET_CONNECT_FAILED:
                    doNext();
                    break;

            }

        }

        /**
         * The reconnect loop. Every handled Handler message, including OPEN_ACTION itself, comes
         * here, and each reported failure calls doNext too. Each time, pending polls and attempts
         * are cleared and one new OPEN_ACTION is posted after the backoff delay. Attempts
         * therefore repeat until SOCKET_CREATE_OK switches to ConnectedState, or close leaves this
         * state.
         */
        @Override
        public void doNext() {
            mHandler.removeMessages(QUERY_STATE);
            mHandler.removeMessages(FETCH_VRG);
            mHandler.removeMessages(OPEN_ACTION);
            // The increment happens after the lookup, so attempts 0–2 wait 12 s, 3–5 wait 18 s,
            // 6–8 wait 24 s, and every later attempt waits 30 s.
            final int delay = getSleepTime(mReconnectTimes++);
            mHandler.sendEmptyMessageDelayed(OPEN_ACTION, delay);
        }

        @Override
        public void close() {
            sendClose();
            switchState(new IdleState());
        }
    }

    /**
     * 插上线已经联上以后
     */
    class ConnectedState extends EcgState {

        /**
         * 重试次数
         */
        private static final int QUERY_THRESHOLD = 1;
        /**
         * Counts state or VRG answers that came back without data. With QUERY_THRESHOLD 1, the
         * second such answer moves the monitor to QueryState.
         */
        private int mQueryTimes = 0;

        @Override
        public String display() {
            return "connected";
        }

        /**
         * While connected, a state query (command 55) is sent 1 s after each handled message,
         * through QUERY_STATE and queryWorkState.
         */
        @Override
        public void doNext() {
            mHandler.removeMessages(QUERY_STATE);
            mHandler.sendEmptyMessageDelayed(QUERY_STATE, 1000);
        }

        @Override
        public void close() {
            sendClose();
            switchState(new IdleState());
        }

        /**
         * Drops the poll that doNext scheduled, so it does not fire after the state has changed.
         */
        @Override
        public void switchState(EcgState state) {
            mHandler.removeMessages(QUERY_STATE);
            super.switchState(state);
        }

        @Override
        public void onResult(int msgType, int cmdType, Object data) {
            switch (msgType) {
                case ERROR_SOCKET_CREATE_FAILED:
                case ERROR_SOCKET_IO_BROKEN:
                case ERROR_RECONNECT_FAILED:
                    Log.v(TAG, "cmd =" + msgType);
                    // On link loss the socket is closed and the monitor enters DisconnectedState,
                    // which opens again at once. Later failures go through its backoff.
                    sendClose();
                    EcgState disco = new DisconnectedState();
                    switchState(disco);
                    disco.open();
                    break;

                case 54:
                    Log.v(TAG, "FECTH_LATEST_VRG status = " + cmdType + ", background =" + mbBackground);

                    // cmdType 0 means onReturn delivered parsed data. cmdType 1 comes from onOK,
                    // which is called when the device answered with a positive status.
                    if (cmdType == 0) { // 收到结果
                        VRG vrg = (VRG) data;
                        int time = vrg.timeStamp;
                        // The slice's recording offset is taken as elapsed time. measure(gap, gap)
                        // sets mMeasureStartTimeFetch to now − gap and mSendIndex to gap / 1000
                        // before the monitor enters a monitoring state.
                        int gap = (int) EcgTimeStamp.getGapByTimeStamp(time);
                        EcgMonitor.this.measure(gap, gap);
                        if (mbBackground) {
                            Log.v(TAG, "switchState to BackgroundMonitorState");
                            switchState(new BackgroundMonitorState());
                        } else {
                            Log.v(TAG, "switchState to ForegroundMonitorState");
                            switchState(new ForegroundMonitorState());
                        }

                    } else if (cmdType > 0) { // 没有返回，要重试
                        mQueryTimes++;
                        if (mQueryTimes > QUERY_THRESHOLD) {
                            switchState(new QueryState());
                        }
                    }
                    break;

                case 55:
                    Log.v(TAG, "FECTH_LATEST_VRG status = " + cmdType + ", background =" + mbBackground);

                    if (data instanceof MachineState) { // 收到结果
                        MachineState state = (MachineState) data;

                        // A start time above 0 means the device is recording. In manual mode the
                        // delay is now minus the device start time. Example: if recording began 90
                        // s ago, delay is 90000, and measure puts the start 90 s in the past with
                        // mSendIndex 90. In auto mode the delay comes from filterTimeStamp
                        // instead.
                        if (state.startTime > 0) {
                            long delay = 0;
                            int time = state.startTime;
                            if (!mbAutoRecvVRG) {
                                Date date = IOUtils.intToDate(time);
                                long virtualTime = date.getTime();
                                delay = System.currentTimeMillis() - virtualTime;

                            } else {
                                time = state.filterTimeStamp;
                                delay = EcgTimeStamp.getGapByTimeStamp(time);
                            }

                            long gap = EcgTimeStamp.getGapByTimeStamp(state.timeStamp);
                            mEcgLogger.logMonitor("[monitoring state] delay = " + (delay - gap) + " date=" + IOUtils.intToDate(time));

                            Log.i(TAG, "[monitoring state] delay = " + (delay - gap) + " date=" + IOUtils.intToDate(time));
                            // Local timing is restarted from the device clock only in user measure
                            // mode. Otherwise the state changes without touching
                            // mMeasureStartTimeFetch.
                            if (mUserMeasureMode) {
                                EcgMonitor.this.measure(delay, gap);
                            }

                            // Listeners receive the machine state as what FETCH_BATTERY with arg1
                            // MONITORING_INFO.
                            Message notifyMsg = new Message();
                            notifyMsg.what = FETCH_BATTERY;
                            notifyMsg.arg1 = MONITORING_INFO;
                            notifyMsg.arg2 = 0;
                            notifyMsg.obj = state;
                            notifyResult(notifyMsg);

                            mMonitorRecordId = state.currentRecord;
                            if (mbBackground) {
                                Log.v(TAG, "switchState t2112o BackgroundMonitorState");
                                switchState(new BackgroundMonitorState());
                            } else {
                                Log.v(TAG, "switchState to ForegroundMonitorState");
                                // In the foreground the monitor first queries the event abstract
                                // of the current record through MonitorQueryState.
                                // MonitorQueryState returns to ForegroundMonitorState when the
                                // query is cancelled or when an abstract or ECG relay ends.
                                switchState(new MonitorQueryState());
                                EcgMonitor.this.queryAbstract(mMonitorRecordId);
                            }
                        } else {
                            mQueryTimes++;
                            // The counter was just incremented, so this test holds on the first
                            // answer without a start time. A device that is not recording
                            // therefore sends the monitor to QueryState at once.
                            if (mQueryTimes > 0) switchState(new QueryState());

                        }
                    } else if (cmdType > 0) { // 没有返回，要重试
                        mQueryTimes++;
                        if (mQueryTimes > QUERY_THRESHOLD) {
                            switchState(new QueryState());
                            // After two unanswered state queries, the monitor falls back to
                            // QueryState and asks for the record list.
                            EcgMonitor.this.queryList();
                        }
                    }
                    break;
            }

        }
    }

    /**
     * 机器已经开始
     */
    class ForegroundMonitorState extends EcgState {

        private Timer timer;
        /**
         * Second index last scheduled by startVRG. It keeps repeated calls for the same second to
         * the one pending FETCH_VRG.
         */
        private int mLastIndex = -1;
        /**
         * The first state answer in this state resets mMeasureStartTimeFetch to the device clock.
         */
        private boolean mFirstMeasure = true;
        /**
         * Set when command 10 (sent by monitor) gets a status acknowledgement. Only after that
         * does a failed state query drop the monitor to QueryState.
         */
        private boolean mMeasureRecv = false;
        private int mNotReady = 0;

        /**
         * Entered when the device is recording and the app is in the foreground. VRG fetching
         * starts as soon as the object is built.
         */
        ForegroundMonitorState() {
            timer = new Timer();
            startVRG();
            mNotReady = 0;
        }

        /**
         * In auto mode this fetches at 20 ms, sets the view channel at 1.2 s and polls state at 2
         * s; that poll then repeats every 30 s. In manual mode it schedules the fetch for the next
         * whole second of recording time.
         */
        private void startVRG() {

            if (mbAutoRecvVRG) {
                mHandler.sendEmptyMessageDelayed(FETCH_VRG, 20);
                mHandler.sendEmptyMessageDelayed(SET_VIEW_MODE, 1200);
                mHandler.sendEmptyMessageDelayed(QUERY_STATE, 2000);
            } else {

                long nextWait = getNextWait(mSendIndex);
                // A fetch is rescheduled only when the index changed or none is pending, so
                // repeated triggers do not pile up duplicate fetches for one second.
                if (mLastIndex != mSendIndex || !mHandler.hasMessages(FETCH_VRG)) {
                    mHandler.removeMessages(FETCH_VRG);
                    mHandler.sendEmptyMessageDelayed(FETCH_VRG, nextWait);
                    mLastIndex = mSendIndex;
                    Log.v(TAG, ":FETCH_VRG = " + nextWait + ", for" + (mSendIndex + 1));
                }
            }
        }

        @Override
        public void background() {
            switchState(new BackgroundMonitorState());
        }


        @Override
        public void switchState(EcgState state) {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            super.switchState(state);
        }

        @Override
        public void cancelMeasure() {
            mEcgLogger.logMonitor("[monitor stop] cancelMeasure in ForegroundMonitorState state");

            unmonitor();
        }

        /**
         * Only the current record (or 0) can be queried while monitoring, and 0 is passed on so
         * that MonitorQueryState does not reopen a record. Other ids are logged and ignored.
         */
        @Override
        public void queryAbstract(int recordId) {
            mEcgLogger.logMonitor("[monitor query] queryAbstract " + recordId);

            if (recordId == 0 || recordId == mMonitorRecordId) {
                EcgState state = new MonitorQueryState();

                switchState(state);
                state.queryAbstract(0);
            }
        }

        /**
         * Any detail query moves the monitor to MonitorQueryState first, so polling pauses while
         * the relay is pending.
         */
        @Override
        public void queryDetail(int cmdType, int recordId) {
            EcgState state = new MonitorQueryState();
            switchState(state);
            state.queryDetail(cmdType, recordId);
        }

        @Override
        public String display() {
            return "foreground monitor";
        }

        @Override
        public void close() {
            sendClose();
            switchState(new IdleState());
        }

        @Override
        public void doNext() {
        }

        /**
         * This uses a plain command rather than a relay, so mCurrentRelay and the list counters
         * are left untouched here.
         */
        @Override
        public void queryList() {
            sendCommand(15, IOUtils.shortToByteArray((short) 0));
        }

        @Override
        public void onResult(int msgType, int cmdType, Object data) {
            long delay;
            switch (msgType) {
                // A status acknowledgement for command 11, which unmonitor sends, means recording
                // stopped, so the monitor continues in QueryState.
                case 11:

                    switchState(new QueryState());
                    break;
                case 10:
                    mMeasureRecv = true;
                    break;
                case 54:
                    // On a failed fetch, one retry of the same second is sent 60 ms later,
                    // replacing any retry still pending.
                    if (cmdType > 0) {
                        mHandler.removeMessages(FETCH_LOST_VRG);
                        mHandler.sendEmptyMessageDelayed(FETCH_LOST_VRG, 60);
                    } else {
                        VRG vrg = (VRG) data;

                        // An answer flagging electrode drop past a fixed timestamp threshold
                        // triggers a state poll 3 s later.
                        if (vrg.electrodeDrop && vrg.timeStamp > 180879360) {
                            mHandler.sendEmptyMessageDelayed(QUERY_STATE, 3000);

                        }
                    }
                    break;

                case 55:

                    Log.v(TAG, "FECTH_LATEST_VRG status = " + cmdType + ", background =" + mbBackground);

                    if (cmdType == 0) { // 收到结果
                        MachineState state = (MachineState) data;
                        int time = state.startTime;
                        if (mbAutoRecvVRG) {
                            delay = EcgTimeStamp.getGapByTimeStamp(state.filterTimeStamp);
                        } else {
                            Date date = IOUtils.intToDate(time);
                            long virtualTime = date.getTime();
                            delay = System.currentTimeMillis() - virtualTime;

                        }

                        long gap = EcgTimeStamp.getGapByTimeStamp(state.timeStamp);
                        mEcgLogger.logMonitor("[monitoring vr return] mFirstMeasure = " + mFirstMeasure + ", date=" + IOUtils.intToDate(time) + ", gap=" + (delay - gap));
                        // The first answer aligns local second 0 with the device: start = now −
                        // gap, so getNextWait slots match the device's recording clock. setState
                        // on the same object notifies listeners again.
                        if (mFirstMeasure) {
                            mFirstMeasure = false;
                            mMeasureStartTimeFetch = System.currentTimeMillis() - gap;
                            setState(ForegroundMonitorState.this);
                        }
                        Log.v(TAG, "[monitoring vr return] gap = " + (delay - gap) + " date=" + IOUtils.intToDate(time));
                        mNotReady = 0;
                        mMonitorRecordId = state.currentRecord;

                    } else { // 没有返回，要重试
                        // A failed state query counts as the end of monitoring only once the
                        // device has accepted the start command.
                        if (mMeasureRecv) {
                            EcgState state = new QueryState();
                            switchState(state);
                            state.open();
                        }
                    }
                    break;
                // Any heart-rate result (57) arriving here reschedules the next VRG fetch.
                case 57:
                    startVRG();
                    break;
                case ERROR_SOCKET_CREATE_FAILED:
                case ERROR_SOCKET_IO_BROKEN:
                case ERROR_RECONNECT_FAILED:
                    EcgState disco = new DisconnectedState();
                    switchState(disco);
                    disco.open();
                    break;
            }
        }
    }

    /**
     * 机器已经进入后台，折返查询，
     */
    class BackgroundMonitorState extends EcgState {

        /**
         * Returning to the foreground builds a new ForegroundMonitorState, which restarts VRG
         * fetching at once.
         */
        @Override
        public void foreground() {
            switchState(new ForegroundMonitorState());

        }

        @Override
        public void cancelMeasure() {
            Log.i(TAG, "[monitor stop] cancelMeasure in BackgroundMonitorState state");
            unmonitor();
            switchState(new QueryState());
        }

        @Override
        public void close() {
            sendClose();
            switchState(new IdleState());
        }

        @Override
        public void onResult(int msgType, int cmdType, Object data) {

            switch (msgType) {
                case ERROR_SOCKET_CREATE_FAILED:
                case ERROR_SOCKET_IO_BROKEN:
                case ERROR_RECONNECT_FAILED:
                    EcgState disco = new DisconnectedState();
                    switchState(disco);
                    disco.open();
                    break;
            }
        }

        @Override
        public String display() {
            return "background monitor";
        }

        private int times = 0;

        /**
         * In manual mode, each handled message replaces any pending fetch with one a minute later,
         * so fetching slows to one per minute in the background.
         */
        @Override
        public void doNext() {
            if (!mbAutoRecvVRG) {
                mHandler.removeMessages(FETCH_VRG);
                mHandler.sendEmptyMessageDelayed(FETCH_VRG, 60000);
                if (times % 5 == 0) {
                    mHandler.sendEmptyMessageDelayed(FETCH_BATTERY, 1000);
                }
            }
            Log.v(TAG, "BackgroundMonitorState");

        }

    }

    /**
     * Handles record browsing once the device is not recording. mCurrentRelay is nonzero while a
     * list, abstract, heart-rate or ECG relay is pending, and doNext suspends state polling during
     * that time.
     */
    class QueryState extends EcgState {

        /**
         * 取得文件列表命令
         */
        private static final int RELAY_LIST = 1;
        /**
         * 取得某次记录概要命令
         */
        private static final int RELAY_ABSTRACT = 2;
        /**
         * 取得某次记录心尖图命令
         */
        private static final int RELAY_DETAIL_HEARTRATE = 4;

        private static final int RELAY_ECG = 5;

        private int mCurrentRelay = 0;
        private boolean mPendClose = false;

        /**
         * The monitor stops polling and relays and closes any open record. It then re-runs prepare
         * to refresh storage and battery values and calls monitor. Only ERROR_NONE leads to
         * ForegroundMonitorState; a storage error keeps the monitor here.
         */
        @Override
        public int measure() {

            Log.i(TAG, "[monitor start] in unmonitor state");
            mHandler.removeMessages(QUERY_STATE);
            mCurrentRelay = 0;
            cancelRelay(0);

            closeRecord();
            prepare();

            int error = monitor();
            if (error == ERROR_NONE) {
                switchState(new ForegroundMonitorState());
            }
            return error;
        }

        /**
         * Starts the list relay (15). mMaxRecordId is cleared so that the list answers handled in
         * onResult can raise it again.
         */
        @Override
        public void queryList() {
            closeRecord();

            Log.i(TAG, "[monitored] query record list send");
            queryListTimes++;
            queryListOK = true;
            mCurrentRelay = RELAY_LIST;
            sendRelayCommand(15, IOUtils.shortToByteArray((short) 0), 0);

            mMaxRecordId = 0;
        }

        /**
         * Asking for the record already open does nothing. Otherwise the current record is closed,
         * the thread sleeps 100 ms, and command 16 opens the new record; that id becomes
         * mQueryRecordId.
         */
        @Override
        public void openRecord(int recordId) {
            Log.e(TAG, "query openRecord+");
            if (mQueryRecordId == recordId) {
                Log.e(TAG, "query mCurrentRecordId =" + mQueryRecordId + ",recordId=" + recordId);
            } else {
                Log.e(TAG, "query openRecord1");
                if (mQueryRecordId != recordId) {
                    Log.e(TAG, "openRecord 1->closeRecord");
                    closeRecord();
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                Log.e(TAG, "query openRecord2");
                mCurrentRelay = 0;
                sendCommand(16, IOUtils.shortToByteArray((short) recordId));
                mQueryRecordId = recordId;
                Log.e(TAG, "query openRecord-");
            }
        }

        /**
         * Runs only for a real record id (above 0). It cancels relays through cancelQuery(0),
         * which is dispatched to any subclass override, so in MonitorQueryState it also switches
         * back to ForegroundMonitorState. It then sends command 17 and blocks for 200 ms.
         */
        private void closeRecord() {
            if (mQueryRecordId > 0) {
                cancelQuery(0);

                sendCommand(17, IOUtils.shortToByteArray((short) mQueryRecordId));
                mQueryRecordId = -1;

                wait(200);
            }
        }

        /**
         * The request is delayed 1700 ms when a different record must be opened first, and 100 ms
         * otherwise. Event relay 56 then starts at index 0, and the event counters used in
         * onRelayEnd are set.
         */
        @Override
        public void queryAbstract(final int recordId) {
            mCurrentRelay = RELAY_ABSTRACT;
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    Log.v(TAG, "queryRecordId =" + recordId + ",mCurrentRecordId=" + mQueryRecordId);
                    if (recordId != 0 && mQueryRecordId != recordId) {
                        openRecord(recordId);
                    }
                    sendRelayCommand(56, IOUtils.intToByteArray(0), 0);
                    String msg;
                    if (getStatus() == STATE_MONITORING) {
                        msg = "ing";
                    } else {
                        msg = "ed";
                    }
                    tsQueryEvtStart = System.currentTimeMillis();
                    queryEvtOK = true;
                    queryEvtTimes++;
                    mEcgLogger.logReport("[monitor" + msg + " event] start");
                }
            }, (recordId != 0 && mQueryRecordId != recordId) ? 1700 : 100);

        }

        @Override
        public void queryDetail(int cmdType, int recordId) {

            Log.v(TAG, "queryDetail " + cmdType + "for record" + mQueryRecordId);
            // A record must be open, or the monitoring record (0) chosen; -1 skips every request.
            if (mQueryRecordId >= 0) {
                if (cmdType == 58) { // ECG
                    mCurrentRelay = RELAY_ECG;
                    // For ECG the second argument is treated as a time offset and rounded down to
                    // a whole block. The block is 120 units when bShortChannel is set and 160
                    // otherwise. Example with 120: 250 − 250 % 120 = 240.
                    int blockMaxTime = (EcgConfig.bShortChannel ? 30 : 40) * 4;
                    int remainSeconds = recordId - recordId % (blockMaxTime);
                    int position = EcgTimeStamp.getTimeStampByGap(remainSeconds);

                    sendRelayCommand(58, IOUtils.intToByteArray(position), remainSeconds + 31000);
                } else if (cmdType == 57) {
                    // For heart rate the argument is multiplied by 60000 before being converted to
                    // a timestamp, and byte 3 of that encoding is overwritten with 1. The deadline
                    // adds 540 s.
                    int maxTimeSeconds = recordId * 60000;
                    mCurrentRelay = RELAY_DETAIL_HEARTRATE;
                    byte[] index = IOUtils.intToByteArray(EcgTimeStamp.getTimeStampByGap(maxTimeSeconds));

                    index[3] = 0x01;

                    sendRelayCommand(57, index, maxTimeSeconds + HEART_RATE_SECOND_LEN * 1000); // 9分钟TimeOut
                    Log.v(TAG, "queryDetail fetch = " + IOUtils.bytesToHexString(index));
                } else if (cmdType == 59) {
                    // Command 59 is a plain command whose payload is the first two bytes of the
                    // int encoding of the argument.
                    byte[] index = IOUtils.intToByteArray(recordId);
                    byte[] buffer = new byte[2];
                    buffer[0] = index[0];
                    buffer[1] = index[1];
                    sendCommand(59, buffer);
                }
                String msg;
                if (getStatus() == STATE_MONITORING) {
                    msg = "ing";
                } else {
                    msg = "ed";
                }
                // Only ECG requests are counted here, for the success rate logged in onRelayEnd.
                switch (cmdType) {
                    case 58:
                        tsQueryEcgStart = System.currentTimeMillis();
                        queryEcgTimes++;
                        queryEcgOK = true;
                        mEcgLogger.logReport("[monitor" + msg + " ecg] start");
                        break;
                }
            }
        }

        @Override
        public String display() {
            return "query state";
        }

        /**
         * relay 0 or above cancels relay requests; -1 closes the open record; any other negative
         * value only clears mCurrentRelay.
         */
        @Override
        public void cancelQuery(int relay) {
            mCurrentRelay = 0;
            if (relay > 0) {
                cancelRelay(relay);
            } else if (relay == 0) {
                cancelRelay(relay);
            } else if (relay == -1) {
                closeRecord();
            }
        }

        /**
         * When a record is open, the socket close is deferred until command 17 is acknowledged
         * with a status (see onResult 17). Otherwise the monitor closes now.
         */
        @Override
        public void close() {
            cancelRelay(0);
            if (mQueryRecordId > 0) {
                closeRecord();
                mPendClose = true;
            } else {
                sendClose();
                switchState(new IdleState());
            }
        }

        /**
         * While no relay is pending, the device state is polled every 3 s, and any VRG fetch is
         * cancelled because nothing is recording.
         */
        @Override
        public void doNext() {
            mHandler.removeMessages(FETCH_VRG);
            if (!querying()) {
                mHandler.removeMessages(QUERY_STATE);
                mHandler.sendEmptyMessageDelayed(QUERY_STATE, 3000);
            }
        }

        protected boolean querying() {
            return mCurrentRelay != 0;
        }

        @Override
        public void onResult(int msgType, int cmdType, Object data) {

            switch (msgType) {
                // The largest record id seen in the list answers is kept. The comparison reads
                // deviceRecordId and the stored value comes from getRecordId().
                case 15:
                    Record[] records = (Record[]) data;
                    int count = records.length;
                    for (int i = 0; i < count; ++i) {
                        Record record = records[i];
                        if (record.deviceRecordId > mMaxRecordId) {
                            mMaxRecordId = record.getRecordId();
                        }
                    }
                    break;
                case 17:
                    // This arrives from onOK with cmdType 1 and completes a close that close()
                    // deferred.
                    if (mPendClose) {
                        sendClose();
                        switchState(new IdleState());
                        mPendClose = false;
                    }
                    break;
                case ERROR_SOCKET_CREATE_FAILED:
                case ERROR_SOCKET_IO_BROKEN:
                case ERROR_RECONNECT_FAILED:
                    EcgState disco = new DisconnectedState();
                    switchState(disco);
                    disco.open();
                    break;


                // Code 300 comes through onReturn and marks the relay done, so doNext resumes
                // polling on message 0.
                case 300:
                    mCurrentRelay = 0;
                    mHandler.sendEmptyMessageDelayed(0, 100);
                    break;

            }
        }

        /**
         * Blocks the calling thread and ignores interruption.
         */
        private void wait(int millis) {
            try {
                Thread.sleep(millis);
            } catch (Exception e) {
            }

        }

        public static final int FETCH_HEART_RATE_ABSTRACT_END = 0x502;
        public static final int FETCH_HEART_RATE_DETAIL_END = 0x503;
        public static final int FETCH_ECG_END = 0x504;

    }

    /**
     * Browsing while the device is still recording. getStatus reports STATE_MONITORING here, and
     * measure is a no-op.
     */
    class MonitorQueryState extends QueryState {

        MonitorQueryState() {

        }

        @Override
        public int measure() {
            mEcgLogger.logMonitor("[monitor start] in monitor state. No action fired.");
            return ERROR_NONE;
        }

        /**
         * The stop command goes to the device first, and then the monitor falls back to plain
         * QueryState.
         */
        @Override
        public void cancelMeasure() {
            mEcgLogger.logMonitor("[monitor stop] cancelMeasure in MonitorQueryState state");

            unmonitor();
            switchState(new QueryState());
        }

        private int times = 0;

        /**
         * In manual mode with no relay pending, the fetch is scheduled at the next whole second of
         * recording time. Example: 12.4 s after the start, sec is 12, so the delay is 13000 −
         * 12400 = 600 ms. A battery query also runs on the first call and on every 300th call
         * after it.
         */
        @Override
        public void doNext() {
            if (!mbAutoRecvVRG) {
                mHandler.removeMessages(FETCH_VRG);

                if (!querying()) {

                    int sec = (int) ((System.currentTimeMillis() - mMeasureStartTimeFetch) / 1000.f);
                    long now = System.currentTimeMillis();

                    long delay = (sec + 1) * 1000 + mMeasureStartTimeFetch - now;
                    mHandler.removeMessages(FETCH_VRG);
                    mHandler.sendEmptyMessageDelayed(FETCH_VRG, delay);
                }
                if (times++ % 300 == 0) {
                    mHandler.sendEmptyMessageDelayed(FETCH_BATTERY, 1000);
                }
            }
        }

        @Override
        public String display() {
            return "monitor & query state";
        }

        /**
         * A cancelled relay returns the monitor to ForegroundMonitorState. Closing the record (-1)
         * keeps it in this state.
         */
        @Override
        public void cancelQuery(int relay) {
            super.cancelQuery(relay);
            if (relay >= 0) {
                switchState(new ForegroundMonitorState());
            }
        }

        /**
         * Only the ends of an abstract or ECG relay return the monitor to foreground monitoring;
         * an event-list end does not. The base handling still runs afterwards on this object.
         */
        @Override
        public void onResult(int msgType, int cmdType, Object data) {

            Log.v(TAG, "[monitor query] receive end result for cmd=" + msgType);
            switch (msgType) {
                case FETCH_HEART_RATE_ABSTRACT_END:
                    switchState(new ForegroundMonitorState());
                    Log.v(TAG, "[monitor query] to [ForegroundMonitorState]");
                    break;

                case FETCH_ECG_END:
                    switchState(new ForegroundMonitorState());
                    Log.v(TAG, "[monitor query] to [ForegroundMonitorState]");
                    break;
            }
            super.onResult(msgType, cmdType, data);
        }
    }


    /**
     * Default operations only log, and measure returns ERROR_NONE, so calls not allowed in a state
     * are ignored. switchState notifies listeners through setState and then posts message 0, which
     * makes the handler call the new state's doNext 100 ms later.
     */
    abstract class EcgState {
        public void switchState(EcgState state) {

            setState(state);

            mHandler.sendEmptyMessageDelayed(0, 100);
        }

        public void open() {
            Log.v(TAG, "err: open in " + display());
        }

        public int measure() {
            Log.v(TAG, "err: measure in " + display());
            Log.i(TAG, "[monitor start] in " + display() + " state. No action fired.");
            return ERROR_NONE;
        }

        public void background() {
            Log.v(TAG, "err: background in " + display());
        }

        public void foreground() {
            Log.v(TAG, "err: foreground in " + display());
        }

        public void cancelMeasure() {
            Log.v(TAG, "err: cancel measure in " + display());
            Log.i(TAG, "[monitor stop] cancelMeasure in MonitorQueryState state");
        }

        public void queryList() {
            Log.v(TAG, "err: query list in " + display());
        }

        public void openRecord(int recordId) {
            Log.v(TAG, "err: query list in " + display());
        }

        public void queryAbstract(int recordId) {
            Log.v(TAG, "err: query abstract in " + display());
        }

        public void queryDetail(int cmdType, int recordId) {
            Log.v(TAG, "err: query detail in " + display());
        }

        public void cancelQuery(int relay) {
            Log.v(TAG, "err: cancel query in " + display());
        }

        public void close() {
            Log.v(TAG, "err: close in " + display());
        }


        public abstract void doNext();


        abstract public void onResult(int msgType, int cmdType, Object data);


        public abstract String display();
    }

    /**
     * Every state change is broadcast, so listeners can refresh getStatus.
     */
    private void setState(EcgState state) {
        Log.v(TAG, "[monitor] set state to =" + state.display());
        mState = state;

        notifyState();
    }

    public void addResultListener(BluetoothFragment listener) {
        if (!mResultListeners.contains(listener)) {
            mResultListeners.add(listener);
        }
    }

    public void removeResultListener(BluetoothFragment listener) {
        mResultListeners.remove(listener);
    }

    /**
     * 发消息给注册的对象
     *
     * @param msg
     */
    private void notifyResult(Message msg) {

        // Iterating over a copy lets a listener add or remove listeners while it handles the
        // message.
        Iterator<BluetoothFragment> iter = new ArrayList<BluetoothFragment>(mResultListeners).iterator();
        while (iter.hasNext()) {
            BluetoothFragment listener = iter.next();
            listener.handleMessage(msg);
        }

    }

    /**
     * Listeners get what 512 with the current STATE_* value in arg1.
     */
    private void notifyState() {
        Message msg = Message.obtain();
        msg.what = 512;
        msg.arg1 = getStatus();
        notifyResult(msg);
    }


    /**
     * 设备返回结果的处理
     */
    class BPCallback {

        /**
         * handleMessage calls this when the device answered with a positive status. Most commands
         * are forwarded to the state with cmdType 1, which the states read as no data. For 56 and
         * 57 the cmdType itself is forwarded, and 15, 56, 57 and 58 also clear their success
         * flags.
         */
        public void onOK(int cmdType) {
            Log.v(TAG, "recv ok cmdType = " + cmdType);
            switch (cmdType) {
                case 1:
                    mState.onResult(1, 0, null);
                    break;
                case 10:
                    mState.onResult(10, 0, null);
                    // After the start command is acknowledged, state polling restarts 3 s later.
                    mHandler.removeMessages(QUERY_STATE);
                    mHandler.sendEmptyMessageDelayed(QUERY_STATE, 3000);
                    break;
                case 11:
                    mState.onResult(11, 0, null);
                    // monitoring ended: later state answers (start time 0) make no record
                    mUserMeasureMode = false;
                    try {
                        Thread.sleep(1200);// 收到结束指令时延1.2秒发送指令获取历史记录
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // After the delay, the record list is requested from whatever state is now
                    // current.
                    queryList();
                    Log.i(TAG, "[monitor stop] recv stop command");
                    mEcgLogger.logMonitor("[monitor stop] recv stop command");
                    Message msg = new Message();
                    msg.what = FETCH_BATTERY;
                    msg.arg1 = 11;
                    notifyResult(msg);
                    break;
                case 15:
                    mEcgLogger.logMonitor("[monitor ?] file browser failed");
                    queryListOK = false;
                    break;
                case 17:
                    mState.onResult(17, 1, null);
                    break;
                case 54:
                    mState.onResult(54, 1, null);
                    break;
                case 55:
                    mState.onResult(55, 1, null);
                    break;
                case 56:
                    mState.onResult(cmdType, 1, null);
                    queryEvtOK = false;
                    break;
                case 57:
                    mState.onResult(cmdType, 1, null);
                    queryHrtOK = false;
                    break;
                case 58:
                    queryEcgOK = false;
                    break;
            }

        }

        /**
         * With null data, types below 20 or from 51 to 199 return at once, and the rest continue.
         * Example: relay end 300 masks to 44, so it continues, matches no case, and reaches the
         * 300 check at the end.
         */
        public Object onReturn(int cmdType, Object data) {
            Object msg = null;
            if (data == null) {
                int type = cmdType & 0xff;
                if (type < 20 || type > 50 && type < 200) {
                    return msg;
                }
            }
            Log.v(TAG, "recv cmdType = " + cmdType + "result=" + data);
            byte[] context = (byte[]) data;

            // The switch uses the low 8 bits. onResult receives the unmasked cmdType, which states
            // compare against their own codes.
            switch (cmdType & 255) {
                case 3:
                    if (context != null) {
                        int id = IOUtils.byteArrayToInt2(context, 0);
                        // The id is zero-padded to six digits, so 42 becomes "000042". validateID
                        // parses it back.
                        mEcgID = String.format("%06d", id);
                        RecordDataCache.setDeviceID(mEcgID);
                        mState.onResult(3, 0, mEcgID);
                        Log.v(TAG, "mEcgData Ecg id = " + mEcgID);
                    }
                    break;
                case 4:
                    if (context != null) {
                        byte type = context[0];
                        Log.v(TAG, "NS / NR  =" + type);
                        msg = (int) type;
                    }
                    break;
                case 8:
                    mEcgRoom = IOUtils.byteArrayToShort(context, 0);
                    msg = mEcgRoom;
                    break;
                case 9:
                    mEcgPower = context[0];
                    Log.v(TAG, "QUERRY_BUTTERY  =" + mEcgPower);
                    msg = mEcgPower;
                    break;
                case 15:
                    msg = Record.readArray(context, 0, context.length);

                    mState.onResult(cmdType, 0, msg);
                    break;
                // Flag 1 closes the record id given in the answer. The open query record is then
                // reopened; mQueryRecordId is reset first so that openRecord does not treat the id
                // as already open.
                case 36: {
                    short flag = IOUtils.byteArrayToShort(context, 0);
                    short recordId = IOUtils.byteArrayToShort(context, 2);
                    if (flag == 1) {
                        sendCommand(17, IOUtils.shortToByteArray(recordId));
                        int reopenId = mQueryRecordId;
                        if (reopenId > 0) {
                            mQueryRecordId = -1;
                            openRecord(reopenId);
                        }
                    }
                    msg = (int) flag;
                }
                break;
                case 40:
                    msg = "system need format.";
                    break;
                case 41:
                    msg = "file open error.";
                    break;
                case 42:
                    msg = "operation time out for 30 seconds";
                    break;
                case 51:
                case 56:
                    msg = Event.readArray(context, 0, context.length);
                    mState.onResult(cmdType, 0, msg);
                    break;
                case 54:
                    // Each VRG answer marks its second as answered. In auto mode it also advances
                    // mSendIndex to the next second and marks that second requested. Delay
                    // example: slice gap 30000 ms arriving 31200 ms after the start gives
                    // mVRGDelay 1200.
                    mVRGRecvTimes++;
                    VRG vrg = new VRG(context, 0, context.length);
                    msg = vrg;
                    int stamp = vrg.timeStamp;
                    long gap = EcgTimeStamp.getGapByTimeStamp(stamp);
                    if (mMeasureStartTimeFetch != 0) {
                        int index = (int) (EcgTimeStamp.getGapByTimeStamp(stamp) / 1000L);

                        // The bounds check keeps writes inside mVRGShot and skips second 0.
                        if (index < (86400 * 3) && index > 0) mVRGShot[index] = 2;
                        Log.e(TAG, "mdVRG result  mSendIndex=" + mSendIndex + ",resultIndex=" + index);
                        float rate = computeVRGShot();
                        mEcgLogger.logMonitor("result  mSendIndex=" + mSendIndex + ", resultIndex=" + index + ", rate =" + rate);
                        if (mbAutoRecvVRG) {
                            mSendIndex = index + 1;
                            if (index < (86400 * 3) && index > 0) mVRGShot[mSendIndex] = 1;
                        }
                        long now = System.currentTimeMillis();
                        mVRGDelay = (int) (now - mMeasureStartTimeFetch - gap);
                        Log.i(TAG, "[monitoring vrg] recv Index=" + index + ",delay = " + mVRGDelay + "ms");
                    }
                    mState.onResult(54, 0, msg);
                    break;
                case 55:
                    msg = MachineState.read(context, 0);
                    mState.onResult(cmdType, 0, msg);
                    break;

                case 53:
                case 58: {
                    EcgSlice es = EcgSlice.read(context, 0, context.length);
                    msg = es;
                    if (msg != null) {
                        mState.onResult(cmdType, 0, msg);

                        // A type 3 slice reports the channel in use, which replaces the channel
                        // setting sent at the next start.
                        if (es.type == 3) {
                            mElectrodeMode = es.chanel;
                        }
                    }

                }
                break;
                case 57: {
                    msg = HeartRate.readArray(context, 0, context.length);
                    mState.onResult(cmdType, 0, msg);
                }
                break;
                case 59: {
                    RRParams rrparams = RRParams.read(context, 0, context.length);
                    msg = rrparams;
                    mState.onResult(cmdType, 0, rrparams);
                }
                break;
                // Connection events carry no payload. Returning null keeps handleMessage from
                // notifying listeners.
                case SOCKET_CREATE_OK:
                case ERROR_SOCKET_CONNECT_FAILED:
                case ERROR_SOCKET_IO_BROKEN:
                case ERROR_RECONNECT_FAILED:
                    mState.onResult(cmdType, 0, 0);
                    msg = null;
                    break;

            }

            if (cmdType == 300) {
                mState.onResult(cmdType, 0, null);
            }
            return msg;
        }

        /**
         * Maps a finished relay to its FETCH_*_END code, or −1 for any other code, and logs
         * success rates. A request counts as failed when onOK cleared its flag before the relay
         * ended.
         */
        public int onRelayEnd(int cmdType) {
            String msg = "ed";

            if (getStatus() == STATE_MONITORING) {
                msg = "ing";
            }
            int result = -1;
            switch (cmdType) {

                case 15:
                    if (queryListOK) {
                        returnListTimes++;
                    }
                    Log.i(TAG, "[monitor" + msg + "] query record " + (queryListOK ? "succeed" : "failed") + ", rate =" + (returnListTimes * 100.f / queryListTimes) + "%");
                    result = FETCH_FILE_LIST_END;
                    break;
                case 56: {
                    long gap = System.currentTimeMillis() - tsQueryEvtStart;
                    if (queryEvtOK) {
                        returnEvtTimes++;
                    }
                    Log.v(TAG, "[monitor" + msg + " evt] " + (queryEvtOK ? "succeed" : "failed") + ", time cost=" + gap + "ms" + ", rate =" + (returnEvtTimes * 100.f / queryEvtTimes) + "%");

                    result = FETCH_EVENT_END;
                    break;
                }
                case 57:
                    Log.v(TAG, "[monitor" + msg + " hrt] " + (queryEvtOK ? "succeed" : "failed") + " for abstract, cost=" + (System.currentTimeMillis() - tsQueryHrtStart) + "ms");
                    result = FETCH_HEART_RATE_ABSTRACT_END;
                    break;
                case 157:
                    Log.v(TAG, "[monitor" + msg + " hrt] " + (queryEvtOK ? "succeed" : "failed") + " for detail, cost=" + (System.currentTimeMillis() - tsQueryHrtStart) + "ms");
                    result = FETCH_HEART_RATE_DETAIL_END;
                    break;
                case 58: {
                    long gap = System.currentTimeMillis() - tsQueryEcgStart;
                    if (queryEcgOK) {
                        returnEcgTimes++;
                    }
                    Log.v(TAG, "[monitor" + msg + " ecg] " + (queryEcgOK ? "succeed" : "failed") + ", time cost=" + gap + ", rate =" + (float) (returnEcgTimes * 100 / queryEcgTimes) + "%");
                    result = FETCH_ECG_END;

                }
                break;

            }
            return result;
        }

    }

    /**
     * Percentage of the seconds from mVRGStartTime to now that were answered, out of those
     * requested or answered. Example: marks 1, 2, 2, 2 give 75%. It reports 100 when no start is
     * known or the start is still ahead, and 0 when the window begins before the start.
     */
    public float computeVRGShot() {
        float rate = 0;
        if (mMeasureStartTimeFetch == 0) {
            return 100.f;
        }

        if (System.currentTimeMillis() < mMeasureStartTimeFetch) {
            return 100.f;
        }

        int hit = 0, notHit = 0;
        int now = (int) ((System.currentTimeMillis() - mMeasureStartTimeFetch) / 1000L);

        int start = (int) (mVRGStartTime - mMeasureStartTimeFetch) / 1000;
        if (start < 0) {
            return 0.f;
        }

        for (int i = start; i < now; ++i) {
            if (mVRGShot[i] == 1) {
                notHit++;
            } else if (mVRGShot[i] == 2) {
                hit++;
            }
        }
        int total = hit + notHit;
        rate = 100.f - (notHit * 100.0f / total);

        return rate;
    }

    /**
     * Counts the requested or answered seconds over the same window as computeVRGShot. It returns
     * 0 when that window would begin more than a day after the start.
     */
    public int totalFetch() {
        if (mMeasureStartTimeFetch == 0) {
            return 0;
        }

        if (System.currentTimeMillis() < mMeasureStartTimeFetch) {
            return 0;
        }
        int hit = 0, notHit = 0;

        int now = (int) ((System.currentTimeMillis() - mMeasureStartTimeFetch) / 1000L);
        int start = (int) (mVRGStartTime - mMeasureStartTimeFetch) / 1000;
        if (start < 0 || start > 86400) {
            return 0;
        }
        for (int i = start; i < now; ++i) {

            if (mVRGShot[i] == 1) notHit++;
            else if (mVRGShot[i] == 2) hit++;
        }
        return hit + notHit;
    }

    public int getDelay() {
        return mVRGDelay;
    }


    /**
     * Request, return and success-flag counters per query kind. They are read only for the rates
     * logged in onRelayEnd.
     */
    private boolean queryEcgOK = true;
    long tsQueryEvtStart;
    private long tsQueryEcgStart;
    int queryEvtTimes = 0;
    private int queryEcgTimes = 0;

    private int returnEvtTimes = 0;
    private int returnEcgTimes = 0;
    boolean queryEvtOK = true;

    private boolean queryHrtOK = true;
    private long tsQueryHrtStart;

    private int queryListTimes = 0;
    private int returnListTimes = 0;

    private boolean queryListOK = true;
    EcgLogReporter mEcgLogger = EcgLogReporter.getInstance();

    /**
     * 初始化，传递蓝牙连接地址
     *
     * @param device
     */

    public int open(String device) {
        Log.d(TAG, "hilter ecg open+" + device);
        init();
        // The address must be stored before mState.open, because openDev reads mDevAddr.
        mDevAddr = device;
        mState.open();
        mbBackground = false;
        Log.d(TAG, "hilter ecg open-");
        return 0;
    }

    /**
     * 设置登陆人的信息
     *
     * @param pd
     */
    public void setPerson(EcgPerson pd) {
        // With a person set, command 12 sends the base data, and command 13 sends info kinds 4 and
        // 5 when each is present.
        mEcgPerson = pd;
        if (mEcgPerson != null) {
            sendCommand(12,
                    mEcgPerson.getPersonBaseData());
            byte[] tmp = mEcgPerson.getInfo(4);
            if (tmp != null) {
                sendCommand(13, tmp);
            }
            tmp = mEcgPerson.getInfo(5);
            if (tmp != null) {
                sendCommand(13, tmp);
            }
        }
    }

    /**
     * 启动测量
     */

    public int measure() {
        return measure(0, 0);
    }

    /**
     * A local offset of 0 means a new recording: second 0 is put 3 s in the future and mSendIndex
     * starts at 0. A nonzero offset puts second 0 that far in the past. mQueryRecordId 0 makes
     * results count against the monitoring record.
     */
    private int measure(long localOffset, long dservOffset) {
        Log.d(TAG, "hilter ecg measure+");
        RecordDataCache.getInstance().closeRecord();
        if (localOffset == 0) {
            mMeasureStartTimeFetch = System.currentTimeMillis() + 3000;
        } else {
            mMeasureStartTimeFetch = System.currentTimeMillis() - localOffset;
        }
        mSendIndex = (int) (localOffset / 1000L);

        mQueryRecordId = 0;
        mVRGStartTime = System.currentTimeMillis();
        int result = mState.measure();
        Log.d(TAG, "hilter ecg measure-");
        return result;
    }

    /**
     * 取消测量， 与上述的measure时序有影响关系
     */

    public int cancelMeasure() {
        Log.d(TAG, "hilter ecg  cancel measure+");
        mEcgLogger.logMonitor("[monitor stop] start");
        // The state-specific stop runs before pending polls and fetches are cleared, and the open
        // query record is forgotten.
        mState.cancelMeasure();
        mHandler.removeMessages(QUERY_STATE);
        mHandler.removeMessages(FETCH_VRG);
        mQueryRecordId = -1;
        Log.d(TAG, "hilter ecg  cancel measure-");
        return ERROR_NONE;
    }

    /**
     * 关闭蓝牙连接，结束整个测量进程
     */

    public int close() {
        Log.d(TAG, "hilter ecg close+");
        // The state closes first; it may post message 0 through switchState, which the removals
        // below clear along with every other pending timer.
        mState.close();
        mHandler.removeMessages(OPEN_ACTION);
        mHandler.removeMessages(QUERY_STATE);
        mHandler.removeMessages(FETCH_VRG);
        mHandler.removeMessages(SET_PERSON_INFO);
        mHandler.removeMessages(FETCH_DETAIL);
        mHandler.removeMessages(0);
        uninit();
        Log.d(TAG, "hilter ecg close-");
        return ERROR_NONE;
    }

    /**
     * 查询记录列表
     */
    public void queryList() {
        mState.queryList();
    }

    /**
     * 打开某次记录
     *
     * @param recordId
     */
    public void openRecord(int recordId) {
        mState.openRecord(recordId);
    }

    public void queryAbstract(int recordId) {
        mState.queryAbstract(recordId);
    }

    /**
     * 取得某次记录的详细数据
     *
     * @param detailIndex
     * @param recordId
     */
    public void queryDetail(int detailIndex, int recordId) {
        mState.queryDetail(detailIndex, recordId);
    }

    /**
     * The handler runs queryDetail after the delay, in whatever state is current then. cancelQuery
     * removes any detail query still pending.
     */
    public void queryDetailDelayed(int detailIndex, int recordId, int delay) {
        Message msg = mHandler.obtainMessage(FETCH_DETAIL);
        msg.arg1 = detailIndex;
        msg.arg2 = recordId;
        mHandler.sendMessageDelayed(msg, delay);
    }

    /**
     * 取消前一个记录查询
     *
     * @param type
     */
    public void cancelQuery(int type) {
        mHandler.removeMessages(FETCH_DETAIL);
        mState.cancelQuery(type);
    }

    /**
     * 验证密码
     *
     * @param id
     */
    public boolean validateID(String id) {
        // mEcgID must be set by answer 3 first; Integer.parseInt throws on a null string. A null
        // id argument returns false.
        String pass = getPassword(Integer.parseInt(mEcgID));
        if (id != null && pass.equals(id)) return true;
        return false;
    }

    private String getPassword(int mid) {

        // The derived value is reduced modulo 1000000 and zero-padded to six digits, matching the
        // format of mEcgID.
        int period = 20151228;
        int m2;
        m2 = (int) Math.sqrt(mid * period);
        m2 %= 1000000;
        String password = String.format("%06d", m2);
        return password;
    }

    /**
     * MonitorQueryState is a subclass of QueryState, so it has to be tested before QueryState to
     * be reported as STATE_MONITORING.
     */
    public int getStatus() {
        int status = STATE_CONNECTED;
        if (mState instanceof IdleState) {
            if (((IdleState) mState).mProbing) {
                status = STATE_CONNECTING;
            } else {
                status = STATE_DISCONNECTED;
            }
        } else if (mState instanceof DisconnectedState) {
            status = STATE_CONNECTING;
        } else if (mState instanceof ConnectedState) {
            status = STATE_CONNECTED;
        } else if (mState instanceof ForegroundMonitorState
                || mState instanceof BackgroundMonitorState
                || mState instanceof MonitorQueryState) {
            status = STATE_MONITORING;
        } else if (mState instanceof QueryState) {
            status = STATE_MONITORED;
        } else {
            status = STATE_DISCONNECTED;
        }
        return status;
    }


    public void refresh() {
        mState.doNext();
    }

    /**
     * Returns the wait until second index+1 after the start, and never less than 0. Example: start
     * at 0 and now at 4300 ms with index 4 gives 5000 − 4300 = 700 ms.
     */
    final long getNextWait(int index) {

        long now = System.currentTimeMillis();
        long fetchTime = (index + 1) * 1000 + mMeasureStartTimeFetch;
        long nextWait = fetchTime - now;
        if (nextWait < 0) {
            nextWait = 0;
        }

        return nextWait;
    }


    final void openDev() {
        sendOpen(6, mDevAddr);
    }

    private int prepare() {
        Log.d(TAG, "hilter ecg prepare+");
        sendCommand(1);
        sendCommand(3);
        sendCommand(9);
        sendCommand(8);
        Log.d(TAG, "hilter ecg prepare-");
        return 0;
    }

    /**
     * Builds the seven-byte time payload for command 2: the century (year / 100), then the year
     * within the century, month (1–12), day, hour, minute and second. It returns 0, so monitor
     * keeps ERROR_NONE.
     */
    public int configureTime() {
        Log.d(TAG, "hilter ecg time configure+");
        Date curDate = new Date();
        int year = curDate.getYear() + 1900;
        int month = curDate.getMonth() + 1;
        int date = curDate.getDate();
        int hour = curDate.getHours();
        int min = curDate.getMinutes();
        int sec = curDate.getSeconds();

        Log.d(TAG, "year =" + year + "month =" + month + "day = " + date + "hour = " + hour + "minute =" + min + "seconds" + sec);
        byte[] data = new byte[7];
        data[0] = (byte) (year / 100);
        data[1] = (byte) (year % 100);
        data[2] = (byte) month;
        data[3] = (byte) date;
        data[4] = (byte) hour;
        data[5] = (byte) min;
        data[6] = (byte) sec;
        sendCommand(2, data);
        Log.d(TAG, "hilter ecg time configure-");
        return 0;
    }

    public void setViewChannel(int channel) {
        mElectrodeViewMode = (byte) channel;
        sendCommand(101, IOUtils.byteToByteArray(mElectrodeViewMode));
    }

    public int queryButtery() {
        if (mEcgPower == 0) {
            sendCommand(9);
        }
        return mEcgPower;
    }

    public void queryWorkState() {
        sendCommand(55, IOUtils.intToByteArray(0));
    }


    /**
     * The storage checks come before any command. Example: mEcgRoom 150 returns
     * ERROR_HOLTER_SDCARD_FULL and sends nothing. Otherwise the order is time, age, channel, then
     * the start command 10.
     */
    private int monitor() {
        Log.d(TAG, "hilter ecg time monitor+");
        int error = 0;
        if (mEcgRoom == 0) {
            error = ERROR_HOLTER_SDCARD_OUT;
        } else if (mEcgRoom < 200) {
            error = ERROR_HOLTER_SDCARD_FULL;
        } else {

            error = configureTime();
            sendCommand(100, IOUtils.byteToByteArray(mAgeType));
            sendCommand(102, IOUtils.byteToByteArray(mElectrodeMode));
            sendCommand(10);

            Log.d(TAG, "hilter ecg time monitor-");
        }
        return error;

    }

    /**
     * A non-null name forces type 7. The timestamp's low 16 bits are cleared and only the high 16
     * go to the device; for example 0x12345678 is sent as 0x1234. Listeners get the event first.
     */
    public void labelUnconfortable(int time, int type, String name) {
        if (name != null) type = 7;

        final Event eve = new Event();
        eve.timeStamp = EcgTimeStamp.getTimeStampByGap(time);
        eve.timeStamp = eve.timeStamp & ~(0xffff);
        eve.feel = (byte) type;
        Message msg = new Message();
        msg.what = FETCH_BATTERY;
        msg.arg1 = 0;
        msg.arg2 = 0;
        msg.obj = eve;
        notifyResult(msg);

        byte[] data = new byte[3];

        IOUtils.shortToByteArray((short) (eve.timeStamp >> 16), data, 0);
        data[2] = (byte) type;

        sendCommand(60, data);
    }

    private int unmonitor() {
        Log.d(TAG, "hilter ecg time cancel monitor+");
        mEcgLogger.logMonitor("[monitor stop] send stop command");
        sendCommand(11, null);
        Log.d(TAG, "hilter ecg time cancel monitor-");
        return ERROR_NONE;
    }

    private int getSleepTime(int reconnectTimes) {
        int time = 0;
        if (reconnectTimes < 3) {
            time = 12000;
        } else if (reconnectTimes < 6) {
            time = 18000;
        } else if (reconnectTimes < 9) {
            time = 24000;
        } else {
            time = 30000;
        }
        return time;

    }

    private void sendOpen(int cmdType, String address) {
        mMeasureHelper.open(mEcgDev, address);
    }

    final void sendCommand(int cmdType) {
        sendCommand(cmdType, null);
    }

    /**
     * Plain commands go as what 2 with arg1 6. sendMessage passes what, arg2 and obj to
     * MeasureHelper.
     */
    private void sendCommand(int cmdType, byte[] data) {
        Map<String, Object> mapData = new HashMap<String, Object>();
        mapData.put("data", data);
        Message msg = Message.obtain(null, 0);
        msg.what = 2;
        msg.arg1 = 6;
        msg.arg2 = cmdType;
        msg.obj = mapData;
        sendMessage(msg);
    }

    final void sendRelayCommand(int cmdType, byte[] data, long timeout) {


        Map<String, Object> mapData = new HashMap<String, Object>();
        mapData.put("data", data);
        // Command 54 carries the current mSendIndex and its deadline. The other relay kinds carry
        // their command number, and 57 and 58 also carry a deadline.
        if (cmdType == 54) {
            mapData.put("vrgIndex", mSendIndex);
            mapData.put("vrgDeadLine", timeout);
            mapData.put("vrgRefetch", true);
        } else if (cmdType == 15) {
            mapData.put("relay", cmdType);
        } else if (cmdType == 56) {
            mapData.put("relay", cmdType);
        } else if (cmdType == 57) {
            mapData.put("relay", cmdType);
            mapData.put("hrDeadLine", timeout);
        } else if (cmdType == 58) {
            mapData.put("relay", cmdType);
            mapData.put("ecgDeadLine", timeout);
        }
        Message msg = Message.obtain(null, 0);
        msg.what = 5;
        msg.arg1 = 6;
        msg.arg2 = cmdType;
        msg.obj = mapData;
        sendMessage(msg);
    }

    private void sendClose() {
        Message msg = Message.obtain(null, 0);
        msg.what = 3;
        sendMessage(msg);
    }

    private void cancelRelay(int relay) {
        Message msg = Message.obtain(null, 0);
        msg.what = 6;
        msg.arg1 = relay;
        sendMessage(msg);
    }

    private void sendMessage(Message msg) {
        if (mMeasureHelper != null) {
            mMeasureHelper.sendCommand(mEcgDev, msg.what, msg.arg2, msg.obj);
        }
    }

    /**
     * Packs a 16-bit record id above a command number. Example: record 3 and command 54 give
     * 0x00030036; getRecordId and getCommandId split it again.
     */
    public static int compactArg(int recordId, int command) {
        return ((recordId & 0xFFFF) << 16) | command;
    }

    public static int getRecordId(int arg) {
        return (arg >> 16) & 0xFFFF;
    }

    public static int getCommandId(int arg) {
        return arg & 0xFFFF;
    }

    /**
     * Only messages with arg1 6 are handled. what 100 carries connection events, 200 command
     * answers with a status, and 300 relay ends.
     */
    @Override
    public void handleMessage(Message msg) {
        int cmdType;

        if (msg.arg1 == 6) {
            cmdType = msg.arg2;
            switch (msg.what) {
                case 100:
                    switch (cmdType) {

                        // Events 1007 and 1014 become link loss, 1012 a successful connect (obj
                        // holds the address), 1013 a failed connect, and 1011 only refreshes
                        // listeners' status.
                        case 1007:
                            mCallback.onReturn(ERROR_SOCKET_IO_BROKEN, null);
                            break;
                        case 1011:
                            notifyState();
                            break;
                        case 1012:
                            mDevAddr = (String) msg.obj;
                            mCallback.onReturn(SOCKET_CREATE_OK, null);
                            break;
                        case 1013:
                            mCallback.onReturn(ERROR_SOCKET_CONNECT_FAILED, null);
                            break;
                        case 1014:
                            mCallback.onReturn(ERROR_SOCKET_IO_BROKEN, null);
                            break;
                    }
                    break;

                case 200:
                    HashMap<?, ?> lists = (HashMap<?, ?>) msg.obj;
                    int error_code = (Integer) lists.get("status");
                    Object res = lists.get("detail");

                    // Status 0 carries data, a positive status goes to onOK, and a negative one
                    // counts toward the timeout limit. For example, the fourth negative status in
                    // a row is reported as ERROR_SOCKET_IO_BROKEN, which the states treat as link
                    // loss.
                    if (error_code == 0) {
                        mTimeOutTimes = 0;
                        Object o = mCallback.onReturn(cmdType, res);
                        // The incoming message is reused for listeners: arg1 packs the record id
                        // with the command, and it is sent only when onReturn produced an object.
                        msg.what = FETCH_BATTERY;
                        int id = mQueryRecordId == 0 ? mMonitorRecordId : mQueryRecordId;
                        msg.arg1 = compactArg(id, cmdType);

                        msg.arg2 = error_code;
                        msg.obj = o;
                        if (o != null) notifyResult(msg);
                    } else {
                        if (error_code > 0) {
                            mTimeOutTimes = 0;
                            mCallback.onOK(cmdType);
                        } else {
                            mTimeOutTimes++;
                            if (mTimeOutTimes <= 3) {
                                mCallback.onReturn(ERROR_SOCKET_IO_TIMEOUT, null);
                            } else {
                                mCallback.onReturn(ERROR_SOCKET_IO_BROKEN, null);
                            }
                        }
                    }
                    // Command −1 always reaches listeners, whatever the status.
                    if (cmdType == -1) {
                        notifyResult(msg);
                    }
                    break;
                case 300:
                    Log.v(TAG, "RelayEnd Handler" + cmdType + " state = " + mState.display());

                    // The relay end becomes a FETCH_*_END code for the state. Listeners get the
                    // same code as arg1 of a SET_VIEW_MODE message.
                    int nextCmd = mCallback.onRelayEnd(cmdType);

                    mState.onResult(nextCmd, 0, null);
                    msg.what = SET_VIEW_MODE;
                    msg.arg1 = nextCmd;
                    msg.obj = msg.obj;
                    notifyResult(msg);
                    break;

            }
        }
    }

    @Override
    public String getTag() {
        return mEcgDev.getDeviceTag();
    }

    /**
     * Sends 58 as a plain command at index 0. A type 3 slice in the answer updates the channel
     * setting in onReturn.
     */
    public void queryElecMode() {

        sendCommand(58, IOUtils.intToByteArray(0));
    }


}
