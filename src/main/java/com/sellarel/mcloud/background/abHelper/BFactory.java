/*
 * Hands out and caches the per-device-type objects that find and talk to measuring devices:
 * IDiscovery instances (Bluetooth classic, BLE or audio helpers) and IWorker instances built on
 * top of them. setCallback must run first, because every helper and worker is built with the
 * stored Handler and Context, and the BLE check reads the Context. getWorker calls getDiscovery,
 * which creates a discovery on first use and keeps it in a static map until closeDiscovery. The
 * transport chosen for some types depends on the shared mUseBT2 flag and searchType, so those must
 * be set before the first lookup for a type. getDeviceEnum and getDeviceNum convert between
 * integer device codes and DeviceType.
 */
package com.sellarel.mcloud.background.abHelper;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;

import com.sellarel.mcloud.background.DeviceType;
import com.sellarel.mcloud.background.audio.AudioDiscovery;
import com.sellarel.mcloud.background.ble.BluetoothBLEHelper;
import com.sellarel.mcloud.background.bloodoxygen.BOWorker;
import com.sellarel.mcloud.background.bloodpressure.BPWorker;
import com.sellarel.mcloud.background.bloodsugar.BloodSugarCommunicater;
import com.sellarel.mcloud.background.bodyfat.BFWorker;
import com.sellarel.mcloud.background.bt.Bluetooth2Helper;
import com.sellarel.mcloud.background.eartemperature.AudioWorker;
import com.sellarel.mcloud.background.ecg.EcgWorker;
import com.sellarel.mcloud.background.fetalheart.HrmeasureAudioThread;
import com.sellarel.mcloud.background.temperature.TWorker;
import com.sellarel.mcloud.background.urine.UrineWorker;

import java.util.HashMap;

public class BFactory {
    private static final String TAG = null;

    /**
     * Cached workers keyed by device type; a type only appears here after getWorker built a
     * non-null worker, and closeWorker removes it.
     */
    private static HashMap<DeviceType, IWorker> mWorkers = new HashMap<DeviceType, IWorker>();
    /**
     * Cached discoveries keyed by device type, filled by getDiscovery; a null result is stored
     * too, but fetchDiscovery then returns null, so the next getDiscovery call tries to create it
     * again.
     */
    private static HashMap<DeviceType, IDiscovery> mDiscoverys = new HashMap<DeviceType, IDiscovery>();
    /**
     * Set only through setCallback; isBleSupport dereferences it, so the BLE branches fail with a
     * NullPointerException if setCallback has not run.
     */
    private static Context mContext;
    private static Handler mCallback;

    /**
     * Shared helper instances used only by createChannel; they are separate from any helper stored
     * in mDiscoverys for the same transport.
     */
    private static IDiscovery mBt2Discovery, mBleDiscovery;
    /**
     * Read when the Holter and blood pressure transports are chosen, and by createDiscovery for
     * the two Holter types; changing it does not affect discoveries already cached.
     */
    private static boolean mUseBT2;

    /**
     * Channel codes shared by specifyBT2 and searchType; the values 0, 1 and 2 are the ones the
     * SEARCH branches switch on.
     */
    public static final int BLE = 0;
    public static final int BT = 1;
    public static final int AUDIO = 2;

    /**
     * Selects the transport for DeviceType.SEARCH: 0 gives BLE, 1 gives classic Bluetooth, 2 gives
     * audio; any other value gives a null discovery and the default BT_2 channel type.
     */
    private static int searchType = 0;

    public static void setSearchType(int type) {
        searchType = type;
    }

    public static int getSearchType() {
        return searchType;
    }

    /**
     * Stores the Context and Handler that every later helper and worker is built with; objects
     * already cached keep the Handler they were created with.
     */
    public static void setCallback(Context mContext, Handler handler) {
        BFactory.mContext = mContext;
        mCallback = handler;
    }

    /**
     * Only the BT code (1) turns the classic Bluetooth path on; BLE, AUDIO or any other value
     * turns it off.
     */
    public static void specifyBT2(int channel) {
        if (channel == BT) {
            mUseBT2 = true;
        } else {
            mUseBT2 = false;
        }
    }

    /**
     * Maps an integer device code to its DeviceType; unknown codes give null, for example 102 or
     * 103, which sit between WELFARE_CARD (101) and WELFARE_CARD2 (104).
     */
    public static DeviceType getDeviceEnum(int num) {
        DeviceType deviceType = null;

        switch (num) {
            case 1:
                deviceType = DeviceType.BLOOD_PRESSURE;
                break;
            case 2:
                deviceType = DeviceType.BLOOD_OXYGEN;
                break;
            case 3:
                deviceType = DeviceType.TEMPERATURE;
                break;
            case 4:
                deviceType = DeviceType.BLOOD_SUGURE;
                break;
            case 5:
                deviceType = DeviceType.FETAL_HEART;
                break;
            case 6:
                deviceType = DeviceType.HOLTER;
                break;
            case 7:
                deviceType = DeviceType.URINE_ANALYSIS;
                break;
            case 8:
                deviceType = DeviceType.BASE_TEMPERATURE;
                break;
            case 9:
                deviceType = DeviceType.BODAY_FAT;
                break;

            case 100:
                deviceType = DeviceType.ID_CARD;
                break;
            case 101:
                deviceType = DeviceType.WELFARE_CARD;
                break;
            case 104:
                deviceType = DeviceType.WELFARE_CARD2;
                break;
            case 105:
                deviceType = DeviceType.SEARCH;
                break;

            case 200:
                deviceType = DeviceType.OXYGEN_RING;
                break;
            case 201:
                deviceType = DeviceType.BDE;
                break;
            case 206:
                deviceType = DeviceType.HOLTER2;
                break;

            default:
                break;
        }

        return deviceType;
    }

    /**
     * Inverse of getDeviceEnum: each code mapped there round-trips, for example 206 gives HOLTER2
     * and HOLTER2 gives 206 again; null or an unlisted type gives 0.
     */
    public static int getDeviceNum(DeviceType deviceType) {
        int num = 0;

        if (deviceType != null)
            switch (deviceType) {
                case BLOOD_PRESSURE:
                    num = 1;
                    break;
                case BLOOD_OXYGEN:
                    num = 2;
                    break;
                case TEMPERATURE:
                    num = 3;
                    break;
                case BLOOD_SUGURE:
                    num = 4;
                    break;
                case FETAL_HEART:
                    num = 5;
                    break;
                case HOLTER:
                    num = 6;
                    break;
                case URINE_ANALYSIS:
                    num = 7;
                    break;
                case BASE_TEMPERATURE:
                    num = 8;
                    break;
                case BODAY_FAT:
                    num = 9;
                    break;

                case ID_CARD:
                    num = 100;
                    break;
                case WELFARE_CARD:
                    num = 101;
                    break;
                case WELFARE_CARD2:
                    num = 104;
                    break;

                case OXYGEN_RING:
                    num = 200;
                    break;
                case BDE:
                    num = 201;
                    break;
                case SEARCH:
                    num = 105;
                    break;

                case HOLTER2:
                    num = 206;
                    break;

                default:
                    break;
            }

        return num;
    }

    /**
     * Every type defaults to true; a null deviceType throws in the switch, since a switch on a
     * null enum raises a NullPointerException.
     */
    public static boolean isAutoOpen(DeviceType deviceType) {
        boolean isAutoOpen = true;

        switch (deviceType) {
            case HOLTER:
                isAutoOpen = false;
                break;

            case BODAY_FAT:
                isAutoOpen = false;
                break;

            // A search is auto-opened only when it runs over audio (searchType 2); BLE or classic
            // Bluetooth searches return false.
            case SEARCH:
                if (searchType != 2) {
                    isAutoOpen = false;
                }
                break;

            case HOLTER2:
                isAutoOpen = false;
                break;
        }

        return isAutoOpen;
    }

    public static IDiscovery fetchDiscovery(DeviceType deviceType) {
        return mDiscoverys.get(deviceType);
    }

    /**
     * Lazily creates the discovery for a type with the current mCallback and caches it, so
     * repeated calls return the same instance until closeDiscovery removes it.
     */
    public static IDiscovery getDiscovery(DeviceType deviceType) {
        IDiscovery discovery = fetchDiscovery(deviceType);
        if (discovery == null) {
            discovery = createDiscovery(deviceType, mCallback);
            mDiscoverys.put(deviceType, discovery);
        }

        return discovery;
    }

    /**
     * Unlike getDiscovery, nothing is cached per device type here; createChannel returns one
     * shared helper per transport, so two device types on the same transport get the same object.
     */
    public static IChannel getChannel(DeviceType deviceType) {
        ChannelType channelType = getChannelType(deviceType);
        return createChannel(channelType, mCallback);
    }

    public static IWorker fetchWorker(DeviceType deviceType) {
        return mWorkers.get(deviceType);
    }

    /**
     * The discovery is always fetched or created first, even for types whose worker ignores it,
     * such as the audio-based ones.
     */
    public static IWorker getWorker(DeviceType deviceType) {
        IDiscovery discovery = getDiscovery(deviceType);
        IWorker worker = fetchWorker(deviceType);
        // Only a type without a cached worker reaches the switch; types whose case only breaks
        // leave worker null, and the method returns null for them.
        if (worker == null) {
            switch (deviceType) {
                // 血压
                case BLOOD_PRESSURE:
                    // The cast relies on the cached discovery object also implementing IChannel;
                    // for the Holter types the discovery may be null when BLE is not available,
                    // and null is passed straight to the worker.
                    worker = new BPWorker(mCallback, (IChannel) discovery);
                    break;

                // 血氧
                case BLOOD_OXYGEN:
                    worker = new BOWorker(mCallback, (IChannel) discovery);
                    break;

                // 耳温
                case TEMPERATURE:
                    // Audio-based workers take the Context instead of the discovery object.
                    worker = new AudioWorker(mContext, mCallback);
                    break;

                // 血糖
                case BLOOD_SUGURE:
                    worker = new BloodSugarCommunicater(mContext, mCallback);
                    break;

                // 胎心
                case FETAL_HEART:
                    worker = new HrmeasureAudioThread(mContext, mCallback);
                    break;

                // 动态心电
                case HOLTER:
                    worker = new EcgWorker(mCallback, (IChannel) discovery);
                    break;

                // 尿检
                case URINE_ANALYSIS:
                    worker = new UrineWorker(mCallback, (IChannel) discovery);
                    break;

                // 体温
                case BASE_TEMPERATURE:
                    worker = new TWorker(mCallback, (IChannel) discovery);
                    break;

                // 体脂
                case BODAY_FAT:
                    worker = new BFWorker(mCallback, (IChannel) discovery);
                    break;

                // 设备识别
                case ID_CARD:
                    break;

                // 福利卡
                case WELFARE_CARD:
                    break;
                // 福利卡
                case WELFARE_CARD2:
                    break;

                // 手指血氧
                case OXYGEN_RING:
                    break;
                case BDE:
                    break;

                case HOLTER2:
                    break;

                default:
                    break;
            }
            // Null results are not cached, so asking again for an unsupported type repeats the
            // lookup and returns null each time.
            if (worker != null) {
                mWorkers.put(deviceType, worker);
            }
        }

        return worker;
    }

    /**
     * Only drops the cached reference; nothing is called on the worker, and the discovery for the
     * type stays in mDiscoverys.
     */
    public static void closeWorker(DeviceType deviceType) {
        IWorker current = mWorkers.get(deviceType);
        IWorker worker = mWorkers.remove(deviceType);
        Log.v(TAG, "type = " + deviceType + "current =" + current + "closeWorker : " + worker);
    }

    public enum ChannelType {
        BT_2, BLE, AUDIO
    }

    /**
     * Types without a case keep BT_2. Example: with mUseBT2 false, BLOOD_PRESSURE and HOLTER give
     * BLE, but BLOOD_OXYGEN still gives BT_2.
     */
    private static ChannelType getChannelType(DeviceType deviceType) {
        ChannelType channelType = ChannelType.BT_2;
        switch (deviceType) {
            // 血压
            case BLOOD_PRESSURE:
                channelType = (mUseBT2) ? ChannelType.BT_2 : ChannelType.BLE;
                break;

            // 血氧
            case BLOOD_OXYGEN:
                channelType = ChannelType.BT_2;
                break;

            // 耳温
            case TEMPERATURE:
                channelType = ChannelType.AUDIO;
                break;

            // 血糖
            case BLOOD_SUGURE:
                channelType = ChannelType.AUDIO;
                break;

            // 胎心
            case FETAL_HEART:
                channelType = ChannelType.AUDIO;
                break;

            // 动态心电
            case HOLTER:
            case HOLTER2:
                channelType = (mUseBT2) ? ChannelType.BT_2 : ChannelType.BLE;
                break;

            // 尿检
            case URINE_ANALYSIS:
                channelType = ChannelType.BLE;
                break;

            // 体温
            case BASE_TEMPERATURE:
                channelType = ChannelType.BLE;
                break;

            // 体脂
            case BODAY_FAT:
                channelType = ChannelType.BLE;
                break;

            // 设备识别
            case ID_CARD:
                channelType = ChannelType.BT_2;
                break;

            // 福利卡
            case WELFARE_CARD:
                channelType = ChannelType.BT_2;
                break;
            // 福利卡d
            case WELFARE_CARD2:
                channelType = ChannelType.BT_2;
                break;

            // 手指血氧
            case OXYGEN_RING:
                channelType = ChannelType.BLE;
                break;

            case BDE:
                channelType = ChannelType.BLE;
                break;

            // Follows the same 0/1/2 mapping as the SEARCH branch in createDiscovery; a searchType
            // outside 0 to 2 leaves the BT_2 default.
            case SEARCH:
                switch (searchType) {
                    case 0:
                        channelType = ChannelType.BLE;
                        break;

                    case 1:
                        channelType = ChannelType.BT_2;
                        break;

                    case 2:
                        channelType = ChannelType.AUDIO;
                        break;
                }
                break;

            default:
                break;
        }

        return channelType;
    }

    /**
     * Asks the PackageManager whether the device has the BLE system feature; used by both
     * createDiscovery and createChannel.
     */
    private static boolean isBleSupport() {
        return mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    /**
     * Builds a fresh discovery for one device type with the given Handler; the result is null when
     * no case matches, for example ID_CARD never returns null but an unlisted type or a SEARCH
     * with searchType outside 0 to 2 does.
     */
    private static IDiscovery createDiscovery(DeviceType deviceType, Handler callback) {
        IDiscovery discovery = null;

        switch (deviceType) {
            // 血压
            case BLOOD_PRESSURE:
                discovery = new Bluetooth2Helper(callback);
                break;

            // 血氧
            case BLOOD_OXYGEN:
                discovery = new Bluetooth2Helper(callback);
                break;

            // 耳温
            case TEMPERATURE:
                discovery = new AudioDiscovery(callback);
                break;

            // 血糖
            case BLOOD_SUGURE:
                discovery = new AudioDiscovery(callback);
                break;

            // 胎心
            case FETAL_HEART:
                discovery = new AudioDiscovery(callback);
                break;

            // 动态心电
            case HOLTER:
            case HOLTER2:
                // The BLE feature is checked only when mUseBT2 is off, so on a device without BLE
                // the BLE path yields null for both holter types.
                if (mUseBT2 || isBleSupport()) {
                    discovery = (mUseBT2) ? new Bluetooth2Helper(callback) : new BluetoothBLEHelper(callback);
                }
                break;

            // 尿检
            case URINE_ANALYSIS:
                // URINE_ANALYSIS yields null on a device without BLE, while BASE_TEMPERATURE,
                // BODAY_FAT, OXYGEN_RING and BDE create a BLE helper without checking the feature.
                if (isBleSupport()) {
                    discovery = new BluetoothBLEHelper(callback);
                }
                break;

            // 体温
            case BASE_TEMPERATURE:
                discovery = new BluetoothBLEHelper(callback);
                break;

            // 体脂
            case BODAY_FAT:
                discovery = new BluetoothBLEHelper(callback);
                break;

            // 设备识别
            case ID_CARD:
                discovery = new Bluetooth2Helper(callback);
                break;

            // 福利卡
            case WELFARE_CARD:
                discovery = new Bluetooth2Helper(callback);
                break;
            // 福利卡
            case WELFARE_CARD2:
                discovery = new Bluetooth2Helper(callback);
                break;

            // 手指血氧
            case OXYGEN_RING:
                discovery = new BluetoothBLEHelper(callback);
                break;

            case BDE:
                discovery = new BluetoothBLEHelper(callback);
                break;

            // The transport is fixed at creation, so changing searchType afterwards needs
            // closeDiscovery(SEARCH) before the new type takes effect.
            case SEARCH:
                switch (searchType) {
                    case 0:
                        discovery = new BluetoothBLEHelper(callback);
                        break;

                    case 1:
                        discovery = new Bluetooth2Helper(callback);
                        break;

                    case 2:
                        discovery = new AudioDiscovery(callback);
                        break;
                }

                break;

            default:
                break;
        }

        return discovery;
    }

    /**
     * Removes only the cache entry; the next getDiscovery call builds a new instance using the
     * current mUseBT2, searchType and Handler.
     */
    public static void closeDiscovery(DeviceType deviceType) {
        mDiscoverys.remove(deviceType);
    }

    /**
     * The Handler passed in is used only the first time each shared helper is built; later calls
     * reuse that helper with its original Handler.
     */
    private static IChannel createChannel(ChannelType channelType, Handler callback) {
        IChannel channel = null;
        switch (channelType) {
            case BT_2:
                // Created once and reused for every BT_2 channel request.
                if (mBt2Discovery == null) {
                    mBt2Discovery = new Bluetooth2Helper(callback);
                }
                channel = (IChannel) mBt2Discovery;
                break;

            case BLE:
                // On a device without BLE the channel is null, and no shared helper is created.
                if (isBleSupport()) {
                    if (mBleDiscovery == null) {
                        mBleDiscovery = new BluetoothBLEHelper(callback);
                    }
                    channel = (IChannel) mBleDiscovery;
                }
                break;

            // The audio path has no channel object, so getChannel returns null for audio types.
            case AUDIO:
                break;
        }

        return channel;
    }

}
