/*
 * Gives the check and inspection upload module its identity, its type lists and its icon lookup,
 * all built on CheckItemInfo's static catalogues. getName, getId and getIcon read from the
 * CheckItemInfo set through setCheckItemInfo. getShowCheckList and getSowInspect lazily fetch the
 * user's chosen types from CheckItemInfo. getCheckInfo and isCheckList search the full catalogues.
 * Records are read through the CheckListController made in createCacheControllerImpl, which is
 * bound to this module and the current account.
 */
package com.sellarel.cloud.archive.factor;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.sellarel.cloud.archive.cache.CheckListCache;
import com.sellarel.cloud.archive.controller.CheckListController;
import com.sellarel.cloud.archive.factor.checkitembean.CheckItemInfo;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.archive.AbstractInterfaceCheckListFactoryModule;
import com.sellarel.cloud.base.controller.AbstractUseTaskCacheController;
import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.base.controller.module.measure.AbstractMeasureProxy;
import com.sellarel.framework.data.controller.module.ModuleSpecification;
import com.sellarel.mcloud.data.bean.dbtable.BaseMeasureData;
import com.sellarel.mcloud.kidney.R;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: CheckListModule
 * @Description: 检查检验数据上传
 * 
 */
public class CheckListModule extends AbstractInterfaceCheckListFactoryModule<CheckListController> {

	/**
	 * Set by uploadImage and returned unchanged by getImagePath; it stays null until uploadImage
	 * is called.
	 */
	private String upFileName = null;
    /**
     * Starts as a private empty list, but after the first getShowCheckList call it refers to
     * CheckItemInfo's own shown-check list, so clearing it here also clears that list.
     */
    private static List<CheckItemInfo> showCheckListType = new ArrayList<CheckItemInfo>();
	/**
	 * Captured once at class load, so this is the same list object CheckItemInfo fills and clears;
	 * a later rebuild in getAllCheckListType refills this same object.
	 */
	public static List<CheckItemInfo> allCheckListType = CheckItemInfo.getAllCheckListType();

	private static List<CheckItemInfo> showInspectType = new ArrayList<CheckItemInfo>();
	public static List<CheckItemInfo> allInspectType = CheckItemInfo.getAllInspectListType();
    
    /**
     * Only when the cached list is empty does it ask CheckItemInfo, which rebuilds from saved
     * preferences or writes and returns the default six types.
     */
    public static List<CheckItemInfo> getShowCheckList(){
    	if (showCheckListType .isEmpty())
			showCheckListType = CheckItemInfo.getCheckedType();
    	return showCheckListType;
    }
    
    /**
     * Works like getShowCheckList but for the inspection list; with no saved choice the result is
     * the first six catalogue entries: RB, BB, FK, CSA, RAPA and RT.
     */
    public static List<CheckItemInfo> getSowInspect(){
    	if (showInspectType.isEmpty())
			showInspectType = CheckItemInfo.getInspectType();
    	return showInspectType;
    }
	/**
	 * 
	 * @Title: CheckListModule
	 * @Description: 构造函数
	 */
	public CheckListModule() {
		
		// Each new module empties the shared shown lists, so the next getShowCheckList or
		// getSowInspect rebuilds them from the saved preferences.
		showCheckListType.clear();
		showInspectType.clear();
		
		// Created only once; its constructor also registers BINGLI's icon in
		// CheckItemInfo.checkInfoMap.
		if (CheckItemInfo.BINGLI == null)
			CheckItemInfo.BINGLI = new CheckItemInfo("BINGLI", R.drawable.icon_bilidan);
		
		device = MCloudDevice.CHECK;
	}


	/**
	 * 
	 * @Title: setCheckItemInfo
	 * @Description: 设置检查项目基本信息
	 * @param checkItemInfo
	 */
	public void setCheckItemInfo(CheckItemInfo checkItemInfo) {
		this.checkItemInfo = checkItemInfo;
	}

	@Override
	protected AbstractUseTaskCacheController<?, ?> createCacheController() {
		return null;
	}

	@Override
	protected CheckListController createCacheControllerImpl() {
		CheckListController controller = new CheckListController();
		controller.setModuleAttached(this);
		controller.setAccountAttached(AccountProxy.getInstance().getCurrentAccount());
		return controller;
	}

	@Override
	public String getName() {
		// Returns an empty string, not null, before setCheckItemInfo is called; the name itself
		// may be null if the type has no display-name mapping.
		return checkItemInfo == null ? "" : checkItemInfo.ceckItemCName;
	}

	@Override
	public Object createSingleDetailPage(Context context) {
		return null;
	}
	
	@Override
	public Object createMonthlyDetailPage(Context context) {
		return null;
	}

	@Override
	public String getId() {
		return checkItemInfo == null ? "" : checkItemInfo.checkItemType;
	}

	@Override
	public void onMCloudInfoInited() {

	}

	@Override
	public ModuleSpecification onMCloudDefSpecificationInited() {
		return null;
	}

	@Override
	public String makeDataProviderTag() {
		return null;
	}

	@Override
	public void toDataCenter(Context context) {

	}


	@Override
	public Object createRecentlyDetailPage(Context context) {
		return null;
	}

	@Override
	public void toSingleDetail(Context context, String mcloudSingleUid, boolean need2SyncCloud) {
		// 单个的详情页面不处理
	}

	@Override
	public Fragment obtainSingleDetail(String uuid) {
		return null;
	}

	@Override
	public Fragment obtainDataCenter() {
		return null;
	}

	@Override
	protected AbstractMeasureProxy<?> setupMeasureFragmentProxy() {
		return null;
	}

	@Override
	public Object createStatPage(Context context) {

		return null;
	}

	@Override
	public int getIcon() {
		// Returns 0 when no CheckItemInfo is set, the same value getCheckTypeRid returns for an
		// unknown type.
		return checkItemInfo == null ? 0 : checkItemInfo.checkItemIconId;
	}

	@Override
	public Object createListPage(Context context) {
		return null;
	}

	@Override
	public Object createTablePage(Context context) {
		return null;
	}



	@Override
	public Object createDataDetailPage(Context context) {
		return null;
	}

	@Override
	public void uploadImage(String checkType) {
		this.upFileName = checkType;
	}

	public String getImagePath() {
		return upFileName;
	}
	
	/**
	 * 根据checkType获取图标的资源ID
	 */
	public static int getCheckTypeRid(String checkType){
		// BINGLI is matched by name first because CheckItemInfo.clear empties checkInfoMap, while
		// BINGLI itself stays non-null and would not be registered again.
		if (TextUtils.equals(checkType, "BINGLI"))
			return R.drawable.icon_bilidan;
		// Other types resolve only after their catalogue list has been built, since building it is
		// what fills checkInfoMap; for example, "ECG" gives 0 until getAllCheckListType has run.
		Integer rid = CheckItemInfo.checkInfoMap.get(checkType);
		return null == rid ? 0 : rid;
	}

	@Override
	public BaseMeasureData queryRecord(long id) {
		// getCacheControllerImpl is expected to supply the controller made by
		// createCacheControllerImpl; the record is then fetched by its primary id.
		CheckListCache cache = getCacheControllerImpl().getCache();
		return cache.queryForPrimaryId(id);
	}
	
	@Override
	public int getRecordStateResourceId(int state) {
		return 0;
	}

	@Override
	public int getRecordStateResourceId(BaseMeasureData data) {
		return 0;
	}

	@Override
	public String getRecordStateResourceUri(int state) {
		return null;
	}
	
	/**
	 * Searches the check catalogue before the inspection catalogue and returns the first item
	 * whose type matches, or null; a null type or catalogue simply yields no match.
	 */
	public CheckItemInfo getCheckInfo(String type){
		int length = allCheckListType == null ? 0 : allCheckListType.size();
		CheckItemInfo item;
		for (int i = 0 ; i < length ; i++) {
			item = allCheckListType.get(i);
			if (TextUtils.equals(type, item.checkItemType))
				return item;
		}
		
		length = allInspectType == null ? 0 : allInspectType.size();
		for (int i = 0 ; i < length ; i++) {
			item = allInspectType.get(i);
			if (TextUtils.equals(type, item.checkItemType))
				return item;
		}
		
		return null;
		
	}
	
	/**
	 * Looks only at the check catalogue, so an inspection type such as "RB" returns false.
	 */
	public boolean isCheckList(String type){
		int length = allCheckListType == null ? 0 : allCheckListType.size();
		boolean isCheckList = false;
		CheckItemInfo item;
		for (int i = 0 ; i < length ; i++) {
			item = allCheckListType.get(i);
			if (TextUtils.equals(type, item.checkItemType)) {
				isCheckList = true;
				break;
			}
				
		}
		
		return isCheckList;
	}
	
	/**
	 * These are the same list objects CheckItemInfo holds, so this empties its catalogues too;
	 * unlike CheckItemInfo.clear it leaves checkInfoMap untouched.
	 */
	public void clear(){
		showCheckListType.clear();
		allCheckListType.clear();
		showInspectType.clear();
		allInspectType.clear();
		showCheckListType.clear();
	}

}
