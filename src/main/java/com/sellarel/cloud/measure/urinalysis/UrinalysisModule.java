/*
 * Describes the urinalysis module to the module framework: its device, type tag, name, icons and
 * default specification. It also builds its controller, measurement proxy, detail and data-center
 * fragments and share pages. Static helpers map a state code to a drawable, each with its own
 * default for null and unknown codes. The default specification is built on the first request and
 * that same object is returned afterwards.
 */
package com.sellarel.cloud.measure.urinalysis;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.sellarel.CloudApplication;
import com.sellarel.cloud.base.controller.module.CloudMeasureModule;
import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.base.controller.module.measure.AbstractMeasureProxy;
import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.cloud.datacenter.Type;
import com.sellarel.cloud.measure.urinalysis.controller.UrinalysisController;
import com.sellarel.cloud.measure.urinalysis.proxy.UrinalysisProxy;
import com.sellarel.cloud.measure.urinalysis.share.internal.UlsCurvePage;
import com.sellarel.cloud.measure.urinalysis.share.internal.UlsSinglePage;
import com.sellarel.cloud.measure.urinalysis.share.internal.UlsStatisticsPage;
import com.sellarel.cloud.share.CloudShareDialogPage;
import com.sellarel.framework.data.controller.module.ModuleSpecification;
import com.sellarel.framework.data.controller.module.ModuleStatus;
import com.sellarel.mcloud.data.bean.dbtable.BaseMeasureData;
import com.sellarel.mcloud.data.bean.dbtable.Urinalysis;
import com.sellarel.mcloud.kidney.R;
import com.sellarel.mcloud.measure.NewRuleController;

public class UrinalysisModule extends CloudMeasureModule<UrinalysisController> {

	/**
	 * Resolved once, when the class is initialised, through CloudApplication.convertString.
	 */
	public static final String NAME = CloudApplication.convertString(R.string.urinalysis);

	/**
	 * 当前Module管理的MCloudDevice
	 */
	public static final MCloudDevice DEVICE = MCloudDevice.URINE;

	public static final int CATEGORY = 0;

	/**
	 * Serves both as the data-provider tag and as the key for state images in
	 * getRecordStateResourceUri, so the two stay matched.
	 */
	public static final String TYPE = "ua";

	public static final int ORDER_IN_CATEGORY = 12;

	public static final String DOWNLOAD_LINK = "www.download.example";

	public static ModuleSpecification defaultSpec;

	@Override
	protected UrinalysisController createCacheController() {
		UrinalysisController newController = new UrinalysisController();
		// The controller is linked back to this module before it is handed out.
		newController.setModuleAttached(this);
		return newController;
	}

	@Override
	protected AbstractMeasureProxy<?> setupMeasureFragmentProxy() {
		return new UrinalysisProxy(DEVICE);
	}

	/**
	 * Only state 1 maps to the normal icon; null and every other code, including 2, get the
	 * abnormal one.
	 */
	public static int requireImageResId(Integer state) {
		int res = R.drawable.uls_state_abnromal;
		if (state != null) {
			switch (state) {
			case 1:// 1：正常
				res = R.drawable.uls_state_normal;
				break;
			}
		}
		return res;
	}

	/**
	 * Gives the same mapping as requireImageResId, with 1 as the only normal case.
	 */
	public static int resourcesMatch(Integer state) {
		int res = R.drawable.uls_state_abnromal;
		if (state != null) {
			switch (state) {
			case 1:// 1：正常
				res = R.drawable.uls_state_normal;
				break;
			}
		}
		return res;
	}

	/**
	 * Defaults the other way: only 2 gives the abnormal share image, so null, 0 or 1 give the
	 * normal one.
	 */
	public static int resourcesMatch2Share(Integer state) {
		int res = R.drawable.share_urine_normal;
		if (state != null) {
			switch (state) {
			case 2:// 2：异常
				res = R.drawable.share_urine_unnormal;
				break;
			}
		}
		return res;
	}

	public static String getRefValue(String key) {
		return Urinalysis.refMappingValue.get(key);
	}

	/**
	 * Private, so no other class can create an instance with new.
	 */
	private UrinalysisModule() {
	}

	@Override
	public void onMCloudInfoInited() {
		super.setName(R.string.module_urinalysis);

		super.setIntroduce(R.string.module_urinalysis_description);

		super.setDrawable(R.drawable.monitor_ic_urinalysis);

		super.setPublic(true);

		super.setAllowGegua(true);

		super.setCheckedBackground(R.drawable.selector_device_urinalysis);

		super.setDisplayDrawable(R.drawable.icon_urinalysis);
		super.setOnlyItemId(13);

		super.setDevice(DEVICE);
	}

	@Override
	public ModuleSpecification onMCloudDefSpecificationInited() {
		// Built only on the first call; later calls return the same object without rebuilding it.
		if (mDefaultSpecification == null) {
			mDefaultSpecification = new ModuleSpecification();
			mDefaultSpecification.setOrder(ORDER_IN_CATEGORY);
			mDefaultSpecification.setModuleID(DEVICE.getId());
			mDefaultSpecification.setCategory(CATEGORY);
			mDefaultSpecification.setDownLoadLink(DOWNLOAD_LINK);
			mDefaultSpecification.setClassName(UrinalysisModule.class.getSimpleName());
			mDefaultSpecification.setModuleStatus(ModuleStatus.DISPLAY);
			mDefaultSpecification.setPackageName(CloudApplication.getInstance().getPackageName());
			mDefaultSpecification.setSetting(null);
			// Extra attributes are stored as the string form of true.
			mDefaultSpecification.putExtraAttribute("default_install", String.valueOf(true));
			mDefaultSpecification.putExtraAttribute("default_show_in_homepage", String.valueOf(true));
			mDefaultSpecification.putExtraAttribute("is_uninstallable", String.valueOf(true));
		}
		return mDefaultSpecification;
	}

	@Override
	public int getRecordStateResourceId(int state) {
		// Normal unless the code is 2; for example 0, 1 and -1 all return the normal icon.
		int res = R.drawable.uls_state_normal;
		switch (state) {
		case 2:// 2：异常
			res = R.drawable.uls_state_abnromal;
			break;
		}
		return res;
	}

	@Override
	public int getRecordStateResourceId(BaseMeasureData data) {
		// Missing data or a null abnormal value becomes -1, which falls through to the normal
		// icon.
		if (data != null && data.getAbnormal() != null) {
			return getRecordStateResourceId(data.getAbnormal().intValue());
		}
		return getRecordStateResourceId(-1);
	}

	@Override
	public void toDataCenter(Context context) {
		MeasureDataActivity.callMe(context, Type.DATA_CENTER, this);
	}

	@Override
	public void toSingleDetail(Context context, String uuid, boolean isLocal) {
		MeasureDataActivity.callMe(context, Type.SINGLE_DETAIL, uuid, this);
	}

	@Override
	public Fragment obtainSingleDetail(String uuid) {
		UrinalysisResultDetailsFragment fragment = new UrinalysisResultDetailsFragment();
		// With a null uuid the fragment gets no arguments bundle; otherwise the id is stored under
		// measureUID.
		if (uuid != null) {
			Bundle arguments = new Bundle();
			arguments.putString("measureUID", uuid);
			fragment.setArguments(arguments);
		}
		return fragment;
	}

	@Override
	public Fragment obtainDataCenter() {
		UlsDataCenterFragment fragment = new UlsDataCenterFragment();
		// Retained so the fragment instance survives configuration changes of its host activity.
		fragment.setRetainInstance(true);
		return fragment;
	}

	@Override
	public CloudShareDialogPage createSingleDetailPage(Context context) {
		return new UlsSinglePage(context);
	}

	@Override
	public CloudShareDialogPage createMonthlyDetailPage(Context context) {
		// The monthly, recent, list and table share pages are not offered; callers get null for
		// them.
		return null;
	}

	@Override
	public CloudShareDialogPage createRecentlyDetailPage(Context context) {
		return null;
	}

	@Override
	public CloudShareDialogPage createDataDetailPage(Context context) {
		return new UlsCurvePage(context);
	}

	@Override
	public CloudShareDialogPage createStatPage(Context context) {
		return new UlsStatisticsPage(context);
	}

	@Override
	public CloudShareDialogPage createListPage(Context context) {
		return null;
	}

	@Override
	public CloudShareDialogPage createTablePage(Context context) {
		return null;
	}

	@Override
	public String makeDataProviderTag() {
		return TYPE;
	}

	@Override
	public String getRecordStateResourceUri(int state) {
		// Reads the image for the state from the NewRuleController cache under this module's TYPE.
		return NewRuleController.getInstance().getCache().readImgByState(TYPE, state);
	}
}
