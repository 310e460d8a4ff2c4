/*
 * Sets up a measurement module. It supplies a cached controller, display resources and a default
 * specification, and routes navigation to MeasureDataActivity, which gets either a history list
 * fragment or a single-detail fragment from this module. DEVICE feeds both setDevice and the
 * specification's module ID. The literal tag "fh" appears both as the data provider tag and as the
 * key for record-state image lookup. Only the single-detail and list share pages are built; the
 * other share page factories return null.
 */
package com.sellarel.cloud.measure.fetalheart;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.sellarel.CloudApplication;
import com.sellarel.cloud.base.controller.module.CloudMeasureModule;
import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.base.controller.module.measure.AbstractMeasureProxy;
import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.cloud.datacenter.Type;
import com.sellarel.cloud.measure.fetalheart.controller.FetalHeartController;
import com.sellarel.cloud.measure.fetalheart.proxy.FetalHeartProxy;
import com.sellarel.cloud.measure.fetalheart.share.internal.FetalHeartListPage;
import com.sellarel.cloud.measure.fetalheart.share.internal.FetalHeartPage;
import com.sellarel.cloud.share.CloudShareDialogPage;
import com.sellarel.framework.data.controller.module.ModuleSpecification;
import com.sellarel.framework.data.controller.module.ModuleStatus;
import com.sellarel.mcloud.data.bean.dbtable.BaseMeasureData;
import com.sellarel.mcloud.kidney.R;
import com.sellarel.mcloud.measure.NewRuleController;

public class FetalHeartModule extends CloudMeasureModule<FetalHeartController> {

	public static final MCloudDevice DEVICE = MCloudDevice.FH;

	public static final int CATEGORY = 0;

	public static final int ORDER_IN_CATEGORY = 4;

	public static final String DOWNLOAD_LINK = "www.devicemaker.example";

	@Override
	protected FetalHeartController createCacheController() {
		// The controller is attached to this module before it is returned, so it is never handed
		// out without a module.
		FetalHeartController fetalHeartController = new FetalHeartController();
		fetalHeartController.setModuleAttached(this);
		return fetalHeartController;
	}

	@Override
	public void onMCloudInfoInited() {
		setName(R.string.module_fetaldoppler);
		setIntroduce(R.string.module_fetaldoppler_description);
		setDrawable(R.drawable.monitor_ic_fetalheart);
		setAllowGegua(false);
		setPublic(true);
		setCheckedBackground(R.drawable.selector_device_fetal);

		setDisplayDrawable(R.drawable.icon_fetalheartrate);
		setOnlyItemId(5);
		setDevice(DEVICE);
	}

	@Override
	public ModuleSpecification onMCloudDefSpecificationInited() {
		// The specification is created only once; later calls reuse the same object and overwrite
		// the same fields with the same values.
		if (mDefaultSpecification == null) {
			mDefaultSpecification = new ModuleSpecification();
		}

		mDefaultSpecification.setOrder(ORDER_IN_CATEGORY);
		// Taking the module ID from DEVICE keeps the specification and the device set in
		// onMCloudInfoInited in step.
		mDefaultSpecification.setModuleID(DEVICE.getId());

		mDefaultSpecification.setCategory(CATEGORY);
		mDefaultSpecification.setDownLoadLink(DOWNLOAD_LINK);
		mDefaultSpecification.setClassName(FetalHeartModule.class
				.getSimpleName());
		mDefaultSpecification.setPackageName(CloudApplication.getInstance()
				.getPackageName());
		// Status is HIDDEN, while the extra attributes below mark the module for default install
		// and homepage display; their values are the strings "true", not booleans.
		mDefaultSpecification.setModuleStatus(ModuleStatus.HIDDEN);
		mDefaultSpecification.setSetting("1");
		mDefaultSpecification.putExtraAttribute("default_install", "true");
		mDefaultSpecification.putExtraAttribute("default_show_in_homepage",
				"true");
		mDefaultSpecification.putExtraAttribute("is_uninstallable", "true");
		return mDefaultSpecification;
	}

	@Override
	public int getRecordStateResourceId(int state) {
		// The state argument is ignored, so every state maps to the same drawable.
		return R.drawable.ic_fhr_heart;
	}

	@Override
	public void toDataCenter(Context context) {
		MeasureDataActivity.callMe(context, Type.DATA_CENTER, this);
	}

	@Override
	public void toSingleDetail(Context context, String measureUID,
			boolean showDetail) {
		MeasureDataActivity.callMe(context,
				Type.SINGLE_DETAIL, measureUID, this);
	}

	@Override
	public Fragment obtainSingleDetail(String measureUID) {
		FetalHeartResultDetailsFragment pmsResultDetailsFragment = new FetalHeartResultDetailsFragment();
		// A null UID leaves the fragment with no arguments bundle at all, not an empty one.
		if (measureUID != null) {
			Bundle bundle = new Bundle();
			bundle.putString("measureUID", measureUID);
			pmsResultDetailsFragment.setArguments(bundle);
		}
		return pmsResultDetailsFragment;
	}

	@Override
	public Fragment obtainDataCenter() {
		FetalHeartHistoryListFragment historyListFragment = new FetalHeartHistoryListFragment();
		// Retaining the instance keeps this fragment object alive across Android configuration
		// changes such as rotation.
		historyListFragment.setRetainInstance(true);
		return historyListFragment;
	}

	@Override
	public CloudShareDialogPage createSingleDetailPage(Context context) {
		return new FetalHeartPage(context);
	}

	@Override
	public CloudShareDialogPage createMonthlyDetailPage(Context context) {
		// A null result means this module offers no page of this kind.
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
		return new FetalHeartListPage(context);
	}

	@Override
	public CloudShareDialogPage createTablePage(Context context) {
		return null;
	}

	@Override
	public String makeDataProviderTag() {
		// This literal must match the one passed to readImgByState in getRecordStateResourceUri.
		return "fh";
	}

	@Override
	protected AbstractMeasureProxy<?> setupMeasureFragmentProxy() {
		// The proxy is built from the inherited device field.
		return new FetalHeartProxy(device);
	}

	@Override
	public int getRecordStateResourceId(BaseMeasureData data) {
		// Every record gets 0 here, unlike the int-state overload, which always returns the heart
		// drawable.
		return 0;
	}

	@Override
	public String getRecordStateResourceUri(int state) {
		// The image URI is read from the rule cache by state under the "fh" tag, and whatever the
		// cache returns is passed through unchanged.
		String uri = NewRuleController.getInstance().getCache()
				.readImgByState("fh", state);
		return uri;
	}

}
