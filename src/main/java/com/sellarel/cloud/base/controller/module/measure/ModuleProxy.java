/*
 * Static helpers that resolve the current account's measurement module from either a short tag
 * string or a device constant. They then ask that module for chat record-state resource ids or
 * converted setting values. Every lookup reads the current account at call time. An unknown tag
 * throws, while a missing module makes the resource helpers return 0 and the setting helper return
 * null.
 */
package com.sellarel.cloud.base.controller.module.measure;

import com.sellarel.cloud.archive.CheckListProxy;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.module.CloudMeasureModule;
import com.sellarel.cloud.base.controller.module.CloudMeasureModuleCentreRoot;
import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.base.controller.module.device.MCloudModuleSetting;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.data.bean.dbtable.BaseMeasureData;

/**
 * @desc 提供创建一个新的设备Module模块
 */
public class ModuleProxy {

	public static CloudMeasureModule<?> findModule(String tag) {
		Account account = AccountProxy.getInstance().getCurrentAccount();
		CloudMeasureModuleCentreRoot root = CloudMeasureModuleCentreRoot.getInstance();
		CloudMeasureModule<?> result;
		// A switch on a null String throws NullPointerException; each known tag maps to one device
		// constant, e.g. "ua" maps to URINE.
		switch (tag) {
		case "bp":
			result = root.obtain(account, MCloudDevice.BP);
			break;
		case "oxy":
			result = root.obtain(account, MCloudDevice.OXY);
			break;
		case "oxyl":
			result = root.obtain(account, MCloudDevice.OXYL);
			break;
		case "et":
			result = root.obtain(account, MCloudDevice.ET);
			break;
		case "bs":
			result = root.obtain(account, MCloudDevice.BS);
			break;
		case "fh":
			result = root.obtain(account, MCloudDevice.FH);
			break;
		case "fm":
			result = root.obtain(account, MCloudDevice.FM);
			break;
		case "ecg":
			result = root.obtain(account, MCloudDevice.ECG);
			break;
		case "ua":
			result = root.obtain(account, MCloudDevice.URINE);
			break;
		case "weight":
			result = root.obtain(account, MCloudDevice.WEIGHT);
			break;
		case "up":
			result = root.obtain(account, MCloudDevice.UP);
			break;
		case "check":
			// "check" is the only tag not served by the module registry; the checklist proxy
			// supplies it.
			result = CheckListProxy.getInstance().getCheckModule();
			break;
		default:
			// Any tag not listed, including case variants such as "BP", is rejected.
			throw new IllegalArgumentException(String.format("the %s input illaegal.", tag));
		}
		return result;
	}

	public static CloudMeasureModule<?> findModule(MCloudDevice device) {
		Account account = AccountProxy.getInstance().getCurrentAccount();
		CloudMeasureModuleCentreRoot root = CloudMeasureModuleCentreRoot.getInstance();
		return root.obtain(account, device);
	}

	// 寻找对应的Resource ID
	public static int findChatRecordStateResource(MCloudDevice device, Integer recordState) {
		CloudMeasureModule<?> module = findModule(device);
		// A null state becomes -1, the same value as IModuleChatRecord.INVALID, before the module
		// sees it.
		recordState = recordState != null ? recordState : -1;
		// 0 is returned when no module is found for the device.
		int resource = 0;
		if (module != null) {
			// 获取相关资源的id
			resource = module.getRecordStateResourceId(recordState);
		}
		return resource;
	}

	public static int findChatRecordStateResource(MCloudDevice device, BaseMeasureData record) {
		CloudMeasureModule<?> module = findModule(device);
		int resource = 0;
		if (module != null) {
			// 获取相关资源的id
			resource = module.getRecordStateResourceId(record);
		}
		return resource;
	}

	public static Object findModuleSetting(MCloudModuleSetting setting) {
		// The device attached to the setting chooses the module; a null setting throws
		// NullPointerException here.
		CloudMeasureModule<?> module = findModule(setting.mAttachDevice);
		if (module == null)
			return null;
		return module.convertSettingValue(setting);
	}

}
