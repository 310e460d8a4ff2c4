/*
 * Client side of a Messenger link to MMeasureService: a singleton that binds to the service, sends
 * device commands and passes the replies to registered listeners. init stores the application
 * context and starts the bind, and it must come before any command. Commands issued before
 * onServiceConnected are queued as Runnables in pending and replayed once the server Messenger
 * exists. Each outgoing Message carries mClientMessenger as replyTo, so answers arrive on
 * mInternalHandler, which hands each one to every listener while holding the shared lock. unInit
 * unbinds and clears the server Messenger, so later commands queue again until the next init.
 */
package com.sellarel.cloud.measure;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.sellarel.mcloud.background.MMeasureService;
import com.sellarel.mcloud.data.bean.java.CloudDevice;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MeasureHelper {

    /**
     * Listener contract: handleMessage receives each reply from the service on mInternalHandler's
     * thread.
     */
    public interface ICommandCallback {
        void handleMessage(Message msg);

        String getTag();
    }

    /**
     * Stays null until the asynchronous bind completes; the commands sent until then wait in
     * pending and go out on connection.
     */
    Messenger mSeverMessenger;
    /**
     * sendCommand fills this while there is no connection, and onServiceConnected drains it in
     * insertion order.
     */
    private final List<Runnable> pending = new ArrayList<>();
    List<ICommandCallback> listeners = new ArrayList<>();
    private Messenger mClientMessenger;
    private boolean bound;
    static String tag = MeasureHelper.class.getSimpleName();
    private static Context mContext;
    /**
     * Guards listeners during both registration and dispatch.
     */
    public static final Object lock = new Object();

    private ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mSeverMessenger = new Messenger(service);
            // Each queued Runnable calls sendCommand again, and because mSeverMessenger is now
            // set, the command is sent instead of queued back.
            for (Runnable command : pending) {
                command.run();
            }
            pending.clear();
            Log.w(tag, "+onServiceConnected()");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.w(tag, "+onServiceDisconnected()");
        }
    };


    private MeasureHelper() {

    }

    /**
     * 不要直接使用，使用前必须调用init方法。
     */
    private static MeasureHelper instance;

    public synchronized static MeasureHelper getInstance() {
        if (instance == null) {
            instance = new MeasureHelper();
        }
        return instance;
    }

    public static void init(Context context) {
        mContext = context.getApplicationContext();
        getInstance().bind();
        Log.i(tag, "+init()");
    }

    public static void unInit() {
        getInstance().unbind();
        Log.i(tag, "+unInit()");
    }

    private void bind() {
        // This returns early only once a connection exists. bound records that bindService was
        // called, so unbind knows it must call unbindService.
        if (mSeverMessenger != null) {
            return;
        }
        Log.i(tag, "+bind()");
        // Every command carries this Messenger as replyTo, so the service's replies land in
        // mInternalHandler.
        mClientMessenger = new Messenger(mInternalHandler);
        Intent intent = new Intent(mContext, MMeasureService.class);
        mContext.bindService(intent, conn, Context.BIND_AUTO_CREATE);
        bound = true;
    }

    private void unbind() {
        if (bound) {
            Log.i(tag, "+unbind()");
            mContext.unbindService(conn);
            // Clearing the Messenger makes sendCommand queue commands again instead of using the
            // released connection.
            mSeverMessenger = null;
            bound = false;
        }
    }


    /**
     * 添加订阅者
     *
     * @param callback
     */
    public void addListener(ICommandCallback callback) {
        synchronized (lock) {
            // Duplicates are found with contains, which uses equals, so the same callback is kept
            // only once.
            if (!listeners.contains(callback)) {
                Log.i(tag, "+addListener():" + callback.hashCode());
                listeners.add(callback);
            }
        }
    }

    /**
     * 移除订阅者
     *
     * @param callback
     */
    public void removeListener(ICommandCallback callback) {
        synchronized (lock) {
            if (listeners.contains(callback)) {
                listeners.remove(callback);
                Log.i(tag, "+removeListener():" + callback.hashCode());
            }
        }
    }


    public void sendCommandSearch(CloudDevice device) {
        sendCommand(device, 1, device.getDeviceTagIntValue());
    }

    public void open(CloudDevice device, String path) {
        // The type is chosen from the device tag: tag 3 gives 1, and tag 6 or higher gives 0. path
        // travels to the service as msg.obj.
        sendCommand(device, 1, device.getDeviceTagIntValue() < 6 ? 1 : 0, path);
    }

    public void query(CloudDevice device) {
        sendCommand(device, 2, 1);
    }

    public void measure(CloudDevice device) {
        // Sends the same (2, 2) pair as queryData. cancelMeasure and maternalAndChild likewise
        // share (2, 3).
        sendCommand(device, 2, 2);
    }

    public void record(CloudDevice device) {
        sendCommand(device, 2, 6);
    }

    public void cancelMeasure(CloudDevice device) {
        sendCommand(device, 2, 3);
    }

    public void queryData(CloudDevice device) {
        sendCommand(device, 2, 2);
    }

    public void maternalAndChild(CloudDevice device) {
        sendCommand(device, 2, 3);
    }

    public void closeDevice(CloudDevice device) {
        sendCommand(device, 2, 4);
    }

    public void close(CloudDevice device) {
        sendCommand(device, 3, 0);
    }

    public void getStatus(CloudDevice device) {
        sendCommand(device, 4, 0);
    }

    private void sendCommand(CloudDevice device, int command, int type) {
        sendCommand(device, command, type, null);
    }

    public void sendCommand(CloudDevice device, int command, int type, Object obj) {
        if (mSeverMessenger == null) {
            // The lambda captures the arguments, so the queued command is replayed unchanged once
            // connected.
            pending.add(() -> sendCommand(device, command, type, obj));
        } else {
            Message msg = Message.obtain(null, 0);
            msg.what = command;
            // The service gets the command in what, the device tag in arg1 and the type in arg2.
            // For example, measure on a device with tag 4 sends what 2, arg1 4, arg2 2.
            msg.arg1 = device.getDeviceTagIntValue();
            msg.arg2 = type;
            msg.obj = obj;
            msg.replyTo = mClientMessenger;// 注意，messenger也能传递Messenger！
            try {
                mSeverMessenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * This Handler is built with no Looper argument, so it binds to the Looper of the thread that
     * constructs the singleton, which must have one.
     */
    private Handler mInternalHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            synchronized (lock) {
                if (listeners.size() <= 0) {
                    return;
                }
                // Callbacks run while lock is held and the iterator is live, so a callback must
                // not add or remove listeners.
                Iterator<ICommandCallback> iterator = listeners.iterator();
                while (iterator.hasNext()) {
                    ICommandCallback callback = iterator.next();
                    callback.handleMessage(msg);
                }
            }
            super.handleMessage(msg);
        }
    };


}
