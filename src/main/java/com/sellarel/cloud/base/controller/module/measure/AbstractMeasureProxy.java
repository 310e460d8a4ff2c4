/*
 * Base for a per-device measurement proxy that wraps the given device and holds the person being
 * measured and a string-keyed map of serializable settings. From these it resolves the module for
 * the current account and builds the guide URL and the knowledge-page URL. Subclasses supply the
 * stage fragments and the guide path, and the post-record stage reuses the input fragment. The
 * proxy is itself Serializable and is passed whole to the guide activity.
 */
package com.sellarel.cloud.base.controller.module.measure;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.sellarel.CloudApplication;
import com.sellarel.cloud.base.BluetoothFragment;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.module.CloudMeasureModule;
import com.sellarel.cloud.base.controller.module.CloudMeasureModuleCentreRoot;
import com.sellarel.cloud.base.controller.module.device.IDeviceStandard;
import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.base.controller.module.device.MCloudDeviceWrapper;
import com.sellarel.cloud.base.controller.module.inf.measure.IMeasureFragmentProvider;
import com.sellarel.cloud.base.controller.module.inf.measure.ITaskFragmentProvider;
import com.sellarel.cloud.measure.MeasureGuideActivity;
import com.sellarel.framework.network.NetworkClientManagerProxy;
import com.sellarel.mcloud.data.bean.dbtable.BaseMeasureData;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.data.bean.java.CloudDevice;
import com.sellarel.mcloud.kidney.R;

import java.io.Serializable;
import java.util.HashMap;

public abstract class AbstractMeasureProxy<T extends BaseMeasureData> implements IMeasureFragmentProvider<BluetoothFragment, T>, ITaskFragmentProvider, KnowledgeCreator, MeasureGuide, Serializable {
	public static final String KEY_IS_BSCONFIG_READY = "key_is_bsconfig_ready";
	public static final String KEY_BLUETOOTH_STATE = "key_bluetooth_state";
	public static final String KEY_IS_SELF_ENTER = "key_is_self_enter";
	public static final String KEY_DEVICE_LIST = "key_device_list";
	public static final String KEY_CURRENT_SUPPLEMENT = "key_current_supplement";
	public static final String KEY_MEASURETYPE = "key_measuretype";
	public static final String KEY_AUDIO_STATE = "key_audio_state";

	/**
	 * 允许传递一个值对象引用，但它必须是序列对象。
	 */
	public <S extends Serializable> void setConfig(String key, S obj) {
		// Overwrites any earlier value under the same key, and HashMap also accepts null as a
		// value.
		mConfig.put(key, obj);
	}

	@SuppressWarnings("unchecked")
	public <S extends Serializable> S getConfig(String key, S defaultValue) {
		// Checks containsKey rather than testing for null, so a key stored with null returns null,
		// not the default; the cast is unchecked, so a value of another type fails with
		// ClassCastException where the caller uses it.
		return mConfig.containsKey(key) ? (S) mConfig.get(key) : defaultValue;
	}

	public boolean isConfigContain(String key) {
		return mConfig.containsKey(key);
	}

	/**
	 * 为了方便使用，我们在此增加一个对设备的唯一抽象。
	 */
	private IDeviceStandard<?> mDevice;

	/**
	 * Sets the person without updating KEY_IS_SELF_ENTER, unlike setMeasurePerson.
	 */
	public void setSelectMeasurePerson(ContactPerson person) {
		this.mPerson = person;
	}

	@Override
	public ContactPerson getMeasurePerson() {
		return mPerson;
	}

	public void setMeasurePerson(ContactPerson person) {
		this.mPerson = person;
		// The person must be non-null here; stores in config whether the person is the current
		// account's own contact, for readers of KEY_IS_SELF_ENTER.
		if (this.mPerson.isContactSelf(AccountProxy.getInstance().getCurrentAccount()))
			this.setConfig(KEY_IS_SELF_ENTER, true);// 这则以为自己测量
		else
			this.setConfig(KEY_IS_SELF_ENTER, false);// 这则以为帮助别人测量
	}

	public boolean isMeasureType() {
		// With no KEY_MEASURETYPE stored, the default "measure" makes this true; any other stored
		// string, for example "task", gives false.
		return TextUtils.equals(getConfig(KEY_MEASURETYPE, "measure"), "measure");
	}

	/** 为当前Measure抽象一个测量设备。 */
	public AbstractMeasureProxy(MCloudDevice device) {
		// A null device is rejected at once because every device-based method below reads mDevice.
		if (device == null)
			throw new IllegalArgumentException("AbstractMeasureProxy init error.");
		mDevice = new MCloudDeviceWrapper(device);
	}

	public CloudMeasureModule<?> getModule() {
		// Looks the module up on every call, keyed by the current account and the device
		// configuration, so the result follows whichever account is current at call time.
		return CloudMeasureModuleCentreRoot.getInstance().obtain(AccountProxy.getInstance().getCurrentAccount(), mDevice.getDeviceConfiguration());
	}

	// key-value对的设置，保存数据结构。
	private HashMap<String, Object> mConfig = new HashMap<String, Object>();
	private ContactPerson mPerson;

	private static final long serialVersionUID = 8390427204173161101L;

	@Override
	public CloudDevice getMeasureDevice() {
		return mDevice.makeDeviceInstance();
	}

	@Override
	public BluetoothFragment getPostRecordView(Bundle bundle) {
		// The post-record stage reuses the input fragment unless a subclass overrides this.
		return this.getInputView(bundle);
	}

	@Override
	public void gotoGuideView(Context context) {
		MeasureGuideActivity.callMe(context, this);
	}

	@Override
	public String getGuideTitle() {
		return CloudApplication.getInstance().getString(R.string.user_flow);
	}

	@Override
	public String getGuideUrl() {
		String url = getGuideUrlImpl();
		// The subclass supplies only the path, which the network proxy turns into a full site
		// address.
		return NetworkClientManagerProxy.getWebSitePath(url);
	}

	protected abstract String getGuideUrlImpl();

	@Override
	public String webUrl() {
		// The path comes from the device tag, e.g. tag "bp" gives "/knowledge/bp.html" before the
		// site prefix is added.
		return NetworkClientManagerProxy.getWebSitePath("/knowledge/" + mDevice.getDeviceConfiguration().getTag() + ".html");
	}
}
