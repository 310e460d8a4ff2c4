/*
 * Runs a bound Android service that drives one connection state machine per device type, with
 * every client request and every discovery or worker event arriving as a Message on the single
 * mHandler. Clients reach the handler through the Messenger returned by onBind, and the first
 * message carrying replyTo becomes the channel that replyTo uses for all outgoing notices. Each
 * device type with a request in progress has a DeviceInfo in mStateMap, and its state decides
 * which message codes are acted on. search and open load discovery and worker objects from
 * BFactory, closeEx and cancelSearch tear them down, and close drops the entry. mDiscovery and
 * mWorker are single fields shared by all types, so the handler reloads them for the message's
 * type before dispatching.
 */
package com.sellarel.mcloud.background;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.RemoteException;
import android.util.Log;

import com.sellarel.mcloud.background.abHelper.BFactory;
import com.sellarel.mcloud.background.abHelper.IDiscovery;
import com.sellarel.mcloud.background.abHelper.IWorker;
import com.sellarel.mcloud.background.audio.AudioDiscovery;
import com.sellarel.mcloud.background.ecg.EcgLogReporter;
import com.sellarel.mcloud.background.util.BluetoothUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class MMeasureService extends Service {

    protected static final String TAG = "MClientService";
    /**
     * Timeout passed through open to IWorker.init when opening an address taken from a search
     * result or given directly while FOUND.
     */
    public static final int CONNECT_TIMEOUT = 15000;
    /**
     * Timeout used instead when the request's filter is accepted by isProbable and opened at once
     * without a search.
     */
    public static final int PROBE_TIMEOUT = 10000;
    public static final int CLOSE_DEV = 5000;


    /**
     * One discovery and one worker are held for all device types together; each path that acts on
     * a type reloads them from BFactory first, or it would stop another type's objects.
     */
    IDiscovery mDiscovery;
    IWorker mWorker;


    /**
     * Stages of one device type's connection; a type with no entry in mStateMap counts as
     * DISCONNECTED, as getState shows.
     */
    public enum State {
        DISCONNECTED, PROBING, SEARCHING, FOUND, OPENING, OPENED
    }

    /**
     * Created on first use in acquireWakeLock, acquired on each move to OPENED and released by
     * closeEx when an OPENED entry is closed.
     */
    private PowerManager.WakeLock mWakeLock;

    /**
     * Inbound messenger around mHandler, rebuilt on each bind and rebind.
     */
    private Messenger messenger = null;
    /**
     * Client reply channel, taken from the first incoming message with a replyTo while none is set
     * and cleared in onUnbind; replyTo sends nothing while it is null.
     */
    Messenger replyMessenger = null;


    /**
     * One DeviceInfo per device type, created by request code 1 while DISCONNECTED and removed
     * only by close; entries that fail or disconnect can stay here as DISCONNECTED.
     */
    HashMap<DeviceType, DeviceInfo> mStateMap = new HashMap<DeviceType, DeviceInfo>();

    @Override
    public void onCreate() {
        Log.i(TAG, "MMeasureService Version V1.0.1@2016_01_21");
        // Registers this service and mHandler with BFactory before any request can create a
        // discovery or worker through it.
        BFactory.setCallback(this, mHandler);
        super.onCreate();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Service#onDestroy()
     */
    @Override
    public void onDestroy() {
        Log.i(TAG, "MMeasureService destroy");
        // Iterates a copy of the keys because close removes each entry from mStateMap, which would
        // break iteration over the live key set.
        for (DeviceType type : new ArrayList<DeviceType>(mStateMap.keySet())) {
            // Reloads the shared discovery and worker for this type so that closeEx and
            // cancelSearch stop this type's objects, not whichever were loaded last.
            mDiscovery = BFactory.fetchDiscovery(type);
            mWorker = BFactory.fetchWorker(type);
            close(type);
        }
        super.onDestroy();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Service#onBind(android.content.Intent)
     */
    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "MMeasureService onBind");
        // Replies do not go through this messenger; they use replyMessenger, which is taken from
        // the incoming messages.
        messenger = new Messenger(mHandler);
        return messenger.getBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "MMeasureService onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onRebind(Intent intent) {
        Log.i(TAG, "MMeasureService onRebind");
        messenger = new Messenger(mHandler);
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.i(TAG, "MMeasureService onUnbind");
        // Notices produced after this point are dropped until a message with replyTo arrives
        // again.
        replyMessenger = null;
        // Returning true makes the system call onRebind rather than onBind when a client binds
        // again.
        return true;
    }

    /**
     * Second sink for the connect trace logged at the start and end of each handled message that
     * is not cut short by a return.
     */
    EcgLogReporter logger = EcgLogReporter.getInstance();

    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Only the first replyTo is kept; a later client's replyTo is ignored until onUnbind
            // clears this field.
            if (replyMessenger == null && msg.replyTo != null) {
                replyMessenger = msg.replyTo;
            }
            // arg1 is read as a device number for most codes; for code 73 the same arg1 is read as
            // a command below.
            DeviceType devType = BFactory.getDeviceEnum(msg.arg1);
            // State is read once, before any case changes it, and the state switch below uses this
            // value even when the first switch has already closed the entry.
            State state = getState(devType);

            DeviceInfo info = mStateMap.get(devType);

            // Only an active entry triggers a reload; for a missing or DISCONNECTED entry
            // mDiscovery and mWorker keep whatever was loaded last until search or open replace
            // them.
            if (info != null && info.mDeviceState != State.DISCONNECTED) {
                mDiscovery = BFactory.fetchDiscovery(devType);
                mWorker = BFactory.fetchWorker(devType);

            }
            Log.i(TAG, "[connect] recv request=" + msg.what + ", dev = "
                    + devType + ", state =" + state + ",cmd=" + msg.arg2
                    + ", mSearching=" + msg.obj + "+");
            logger.logConnect("[connect] recv request=" + msg.what
                    + ", dev = " + devType + ", state =" + state
                    + ", mSearching=" + msg.obj + "+");
            // Codes handled in any state: 3 closes the type, 4 reports its status and 73 checks
            // audio devices; the state switch below still runs afterwards.
            switch (msg.what) {
                case 3: {

                    // An OPENED device is reported with 1014 and its address first, because close
                    // resets the state and clears the address.
                    if (info != null && info.mDeviceState == State.OPENED) { // 若连接状态
                        replyTo(100, BFactory.getDeviceNum(info.mDeviceType),
                                1014, info.mDeviceAddr);

                    }

                    close(devType);
                }
                break;
                case 4: {
                    // Type 0 is reported when the device has no entry; otherwise its device number
                    // is sent.
                    int cType = info == null ? 0 : BFactory
                            .getDeviceNum(devType);

                    int cState = getStatus(devType);
                    String cAddr = "";
                    // Only OPENED maps to 1012 in getStatus, and that needs an entry, so info is
                    // non-null when the address is read.
                    if (cState == 1012) {
                        cAddr = info.mDeviceAddr;
                    }
                    replyTo(100, cType, cState, cAddr);
                }
                break;
                case 73: {
                    int command = msg.arg1;
                    int data = msg.arg2;
                    // Both args equal to 0xFF: an audio-jack device no longer answers. The message
                    // names no device, so each audio device in use is posted back to this handler
                    // as lost (1014) or failed (1013).
                    if (command == 0xFF && data == 0xFF) {
                        // Each posted message comes back through this handler later with arg1 set
                        // to that device's number, so the device's own state case handles the 1013
                        // or 1014.
                        for (DeviceInfo audio : mStateMap.values()) {
                            if (audio.mDeviceState != State.DISCONNECTED
                                    && BFactory.fetchDiscovery(audio.mDeviceType) instanceof AudioDiscovery) {
                                int btstate = (audio.mDeviceState == State.OPENED) ? 1014 : 1013;
                                this.obtainMessage(btstate, BFactory.getDeviceNum(audio.mDeviceType), 0).sendToTarget();
                            }
                        }
                    }
                }
                break;
            }

            // Dispatches on the state read at the top; any code not listed under a state is
            // ignored apart from the trailing log.
            switch (state) {
                case DISCONNECTED: {
                    // A device number BFactory does not map returns here, skipping the trailing
                    // log.
                    if (devType == null)
                        return;

                    switch (msg.what)
                    {
                        case 1: {
                            // The request's arg2 is handed to BFactory before the discovery for
                            // this type is chosen.
                            BFactory.specifyBT2(msg.arg2);
                            info = new DeviceInfo();
                            info.mDeviceType = devType;
                            info.mDeviceState = State.DISCONNECTED;
                            // The filter is either an address isProbable accepts for direct
                            // opening or a value matched against search results.
                            info.mDeviceFilter = (String) msg.obj;
                            // The entry is stored before the discovery lookup so that notSupport's
                            // close can find it and remove it.
                            mStateMap.put(devType, info);

                            mDiscovery = BFactory.getDiscovery(devType);
                            if (mDiscovery == null) {
                                notSupport(devType);
                                return;
                            }
                            // If isProbable accepts the filter, it becomes the address and is
                            // opened with PROBE_TIMEOUT; otherwise a search runs with the filter
                            // and results are matched in SEARCHING.
                            if (mDiscovery.isProbable(info.mDeviceFilter)) {
                                info.mDeviceAddr = info.mDeviceFilter;
                                open(devType, info.mDeviceAddr, PROBE_TIMEOUT);
                                // Setting the state after open is enough because any event it
                                // posts is handled only after this message returns.
                                info.mDeviceState = State.PROBING;
                                Log.i(TAG, "probe" + info.mDeviceAddr);
                            } else {
                                search(devType, info.mDeviceFilter);
                                info.mDeviceState = State.SEARCHING; // 搜索状态
                                Log.i(TAG, "search" + info.mDeviceFilter);
                            }
                        }
                        break;
                        // A result that arrives with no active entry is used only when the last
                        // loaded discovery is audio; it is then opened at once, with no filter
                        // check and no rssi in the notice.
                        case 12288: {
                            Log.i(TAG,
                                    "result return" + msg.obj + "state ="
                                            + state);

                            if (mDiscovery instanceof AudioDiscovery) {
                                HashMap<String, Object> map = new HashMap<String, Object>();
                                map.put("detail", (String) msg.obj);
                                replyTo(100, BFactory.getDeviceNum(devType),
                                        1003, map);

                                String adrr = (String) msg.obj;
                                info.mDeviceState = State.FOUND;
                                info.mDeviceAddr = adrr;
                                open(devType, info.mDeviceAddr, CONNECT_TIMEOUT); // 连接
                                info.mDeviceState = State.OPENING;
                            }
                        }
                        break;
                    }
                }
                break;
                case PROBING: {
                    switch (msg.what) {
                        // Probe ended: reports 1013 with the probed address and closes the type,
                        // removing its entry.
                        case 1007: {
                            replyTo(100, BFactory.getDeviceNum(devType),
                                    1013,
                                    info.mDeviceAddr);
                            close(devType);
                        }
                        break;
                        case 1012: {
                            // Each move to OPENED acquires the wake lock once; the matching
                            // release is in closeEx, which runs only while the state is still
                            // OPENED.
                            info.mDeviceState = State.OPENED;
                            acquireWakeLock();
                            replyTo(100, BFactory.getDeviceNum(devType),
                                    1012,
                                    info.mDeviceAddr);
                            Log.i(TAG,
                                    "PROBING => BluetoothMessage.msg_socket_connected ="
                                            + info.mDeviceAddr);
                        }
                        break;
                        case 1013:
                        {
                            Log.i(TAG, "state return" + state);
                            Log.i(TAG, "info return" + info);
                            if (info != null) {
                                // The fallback search passes no filter to the discovery, but
                                // info.mDeviceFilter keeps the probed address, and SEARCHING still
                                // matches results against it.
                                search(devType, null);
                                info.mDeviceState = State.SEARCHING;
                            } else
                                return;
                        }
                        break;

                    }
                }
                break;
                case SEARCHING: {
                    switch (msg.what) {
                        // Codes 1002 and 1008 are forwarded to the client unchanged with an empty
                        // payload.
                        case 1002: {
                            replyTo(100, BFactory.getDeviceNum(devType),
                                    1002, "");

                        }
                        break;
                        case 1007: {
                            // The entry stays in mStateMap as DISCONNECTED; a new request 1
                            // replaces it.
                            info.mDeviceState = State.DISCONNECTED;
                            Log.i(TAG, "result return0|not found");
                            replyTo(100, BFactory.getDeviceNum(devType),
                                    1006, "1|"
                                            + "not found");
                        }
                        break;
                        case 1008: {
                            replyTo(100, BFactory.getDeviceNum(devType),
                                    1008, "");
                        }
                        break;
                        case 12288: {
                            Log.i(TAG,
                                    "result return" + msg.obj + "state ="
                                            + state + "DeviceFilter="
                                            + info.mDeviceFilter);

                            // Each result is reported with the raw result string and arg2 as rssi,
                            // whether or not it is then opened.
                            HashMap<String, Object> map = new HashMap<String, Object>();
                            map.put("detail", (String) msg.obj);
                            map.put("rssi", msg.arg2);
                            replyTo(100, BFactory.getDeviceNum(devType),
                                    1003, map);

                            String adrr = (String) msg.obj;
                            // FOUND is set before the match test, so a result that does not match
                            // leaves the entry FOUND, waiting for a later result or a request 1.
                            info.mDeviceState = State.FOUND;

                            // Opens when the filter has at least two characters and appears in the
                            // result, or when the filter is null or ":" and the type auto-opens;
                            // for example filter "AB" opens "Meter|AB:01", while a one-character
                            // filter other than ":" never opens.
                            if ((info.mDeviceFilter != null && info.mDeviceFilter.length() > 1 && adrr.contains(info.mDeviceFilter)) ||
                                    ((info.mDeviceFilter == null || info.mDeviceFilter.equals(":")) && BFactory.isAutoOpen(devType))) {
                                // A result of the form name|address keeps only the part after the
                                // first '|', so "Meter|AB:01" is opened as "AB:01".
                                if (adrr != null && adrr.contains("|")) {
                                    adrr = adrr.substring(adrr.indexOf('|') + 1);
                                }

                                info.mDeviceAddr = adrr;
                                open(devType, info.mDeviceAddr, CONNECT_TIMEOUT); // 连接
                                info.mDeviceState = State.OPENING;
                            } else {
                                Log.i(TAG, "info.mDeviceFilter =" + info.mDeviceFilter + ", adrr=" + adrr + ", auto open=" + BFactory.isAutoOpen(devType));
                            }
                        }
                        break;
                        // Handled like 1007: reports 1006 "1|not found" and leaves the entry
                        // DISCONNECTED.
                        case 12289:
                        {
                            info.mDeviceState = State.DISCONNECTED;
                            Log.i(TAG, "result return0|not found");
                            replyTo(100, BFactory.getDeviceNum(devType),
                                    1006, "1|"
                                            + "not found");

                        }
                        break;
                    }
                }
                break;
                case FOUND: {
                    if (devType == null)
                        return;
                    switch (msg.what)
                    {
                        case 1:
                        {
                            // A repeat request while FOUND either opens the address it carries or
                            // searches again with the stored filter.
                            info.mDeviceType = devType;

                            String addr = (String) msg.obj;
                            // Only a string BluetoothUtils accepts as a MAC address is opened
                            // directly; anything else, null included, restarts the search.
                            if (addr != null && BluetoothUtils.isMacAddr(addr)) {

                                // msg.obj 为蓝牙地址
                                info.mDeviceAddr = (String) msg.obj;
                                info.mDeviceState = State.OPENING;
                                open(devType, info.mDeviceAddr, CONNECT_TIMEOUT);
                            } else {
                                Log.i(TAG, "search FOUND");
                                search(devType, info.mDeviceFilter);
                                info.mDeviceState = State.SEARCHING;
                            }

                        }
                        break;
                        case 1007: {
                            info.mDeviceState = State.DISCONNECTED;
                            Log.i(TAG, "result return0|not found");
                            replyTo(100, BFactory.getDeviceNum(devType),
                                    1006, "1|"
                                            + "not found");
                        }
                        break;
                        // Same match and open rule as in SEARCHING, except that the state is not
                        // set to FOUND again.
                        case 12288: {
                            Log.i(TAG,
                                    "result return" + msg.obj + "state ="
                                            + state);
                            HashMap<String, Object> map = new HashMap<String, Object>();
                            map.put("detail", (String) msg.obj);
                            map.put("rssi", msg.arg2);
                            replyTo(100, BFactory.getDeviceNum(devType),
                                    1003, map);
                            String adrr = (String) msg.obj;

                            if ((info.mDeviceFilter != null && info.mDeviceFilter.length() > 1 && adrr.contains(info.mDeviceFilter)) ||
                                    ((info.mDeviceFilter == null || info.mDeviceFilter.equals(":")) && BFactory.isAutoOpen(devType))) {
                                if (adrr != null && adrr.contains("|")) {
                                    adrr = adrr.substring(adrr.indexOf('|') + 1);
                                }

                                info.mDeviceAddr = adrr;
                                open(devType, info.mDeviceAddr, CONNECT_TIMEOUT); // 连接
                                info.mDeviceState = State.OPENING;
                            } else {
                                Log.i(TAG, "info.mDeviceFilter =" + info.mDeviceFilter + ", adrr=" + adrr + ", auto open=" + BFactory.isAutoOpen(devType));
                            }
                        }
                        break;
                        case 12290: {
                            // Stays FOUND and tells the client 1005 with the text "found".
                            info.mDeviceState = State.FOUND;
                            Log.i(TAG, "result return1|found");
                            replyTo(100, BFactory.getDeviceNum(devType),
                                    1005,
                                    "found");
                        }
                        break;
                    }
                }
                break;
                case OPENING: {
                    switch (msg.what) {
                        case 1007:
                        case 1013:
                        {
                            if (info != null && devType != null) {

                                String address = "";
                                // A message without a String payload is compared as "", which
                                // matches only when no address is stored.
                                if (msg.obj instanceof String)
                                    address = (String) msg.obj;

                                // Failures for another address are logged and dropped; for example
                                // with stored "A" a failure for "B" leaves the entry OPENING,
                                // while a failure for "A" replies 1013 and closes.
                                if (info.mDeviceAddr == null || info.mDeviceAddr.equals(address)) {
                                    replyTo(100, BFactory.getDeviceNum(devType),
                                            1013, address);
                                    close(devType);
                                } else {
                                    Log.e(TAG,
                                            "[connect ]msg_socket_connect_failed info.mDeviceAddr="
                                                    + info.mDeviceAddr + ", while addr = "
                                                    + address);
                                    logger.logConnect("[connect ]msg_socket_connect_failed info.mDeviceAddr="
                                            + info.mDeviceAddr
                                            + ", while addr = " + address);
                                    return;
                                }
                            } else {
                                return;
                            }
                        }
                        break;
                        // Forwarded to the client with an empty payload; the state stays OPENING.
                        case 1011: {
                            replyTo(100, BFactory.getDeviceNum(devType),
                                    1011, "");
                        }
                        break;
                        case 1012: {
                            // Same transition as the probe success in PROBING, but the reply
                            // carries the message payload rather than the stored address.
                            info.mDeviceState = State.OPENED;
                            acquireWakeLock();
                            replyTo(100, BFactory.getDeviceNum(devType),
                                    1012, msg.obj);
                            Log.i(TAG,
                                    "PROBING => BluetoothMessage.msg_socket_connected ="
                                            + info.mDeviceAddr);
                        }
                        break;
                    }
                }
                break;
                case OPENED: {
                    switch (msg.what) {
                        case 1007:
                        case 1014:
                            if (info != null) {

                                String addr = "";
                                if (msg.obj instanceof String)
                                    addr = (String) msg.obj;

                                // closeEx runs first, releasing the wake lock while the state is
                                // still OPENED, then clearing the address and setting
                                // DISCONNECTED; the entry stays in the map.
                                closeEx(info);
                                Log.i(TAG, "MMeasureService bluetooth shut ? = " + msg.arg2);
                                int bluetoothShut = msg.arg2;
                                // arg2 of 0 takes the 1014 path; any other value replies 1007 and
                                // leaves the discovery loaded.
                                if (bluetoothShut == 0) {
                                    Log.i(TAG, "MMeasureService devType = " + devType);
                                    if (devType != null) {
                                        Log.i(TAG, "MMeasureService info.mDeviceAddr = " + info.mDeviceAddr + ", dev=" + addr);
                                        // closeEx has already set mDeviceAddr to null, so this
                                        // test passes and 1014 is sent whatever address the
                                        // message carries.
                                        if (info.mDeviceAddr == null || info.mDeviceAddr.equals(addr)) {
                                            replyTo(100,
                                                    BFactory.getDeviceNum(info.mDeviceType),
                                                    1014, addr);
                                            cancelSearch(info);
                                        } else
                                            return;
                                    } else
                                        return;
                                } else {
                                    replyTo(100,
                                            BFactory.getDeviceNum(info.mDeviceType),
                                            1007, addr);
                                }
                            } else {
                                return;
                            }

                            break;
                        case 5: {
                            // Codes 5, 6 and 2 pass arg2 and, for 5 and 2, the map in obj to the
                            // loaded worker; with no worker loaded the message is dropped without
                            // the trailing log.
                            if (mWorker != null) {
                                HashMap<String, String[]> map = (HashMap<String, String[]>) msg.obj;
                                mWorker.sendRelayTo(msg.arg2, map);
                            } else {
                                return;
                            }
                        }
                        break;
                        case 6: {
                            if (mWorker != null) {
                                mWorker.cancelRelay(msg.arg2);
                            } else {
                                return;
                            }
                        }
                        break;
                        case 2: {
                            if (mWorker != null) {
                                HashMap<String, byte[]> map = (HashMap<String, byte[]>) msg.obj;
                                mWorker.sendTo(msg.arg2, map);
                            } else {
                                return;
                            }
                        }
                        break;

                        // Codes 200 and 300 are relayed to the client under the same code, with
                        // the device number, arg2 and obj.
                        case 200: {
                            replyTo(200, BFactory.getDeviceNum(devType),
                                    msg.arg2, msg.obj);
                        }
                        break;
                        case 300: {
                            replyTo(300, BFactory.getDeviceNum(devType),
                                    msg.arg2, msg.obj);
                        }
                        break;

                    }
                }
                break;
            }
            super.handleMessage(msg);

            // Logs the state after handling; info is the entry read at the top or the one made by
            // request 1, so it may be an entry that close has already removed.
            Log
                    .i(TAG,
                            "[connect] devType = "
                                    + devType
                                    + "state = "
                                    + ((info == null) ? null : info.mDeviceState)
                                    + ", info=" + info + "-");
            logger.logConnect("[connect] devType = "
                    + devType
                    + "state = "
                    + ((info == null) ? null : info.mDeviceState)
                    + ", info=" + info + "-");


        }
    };

    /*
     * 蓝牙搜索
     */
    final void search(DeviceType devType, String devId) {


        Log.i(TAG, "search +");
        // Loads the type's discovery, initialises it with this service and starts the search; a
        // type with no discovery is reported with 1008 and closed.
        mDiscovery = BFactory.getDiscovery(devType);
        if (mDiscovery == null) {
            notSupport(devType);
            return;
        }
        mDiscovery.init(this);

        mDiscovery.search(devType, devId);

        Log.i(TAG, "search -");
    }

    final void notSupport(DeviceType devType) {
        // Tells the client 1008 with no payload, then closes the type so its entry is removed.
        replyTo(100, BFactory.getDeviceNum(devType),
                1008, null);
        close(devType);
    }

    final void open(DeviceType devType, String devAddr, int timeout) {

        Log.i(TAG, "open +" + devAddr);
        // The discovery is loaded along with the worker, so the later closeEx and cancelSearch
        // stop both.
        mDiscovery = BFactory.getDiscovery(devType);
        if (mDiscovery == null) {
            notSupport(devType);
            return;
        }
        mDiscovery.init(this);

        mWorker = BFactory.getWorker(devType);
        // The worker from BFactory is initialised with the address and timeout; its result events
        // come back as handler messages, and the handler reacts to 1007, 1011, 1012, 1013 and
        // 1014.
        mWorker.init(devAddr, timeout);

        Log.i(TAG, "open -");
    }

    final void close(DeviceType devType) {
        Log.i(TAG, "close +");

        // A type with no entry is left alone; only the log lines run.
        DeviceInfo info = mStateMap.get(devType);
        if (info != null) {
            if (info.mDeviceState != State.DISCONNECTED) {
                closeEx(info);
            } else {
                // mDiscovery was not reloaded for this entry and may be another device's.
                mDiscovery = BFactory.fetchDiscovery(devType);
            }
            // The search is cancelled in both cases, so the discovery is stopped and released
            // before the entry goes.
            cancelSearch(info);
            // After removal getState reports DISCONNECTED and getStatus 1001 for this type.
            mStateMap.remove(info.mDeviceType);
        }
        Log.i(TAG, "close -");
    }

    /**
     * The worker is shared, so this stops whichever worker is current, whatever type info names.
     * It releases the wake lock only for a device that was OPENED, the change that acquired it.
     */
    final void closeEx(DeviceInfo info) {
        Log.i(TAG, "closeEx +");
        // Stopping is skipped when no worker is loaded, but the state reset below still runs.
        if (mWorker != null) {
            mWorker.uninit();
            BFactory.closeWorker(info.mDeviceType);
            // Clearing the field makes a second closeEx skip the worker and keeps code 5, 2 and 6
            // messages from reaching a stopped worker.
            mWorker = null;
        }
        if (info != null) {
            if (info.mDeviceState == State.OPENED) {
                releaseWakeLock();
            }
            info.mDeviceAddr = null;
            // The entry stays in mStateMap; only close removes it.
            info.mDeviceState = State.DISCONNECTED;
        }
        Log.i(TAG, "closeEx -");
    }

    final void cancelSearch(DeviceInfo info) {
        Log.i(TAG, "cancelSearch +");
        // Cancel, uninit and dropping the reference happen only when a discovery is loaded, and
        // only then is BFactory told to close it for info's type.
        if (mDiscovery != null) {
            mDiscovery.cancel();
            mDiscovery.uninit(this);
            mDiscovery = null;
            BFactory.closeDiscovery(info.mDeviceType);
        }

        if (info != null) {
            // The filter is cleared so a later match on this entry cannot use the old value;
            // request 1 supplies a fresh one.
            info.mDeviceFilter = null;
        }
        Log.i(TAG, "cancelSearch -");
    }

    final State getState(DeviceType devType) {
        Log.i(TAG, "getState +");
        DeviceInfo info = mStateMap.get(devType);
        // A missing entry reads as DISCONNECTED, which is why request 1 is handled only in that
        // state and starts a new entry.
        State state = (info == null) ? State.DISCONNECTED : info.mDeviceState;
        Log.i(TAG, "getState -");
        return state;
    }

    final int getStatus(DeviceType devType) {
        State state = getState(devType);
        int r;
        // States with no own code, PROBING, FOUND and DISCONNECTED, all report 1001.
        switch (state) {
            case OPENED:
                r = 1012;
                break;
            case OPENING:
                r = 1011;
                break;
            case SEARCHING:
                r = 1002;
                break;

            default:
                r = 1001;
                break;
        }
        return r;
    }

    final int replyTo(int command, int source, int sub, Object obj) {
        int err = 0;
        // With no client the reply is dropped and 0 is returned, the same as a successful send;
        // only a RemoteException returns -1.
        if (replyMessenger != null) {
            Message msg = Message.obtain();
            msg.what = command;
            msg.arg1 = source;
            msg.arg2 = sub;
            msg.obj = obj;
            try {
                replyMessenger.send(msg);

            } catch (RemoteException e) {
                err = -1;
                e.printStackTrace();
            }
        }
        return err;
    }

    final void acquireWakeLock() {
        // The partial wake lock is created once, tagged with the class name, and reused.
        if (mWakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, this
                    .getClass().getCanonicalName());
        }
        // Wake locks count references by default, so each acquire adds one count that needs its
        // own release.
        mWakeLock.acquire();
    }
    private void delay() {
        try {
            Thread.sleep(800);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * The lock is released once per call and kept, so each acquire can be matched by a release.
     */
    private void releaseWakeLock() {
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
    }
}
