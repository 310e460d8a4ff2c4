/*
 * Defines the blood pressure measurement module, which plugs blood pressure into the shared
 * measure-module framework. It provides the module's display info and default specification, maps
 * abnormal-state codes to drawables, opens the data center and single-record screens, builds the
 * share pages, and encodes the unit-switch setting as a '0'/'1' character. Two static helpers
 * validate a reading against a threshold and pad record ids to three digits.
 */
package com.sellarel.cloud.measure.bloodpressure;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.sellarel.CloudApplication;
import com.sellarel.cloud.base.controller.module.CloudMeasureModule;
import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.base.controller.module.device.MCloudModuleSetting;
import com.sellarel.cloud.base.controller.module.measure.AbstractMeasureProxy;
import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.cloud.datacenter.Type;
import com.sellarel.cloud.measure.bloodpressure.controller.BloodPressureController;
import com.sellarel.cloud.measure.bloodpressure.proxy.BloodPressureProxy;
import com.sellarel.cloud.measure.bloodpressure.share.internal.BloodPressueCurvePage;
import com.sellarel.cloud.measure.bloodpressure.share.internal.BloodPressureListPage;
import com.sellarel.cloud.measure.bloodpressure.share.internal.BloodPressureMonthlyPage;
import com.sellarel.cloud.measure.bloodpressure.share.internal.BloodPressureRecentlyPage;
import com.sellarel.cloud.measure.bloodpressure.share.internal.BloodPressureSinglePage;
import com.sellarel.cloud.measure.bloodpressure.share.internal.BloodPressureStatisticsPage;
import com.sellarel.cloud.share.CloudShareDialogPage;
import com.sellarel.framework.data.controller.module.ModuleSpecification;
import com.sellarel.framework.data.controller.module.ModuleStatus;
import com.sellarel.mcloud.data.bean.dbtable.BaseMeasureData;
import com.sellarel.mcloud.kidney.R;
import com.sellarel.mcloud.measure.NewRuleController;

/**
 * 血压测量模块
 */
public class BloodPressureModule extends CloudMeasureModule<BloodPressureController> {

	/**
	 * Shared by onMCloudInfoInited and the default specification, whose module ID comes from this
	 * device's id.
	 */
	public static final MCloudDevice DEVICE = MCloudDevice.BP;

	public static final int CATEGORY = 0;
	public static final int ORDER_IN_CATEGORY = 0;

	public static final String DOWNLOAD_LINK = "www.vendor.example";

	/**
	 * Private, so other classes cannot create the module with new.
	 */
	private BloodPressureModule() {
		super();
	}

	@Override
	protected BloodPressureController createCacheController() {
		BloodPressureController controller = new BloodPressureController();
		controller.setModuleAttached(this);
		return controller;
	}

	@Override
	public void onMCloudInfoInited() {
		setName(R.string.module_bloodpressure);
		setIntroduce(R.string.module_bloodpressure_description);
		setDrawable(R.drawable.monitor_ic_blood_pressure);
		setPublic(true);
		setAllowGegua(true);
		setCheckedBackground(R.drawable.selector_device_bloodpressure);
		setDisplayDrawable(R.drawable.icon_bloodpressure);
		setOnlyItemId(ORDER_IN_CATEGORY);
		setDevice(DEVICE);
	}

	/**
	 * Builds the default specification on the first call and caches it in mDefaultSpecification,
	 * so every later call returns that same object.
	 */
	@Override
	public ModuleSpecification onMCloudDefSpecificationInited() {
		if (mDefaultSpecification == null) {
			mDefaultSpecification = new ModuleSpecification();
			mDefaultSpecification.setOrder(ORDER_IN_CATEGORY);
			mDefaultSpecification.setModuleID(DEVICE.getId());
			mDefaultSpecification.setCategory(CATEGORY);
			mDefaultSpecification.setDownLoadLink(DOWNLOAD_LINK);
			mDefaultSpecification.setClassName(BloodPressureModule.class.getSimpleName());
			// Stores the unit switch's default value as a string, the same character encoding that
			// convertSettingChar produces.
			mDefaultSpecification.setSetting(String.valueOf(MCloudModuleSetting.BP_UNIT_SWITCH.mDefValue));
			mDefaultSpecification.setModuleStatus(ModuleStatus.DISPLAY);
			mDefaultSpecification.setPackageName(CloudApplication.getInstance().getPackageName());
			mDefaultSpecification.putExtraAttribute("default_install", "true");
			mDefaultSpecification.putExtraAttribute("default_show_in_homepage", "true");
			mDefaultSpecification.putExtraAttribute("is_uninstallable", "true");
		}
		return mDefaultSpecification;
	}

	@Override
	public int getRecordStateResourceId(int record) {
		int color;
		switch (record) {
		case 1:
			color = R.drawable.testresultsview_testresult_low;
			break;
		case 2:
			color = R.drawable.testresultsview_testresult_namal;
			break;
		case 3:
		case 4:
			color = R.drawable.testresultsview_testresult_normalhigh;
			break;
		case 5:
			color = R.drawable.testresultsview_testresult_mild;
			break;
		case 6:
			color = R.drawable.testresultsview_testresult_moderate;
			break;
		case 7:
			color = R.drawable.testresultsview_testresult_serious;
			break;
		default:
			color = R.drawable.testresultsview_testresult;
			break;
		}
		return color;
	}

	@Override
	public void toDataCenter(Context context) {
		MeasureDataActivity.callMe(context, Type.DATA_CENTER, BloodPressureModule.this);
	}

	@Override
	public void toSingleDetail(Context context, String id, boolean isFromWarning) {
		MeasureDataActivity.callMe(context, Type.SINGLE_DETAIL, id, isFromWarning, BloodPressureModule.this);
	}

	@Override
	public Fragment obtainSingleDetail(String morpheme) {
		BloodPressureResultDetailsFragment detailsFragment = new BloodPressureResultDetailsFragment();
		if (morpheme != null) {
			Bundle bundle = new Bundle();
			bundle.putString("measureUID", morpheme);
			detailsFragment.setArguments(bundle);
		}
		return detailsFragment;
	}

	@Override
	public Fragment obtainDataCenter() {
		BloodPressureDataCenterFragment bloodPressureDataCenterFragment = new BloodPressureDataCenterFragment();
		// Retaining the instance keeps the fragment object when its host activity is recreated.
		bloodPressureDataCenterFragment.setRetainInstance(true);
		return bloodPressureDataCenterFragment;
	}

	@Override
	public CloudShareDialogPage createSingleDetailPage(Context context) {
		return new BloodPressureSinglePage(context);
	}

	@Override
	public CloudShareDialogPage createMonthlyDetailPage(Context context) {
		return new BloodPressureMonthlyPage(context);
	}

	@Override
	public CloudShareDialogPage createRecentlyDetailPage(Context context) {
		return new BloodPressureRecentlyPage(context);
	}

	@Override
	public CloudShareDialogPage createDataDetailPage(Context context) {
		return new BloodPressueCurvePage(context);
	}

	@Override
	public CloudShareDialogPage createStatPage(Context context) {
		return new BloodPressureStatisticsPage(context);
	}

	@Override
	public CloudShareDialogPage createListPage(Context context) {
		return new BloodPressureListPage(context);
	}

	@Override
	public CloudShareDialogPage createTablePage(Context context) {
		return null;
	}

	/**
	 * The tag is also used as the key when getRecordStateResourceUri looks up state images.
	 */
	@Override
	public String makeDataProviderTag() {
		return "bp";
	}

	@Override
	protected AbstractMeasureProxy<?> setupMeasureFragmentProxy() {
		return new BloodPressureProxy(device);
	}

	@Override
	public boolean convertSettingValue(MCloudModuleSetting setting) {
		boolean abandon = true;
		if (setting.mAttachDevice.equals(getDevice())) {
			int key = setting.mPosition;
			// Reads the character stored at this position, passing the setting's default value
			// along.
			char value = getPositionSetting(key, setting.mDefValue);
			if (MCloudModuleSetting.BP_UNIT_SWITCH.mPosition == key && value != '1') {
				abandon = false;
			}
		}
		return abandon;
	}

	@Override
	public char convertSettingChar(MCloudModuleSetting setting, Object o) {
		if (setting.mAttachDevice.equals(getDevice())) {
			int key = setting.mPosition;
			if (MCloudModuleSetting.BP_UNIT_SWITCH.mPosition == key) {
				boolean value = (Boolean) o;
				return value ? '1' : '0';
			}
		}
		return super.convertSettingChar(setting, o);
	}

	/**
	 * Checks run in order and the first match wins, so a negative value reports 11412 even if high
	 * is also negative. For example, value=80 and high=120 gives 11415, while value=120, high=80
	 * and level=1 gives 0.
	 */
	public static int numericalValidation(float value, float high, int level) {
		if (value < 0) {
			return 11412;
		} else if (high < 0) {
			return 11413;
		} else if (level < 0) {
			return 11411;
		} else if (value <= high) {
			return 11415;
		} else {
			return 0;
		}
	}

	/**
	 * 根据状态匹配分享的结果对应的icon
	 */
	public static int resourcesMatch2Share(Integer abnormal) {
		int abnormalSrc = R.drawable.blood_pressure_default;
		if (abnormal != null) {
			switch (abnormal) {
			case 1:
				abnormalSrc = R.drawable.blood_pressure_low;
				break;
			case 2:
				abnormalSrc = R.drawable.blood_pressure_ideal;
				break;
			case 3:
				abnormalSrc = R.drawable.blood_pressure_normalhigh;
				break;
			case 4:
				abnormalSrc = R.drawable.blood_pressure_normalhigh;
				break;
			case 5:
				abnormalSrc = R.drawable.blood_pressure_mild;
				break;
			case 6:
				abnormalSrc = R.drawable.blood_pressure_moderate;
				break;
			case 7:
				abnormalSrc = R.drawable.blood_pressure_serious;
				break;
			default:
				break;
			}
		}
		return abnormalSrc;
	}

	/**
	 * 由血压状态得到图片地址URI
	 */
	@Override
	public String getRecordStateResourceUri(int state) {

		// Looks the image up in the rule cache, keyed by the "bp" provider tag and the state.
		return NewRuleController.getInstance().getCache().readImgByState(makeDataProviderTag(), state);

	}

	/**
	 * 由测量数据的血压状态得到对应的图片资源
	 */
	@Override
	public int getRecordStateResourceId(BaseMeasureData t) {
		// Starts from -1 so that a null record or a null abnormal value falls to the generic
		// drawable.
		int abnormal = getRecordStateResourceId(-1);
		if (t != null && t.getAbnormal() != null) {
			abnormal = getRecordStateResourceId(t.getAbnormal().intValue());
		}
		return abnormal;
	}

	/**
	 * Left-pads a numeric id with zeros to at least three digits, so "7" gives "007", "42" gives
	 * "042" and "123" stays "123". A null id returns "error".
	 */
	public static String StringConcatenationThree(String id) {
		String str = "error";
		if (id != null) {
			// Integer.valueOf throws NumberFormatException for text that is not an integer.
			int ID = Integer.valueOf(id).intValue();
			if (ID >= 0 && ID <= 9) {
				str = "00" + ID;
			} else if (ID > 9 && ID < 100) {
				str = "0" + ID;
			} else {
				// Negative ids also end up here unpadded, so "-5" stays "-5".
				str = String.valueOf(ID);
			}
		}
		return str;
	}

}
