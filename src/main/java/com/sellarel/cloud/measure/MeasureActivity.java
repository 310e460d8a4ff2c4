package com.sellarel.cloud.measure;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.sellarel.cloud.base.BluetoothFragment;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.base.controller.module.measure.AbstractMeasureProxy;
import com.sellarel.cloud.comp.detect.GeguaPersonsChoosedFragment;
import com.sellarel.cloud.measure.electrocardiogram.EcgAutoShareFragment;
import com.sellarel.cloud.measure.electrocardiogram.EcgDetectSetFragment;
import com.sellarel.cloud.measure.electrocardiogram.EcgMeasureAllEventFragment;
import com.sellarel.cloud.measure.electrocardiogram.EcgMeasureHearteRateTrendFragment;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.util.NumberUtil;
import com.sellarel.framework.util.TimeUtils;
import com.sellarel.mcloud.BaseActivity;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.data.bean.java.CloudDevice;
import com.sellarel.mcloud.kidney.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Hosts the measuring screens of one proxy (connect, measure, input, result, contact choice and
 * the ECG screens), sends the device commands to MMeasureService through MeasureHelper and hands
 * the service's replies to the screen shown, as the codes BluetoothFragment lists.
 */
public class MeasureActivity extends BaseActivity implements MeasureHelper.ICommandCallback {

    private static final String KEY_PROXY = "key_measure_proxy";
    private static final String KEY_INIT_VIEW = "key_init_view";

    public interface IConfirmListener {
        void onConfirm();
    }

    /**
     * -1 connecting failed, 0 idle, 2 connected, 3 found, 4 disconnected, 5 not found, 6 no
     * support.
     */
    public int bluetooth_state = 0;
    /**
     * -1 error, 0 none, 1 plugged in, 2 unplugged, 3 connecting, 4 connected.
     */
    public int audio_state = 0;
    public Dialog dialog;

    private AbstractMeasureProxy<?> mProxy;
    private BluetoothFragment mCurrent;
    private final List<String> mDevices = new ArrayList<String>();
    private boolean mEcg, mCompleted;

    public static void callMe(Context context, AbstractMeasureProxy<?> proxy) {
        callMe(context, proxy, true);
    }

    /**
     * @param initView true opens on the proxy's init view (a guide where the kind has one), false
     *                 straight on its connect view
     */
    public static void callMe(Context context, AbstractMeasureProxy<?> proxy, boolean initView) {
        context.startActivity(new Intent(context, MeasureActivity.class).putExtra(KEY_PROXY, proxy)
                .putExtra(KEY_INIT_VIEW, initView));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the screens' container: the fetal screens hand on to their result there themselves
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.measure_container);
        setContentView(container);
        mProxy = (AbstractMeasureProxy<?>) getIntent().getSerializableExtra(KEY_PROXY);
        // the screens read the person straight from the proxy: the owner unless one was chosen
        getPerson();
        String tag = getDevice().getDeviceTag();
        mEcg = TextUtils.equals(MCloudDevice.ECG.getCommTag(), tag);
        if (tag != null) {
            MeasureHelper.init(this);
            MeasureHelper.getInstance().addListener(this);
        }
        if (!mProxy.isMeasureType()) {
            renderInputFragment(null);
            return;
        }
        // The ECG recorder is opened and closed by EcgMonitor, which keeps it while monitoring.
        if (tag != null && !mEcg) {
            open();
        }
        renderFragment(getIntent().getBooleanExtra(KEY_INIT_VIEW, true) ? mProxy.getInitView(null)
                : mProxy.getConnectedView(null));
    }

    @Override
    protected void onDestroy() {
        MeasureHelper.getInstance().removeListener(this);
        if (!mEcg && getDevice().getDeviceTag() != null) {
            close();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (mCurrent != null) {
            mCurrent.popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Replies of the service for this activity's device: what 100 (arg2 the state code) becomes
     * 512, and 513 for a found device; 200 (arg2 the command, obj status and detail) becomes 514,
     * with 512/1015 first when the state query (command 1) answers 1, measuring; 300 becomes 515.
     * A connected audio device also sends its id as 1. The ECG recorder's data reaches its screens
     * through EcgMonitor instead.
     */
    @Override
    public void handleMessage(Message msg) {
        if (msg.arg1 != getDevice().getDeviceTagIntValue() || mEcg && msg.what != 100) {
            return;
        }
        Object detail = msg.obj instanceof Map ? ((Map<?, ?>) msg.obj).get("detail") : msg.obj;
        switch (msg.what) {
            case 100:
                onStateChanged(msg.arg2);
                if (msg.arg2 == 1003) {
                    forward(513, 0, 0, detail);
                    if (detail != null && !mDevices.contains(detail)) {
                        mDevices.add((String) detail);
                        forward(mDevices.size() == 1 ? 256 : 257, 0, 0, null);
                    }
                } else if (msg.arg2 == 1012) {
                    forward(258, 0, 0, null);
                    if (msg.obj instanceof Map && detail != null) {
                        forward(1, 0, 0, ((String) detail).substring(((String) detail).indexOf(';') + 1));
                    }
                }
                forward(512, msg.arg2, 0, detail);
                break;
            case 200:
                Object status = msg.obj instanceof Map ? ((Map<?, ?>) msg.obj).get("status") : null;
                if (msg.arg2 == 1 && Integer.valueOf(1).equals(status)) {
                    // the state query answered "measuring": the connect screens go on to measuring
                    forward(512, 1015, 0, detail);
                }
                forward(514, msg.arg2, status instanceof Integer ? (Integer) status : 0, detail);
                break;
            case 300:
                forward(515, msg.arg2, 0, msg.obj);
                break;
            default:
                break;
        }
    }

    /** A screen added by another (the fetal results) is the one shown from now on. */
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof BluetoothFragment) {
            mCurrent = (BluetoothFragment) fragment;
        }
    }

    private void onStateChanged(int code) {
        switch (code) {
            case 1003:
                bluetooth_state = 3;
                audio_state = 1;
                break;
            case 1011:
                audio_state = 3;
                break;
            case 1012:
                bluetooth_state = 2;
                audio_state = 4;
                break;
            case 1013:
                bluetooth_state = -1;
                audio_state = -1;
                break;
            case 1007:
            case 1014:
                bluetooth_state = 4;
                audio_state = 2;
                break;
            case 1006:
                bluetooth_state = 5;
                break;
            case 1008:
                bluetooth_state = 6;
                break;
            default:
                break;
        }
    }

    private void forward(int what, int arg1, int arg2, Object obj) {
        if (mCurrent != null) {
            mCurrent.handleMessage(Message.obtain(null, what, arg1, arg2, obj));
        }
    }

    @Override
    public String getTag() {
        return getDevice().getDeviceTag();
    }

    public AbstractMeasureProxy<?> getMeasureProxy() {
        return mProxy;
    }

    public CloudDevice getDevice() {
        return mProxy.getMeasureDevice();
    }

    /**
     * "name|address" of each device found since this screen opened.
     */
    public String[] getDeviceList() {
        return mDevices.toArray(new String[mDevices.size()]);
    }

    /**
     * The person chosen on the proxy, else the account's owner.
     */
    public ContactPerson getPerson() {
        if (mProxy.getMeasurePerson() == null) {
            Account account = AccountProxy.getInstance().getCurrentAccount();
            ContactPerson cp = new ContactPerson();
            cp.setContactPersonID(account.getId());
            cp.setBelongAccount(account);
            cp.setNickname(account.getNickname());
            cp.setHeadPortraits(account.getHeadPortRait());
            cp.setGender(account.isMale() == null ? false : account.isMale());
            cp.setHeight(NumberUtil.isInvalid(account.getTall()) ? "165" : String.valueOf(account.getTall()));
            cp.setBirthday(account.getBirthday() == null ? "1990-01-01" : TimeUtils.DATE_FORMAT_DATE.format(account.getBirthday()));
            mProxy.setSelectMeasurePerson(cp);
        }
        return mProxy.getMeasurePerson();
    }

    public void setMeasureType(String type) {
        mProxy.setConfig(AbstractMeasureProxy.KEY_MEASURETYPE, type);
    }

    /**
     * After this, leaving the screen asks nothing.
     */
    public void setMeasureCompleted() {
        mCompleted = true;
    }

    public void popBackTip() {
        popBackTip(null);
    }

    /**
     * Asks before leaving a measurement; on yes the listener runs and the screen closes.
     */
    public void popBackTip(final IConfirmListener listener) {
        if (mCompleted) {
            finish();
            return;
        }
        new AlertDialog.Builder(this).setMessage(R.string.measurehost_exit_tip)
                .setPositiveButton(R.string.measurehost_exit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onConfirm();
                        }
                        finish();
                    }
                }).setNegativeButton(R.string.measurehost_continue, null).show();
    }

    public void renderFragment(Fragment fragment) {
        if (fragment == null || isFinishing()) {
            return;
        }
        if (mEcg && backTo(fragment.getClass())) {
            return;
        }
        mCurrent = fragment instanceof BluetoothFragment ? (BluetoothFragment) fragment : null;
        getSupportFragmentManager().beginTransaction().replace(R.id.measure_container, fragment).commitAllowingStateLoss();
    }

    /**
     * The ECG screens opened from monitoring (events, trend, wave, report) show over it, which goes on
     * (hidden) until the user comes back.
     */
    private void showOver(Fragment from, Fragment next) {
        mCurrent = (BluetoothFragment) next;
        getSupportFragmentManager().beginTransaction().hide(from).add(R.id.measure_container, next).addToBackStack(null)
                .commitAllowingStateLoss();
    }

    /** A screen of that class kept under the one shown is shown again, in place of a new one. */
    private boolean backTo(Class<?> cls) {
        FragmentManager fm = getSupportFragmentManager();
        for (Fragment f : fm.getFragments()) {
            if (cls.isInstance(f) && f.isHidden()) {
                while (f.isHidden() && fm.popBackStackImmediate()) {
                }
                mCurrent = (BluetoothFragment) f;
                mCurrent.onBackStackEvent();
                return true;
            }
        }
        return false;
    }

    public void renderConnectFragment(Bundle bundle) {
        renderFragment(mProxy.getConnectedView(bundle));
    }

    public void renderMeasureFragment(Bundle bundle) {
        renderFragment(mProxy.getMeasureView(bundle));
    }

    public void renderInputFragment(Bundle bundle) {
        renderFragment(mProxy.getInputView(bundle));
    }

    public void renderResultFragment(Bundle bundle) {
        renderFragment(mProxy.getResultView(bundle));
    }

    public void renderContactMeasureFragment() {
        Bundle args = new Bundle();
        args.putString(GeguaPersonsChoosedFragment.KEY_MEASURE_TYPE, getDevice().getDeviceTag());
        Fragment fragment = new GeguaPersonsChoosedFragment();
        fragment.setArguments(args);
        renderFragment(fragment);
    }

    public void toEcgMeasure(Fragment from) {
        renderMeasureFragment(null);
    }

    public void toEcgDectet(Fragment from) {
        renderFragment(new EcgDetectSetFragment());
    }

    public void toAutoShare(Fragment from) {
        renderFragment(new EcgAutoShareFragment());
    }

    public void toEcgMeasureAllEvent(Fragment from) {
        showOver(from, new EcgMeasureAllEventFragment());
    }

    public void toEcgMeasureHearteRateTrend(Fragment from) {
        showOver(from, new EcgMeasureHearteRateTrendFragment());
    }

    /**
     * The report of the record monitored, over the monitoring screen, which keeps the record open.
     */
    public void toEcgResultDetecttFragment(Fragment from) {
        showOver(from, mProxy.getResultView(null));
    }

    /**
     * Shows a wave (or RR) screen that returns to the screen it came from, named in its
     * "to_wave" argument.
     */
    public void toEcgWaveFragment(Fragment from, Fragment wave) {
        Bundle args = wave.getArguments() != null ? wave.getArguments() : new Bundle();
        args.putString("to_wave", from.getClass().getCanonicalName());
        wave.setArguments(args);
        showOver(from, wave);
    }

    public void comebackEcgWaveFragment(String type, Fragment wave) {
        try {
            renderFragment((Fragment) Class.forName(wave.getArguments().getString("to_wave")).newInstance());
        } catch (Exception e) {
            finish();
        }
    }

    public void open() {
        MeasureHelper.getInstance().open(getDevice(), null);
    }

    public void openUR() {
        open();
    }

    public void openWeight() {
        open();
    }

    public void openWithAddr(String address) {
        MeasureHelper.getInstance().open(getDevice(), address);
    }

    public void query() {
        MeasureHelper.getInstance().query(getDevice());
    }

    public void queryPersonal() {
        MeasureHelper.getInstance().queryData(getDevice());
    }

    public void querymombabay() {
        MeasureHelper.getInstance().maternalAndChild(getDevice());
    }

    public void measure() {
        MeasureHelper.getInstance().measure(getDevice());
    }

    public void record() {
        MeasureHelper.getInstance().record(getDevice());
    }

    public void cancelmeasure() {
        MeasureHelper.getInstance().cancelMeasure(getDevice());
    }

    public void close() {
        MeasureHelper.getInstance().close(getDevice());
    }

    public void closeWeight() {
        MeasureHelper.getInstance().closeDevice(getDevice());
    }
}
