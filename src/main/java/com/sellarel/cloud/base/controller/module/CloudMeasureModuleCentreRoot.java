/*
 * Keeps a cached list of measurement modules for each account id and hands it out through obtain,
 * which returns the cache when it is non-empty and builds it otherwise. Each module is created by
 * reflection from a device class name, and its id comes from that class's public static DEVICE
 * field. Its specification is the account's stored one when present, otherwise the module default.
 * setSet passes lists through filterSource, which drops nulls, puts public modules first, and
 * switches auto-update on for them and off for the rest. Configuration tasks write new
 * specifications to the account's specification manager, push them into the cached modules, and
 * fire a refresh when the account is the current one.
 */
package com.sellarel.cloud.base.controller.module;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.SparseArray;
import android.widget.Toast;

import com.sellarel.CloudApplication;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.AbstractUsePagingTaskCacheController;
import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.base.controller.module.inf.IModuleProxyHolder;
import com.sellarel.cloud.base.controller.module.inf.IModuleProxySpecification;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.base.task.GetModuleConfigTask;
import com.sellarel.framework.Log;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.controller.module.ModuleSpecification;
import com.sellarel.framework.data.controller.module.ModuleStatus;
import com.sellarel.framework.network.NetworkClientResult;
import com.sellarel.framework.task.BaseResult;
import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.framework.task.TaskHost;
import com.sellarel.mcloud.kidney.R;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class CloudMeasureModuleCentreRoot implements
		IModuleProxyHolder<CloudMeasureModule<?>, ModuleSpecification>,
		IModuleProxySpecification<ModuleSpecification> {

	private static final String SPEC_TAG = "cloud_specification";
	private static final String tag = CloudMeasureModuleCentreRoot.class
			.getSimpleName();

	/**
	 * Keyed by account id. An entry can exist yet be empty: initSet stores an empty list, and
	 * release clears the list but keeps the key.
	 */
	private final SparseArray<List<CloudMeasureModule<?>>> mMap;
	private final Context mContext;
	private static CloudMeasureModuleCentreRoot instance;

	/**
	 * Built once by obtainGeguaModules for whichever account is current at that first call, and
	 * never rebuilt. Its modules are created without the cache lookup, so they are separate
	 * instances from those held in mMap.
	 */
	List<CloudMeasureModule<?>> geguaModules = null;

	private CloudMeasureModuleCentreRoot() {
		mContext = CloudApplication.getInstance().getApplicationContext();
		mMap = new SparseArray<List<CloudMeasureModule<?>>>();
	}

	/**
	 * Lazy singleton guarded by the class lock. The application context is captured once in the
	 * constructor.
	 */
	public static synchronized CloudMeasureModuleCentreRoot getInstance() {
		if (instance == null) {
			instance = new CloudMeasureModuleCentreRoot();
		}
		return instance;
	}

	private boolean isAccountValid(Account account) {
		// An id of -1 is treated the same as a null account, and every caching step is skipped for
		// it.
		return account != null && account.getId() != -1;
	}

	/**
	 * 初始化Set；
	 * 
	 * @param account
	 */
	private void initSet(Account account) {
		if (isAccountValid(account)) {
			List<CloudMeasureModule<?>> list = mMap.get(account.getId());
			// An existing list is kept so repeated calls do not discard cached modules. The empty
			// list stored otherwise still makes contains report false until modules are added.
			mMap.put(account.getId(), list == null ? new ArrayList<CloudMeasureModule<?>>() : list);
		}
	}

	/**
	 * 通过配置话的账户获取其模块管理器；
	 * 
	 * @param account
	 * @return
	 */
	private List<CloudMeasureModule<?>> getSet(Account account) {
		// Returns null for an invalid account or a missing entry. The loop only logs each module's
		// status.
		List<CloudMeasureModule<?>> set = null;
		if (isAccountValid(account)) {
			set = mMap.get(account.getId());
			Log.d(tag, "-----------getSet----------+");
			if (set == null) {
				Log.w(tag, "obtain modules: null.");
			} else {

				for (CloudMeasureModule<?> cloudMeasureModule : set) {
					Log.d(tag, String
							.format("%s's module status : %s ",
									cloudMeasureModule.getModuleID(),
									cloudMeasureModule.getModuleStatus()));
				}
				Log.d(tag, "-----------getSet-----------");
			}
		}
		return set;
	}

	/**
	 * 缓存Set;
	 * 
	 * @param account
	 * @param list
	 */
	private void setSet(Account account, List<CloudMeasureModule<?>> list) {

		Log.d(tag, "setSet:" + (list == null ? 0 : list.size()));

		if (isAccountValid(account)) {
			// The stored list is the filtered copy, not the caller's list, so null entries from
			// failed creations are gone. The list must be non-null because filterSource iterates
			// it.
			mMap.put(account.getId(), filterSource(list));
		}
	}

	/**
	 * 当前账户是否被托管；
	 * 
	 * @param account
	 * @return
	 */
	private boolean contains(Account account) {
		// True only when a non-empty list is stored, so after release empties the list, obtain
		// rebuilds the modules.
		return isAccountValid(account) && mMap.indexOfKey(account.getId()) >= 0
				&& mMap.get(account.getId()) != null
				&& mMap.get(account.getId()).size() != 0;
	}

	private static final Comparator<ModuleSpecification> mOrderComparator = new Comparator<ModuleSpecification>() {

		@Override
		public int compare(ModuleSpecification lhs, ModuleSpecification rhs) {
			// Sorts ascending by order. For example, orders 3 and 1 give 2, so the specification
			// with order 1 sorts first.
			return lhs.getOrder() - rhs.getOrder();
		}
	};

	/**
	 * Kept so update starts no second task while one is RUNNING. A call made during that time is
	 * dropped, and its callback is never invoked.
	 */
	private GetModuleConfigTask mUpdateAllModuleSpecsTask;

	/**
	 * @param account
	 * @return
	 */
	public final boolean applySpecificationForSelected(Account account) {
		// Sets each module's status in memory to DISPLAY when its equipment is selected and HIDDEN
		// otherwise. Returns true whenever a module list was obtained, even an empty one. Nothing
		// is flushed to storage here.
		boolean isApply = false;
		if (isAccountValid(account)) {
			List<CloudMeasureModule<?>> modules = obtain(account);
			if (modules != null) {
				for (CloudMeasureModule<?> cloudMeasureModule : modules) {
					cloudMeasureModule.getModuleSpecification().setModuleStatus(
							cloudMeasureModule.isEquipmentSelected() ? ModuleStatus.DISPLAY
									: ModuleStatus.HIDDEN);
				}
				isApply = true;
			}
		}
		return isApply;
	}

	@Override
	public boolean loadModuleSpecification(boolean autoUpdate) {
		return false;
	}

	public final List<CloudMeasureModule<?>> obtainGeguaModules() {

		if (geguaModules == null) {
			Account account = AccountProxy.getInstance().getCurrentAccount();
			geguaModules = new ArrayList<CloudMeasureModule<?>>();
			
			geguaModules
			.add(create(account, MCloudDevice.BP.getCanonicalName(), false));
			geguaModules
					.add(create(account, MCloudDevice.OXY.getCanonicalName(), false));
			geguaModules
					.add(create(account, MCloudDevice.BS.getCanonicalName(), false));
			geguaModules
					.add(create(account, MCloudDevice.ET.getCanonicalName(), false));
			geguaModules
					.add(create(account, MCloudDevice.WEIGHT.getCanonicalName(), false));
			geguaModules
					.add(create(account, MCloudDevice.URINE.getCanonicalName(), false));
			geguaModules
					.add(create(account, MCloudDevice.UP.getCanonicalName(), false));
		}

		return geguaModules;
	}

	@Override
	public List<CloudMeasureModule<?>> create(Account account) {
		List<CloudMeasureModule<?>> modules = null;
		// Order matters: initSet guarantees an entry, applyModules binds the preference and fills
		// the entry if it is empty, and getSet then returns the stored, filtered list.
		if (isAccountValid(account)) {
			initSet(account);
			applyModules(account);
			modules = getSet(account);
		}
		return modules;
	}

	/**
	 * 单例化模块
	 * 
	 * @param account
	 */
	private void createAndCacheModules(Account account) {

		Log.d(tag, "createAndCacheModules");

		/***
		 * 模块不变，只需要创建一次；
		 */
		if (getSet(account) == null || getSet(account).size() == 0) {
			List<CloudMeasureModule<?>> list = new ArrayList<CloudMeasureModule<?>>();
			list.add(create(account, MCloudDevice.BP.getCanonicalName(), true));
			list.add(create(account, MCloudDevice.OXY.getCanonicalName(), true));
			list.add(create(account, MCloudDevice.OXYL.getCanonicalName(), true));
			list.add(create(account, MCloudDevice.BS.getCanonicalName(), true));
			list.add(create(account, MCloudDevice.FH.getCanonicalName(), true));
			list.add(create(account, MCloudDevice.FM.getCanonicalName(), true));
			list.add(create(account, MCloudDevice.ET.getCanonicalName(), true));
			list.add(create(account, MCloudDevice.WEIGHT.getCanonicalName(), true));
			list.add(create(account, MCloudDevice.URINE.getCanonicalName(), true));
			list.add(create(account, MCloudDevice.UP.getCanonicalName(), true));
			list.add(create(account, MCloudDevice.ECG.getCanonicalName(), true));
			setSet(account, list);
		}
	}

	private void applyModules(Account account) {
		if (isAccountValid(account)) {

			Log.d(tag, "applyModules");

			// Binds the per-account sync preference before any module is built.
			CloudMeasurePreference.getInstance().setAccount(account);
			createAndCacheModules(account);
		}
	}

	@Override
	public CloudMeasureModule<?> create(Account account, String tag,
			boolean isFetchFromCache) {

		Log.d(this.tag, "create " + tag);

		CloudMeasureModule<?> module = null;
		String moduleID = "";
		try {
			Class<?> clazz = Class.forName(tag);
			// getField finds only public fields, inherited ones included, and throws
			// NoSuchFieldException when the field is absent. The catch below turns that into a
			// null result.
			Field idField = clazz.getField("DEVICE");

			if (idField != null) {
				// The field is static, so it is read with a null receiver.
				MCloudDevice cloudDevice = (MCloudDevice) idField.get(null);
				moduleID = cloudDevice.getId();
			} else {
				moduleID = "INVAILD_MODULE_ID";
			}
			/**
			 * 查找缓存，有的话，直接获取；
			 */
			if (isFetchFromCache) {
				// A cached module with the same id is returned as it is, without being initialised
				// again.
				List<CloudMeasureModule<?>> cachedModules = getSet(account);
				if (cachedModules != null && cachedModules.size() > 0) {
					for (CloudMeasureModule<?> cloudMeasureModule : cachedModules) {
						if (TextUtils.equals(
								cloudMeasureModule.getModuleID(), moduleID)) {
							return cloudMeasureModule;
						}
					}

				}
			}

			// Only the sentinel id is rejected, so any id read from DEVICE leads to construction.
			if (checkValidity(account, moduleID)) {

				/** 如果没有，则创建Module；**/

				Constructor<?> construct = clazz.getDeclaredConstructor();
				// Lets module classes keep a non-public no-argument constructor.
				construct.setAccessible(true);
				module = (CloudMeasureModule<?>) construct.newInstance();

				ModuleSpecification specification = findSpecificationById(
						account, moduleID);
				/** 如果没有，使用默认的 ***/
				if (specification == null) {
					specification = module.getDefaultSpecification();
					Log.e("dev_trace", moduleID+"使用默认配置");
				} else {
					Log.e("dev_trace", moduleID+"使用本地配置");
				}
				// init must run before onMCloudInfoInited, because the callback follows the
				// module's context, account and specification being set.
				module.init(mContext, account, specification);

				module.onMCloudInfoInited();
				return module;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(this.tag, "create " + tag + " error");
		}
		return null;
	}

	/**
	 * 更新Specification，成功后把新的配置应用到各模块；
	 * 
	 * @param account
	 * @param list
	 * @param callback
	 */
	@Override
	public void update(final Account account,
			final List<ModuleSpecification> list,
			final ITaskCallback callback) {

		if (!isAccountValid(account)) {
			return;
		}

		if (mUpdateAllModuleSpecsTask == null
				|| mUpdateAllModuleSpecsTask.getStatus() != AsyncTask.Status.RUNNING) {
			mUpdateAllModuleSpecsTask = new GetModuleConfigTask(
					account.getAccessToken(), list);
			mUpdateAllModuleSpecsTask.setTaskHost(new TaskHost() {
				@Override
				public void onPostExecute(int what, BaseResult result) {
					super.onPostExecute(what, result);

					// Only error code 0 applies the caller's list. The callback receives the error
					// code in every case.
					switch (result.getErrorCode()) {
					case 0:
						flushModuleWithNewSpecification(account, list);
						break;
					default:
						break;
					}
					if (callback != null) {
						callback.onComplete(result.getErrorCode(), null);
					}

				}
			});
			// A fresh task is created for each run because an AsyncTask can execute only once.
			mUpdateAllModuleSpecsTask.execute();
		}
	}

	@Override
	public void release(Account account) {
		if (isAccountValid(account)) {
			// The account's specification manager is released, auto-update is switched off on
			// every module, and the list is cleared in place. The key stays, so check returns
			// false afterwards.
			CloudModuleSpecificationManager.unInit(account);
			List<CloudMeasureModule<?>> modules = getSet(account);
			if (modules != null) {
				for (CloudMeasureModule<?> cloudMeasureModule : modules) {
					if (cloudMeasureModule.getCacheController() != null) {
						((AbstractUsePagingTaskCacheController<?, ?, ?>) cloudMeasureModule
								.getCacheController()).setAutoUpdate(false);
					}
				}
				modules.clear();
			}
		}
	}

	@Override
	public boolean check(Account account) {
		return contains(account);
	}

	@Override
	public List<CloudMeasureModule<?>> obtain(Account account) {
		return check(account) ? getSet(account) : create(account);
	}

	public final CloudMeasureModule<?> obtainCurrent(MCloudDevice device) {
		return obtain(AccountProxy.getInstance().getCurrentAccount(), device);
	}

	@Override
	public CloudMeasureModule<?> obtain(Account account, MCloudDevice device) {
		CloudMeasureModule<?> module = null;
		// A null list means the account is invalid, for example after logout. A non-null list with
		// no matching module, such as a device whose creation failed and was filtered out, throws
		// IllegalArgumentException.
		List<CloudMeasureModule<?>> listModule = obtain(account);
		String moduleId = device.getId();
		if (listModule != null) {
			for (CloudMeasureModule<?> cloudMeasureModule : listModule) {
				if (cloudMeasureModule.getModuleSpecification().getModuleID()
						.equals(moduleId)) {
					module = cloudMeasureModule;
					break;
				}
			}
		} else {
			Log.e(tag, "通常是账号已经退出登录的情况");
			return null;
		}
		if (module == null) {
			throw new IllegalArgumentException(String.format(
					"method [%s:%s] application module is not expected.",
					"obtain()", device));
		}
		return module;
	}

	/**
	 * 过滤并返回规则的数值；
	 */
	@Override
	public List<CloudMeasureModule<?>> filter(Account account, FilterType filterType) {
		List<CloudMeasureModule<?>> modules = null;
		// FILTER_TYPE_SINK_ALL runs filterSource again, which resets the auto-update flags.
		// FILTER_TYPE_SINK_VISIABLE also reaches obtain for an invalid account, gets null from it,
		// and so returns null.
		switch (filterType) {
		case FILTER_TYPE_SINK_ALL:
			modules = isAccountValid(account) ? filterSource(obtain(account)) : null;
			break;
		case FILTER_TYPE_SINK_VISIABLE:
			modules = filterVisiableSource(obtain(account));
			break;
		default:
			throw new IllegalArgumentException(String.format("method [%s] introduced to the wrong type.", "filter"));
		}
		return modules;
	}

	private List<CloudMeasureModule<?>> filterVisiableSource(List<CloudMeasureModule<?>> resource) {
		List<CloudMeasureModule<?>> sink = new ArrayList<CloudMeasureModule<?>>();
		List<CloudMeasureModule<?>> private1 = new ArrayList<CloudMeasureModule<?>>();

		// Keeps DISPLAY modules with public ones first, each group in its original order, and
		// drops HIDDEN ones. For example, [A private DISPLAY, B public HIDDEN, C public DISPLAY]
		// gives [C, A]. Null or empty input returns null, not an empty list.
		if (resource != null && resource.size() != 0) {
			private1.clear();
			for (CloudMeasureModule<?> module : resource) {

				if (module == null) {
					continue;
				}

				switch (module.getModuleStatus()) {
				case DISPLAY:
					if (module.isPublic()) {
						sink.add(module);
					} else {
						private1.add(module);
					}
					break;
				case HIDDEN:
					break;
				}
			}

			sink.addAll(private1);
		} else {
			sink = null;
		}
		return sink;
	}

	/**
	 * 公共模块排在前面并开启自动更新，其余模块关闭自动更新；NULL项被跳过；
	 */
	private List<CloudMeasureModule<?>> filterSource(List<CloudMeasureModule<?>> resource) {
		// Each non-null module's cache controller must be a non-null
		// AbstractUsePagingTaskCacheController, because it is cast and then called. For example,
		// [P1 private, Q public, P2 private] gives [Q, P1, P2].
		Log.d(this.getClass().getSimpleName(), "filterSource:"
				+ (resource == null ? 0 : resource.size()));
		List<CloudMeasureModule<?>> public1 = new ArrayList<CloudMeasureModule<?>>();
		List<CloudMeasureModule<?>> private1 = new ArrayList<CloudMeasureModule<?>>();
		for (CloudMeasureModule<?> module : resource) {
			if (module == null) {
				continue;
			}
			if (module.isPublic()) {
				((AbstractUsePagingTaskCacheController<?, ?, ?>) module.getCacheController()).setAutoUpdate(true);
				public1.add(module);
			} else {
				((AbstractUsePagingTaskCacheController<?, ?, ?>) module.getCacheController()).setAutoUpdate(false);
				private1.add(module);
			}
		}
		public1.addAll(private1);
		return public1;
	}

	private void notifyDataSetChanged(Account account) {
		Account currentAccount = AccountProxy.getInstance().getCurrentAccount();
		// The refresh fires only when the account equals the current one, so updates for other
		// accounts stay silent.
		if (account != null && currentAccount != null && account.equals(currentAccount)) {
			PropertyCenter.getInstance().firePropertyChange("property_refresh_my_modules", null, null);
		}
	}

	/**
	 * 更新配置后执行；同时，通知所有新的配置给各自的模块；
	 * 
	 * @param account
	 * @param list
	 */
	final void flushModuleWithNewSpecification(Account account,
			List<ModuleSpecification> list) {

		// The specifications are persisted to the manager first and then pushed into the live
		// modules. A null list, as after a failed fetch, skips both steps and only triggers the
		// refresh.
		if (list != null) {
			flushSpecificationList(account, list);
			updateCacheSpecifications(account, list);
		}
		notifyDataSetChanged(account);
	}

	private boolean checkValidity(Account account, String moduleId) {
		if (TextUtils.equals(moduleId, "INVAILD_MODULE_ID")) {
			return false;
		}

		return true;
	}

	public final List<ModuleSpecification> getAllModuleSpcification(
			Account account) {
		List<CloudMeasureModule<?>> modules = obtain(account);
		List<ModuleSpecification> specifications = null;
		if (modules != null && modules.size() != 0) {
			specifications = new ArrayList<ModuleSpecification>();
			for (CloudMeasureModule<?> cloudMeasureModule : modules) {
				// Clones are returned so callers can reorder or edit them without touching the
				// live module specifications. The result is null when there are no modules.
				specifications.add(cloudMeasureModule
						.getModuleSpecification().clone());
			}
			Collections.sort(specifications, mOrderComparator);
		} else {
			Log.w(this.getClass().getSimpleName(), "No modules was find by account:"+ (account == null ? "null" : account.getId()));
		}
		return specifications;
	}

	private void updateCacheSpecifications(Account account,List<ModuleSpecification> updateSpecs) {
		List<CloudMeasureModule<?>> modules = obtain(account);
		if (modules != null) {
			for (CloudMeasureModule<?> module : modules) {
				// Every cached module must have a specification in updateSpecs. Otherwise this
				// throws after earlier modules were already updated and after the flush has
				// already been persisted.
				ModuleSpecification specification = findSpecificationById(updateSpecs,module.getModuleID());

				if (specification == null) {
					throw new IllegalArgumentException("传入的updateSpecs信息不完整，必须要求完整的测量模块；");
				}

				module.setModuleSpecification(specification);
			}
		}
	}

	/**
	 * 根据已经登录的账号去服务器获取最新的模块数据；</br>
	 * 然后更新创建，并缓存到Specification Manager；
	 * 
	 * @param context
	 */
	public final void createOrUpdateAllModuleInstancesFromServer(final Context context, boolean autoUpdate) {

		final Account account = AccountProxy.getInstance().getCurrentAccount();

		if (account == null) {
			return;
		} else {
			Log.d(tag, "createOrUpdateAllModuleInstancesFromServer#"+ account.getId());
		}

		// This constructor takes the account id and fetches the account's configuration, unlike
		// the list-based one used in update.
		GetModuleConfigTask accountModuleTask = new GetModuleConfigTask(
				account.getAccessToken(), account.getId());

		accountModuleTask.setTaskHost(new TaskHost() {

			@Override
			public void onPostExecute(int what, BaseResult result) {
				super.onPostExecute(what, result);

				// The cast requires the task to deliver a NetworkClientResult.
				NetworkClientResult clientResult = (NetworkClientResult) result;

				switch (result.getErrorCode()) {
				case 0:
					List<ModuleSpecification> list = ModuleSpecification.createModuleSpecificationList(clientResult);
					// A null parse result flushes nothing and fires no refresh.
					if (list != null) {
						Log.d(SPEC_TAG, "获取到的云端模块配置信息" + Arrays.toString(list.toArray()));
						// The first list returned by readFromLocal is taken as the local
						// specifications.
						List<ModuleSpecification> localList = getSpecificationManager(account).readFromLocal().get(0);
						Log.d(SPEC_TAG,"本地模块配置信息" + Arrays.toString(localList.toArray()));
						/**
						 * 云端配置中的每个模块沿用本地配置的setting；
						 */
						for (ModuleSpecification moduleSpecification : list) {
							for (ModuleSpecification moduleSpecification2 : localList) {
								if (TextUtils.equals(moduleSpecification.getModuleID(),moduleSpecification2.getModuleID())) {
									moduleSpecification.setSetting(moduleSpecification2.getSetting());
									break;
								}
							}
						}
						Log.d(SPEC_TAG, "最终应用的模块配置信息" + Arrays.toString(list.toArray()));

						flushModuleWithNewSpecification(account, list);
					}
					break;
				// A switch matches case labels regardless of their position, so 10001 still
				// reaches its own case. Like every other non-zero code it refreshes without new
				// specifications, and it also shows a network error toast.
				default:
					// 获取异常时执行；
					flushModuleWithNewSpecification(account, null);
					break;
				case 10001:
					// 获取异常时执行；
					flushModuleWithNewSpecification(account, null);
					Toast.makeText(context, R.string.error_net_connect,
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		});
		accountModuleTask.execute();
	}

	final CloudModuleSpecificationManager getSpecificationManager(
			Account account) {
		// Delegates to the manager's getInstance for the given account and this singleton's
		// application context.
		return CloudModuleSpecificationManager.getInstance(account, mContext);
	}

	public final void testCreateDefaultFile(Account account) {
		getSpecificationManager(account).createDefaultFile();
	}

	@Override
	public ModuleSpecification findSpecificationById(
			List<ModuleSpecification> buffers, String moduleId) {
		return CloudModuleSpecificationManager
				.findSpecByMoudleId(buffers, moduleId);
	}

	@Override
	public ModuleSpecification findSpecificationById(Account account,
			String moduleId) {
		return getSpecificationManager(account).find(moduleId);
	}

	@Override
	public void flushSpecificationList(Account account,
			List<ModuleSpecification> updateSpecs) {
		if (isAccountValid(account)) {
			getSpecificationManager(account).flush(updateSpecs);
		} else {
			Log.w(tag, String.format(
					"method: [%s] detect account is empty.",
					"flushSpecifications"));
		}
	}
}
