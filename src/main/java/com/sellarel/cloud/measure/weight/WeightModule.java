/*
 * Describes the weight scale as a measure module. It sets its display resources and its default
 * specification, maps record states to drawables, colors and labels, and creates the fragments,
 * share pages, proxy and cache controller the framework asks for. The state stored on a record
 * (getAbnormal) is read by getRecordStateResourceId and resourcesMatch2Share, which both treat 1
 * as low, 2 as normal, 3 as high, and 4 and 5 as obesity. Static helpers serve other screens
 * without a module instance, and testInsertRandomRows fills the cache with generated entries.
 */
package com.sellarel.cloud.measure.weight;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.sellarel.CloudApplication;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.module.CloudMeasureModule;
import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.base.controller.module.measure.AbstractMeasureProxy;
import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.cloud.datacenter.Type;
import com.sellarel.cloud.measure.weight.cache.WeightCache;
import com.sellarel.cloud.measure.weight.controller.WeightController;
import com.sellarel.cloud.measure.weight.mombaby.MomBabyResultDetailFragment;
import com.sellarel.cloud.measure.weight.proxy.WeightProxy;
import com.sellarel.cloud.measure.weight.share.internal.WeightCurvePage;
import com.sellarel.cloud.measure.weight.share.internal.WeightSinglePage;
import com.sellarel.cloud.share.CloudShareDialogPage;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.controller.module.ModuleSpecification;
import com.sellarel.framework.data.controller.module.ModuleStatus;
import com.sellarel.framework.util.RandomUtils;
import com.sellarel.mcloud.data.bean.dbtable.BaseMeasureData;
import com.sellarel.mcloud.data.bean.dbtable.WeightEntity;
import com.sellarel.mcloud.kidney.R;
import com.sellarel.mcloud.measure.RuleController;
import com.sellarel.mcloud.util.BaseMeasureDataUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class WeightModule extends CloudMeasureModule<WeightController> {

	public static final int CATEGORY = 0;
	public static final MCloudDevice DEVICE = MCloudDevice.WEIGHT;
	public static final int ORDER_IN_CATEGORY = 6;
	public static final String DOWNLOAD_LINK = "www.appsite.example";

	private String[] colorStr = { "#7ac8ff", "#7fc269", "#ff8725", "#ff8725",
			"#ff0000" };

	@Override
	public void onMCloudInfoInited() {

		setName(R.string.module_weight);
		setIntroduce(R.string.module_weight_description);
		setCheckedBackground(R.drawable.select_device_weight);
		setDisplayDrawable(R.drawable.icon_weight);
		setDrawable(R.drawable.monitor_ic_weight);

		setPublic(true);
		setAllowGegua(true);
		setOnlyItemId(7);
		setDevice(MCloudDevice.WEIGHT);

	}

	@Override
	public ModuleSpecification onMCloudDefSpecificationInited() {

		// Built on the first call and kept, so later calls return the same instance, including any
		// changes callers made to it.
		if (mDefaultSpecification == null) {
			mDefaultSpecification = new ModuleSpecification();
			mDefaultSpecification.setOrder(ORDER_IN_CATEGORY);
			mDefaultSpecification.setModuleID(DEVICE.getId());
			mDefaultSpecification.setCategory(CATEGORY);
			mDefaultSpecification.setDownLoadLink(DOWNLOAD_LINK);
			mDefaultSpecification.setClassName(WeightModule.class
					.getSimpleName());
			mDefaultSpecification.setPackageName(CloudApplication.getInstance()
					.getPackageName());
			mDefaultSpecification.setModuleStatus(ModuleStatus.DISPLAY);
			mDefaultSpecification.setSetting(null);
			mDefaultSpecification.putExtraAttribute(
					"default_install", "true");
			mDefaultSpecification
					.putExtraAttribute(
							"default_show_in_homepage",
							"true");
			mDefaultSpecification.putExtraAttribute(
					"is_uninstallable", "true");
		}
		return mDefaultSpecification;

	}

	@Override
	public String getRecordStateResourceUri(int stateOfRecord) {
		return null;
	}

	@Override
	public int getRecordStateResourceId(int stateOfRecord) {
		// States outside 1 to 5, such as 0 or the growth states 101 and 102, keep the default
		// drawable.
		int resId = R.drawable.weight_ic_default;
		switch (stateOfRecord) {
		case 1:
			resId = R.drawable.weight_testresultsview_testresult_low;
			break;
		case 2:
			resId = R.drawable.weight_testresultsview_testresult_normal;
			break;
		case 3:
			resId = R.drawable.weight_testresultsview_testresult_hight;
			break;
		case 4:
		case 5:
			resId = R.drawable.weight_testresultsview_testresult_obesity;
			break;
		}
		return resId;
	}

	public static int getWeightItemStateRId(int stateOfRecord, String serverKey) {
		// Unlike the record icon, unmatched states return 0, so callers must handle a missing
		// resource.
		int resId = 0;
		switch (stateOfRecord) {
		case 1:
			resId = R.drawable.weight_item_low;
			break;
		case 2:
			resId = R.drawable.weight_item_normal;
			break;
		case 3:
			resId = R.drawable.weight_item_height;
			break;
		case 4:
			// 体脂
			if ("bodyFat".equals(serverKey)) {
				resId = R.drawable.weight_item_height;
			} else {
				resId = R.drawable.weight_item_serious_hight;
			}
			break;
		case 5:
			resId = R.drawable.weight_item_serious_hight;
			break;
		}
		return resId;
	}

	/**
	 * Uses the same rules as getWeightItemStateRId but returns colors: bodyFat at state 4 gets the
	 * state 3 orange, other keys get red, and unknown states fall back to the normal green.
	 */
	public static String getWeightItemStateColor(int stateOfRecord,
			String serverKey) {
		String color = "#7fc269";
		switch (stateOfRecord) {
		case 1:
			color = "#7ac8ff";
			break;
		case 2:
			color = "#7fc269";
			break;
		case 3:
			color = "#ff8725";
			break;
		case 4:
			// 体脂
			if ("bodyFat".equals(serverKey)) {
				color = "#ff8725";
			} else {
				color = "#ff0000";
			}
			break;
		case 5:
			color = "#ff0000";
			break;
		}
		return color;
	}

	@Override
	public int getRecordStateResourceId(BaseMeasureData recordData) {
		// getAbnormal() is unboxed with intValue(), so a record without a state throws instead of
		// getting the default icon.
		return getRecordStateResourceId(recordData.getAbnormal().intValue());
	}

	@Override
	public void toDataCenter(Context context) {
		MeasureDataActivity.callMe(context,
				Type.DATA_CENTER, this);
	}

	@Override
	public void toSingleDetail(Context context, String uid, boolean isMeasure) {
		MeasureDataActivity.callMe(context, Type.SINGLE_DETAIL,
				uid, isMeasure, this);
	}

	@Override
	public Fragment obtainSingleDetail(String uid) {
		Fragment detailFragment = new WeightResultDetailsFragment();

		// A colon in the uid switches to MomBabyResultDetailFragment and keeps only the part
		// before the first colon, so "abc:2" becomes "abc". A null uid gives a fragment with no
		// arguments.
		if (uid != null && uid.contains(":")) {
			detailFragment = new MomBabyResultDetailFragment();
			uid = uid.split(":")[0];
		}

		if (uid != null) {
			Bundle bundle = new Bundle();
			bundle.putString("measureUID", uid);
			detailFragment.setArguments(bundle);
		}
		return detailFragment;
	}

	@Override
	public Fragment obtainDataCenter() {
		WeightDataCenterFragment dataCenterFragment = new WeightDataCenterFragment();
		// Retained across configuration changes, so the fragment instance and its fields survive
		// when the activity is recreated.
		dataCenterFragment.setRetainInstance(true);
		return dataCenterFragment;
	}

	@Override
	public CloudShareDialogPage createSingleDetailPage(Context context) {
		return new WeightSinglePage(context);
	}

	@Override
	public CloudShareDialogPage createDataDetailPage(Context context) {
		return new WeightCurvePage(context);
	}

	@Override
	public CloudShareDialogPage createMonthlyDetailPage(Context context) {
		// This and the following share pages return null, so only the single and curve pages are
		// built for weight.
		return null;
	}

	@Override
	public CloudShareDialogPage createRecentlyDetailPage(Context context) {
		return null;
	}

	@Override
	public CloudShareDialogPage createStatPage(Context context) {
		return null;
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
		return "weight";
	}

	@Override
	protected AbstractMeasureProxy<?> setupMeasureFragmentProxy() {
		return new WeightProxy(device);
	}

	@Override
	protected WeightController createCacheController() {
		WeightController weightController = new WeightController();
		weightController.setModuleAttached(this);
		return weightController;
	}

	/**
	 * Creates size entries, each with a new UID, a weight from RandomUtils.getRandom(5, 250) and
	 * the current account, then writes them all in one asynchronous flush.
	 */
	public void testInsertRandomRows(int size) {

		WeightCache cache = getCacheController().getCache();
		List<WeightEntity> list = new ArrayList<>();
		for (int i = 0; i < size; i++) {
			WeightEntity entity = new WeightEntity();
			entity.setBelongAccount(account);
			entity.setMeasureUID(BaseMeasureDataUtil.createUID());
			entity.setWeight((float) RandomUtils.getRandom(5, 250));
			entity.setSource("devData_ByRobert");
			entity.setStateFlag(1);
			entity.setActionFlag(1001);
			// invalidate() runs before the rule lookup, which then reads this entity to set its
			// state.
			entity.invalidate();

			entity.setAbnormal(RuleController.getInstance().getRulebyData(entity).getState());

			list.add(entity);
		}

		cache.asyncFlush(list);
	}

	/**
	 * 基于我当前登录账号的平均的BMI
	 */
	public static double getAvgBMI() {
		Account currentAccount = AccountProxy.getInstance().getCurrentAccount();

		Date birthday = currentAccount.getBirthday();
		// Age defaults to 18 and is capped at 18, so it indexes the BMI tables at 18 or below.
		int age = 18;
		// A null isMale is treated as female.
		boolean isMale = currentAccount.isMale() == null ? false
				: currentAccount.isMale();

		if (birthday != null) {
			Calendar currentCal = Calendar.getInstance();
			int nowYear = currentCal.get(Calendar.YEAR);
			currentCal.setTime(birthday);
			// Only the calendar years are subtracted, so someone born in any month ten years ago
			// gets index 10.
			age = nowYear - currentCal.get(Calendar.YEAR);
		}

		age = age > 18 ? 18 : age;

		// 根据用户的性别来取不用的BMI
		return isMale ? WeightEntity.manBMI[age] : WeightEntity.womanBMI[age];
	}

	public static String getState2String(int pState) {
		// States 4 and 5 share one label, 101 and 102 are the growth states, and any other value
		// gives an empty string.
		switch (pState) {
		case 4:
			return "过重";
		case 5:
			return "过重";
		case 3:
			return "偏重";
		case 2:
			return "正常";
		case 1:
			return "偏轻";
		case 101:
			return "增长过缓";
		case 102:
			return "增长过快";
		default:
			return "";
		}
	}

	/**
	 * 规则匹配和图片资源匹配的
	 */
	public static int resourcesMatch2Share(WeightEntity data) {
		int resId = R.drawable.weight_ic_default;
		// Unboxes getAbnormal() for the switch and uses the same state groups as
		// getRecordStateResourceId, with the share-curve icons.
		switch (data.getAbnormal()) {
		case 1:
			resId = R.drawable.share_weight_curve_ic_low;
			break;
		case 2:
			resId = R.drawable.share_weight_curve_ic_normal;
			break;
		case 3:
			resId = R.drawable.share_weight_curve_ic_high;
			break;
		case 4:
		case 5:
			resId = R.drawable.share_weight_curve_ic_obesity;
			break;
		}
		return resId;
	}
}
