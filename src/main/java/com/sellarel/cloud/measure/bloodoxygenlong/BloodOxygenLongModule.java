/*
 * Registers the long-term blood-oxygen measurement module with the cloud module framework.
 * onMCloudInfoInited sets its name, icons, visibility and device; onMCloudDefSpecificationInited
 * builds a cached default specification from the class constants. Abnormal-state codes 1 to 3 map
 * to share and record drawables, and any other code falls back to a default. The navigation
 * methods open MeasureDataActivity with this module. The obtain and create methods supply the
 * detail and data-center fragments, the one list share page and the measurement proxy.
 */
package com.sellarel.cloud.measure.bloodoxygenlong;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.sellarel.CloudApplication;
import com.sellarel.cloud.base.controller.module.CloudMeasureModule;
import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.base.controller.module.measure.AbstractMeasureProxy;
import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.cloud.datacenter.Type;
import com.sellarel.cloud.measure.bloodoxygenlong.controller.BloodOxygenLongController;
import com.sellarel.cloud.measure.bloodoxygenlong.proxy.BloodOxygenLongProxy;
import com.sellarel.cloud.measure.bloodoxygenlong.share.internal.BloodOxygenLongListPage;
import com.sellarel.cloud.share.CloudShareDialogPage;
import com.sellarel.framework.data.controller.module.ModuleSpecification;
import com.sellarel.framework.data.controller.module.ModuleStatus;
import com.sellarel.mcloud.data.bean.dbtable.BaseMeasureData;
import com.sellarel.mcloud.kidney.R;
import com.sellarel.mcloud.measure.NewRuleController;

public class BloodOxygenLongModule extends
		CloudMeasureModule<BloodOxygenLongController> {

	/**
	 * The same device value supplies the module ID in the default specification and is passed to
	 * setDevice in onMCloudInfoInited.
	 */
	public final static MCloudDevice DEVICE = MCloudDevice.OXYL;
	public static final String DOWNLOAD_LINK = "www.device-vendor.example";
	public static final int CATEGORY = 0;
	public static final int ORDER_IN_CATEGORY = 1;
	public static final int FLAG_POSITION_ALERT = 0;

	/**
	 * Private, so no code outside this class can construct the module.
	 */
	private BloodOxygenLongModule() {

	}

	@Override
	@Deprecated
	protected BloodOxygenLongController createCacheController() {
		BloodOxygenLongController controller = new BloodOxygenLongController();
		controller.setModuleAttached(this);
		return controller;
	}

	@Override
	public void onMCloudInfoInited() {
		setName(R.string.module_oxyl_dynamic);
		// 创建检测仪的介绍语
		setIntroduce(R.string.module_bloodoxygen_long_description);
		setDrawable(R.drawable.monitor_ic_dynamic_oxygen);

		setPublic(true);
		setAllowGegua(false);

		setCheckedBackground(R.drawable.selector_device_dynamic_oxygen);
		setDisplayDrawable(R.drawable.icon_dynamicoxygen);
		setOnlyItemId(2);
		setDevice(DEVICE);
	}

	@Override
	public ModuleSpecification onMCloudDefSpecificationInited() {

		// Built only on the first call and then reused, so every later call returns the same
		// object even if the constants change. The status starts as HIDDEN, while the extra
		// attributes still mark the module as installed by default and shown on the home page.
		if (mDefaultSpecification == null) {
			mDefaultSpecification = new ModuleSpecification();
			mDefaultSpecification.setOrder(ORDER_IN_CATEGORY);
			mDefaultSpecification.setModuleID(DEVICE.getId());
			mDefaultSpecification.setCategory(CATEGORY);
			mDefaultSpecification.setDownLoadLink(DOWNLOAD_LINK);
			mDefaultSpecification.setClassName(BloodOxygenLongModule.class
					.getSimpleName());
			mDefaultSpecification.setPackageName(CloudApplication.getInstance()
					.getPackageName());
			mDefaultSpecification.setModuleStatus(ModuleStatus.HIDDEN);
			mDefaultSpecification.setSetting("1");
			mDefaultSpecification.putExtraAttribute("default_install", "true");
			mDefaultSpecification.putExtraAttribute("default_show_in_homepage",
					"true");
			mDefaultSpecification.putExtraAttribute("is_uninstallable", "true");
		}

		return mDefaultSpecification;
	}

	/**
	 * 血氧长程的信息卡片
	 * 
	 * Resources match the drawable for share(Blood oxygen)
	 * <p>
	 * 
	 * @param abnormal
	 *            status
	 * @return share drawable resource id
	 */
	public static int resourcesMatch2Share(Integer abnormal) {
		// Stays the default when abnormal is null or outside 1 to 3; for example null or 4 both
		// return blood_oxygen_default.
		int resId = R.drawable.blood_oxygen_default;
		if (abnormal != null) {
			switch (abnormal) {
			case 1:
				resId = R.drawable.blood_oxygen_normal;
				break;

			case 2:
				resId = R.drawable.blood_oxygen_lossofoxygensaturation;
				break;

			case 3:
				resId = R.drawable.blood_oxygen_hypoxemia;
				break;
			}
		}
		return resId;
	}

	@Override
	public int getRecordStateResourceId(int abnormalState) {

		// The fallback for any state other than 1, 2 or 3, including the -1 that the overload
		// below passes for missing data.
		int drawable = R.drawable.group_chat_testresult;
		switch (abnormalState) {
		case 1:
			drawable = R.drawable.group_chat_testresult_normal;
			break;
		case 2:
			drawable = R.drawable.group_chat_testresult_lossofoxygensaturation;
			break;
		case 3:
			drawable = R.drawable.group_chat_testresult_hypoxemia;
			break;
		}

		return drawable;
	}

	@Override
	public int getRecordStateResourceId(BaseMeasureData baseMeasureData) {
		int drawable;
		// Both a null record and a null abnormal value go through -1, which matches no case, so
		// the result is group_chat_testresult.
		if (baseMeasureData != null && baseMeasureData.getAbnormal() != null) {
			drawable = getRecordStateResourceId(baseMeasureData.getAbnormal()
					.intValue());
		} else {
			drawable = getRecordStateResourceId(-1);
		}
		return drawable;
	}

	@Override
	public void toDataCenter(Context context) {
		// 启动
		MeasureDataActivity.callMe(context,
				Type.DATA_CENTER, this);
	}

	@Override
	public void toSingleDetail(Context context,String measureUid, boolean share) {

		MeasureDataActivity.callMe(context,
				Type.SINGLE_DETAIL, measureUid,this);

	}

	@Override
	public Fragment obtainSingleDetail(String measureUid) {

		BloodOxygenLongDetailFragment detailFragment = new BloodOxygenLongDetailFragment();

		// With a null uid the fragment gets no arguments bundle at all, rather than an empty one.
		if (measureUid != null) {
			Bundle args = new Bundle();
			args.putString("measureUID", measureUid);
			detailFragment.setArguments(args);
		}

		return detailFragment;

	}

	@Override
	public Fragment obtainDataCenter() {

		Fragment fragment = new BloodOxygenLongDataCenterFragment();
		// Retaining the instance keeps the same fragment object across configuration changes such
		// as rotation.
		fragment.setRetainInstance(true);
		return fragment;

	}

	@Override
	public CloudShareDialogPage createSingleDetailPage(Context context) {
		// The list page is the only share page this module supplies; the other create methods
		// return null.
		return null;
	}

	@Override
	public CloudShareDialogPage createMonthlyDetailPage(Context context) {
		return null;
	}

	@Override
	public CloudShareDialogPage createRecentlyDetailPage(Context context) {
		return null;
	}

	@Override
	public CloudShareDialogPage createDataDetailPage(Context context) {
		return null;
	}

	@Override
	public CloudShareDialogPage createStatPage(Context context) {
		return null;
	}

	@Override
	public CloudShareDialogPage createListPage(Context context) {
		return new BloodOxygenLongListPage(context);
	}

	@Override
	public CloudShareDialogPage createTablePage(Context context) {
		return null;
	}

	@Override
	public String makeDataProviderTag() {
		// The same "oxyl" key is used in getRecordStateResourceUri to read state images from the
		// rule cache.
		return "oxyl";

	}

	@Override
	protected AbstractMeasureProxy<?> setupMeasureFragmentProxy() {
		return new BloodOxygenLongProxy(device);
	}

	@Override
	public String getRecordStateResourceUri(int result) {
		// The image URI comes from the rule cache, looked up by the "oxyl" key and the given
		// result state rather than from local drawables.
		return NewRuleController.getInstance().getCache()
				.readImgByState("oxyl", result);
	}

}
