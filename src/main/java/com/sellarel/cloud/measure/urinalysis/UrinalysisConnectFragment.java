/*
 * Runs the connection screen for a urinalysis Bluetooth device inside MeasureActivity, animating a
 * hand and a device image until the link is up, then showing a start-measure button. Bluetooth
 * events reach handleMessage as message codes, with the connection event carried in arg1, and each
 * one goes to a receiver method that changes the text and layout visibility or raises an error
 * dialog. The field dialog holds the one current error dialog, and isError holds back further
 * error popups until the user chooses to reconnect. A local handler drives the animations: the
 * first pre-draw pass measures the device image and queues the hand slide, while HAND_ANIM and
 * CONN_ANIM messages are handed to TranslateUtil together with that handler. onDestroyView removes
 * every pending message and drops the handler reference.
 */
package com.sellarel.cloud.measure.urinalysis;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellarel.CloudApplication;
import com.sellarel.Constants;
import com.sellarel.cloud.base.BluetoothFragment;
import com.sellarel.cloud.base.util.TranslateUtil;
import com.sellarel.cloud.base.util.WakeLockUtil;
import com.sellarel.cloud.comp.detect.adapter.ShowDeviceAdapter;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.profile.R;
import com.sellarel.widget.ErrorDialog;

import java.util.Arrays;

public class UrinalysisConnectFragment extends BluetoothFragment implements View.OnClickListener {

    /**
     * These what codes belong to the local animation handler below, not to the Bluetooth codes
     * that handleMessage receives.
     */
    private static final int START_ANIM = 1;
    private static final int SHOW_NO_FOUND_DEVICE = 2;
    private static final int HAND_ANIM = 3;
    private static final int CONN_ANIM = 4;
    private static final String TAG = null;

    private LinearLayout connectionLL;
    Button startMeasureBtn;

    // iv_dev 的测量宽度
    int iv_dev_wight;
    /**
     * The pre-draw listener fires before every frame, so this flag makes the width read and the
     * START_ANIM post happen only on the first pass.
     */
    boolean iswight = false;
    ImageView iv_dev;
    // 监测手的图片
    ImageView iv_hand;

    RelativeLayout rlconectstart;// 连接完成后布局显示
    LinearLayout ll_connect_image;
    private ImageView iv_showhand, iv_device;
    TextView textTV;
    Dialog dialog;
    /**
     * isError is set when an error popup is requested and when the view is destroyed. While it is
     * true, connect-error, disconnect and not-found events raise no new popup. Only the reconnect
     * button and the reopen path in comeBackDealWith clear it.
     */
    boolean isError = false;

    // Fragment 核心框架
    MeasureActivity attachActivity;

    // 启动感应蓝牙设备的组合图
    RelativeLayout rldev;

    /**
     * START_ANIM starts the hand slide. HAND_ANIM and CONN_ANIM pass this same handler to
     * TranslateUtil, and devAnimation also gets the HAND_ANIM code, so the frame and connection
     * animations are chained through this handler.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case START_ANIM://启动手的平移动画
                    handAnim();
                    break;
                case HAND_ANIM://启动帧动画
                    TranslateUtil.startAnim(iv_hand, iv_dev, handler);
                    break;
                case CONN_ANIM://播放完后再次执行连接动画
                    // The running animation is cleared before the drawable is swapped, so the
                    // connection frames start on a still view.
                    iv_dev.clearAnimation();
                    iv_dev.setImageResource(com.sellarel.mcloud.kidney.R.drawable.uls_conn_anim);
                    TranslateUtil.devAnimation(iv_dev, handler, HAND_ANIM);
                    break;
            }
        }
    };

    public static final String KEY_AUTO_PLAY = "key_auto_play";

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a MeasureActivity or this cast throws. Every later call through
        // attachActivity relies on it being set here.
        attachActivity = (MeasureActivity) activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // onActivityCreated runs after onCreateView, so startMeasureBtn already exists. Any dialog
        // left from an earlier view is dismissed first. The activity is then asked to open the
        // device, and after that the UI is brought in line with the current Bluetooth state.
        super.onActivityCreated(savedInstanceState);
        startMeasureBtn.setOnClickListener(this);
        setPlayVoiceUnable();
        if (dialog != null) {
            dialog.dismiss();
        }
        open();
        comeBackDealWith();
    }

    final void open(){
        attachActivity.openUR();
    }

    /**
     * State 0 changes nothing. States -1, 4 and 5 (error, disconnected and not found, in the
     * mapping of updateViewByBluetoothState) call open again and clear isError, so a new failure
     * can raise a popup. Any other nonzero state only redraws the UI; for example, state 2 reaches
     * receiverDeviceConnected and shows the start button.
     */
    private void comeBackDealWith() {
        Log.w(this.getClass().getSimpleName(), "comeBackDealWith$" + "bluetooth_state：" + attachActivity.bluetooth_state + "|" + attachActivity.hashCode());
        if (attachActivity.bluetooth_state != 0) {
            if (attachActivity.bluetooth_state == -1
                    || attachActivity.bluetooth_state == 4
                    || attachActivity.bluetooth_state == 5) {
                open();
                isError = false;
            } else {
                updateViewByBluetoothState();
            }
        }
    }

    private void setPlayVoiceUnable() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 左边 点击了取消
            case R.id.actionbar_left:
                attachActivity.finish();
                break;
            // 点击开始测量
            case com.sellarel.mcloud.kidney.R.id.pressure_connect_start_btn:
                // State 2 is the connected case in updateViewByBluetoothState. In any other state
                // the tap does nothing.
                if (attachActivity.bluetooth_state == 2) {// 已经连接才可以开始测量
                    // 开始测量！
                    attachActivity.renderMeasureFragment(null);
                }
                break;
            // initActionBar attaches this listener to the title only when the key_is_self_enter
            // config is true.
            case R.id.ll_action_title:
                //点击头像切换联系人
                attachActivity.renderContactMeasureFragment();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated here and the views that the receiver methods change later are
        // kept in fields.
        View rootView = inflater.inflate(
                com.sellarel.mcloud.kidney.R.layout.fragment_urinalysis_connect, container, false);
        ImageView iv_connect_start = (ImageView) rootView.findViewById(com.sellarel.mcloud.kidney.R.id.pressure_connect_flag_iv);

        // 设置连接设备TextView
        textTV = (TextView) rootView.findViewById(com.sellarel.mcloud.kidney.R.id.pressure_connect_textTV);
        textTV.setText(com.sellarel.mcloud.kidney.R.string.measure_connect_open_device_urinalysis);
        textTV.setVisibility(View.VISIBLE);
        iv_showhand = (ImageView) rootView.findViewById(com.sellarel.mcloud.kidney.R.id.iv_showhand);
        iv_device = (ImageView) rootView.findViewById(com.sellarel.mcloud.kidney.R.id.iv_device);
        connectionLL = (LinearLayout) rootView.findViewById(com.sellarel.mcloud.kidney.R.id.pressure_connect_in_ll);
        startMeasureBtn = (Button) rootView.findViewById(com.sellarel.mcloud.kidney.R.id.pressure_connect_start_btn);
        TextView constans_version = (TextView) rootView.findViewById(com.sellarel.mcloud.kidney.R.id.constans_version);
        CheckBox auto_test = (CheckBox) rootView.findViewById(com.sellarel.mcloud.kidney.R.id.auto_test);

        rlconectstart = (RelativeLayout) rootView.findViewById(com.sellarel.mcloud.kidney.R.id.rl_conect_start);//连接完成的页面转变
        ll_connect_image = (LinearLayout) rootView.findViewById(com.sellarel.mcloud.kidney.R.id.ll_connect_image);
        rldev = (RelativeLayout) rootView.findViewById(com.sellarel.mcloud.kidney.R.id.rl_start_dev);
        // 默认自动测量状态是关闭的
        setAutoTestFlag(false);

        auto_test.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // The new checked state is stored as it stands: checked writes true and unchecked
                // writes false.
                if (isChecked) {
                    setAutoTestFlag(true);
                } else {
                    setAutoTestFlag(false);
                }
            }
        });

        constans_version.setText(Constants.V_URINALYSIS);// 当前版本号
        iv_dev = (ImageView) rootView.findViewById(com.sellarel.mcloud.kidney.R.id.iv_dev);
        iv_hand = (ImageView) rootView.findViewById(com.sellarel.mcloud.kidney.R.id.iv_hand);

        // 在绘制这个控件前加载它的增加尺寸
        iv_dev.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {

                    @Override
                    public boolean onPreDraw() {
                        // By the first pre-draw pass the image has been measured, so its width can
                        // be kept as the starting x offset for handAnim. Returning true lets every
                        // draw go ahead. The listener stays registered but does nothing after this
                        // first pass.
                        if (!iswight) {
                            // 获得它的实际宽度
                            iv_dev_wight = iv_dev.getMeasuredWidth();
                            iswight = true;
                            handler.sendEmptyMessageDelayed(START_ANIM, 300);
                        }
                        return true;
                    }
                });
        // 启动连接动画
        Message msg = Message.obtain();
        msg.what = HAND_ANIM;
        // This HAND_ANIM post does not wait for the pre-draw pass. The frame animation starts
        // about 500 ms after creation, and the hand slide starts 300 ms after the first draw.
        handler.sendMessageDelayed(msg, 500);
        // 连接设备的动画
        TranslateUtil.frameAnimation(iv_connect_start, com.sellarel.mcloud.kidney.R.anim.connect_device);
        return rootView;
    }

    final void setAutoTestFlag(boolean autoTest) {
        // The flag goes into the private preferences file "Urine" under the key "auto_test".
        // apply() saves it asynchronously and does not block the caller.
        SharedPreferences pref = attachActivity.getSharedPreferences("Urine", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("auto_test", autoTest);
        editor.apply();
    }

    @Override
    public void onDestroyView() {
        WakeLockUtil.releaseWakeLock();
        // Setting isError keeps late Bluetooth events from opening popups once the view is gone.
        isError = true;
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        if (handler != null) {
            handler.removeMessages(START_ANIM);
            handler.removeMessages(SHOW_NO_FOUND_DEVICE);
            handler.removeMessages(HAND_ANIM);
            handler.removeMessages(CONN_ANIM);
            // Passing null removes every callback and message still queued on this handler, not
            // only the four codes above.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        super.onDestroyView();
    }

    @Override
    protected void initActionBar() {
        View actionbar;

        ActionBar actionBar = attachActivity.getSupportActionBar();

        // The layout params make the custom view fill the whole action bar, centred.
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        actionbar = LayoutInflater.from(getActivity()).inflate(R.layout.custom_actionbar_with_image, null);

        LinearLayout ll_title = (LinearLayout) actionbar.findViewById(R.id.ll_action_title);
        TextView tv_title = (TextView) actionbar.findViewById(R.id.actionbar_title);
        tv_title.setTextColor(getResources().getColorStateList(com.sellarel.mcloud.kidney.R.color.selector_share_white_font));

        tv_title.setText(attachActivity.getPerson().getDisplayName());

        ImageView iv_title = (ImageView) actionbar.findViewById(R.id.actionbar_iv);
        // The switch-user icon and the title click are set up only when the config
        // key_is_self_enter is true, and it defaults to true when unset.
        if (attachActivity.getMeasureProxy().getConfig("key_is_self_enter", true)) {
            iv_title.setImageResource(com.sellarel.mcloud.kidney.R.drawable.guideview_ic_cutoveruser);
            ll_title.setOnClickListener(this);
        }

        ImageButton button = (ImageButton) actionbar
                .findViewById(R.id.actionbar_left);
        button
                .setImageResource(com.sellarel.mcloud.kidney.R.drawable.personalinformationview_ic_cancel);
        button.setOnClickListener(this);
        // The button variable is reused for the right-hand button. That button is hidden only when
        // an action bar exists.
        button = (ImageButton) actionbar.findViewById(R.id.actionbar_right);
        button.setImageResource(com.sellarel.mcloud.kidney.R.drawable.actionbar_icon_add);
        button.setOnClickListener(this);
        if (actionBar != null) {
            actionBar.setCustomView(actionbar, params);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setDisplayShowCustomEnabled(true);
            button.setVisibility(View.GONE);
            // The custom view's parent is cast to Toolbar so its content insets can be set to zero
            // and the view can span the full width. This runs only once the view has a parent.
            if (actionBar.getCustomView() != null && actionBar.getCustomView().getParent() != null) {
                ((Toolbar) actionBar.getCustomView().getParent()).setContentInsetsAbsolute(0, 0);
            }
        }
    }

    /**
     * 弹出设备连接错误对话框
     *
     * @param title
     * @param msg
     */
    private void showPopupWindow(String title, String msg) {
        // isError is set before the activity check, so later errors stay suppressed even when this
        // popup cannot be shown because the activity is inactive.
        isError = true;
        if (attachActivity != null && attachActivity.isActive) {
            // The dialog is rebuilt on each call so it shows the title and message of the current
            // error.
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
            initPopupWindow(title, msg);
            dialog.show();
        }
    }

    /**
     * A dialog is built only when the field is null. showPopupWindow clears the field first, so
     * each popup it shows is built new with its own title and message.
     */
    private void initPopupWindow(String title, String msg) {
        /**
         * 点击事件
         */
        if (dialog == null) {
            ErrorDialog.ErrorDialogListener listener = new ErrorDialog.ErrorDialogListener() {
                @Override
                public void restart() {
                    // The order is: close the device picker, close this dialog, clear isError so
                    // the next failure can pop up, reset the layout to its connecting look, call
                    // sendStopMeasure, then ask the activity to open the device again.
                    hideDeviceList();
                    dialog.dismiss();
                    isError = false;
                    reStartConnectUI();
                    sendStopMeasure();// 停止循环
                    open();
                }

                private void reStartConnectUI() {
                    textTV.setText(com.sellarel.mcloud.kidney.R.string.measure_connect_open_device_urinalysis);
                    startMeasureBtn.setVisibility(View.GONE);
                    rldev.setVisibility(View.VISIBLE);
                    rlconectstart.setVisibility(View.GONE);
                    ll_connect_image.setVisibility(View.VISIBLE);
                }

                @Override
                public void exit() {
                    dialog.dismiss();
                    attachActivity.finish();
                }
            };
            // The second argument is 1 and two button labels are passed, reconnect and exit. These
            // map to the listener's restart and exit.
            dialog = new ErrorDialog(
                    attachActivity,
                    1,
                    listener,
                    title,
                    msg,
                    getString(com.sellarel.mcloud.kidney.R.string.reconnect),
                    getString(com.sellarel.mcloud.kidney.R.string.action_exitmeasure)).createDialog();
        }
    }

    /**
     * 收到设备测量反馈信息
     */
    private void receiverDeviceMeasuring() {
        // Any state from 2 upward, for example 2 (connected) or 3 (found), jumps straight to the
        // measure fragment.
        if (attachActivity.bluetooth_state >= 2) {
            attachActivity.renderMeasureFragment(null);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // The outer code picks the kind of event: 256 to 258 drive the device picker, 512 carries
        // a connection event in arg1, and 513 reports a found device. For example, what=512 with
        // arg1=1012 runs query and then switches to the connected UI.
        Log.v(TAG, "recv msg =" + msg.what + ", arg1=" + msg.arg1
                + ", arg2=" + msg.arg2);
        switch (msg.what) {
            case 256:// 显示钩选列表
                showDeviceList();
                break;
            case 257:
                updateDeviceList();
                break;
            case 258:
                hideDeviceList();
                break;
            case 512:
                // 蓝牙连接状态
                switch (msg.arg1) {
                    case 1002:// 开始扫描
                        showScanProgress();
                        break;
                    case 1005:// 结束扫描
                        hideScanProgress();
                        break;
                    case 1012:
                        // The activity's query runs before the layout switches to its connected
                        // form.
                        MeasureActivity activity = (MeasureActivity) getActivity();
                        activity.query();
                        receiverDeviceConnected();// 设备已连接
                        break;
                    case 1014:
                        receiverDeviceDisconnected();
                        break;
                    case 1015:// 设备测量中，此时跳入测量流程
                        receiverDeviceMeasuring();
                        break;
                    case 1013:
                        receiverDeviceConnectError();
                        break;
                    case 1006:
                        receiverDeviceNotFound();
                        break;
                    default:
                        break;
                }
                break;
            case 513:
                receiverDeviceFound();
                break;
        }
    }

    private Dialog mDevListDialog = null;
    private ListView mDeviceListView = null;
    private String[] mList = null;
    private ShowDeviceAdapter deviceAdapter;
    private View layout;


    private void showDeviceList() {
        Log.v(TAG, "showDeviceList");
    }

    private void updateDeviceList() {
        // updateDeviceList takes a fresh copy of the device names from the activity on every
        // update.
        mList = attachActivity.getDeviceList();

        // The picker dialog and its adapter are created together on the first update and again
        // after the picker was closed. Later updates refill the same adapter from the activity's
        // current device list.
        if (null == deviceAdapter || null == mDevListDialog) {
            // getDeviceDialog builds the dialog, its list view and the adapter together, so all
            // three fields are replaced at the same time.
            mDevListDialog = getDeviceDialog(null);
        }
        if (deviceAdapter != null) {
            // The list contents are replaced, not added to, so devices that are no longer reported
            // drop out of the picker.
            deviceAdapter._list.clear();
            deviceAdapter._list.addAll(Arrays.asList(mList));
            deviceAdapter.notifyDataSetChanged();

            mDeviceListView.invalidate();
            // The picker is shown unless the fragment is detached while the dialog is already
            // showing.
            if (!isDetached() || !mDevListDialog.isShowing()) {
                mDevListDialog.show();
            }
        }
    }

    final void hideDeviceList() {
        if (mDevListDialog != null) {
            mDevListDialog.dismiss();
            // Nulling the field makes the next updateDeviceList build a new dialog and a new
            // adapter.
            mDevListDialog = null;
        }
    }

    private void showScanProgress() {
    }

    private void hideScanProgress() {
    }

    private void dismissDialog() {
        // This keeps the dialog reference. showPopupWindow clears it before it builds the next
        // dialog.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void updateViewByBluetoothState() {
        // Each stored state is mapped to the matching receiver method. State 0, and any state not
        // listed, leaves the UI as it is.
        switch (attachActivity.bluetooth_state) {
            case 2:
                receiverDeviceConnected();
                break;
            case 3:
                receiverDeviceFound();
                break;
            case 4:
                receiverDeviceDisconnected();
                break;
            case 5:
                receiverDeviceNotFound();
                break;
            case 6:
                receiverNotSupportBluetooth();
                break;
            case -1:
                receiverDeviceConnectError();
                break;
        }
    }

    @SuppressLint("NewApi")
    private void receiverDeviceFound() {
        // A found device changes only the prompt text. The layout stays in its connecting form
        // until the connected event arrives.
        textTV.setText(com.sellarel.mcloud.kidney.R.string.measure_connect_open_device_in);
        // 判断 API
        CloudApplication.isNewAPI(13);
    }

    private void receiverDeviceConnected() {// 设备已连接
        dismissDialog();
        deviceConnectUI();
    }

    /**
     * 变成连接后UI
     */
    private void deviceConnectUI() {
        // This is the reverse of reStartConnectUI: the start button and the connected layout
        // appear, and the device animation group is hidden.
        startMeasureBtn.setVisibility(View.VISIBLE);
        startMeasureBtn.setEnabled(true);
        rldev.setVisibility(View.GONE);
        rlconectstart.setVisibility(View.VISIBLE);
        ll_connect_image.setVisibility(View.INVISIBLE);
        textTV.setText(com.sellarel.mcloud.kidney.R.string.uls_pre_test_start);
        textTV.setVisibility(View.VISIBLE);
    }

    private void receiverDeviceConnectError() {// 设备连接异常
        // The start button is disabled straight away, even when isError holds back the popup.
        startMeasureBtn.setEnabled(false);
        if (!isError) {
            showPopupWindow(getString(com.sellarel.mcloud.kidney.R.string.bluetooth_connection_failure),
                    getString(com.sellarel.mcloud.kidney.R.string.bluetooth_connection_mistakes));
        }
    }

    private void receiverDeviceDisconnected() {// 设备连接断开，这时提示
        startMeasureBtn.setEnabled(false);
        // No popup is shown when the state is 0 or 3 or when an error is already flagged. When
        // this is reached from updateViewByBluetoothState the state is 4, so it passes this check.
        if (attachActivity.bluetooth_state != 0
                && attachActivity.bluetooth_state != 3 && !isError) {
            showPopupWindow(getString(com.sellarel.mcloud.kidney.R.string.bluetooth_connection_error),
                    getString(com.sellarel.mcloud.kidney.R.string.bluetooth_disconnect));
        }
    }

    private void receiverDeviceNotFound() {
        if (!isError) {
            showPopupWindow(getString(com.sellarel.mcloud.kidney.R.string.not_find_device),
                    getString(com.sellarel.mcloud.kidney.R.string.bluetooth_no_fond_device));
        }
    }

    private void receiverNotSupportBluetooth() {// 设备不支持蓝牙
        // The single button is wired to restart, which closes the activity, and exit does nothing.
        // This dialog is shown whatever isError is, and it does not set isError.
        ErrorDialog.ErrorDialogListener listener = new ErrorDialog.ErrorDialogListener() {
            @Override
            public void restart() {
                dialog.dismiss();
                attachActivity.finish();
            }

            @Override
            public void exit() {
            }
        };
        // This replaces any cached error dialog; later error popups close it and build their own.
        dialog = new ErrorDialog(attachActivity,
                0, listener,
                getString(com.sellarel.mcloud.kidney.R.string.device_not_support),
                getString(com.sellarel.mcloud.kidney.R.string.device_not_support_details),
                getString(com.sellarel.mcloud.kidney.R.string.public_submit), null).createDialog();
        dialog.show();
    }

    public Dialog getDeviceDialog(String[] devlist) {
        LayoutInflater layoutInflater = (LayoutInflater) attachActivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The list layout is inflated with no parent because the AlertDialog below supplies the
        // container through setView.
        layout = layoutInflater.inflate(com.sellarel.mcloud.kidney.R.layout.dialog_list, null);
        mDeviceListView = (ListView) layout.findViewById(com.sellarel.mcloud.kidney.R.id.device_list);
        deviceAdapter = new ShowDeviceAdapter(attachActivity);
        mDeviceListView.setAdapter(deviceAdapter);
        deviceAdapter.setDefault("Urine-");
        deviceAdapter.notifyDataSetChanged();
        AlertDialog res = new AlertDialog.Builder(attachActivity)
                .setTitle(com.sellarel.mcloud.kidney.R.string.use_device_select)
                .setView(layout).create();
        res.setCanceledOnTouchOutside(true);
        // Cancelling the picker, by the back key or by a touch outside it, finishes the whole
        // activity.
        res.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                attachActivity.finish();
            }
        });
        // The adapter is given the dialog it lives in.
        deviceAdapter.setParent(res);
        return res;
    }

    /**
     * 设备检测手的动画
     */
    public void handAnim() {
        // The hand starts iv_dev_wight pixels to the right and slides back to 0. With a width of
        // 200 px it moves from x=200 to x=0. A repeat count of 200 means 201 runs in all, about
        // 2010 seconds at 10 seconds per run.
        TranslateAnimation anim = new TranslateAnimation(iv_dev_wight, 0, 0, 0);
        anim.setDuration(10000); // 执行时间为10秒
        anim.setRepeatCount(200);// 重复200次
        anim.setInterpolator(attachActivity, android.R.anim.bounce_interpolator);// 设置插值器动画的速率变化,类似如果只需要一个匀速运动的动画就是维持原先的速率不变
        iv_showhand.startAnimation(anim);
    }

    @Override
    public void popBackStack() {
        attachActivity.finish();
    }
}
