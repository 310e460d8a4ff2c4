/*
 * Full-screen activity that stays on over the lock screen and shows the live heart rate and up to
 * three ECG events. Other code feeds it through the static sendMessage, which posts to this
 * activity's handler through the static instance. initUI sets that instance and preLoadData sets
 * isShow; onDestroy clears both and drops queued messages. Any key press finishes the activity.
 */
package com.sellarel.cloud.measure.electrocardiogram;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.cloud.base.BasePermissionActivity;
import com.sellarel.cloud.measure.electrocardiogram.cache.RecordDataCache;
import com.sellarel.cloud.measure.electrocardiogram.utils.EcgTimeStamp;
import com.sellarel.mcloud.kidney.R;

import java.util.LinkedList;

public class EcgScreenProtectActivity extends BasePermissionActivity {

    /**
     * Package-visible; the handler checks it for null to tell whether initUI has run.
     */
    LinearLayout llEventOne;
    private LinearLayout llEventTwo;
    private LinearLayout llEventThree;
    TextView tvHeartRate;

    private TextView tvEventOne;
    private TextView tvEventTwo;
    private TextView tvEventThree;

    private TextView tvTimeOne;
    private TextView tvTimeTwo;
    private TextView tvTimeThree;

    private View viewDiv1;
    private View viewDiv2;

    /**
     * Both lists are replaced wholesale by the ones passed to updateView.
     */
    private LinkedList<Integer> timeStamps = new LinkedList<Integer>();
    private LinkedList<String> events = new LinkedList<String>();
    private RecordDataCache mProvider = RecordDataCache.getInstance();
    /**
     * A Handler built without a looper processes messages on the thread that creates the activity,
     * so updates posted through sendMessage change views on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_HEART_RATE:
                    if (tvHeartRate != null) {
                        // The heart-rate payload must be a String, or this cast throws.
                        tvHeartRate.setText((String) msg.obj);
                    }
                    break;
                case UPDATE_EVENT:
                    // Event updates that arrive before the views exist, or while finishing, are
                    // dropped.
                    if(llEventOne==null)
                        return;
                    if (!isFinishing()) {
                        updateView(msg.obj);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        // isShow and this instance are cleared here, and pending messages are removed.
        isShow = false;
        // Clears the static reference only if no newer instance has already replaced it.
        if (instance == this) {
            instance = null;
        }
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Messages sent while no instance exists are silently discarded.
     */
    public static void sendMessage(int what, Object obj) {
        if (instance != null) {
            Message msg = Message.obtain();
            msg.what = what;
            msg.obj = obj;
            instance.mHandler.sendMessage(msg);
        }
    }

    public final static int UPDATE_HEART_RATE = 1;
    public final static int UPDATE_EVENT = 2;

    public static EcgScreenProtectActivity instance;
    public static boolean isShow = false;

    @Override
    protected void preLoadData(Bundle savedInstanceState) {
        super.preLoadData(savedInstanceState);
        // requestWindowFeature has to come before the content view is set in initUI; the flags
        // dismiss the keyguard, show over the lock screen, turn the screen on and keep it on.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        isShow = true;
    }

    @Override
    protected void initUI() {
        setContentView(R.layout.activity_ecg_protect_screen_on);

        llEventOne = (LinearLayout) findViewById(R.id.ll_ecg_event_one);
        llEventTwo = (LinearLayout) findViewById(R.id.ll_ecg_event_two);
        llEventThree = (LinearLayout) findViewById(R.id.ll_ecg_event_three);

        tvHeartRate = (TextView) findViewById(R.id.tv_ecg_heart);

        tvEventOne = (TextView) findViewById(R.id.tv_event_name_one);
        tvEventTwo = (TextView) findViewById(R.id.tv_event_name_two);
        tvEventThree = (TextView) findViewById(R.id.tv_event_name_three);

        tvTimeOne = (TextView) findViewById(R.id.tv_event_time_one);
        tvTimeTwo = (TextView) findViewById(R.id.tv_event_time_two);
        tvTimeThree = (TextView) findViewById(R.id.tv_event_time_three);

        viewDiv1 = findViewById(R.id.view_divider_one);
        viewDiv2 = findViewById(R.id.view_divider_two);

        instance = this;
    }

    /**
     * Converts an event timestamp to an elapsed-time gap, then formats it as a short time string.
     */
    private String getTimeString(int timestemp) {
        return EcgTimeStamp.getTimeStringShort(EcgTimeStamp.getGapByTimeStamp(timestemp));
    }

    /**
     * Event count at the last update; rows are rewritten only when the count changes.
     */
    private int preSize = 0;

    @SuppressWarnings("unchecked")
    final void updateView(Object obj) {
        if (obj != null) {
            // Expects an array whose first element is the timestamp list and whose second is the
            // event list, in matching order.
            Object[] objs = (Object[]) obj;

            timeStamps = (LinkedList<Integer>) objs[0];
            events = (LinkedList<String>) objs[1];

            int size = timeStamps.size();

            // 事件数变化时更新最多三个事件
            if (size != preSize) {
                preSize = size;
                if (size == 1) {// 第一个事件
                    // 事件一赋值
                    tvEventOne.setText(events.get(0));
                    tvTimeOne.setText(getTimeString(timeStamps.get(0)));
                } else if (size == 2) {
                    // 事件一赋值
                    tvEventOne.setText(events.get(1));
                    tvTimeOne.setText(getTimeString(timeStamps.get(1)));
                    // 事件二赋值
                    tvEventTwo.setText(events.get(0));
                    tvTimeTwo.setText(getTimeString(timeStamps.get(0)));
                } else if (size >= 3) {
                    // 事件一赋值
                    tvEventOne.setText(events.get(2));
                    tvTimeOne.setText(getTimeString(timeStamps.get(2)));
                    // 事件二赋值
                    tvEventTwo.setText(events.get(1));
                    tvTimeTwo.setText(getTimeString(timeStamps.get(1)));
                    // 事件三赋值
                    tvEventThree.setText(events.get(0));
                    tvTimeThree.setText(getTimeString(timeStamps.get(0)));
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key finishes the activity, and the key is still passed to the base class.
        finish();
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Finishes the activity when a view it is set on is clicked.
     */
    class OnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            finish();
        }
    }
}
