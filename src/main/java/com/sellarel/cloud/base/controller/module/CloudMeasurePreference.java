/*
 * Singleton preference store that records, for each device tag, the last download serial, kept
 * separately per account. The preference name is the package name, a fixed infix and an account
 * id. That id comes from the account bound by setAccount, or from the current account when none is
 * bound.
 */
package com.sellarel.cloud.base.controller.module;

import android.content.Context;

import com.sellarel.CloudApplication;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.preference.AbstractPreferenceWrapper;

import java.util.HashMap;

public final class CloudMeasurePreference extends AbstractPreferenceWrapper {

	private static CloudMeasurePreference instance = null;
	private Account mAccount;

	private CloudMeasurePreference() {
		mAccount = null;
	}

	/**
	 * The backing preference is obtained again, so later reads and writes go to the new account's
	 * file.
	 */
	public void setAccount(Account account) {
		mAccount = account;
		obtainPreferenceImplInstance();
	}

	public static CloudMeasurePreference getInstance() {
		if (instance == null) {
			instance = new CloudMeasurePreference();
		}
		return instance;
	}

	public void saveDownSerial(MCloudDevice device, long downSerial) {
		HashMap<String, Object> map = obtainMap();
		map.put(device.getTag(), downSerial);
		saveToPreferences(map);
	}

	public long getDownSerical(MCloudDevice device) {
		// An unsaved device tag reads as 0.
		return getFromPreferences(device.getTag(), 0L);
	}

	@Override
	protected String setupPreferenceName() {
		StringBuilder sb = new StringBuilder();
		sb.append(setupContext().getPackageName());
		sb.append("_data.synchronization.");
		if (mAccount == null) {
			// This local variable shadows the field, so the field stays null and each call reads
			// the current account again. A missing current account makes naming the preference
			// throw.
			Account mAccount = AccountProxy.getInstance().getCurrentAccount();
			if (mAccount == null) {
				throw new IllegalArgumentException("account is null");
			}
			sb.append(mAccount.getId());
		} else {
			sb.append(mAccount.getId());
		}
		return sb.toString();
	}

	@Override
	protected Context setupContext() {
		return CloudApplication.getInstance().getApplicationContext();
	}

}
