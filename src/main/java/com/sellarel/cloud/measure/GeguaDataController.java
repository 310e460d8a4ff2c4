/*
 * Runs repeated background uploads of gegua measurement data for contacts who allow it. The
 * constructor collects a provider class and an upload tag from each current-account module that
 * implements IMeasureGeguaDataProvider. A scan filters the cached contacts and hands them to one
 * reused GeguaPersonRunnable on a single-thread pool. The runnable fetches packed data from each
 * provider by reflection, uploads it, marks the returned records, and posts message 0 after
 * delayMillis. The Handler then scans again while isAutoScanable is true, and
 * cancelScanGaguePersons stops the loop. DelGeguaRunnable calls each provider's static delete
 * method by reflection.
 */
package com.sellarel.cloud.measure;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.module.CloudMeasureModule;
import com.sellarel.cloud.base.controller.module.CloudMeasureModuleCentreRoot;
import com.sellarel.cloud.base.controller.module.inf.measure.IMeasureGeguaDataProvider;
import com.sellarel.cloud.contact.ContactPersonModule;
import com.sellarel.cloud.contact.cache.ContactCache;
import com.sellarel.framework.Log;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.network.NetworkClientResult;
import com.sellarel.framework.task.BaseResult;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.network.NetworkClient;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <ul>
 * 同步代测记录的类：
 * <li>具体执行同步代测数据的操作。</li>
 * <li>维护被代测的联系人。</li>
 * <li>定时抛出任务，并交由不同线程执行以防止阻塞其它操作。</li>
 * <li>统一管理同步代测数据的线程生命周期。</li>
 * </ul>
 */
public class GeguaDataController {

	final static String tag = GeguaDataController.class.getSimpleName();
	/**
	 * 提供代测数据的产品类。
	 */
	private List<Class<?>> mProviderList = new LinkedList<Class<?>>();
	/**
	 * 存放对应的产品类的TAG名称。
	 */
	private HashMap<Class<?>, String> mTagMap = new HashMap<Class<?>, String>();

	/**
	 * This runs once, when the static instance is created, so the provider list reflects whichever
	 * account is current at class load.
	 */
	private GeguaDataController() {
		List<CloudMeasureModule<?>> modules = CloudMeasureModuleCentreRoot
				.getInstance().obtain(AccountProxy.getInstance().getCurrentAccount());

		Class<?> dataProvider;
		String dataProviderTag;
		for (CloudMeasureModule activityModule : modules) {
			// Only modules implementing the interface count; a null provider class is skipped,
			// while its tag is stored as returned.
			if (activityModule instanceof IMeasureGeguaDataProvider) {
				IMeasureGeguaDataProvider gegua = (IMeasureGeguaDataProvider) activityModule;
				dataProvider = gegua.makeDataProviderClass();
				dataProviderTag = gegua.makeDataProviderTag();
				if (dataProvider != null) {
					mProviderList.add(dataProvider);
					mTagMap.put(dataProvider, dataProviderTag);
				}
			}

		}
	}

	static GeguaDataController instance = new GeguaDataController();

	public static GeguaDataController getInstance() {
		return instance;
	}
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the singleton, so
	 * the class must first be loaded on a thread that has a Looper.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Locks the same monitor as the synchronized private scan, so the flag check and the
			// rescan cannot interleave with another scan.
			synchronized (instance) {
				// 假若在当次循环中取消了定时轮询扫描代测数据，则不用再扫描连任务，详见{@link
				// @cancelScanGaguePersons()}
				if (isAutoScanable) {
					// 再次扫描
					scanGaguePersons();
				} else {
					// 既然不允许再执行了，那么移除所有Message
					handler.removeMessages(0);
					Log.v(tag, "检测到不允许自动扫描上传代测数据，关闭循环。");
				}
			}

		}
	};

	/**
	 * Delay between rounds, 60000 ms by default; setIntervalMillis affects only the messages
	 * posted after it is called.
	 */
	private long delayMillis = 1000 * 60;

	/**
	 * Only builds the task; the caller decides where to run it.
	 */
	public DelGeguaRunnable applyDelGeguaRunnable(final int accountId, final int contactId) {
		return new DelGeguaRunnable(accountId, contactId);
	}

	public void setIntervalMillis(long delayMillis) {
		this.delayMillis = delayMillis;
	}

	/**
	 * Volatile because it is written by the callers of scan or cancel and read on the Handler's
	 * thread.
	 */
	private static volatile boolean isAutoScanable = false;

	private void setAutoScanable(boolean applyValue) {
		GeguaDataController.isAutoScanable = applyValue;
	}

	/**
	 * 
	 * 取消所有的扫描，循环将停止。
	 */
	public void cancelScanGaguePersons() {
		if (handler != null) {
			setAutoScanable(false);
			// 一旦当次执行了取消操作，那么不能再让系列移除的Message对象再被添加进去。
			handler.removeMessages(0);
		}
		Log.d(tag, "(cancelScanGaguePersons)手动移除自动扫描代测数据上传操作.");
	}

	// 一个线程池，管理GeguaPersonRunnable
	ExecutorService pool = Executors.newSingleThreadExecutor();

	// 代测数据检测工作类
	GeguaPersonRunnable runnable;

	/**
	 * 间隔1分钟检测一次代测数据。
	 */
	public void scanGaguePersons() {
		Log.d(tag, "(scanGaguePersons)扫描所有联系人是否有数据变更，若有则执行代测数据上传。");
		// The first round runs immediately on the calling thread, and the flag that lets later
		// Handler messages rescan is set after it.
		scanGaguePersons(null, false);
		setAutoScanable(true);
	}

	/**
	 * One-off upload for a single contact, which must be non-null because its account is assigned
	 * at once.
	 */
	public void scanGaguePersons(ContactPerson contactPerson) {

		final Account account = AccountProxy.getInstance().getCurrentAccount();
		contactPerson.setBelongAccount(account);

		final String accessToken = account.getAccessToken();
		final int id = account.getId();

		final List<ContactPerson> list = new ArrayList<>();
		list.add(contactPerson);

		new Thread() {
			public void run() {
				super.run();
				while (true) {
					// Checking and binding happen under the controller's lock, so this cannot
					// claim the runnable at the same moment as the private scan; when it is busy,
					// the thread retries every 100 ms.
					synchronized (GeguaDataController.this) {
						if (runnable == null) {
							runnable = new GeguaPersonRunnable();
						}
						if (!runnable.getRunningState()) {
							// bindContactPerson sets isRunning before the task is submitted, so
							// other callers already see the runnable as busy.
							runnable.bindContactPerson(accessToken, id, list);
							pool.execute(runnable);
							return;
						}
					}
					try {
						sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			};
		}.start();
	}

	private synchronized void scanGaguePersons(Context context, boolean overriden) {
		// 本地账号退出后做的所有取消的操作，不在执行循环。
		if (!AccountProxy.getInstance().getCurrentAccount().isLoginSuccess()) {
			Log.d(tag, "检测到账号已经异常退出了.");
			cancelScanGaguePersons();
			return;
		}

		// 获取联系人缓存。
		ContactCache mCache = ContactPersonModule.getInstance()
				.getCacheController().getCache();
		// The snapshot is iterated, not the live cache.
		List<ContactPerson> originalContacts = mCache.snapshot();

		// With no contacts, the next round is simply scheduled after delayMillis.
		if (originalContacts.size() <= 0) {
			handler.sendEmptyMessageDelayed(0, delayMillis);
			return;
		}

		// 过滤无权限情况
		List<ContactPerson> realDatas = new ArrayList<ContactPerson>();
		// A null permission flag counts as not allowed.
		for (ContactPerson contactPerson : originalContacts) {
			if (contactPerson.getAllowgaugeFM() != null
					&& contactPerson.getAllowgaugeFM()) {
				realDatas.add(contactPerson);
			}
		}

		if (realDatas.size() <= 0) {
			// 若无数据，将在delayMillis后继续执行循环。
			Log.d(tag, "，未发现有授权您代测的人，无需后台同步代测数据");
			handler.sendEmptyMessageDelayed(0, delayMillis);
			return;
		}

		// 真正执行数据上传
		Account account = AccountProxy.getInstance().getCurrentAccount();
		if (account == null)
			return;

		int id = account.getId();
		String accessToken = account.getAccessToken();

		// One runnable is reused; when it is still busy this round is skipped, and the running
		// task schedules the next round itself in reset.
		if (runnable == null) {
			// 只在初始化的时候使用该标签。
			runnable = new GeguaPersonRunnable();
		} else {
			if (runnable.getRunningState()) {
				Log.v(tag, "代测数据同步线程正在执行数据同步……忽略本次的同步请求");
				return;
			}
		}

		runnable.bindContactPerson(accessToken, id, realDatas);
		pool.execute(runnable);

	}

	/**
	 * 反初始化此类。
	 */
	public void unInit() {

		cancelScanGaguePersons();
		Log.d(tag, "unInit");

	}

	final class GeguaPersonRunnable implements Runnable {

		/**
		 * 类内部标识
		 */
		private final String tagInternal = GeguaPersonRunnable.class
				.getSimpleName();
		private String accessToken;
		/**
		 * -1 means nothing is bound, and run exits at once.
		 */
		private int dataCreateID = -1;
		private List<ContactPerson> geguaPersons;

		/**
		 * Written on the pool thread in reset and read by the scanning threads, hence volatile.
		 */
		private volatile boolean isRunning = false;

		/**
		 * 判断当前的runnable对象是否在执行中。
		 * 
		 * @return true 执行中；false 当前可执行新的任务。
		 */
		public final boolean getRunningState() {
			return isRunning;
		}

		/**
		 * 绑定要执行同步代测数据的联系人，在对象复用时调用。
		 * 
		 * @param accessToken
		 * @param dataCreateID
		 */
		public final void bindContactPerson(String accessToken,
				int dataCreateID, List<ContactPerson> geguaPersons) {
			Log.d(tagInternal, "bindContactPerson()");

			this.accessToken = accessToken;
			this.dataCreateID = dataCreateID;
			this.geguaPersons = geguaPersons;

			isRunning = true;
		}

		// don't override this method!
		@Override
		public final void run() {
			Log.d(tagInternal, "+run()");

			// The finally block makes reset run on early returns and exceptions too, so isRunning
			// is always cleared and the next round is posted.
			try {
				if (dataCreateID == -1) {
					Log.d(tagInternal, "run()#dataCreateID is invalid.");
					return;
				}
				if (geguaPersons == null || geguaPersons.size() == 0) {
					Log.d(tagInternal, "run()#geguaPersons is invalid.");
					return;
				}

				// 遍历所有代测联系人之后
				for (ContactPerson cp : geguaPersons) {
					// Contacts without a contact-person ID are skipped; otherwise each provider is
					// tried, so 2 contacts and 3 providers give 6 lookups and up to 6 uploads.
					if(cp.getContactPersonID() !=null ){
						// 遍历联系人里所有的设备数据
						for (Class<?> provider : mProviderList) {
							String geguaData = reflectCheckGeguaDataExist(provider, cp);
							doGeguaUpload(provider, geguaData, cp);
						}
					}
				}
			} finally {
				reset();
			}
			Log.d(tagInternal, "-run()");
		}

		/**
		 * 当完成本次同步。
		 */
		private void reset() {
			Log.d(tagInternal, "reset()");
			// 释放上下文资源。
			geguaPersons = null;
			// 结束当前的执行状态。
			isRunning = false;
			// Every finished run posts message 0, including the one-off single-contact upload, but
			// the Handler rescans only while isAutoScanable is true.
			handler.sendEmptyMessageDelayed(0, delayMillis);
		}

		/**
		 * 该函数调用，每个设备调用一次，
		 * 目标：查找当前工作对象（联系人）是否存在合法代测数据。
		 * 
		 * @param provider
		 * @return
		 */
		private String reflectCheckGeguaDataExist(Class<?> provider, ContactPerson geguaPerson) {
			String geguaData = null;
			if(geguaPerson.getContactPersonID() !=null ){
				try {
					// The provider must expose a public static getGeguaSourcePacked(int,
					// ContactPerson, int), invoked with a null receiver; any exception is printed
					// and leaves null, which means no upload.
					Method method = provider.getMethod("getGeguaSourcePacked",
							new Class[] { int.class, ContactPerson.class, int.class });
					geguaData = (String) method.invoke(null, new Object[]{
							dataCreateID, geguaPerson, 1001 });
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return geguaData;
		}

		private void reflectMarkGeguaRecordUploadComplete(Class<?> provider,
				String[] processieIdentifiers, int[] allowNeedNotify) {

			Method method;
			try {
				// Looks up a static method of the provider taking (String[], int[]) and passes
				// both arrays in the same order.
				method = provider.getDeclaredMethod(
						"markGeguaRecordUploadComplete", new Class[] {
								processieIdentifiers.getClass(),
								allowNeedNotify.getClass() });
				method.invoke(null, new Object[] { processieIdentifiers,
						allowNeedNotify });

				Log.d(tagInternal,
						"reflectMarkGeguaRecordUploadComplete()#"
								+ provider.getSimpleName() + ":已更新本地数据条目："
								+ processieIdentifiers.length);
			} catch (Exception e) {

				Log.w(tagInternal,
						"reflectMarkGeguaRecordUploadComplete()#"
								+ provider.getSimpleName() + ":ERROR:更新本地数据条目："
								+ processieIdentifiers.length);
				e.printStackTrace();
			}
		}

		private void doGeguaUpload(Class<?> provider, String geguaData, ContactPerson geguaPerson) {

			// The provider's tag from the constructor is the record type sent with the upload.
			String tag = mTagMap.get(provider);
			if (geguaData != null) {
				Log.d(tagInternal, String.format("+%s的%s测量数据待上传：%s", geguaPerson.getDisplayName(), tag, geguaData));
				NetworkClient client = NetworkClient.getInstance();
				BaseResult result = client.uploadRecord(accessToken, tag, geguaData,
						geguaPerson.getContactPersonID(), null, null);
				NetworkClientResult networkResult;
				// Error code 0 is treated as success and the result as a NetworkClientResult;
				// other codes are only logged.
				switch (result.getErrorCode()) {
				case 0:
					networkResult = (NetworkClientResult) result;
					JSONObject jo = networkResult.getResponseResult();

					try {
						if (jo.has("up") && !jo.isNull("up")) {

							JSONArray arr = jo.getJSONArray("up");

							// The two arrays are filled by index, and a missing field leaves its
							// default: [{"measureuid":"a","recordid":5},{}] gives ["a", null] and
							// [5, 0].
							String[] processieIdentifiers = new String[arr.length()];
							int[] allowNeedNotify = new int[arr.length()];

							for (int i = 0; i < arr.length(); i++) {
								JSONObject object = arr.getJSONObject(i);

								if (object.has("measureuid") && !object.isNull("measureuid")) {
									processieIdentifiers[i] = object.getString("measureuid");
								}
								if (object.has("recordid") && !object.isNull("recordid")) {
									allowNeedNotify[i] = object.getInt("recordid");
								}
							}

							// 更新本地的数据标识
							reflectMarkGeguaRecordUploadComplete(provider, processieIdentifiers, allowNeedNotify);
							Log.w(tagInternal,
									String.format("+%s的%s测量数据待上传：%s的结果：%s",
											geguaPerson.getDisplayName(), tag, geguaData, result.getErrorCode()));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					break;
				default:
					Log.w(tagInternal,
							String.format("+%s的%s测量数据待上传：%s的结果：%s", geguaPerson.getDisplayName(), tag,
									geguaData, result.getErrorCode()));
					break;
				}
			}
		}
	}

	public class DelGeguaRunnable implements Runnable {

		private int accountId;
		private int contactId;

		public DelGeguaRunnable(int accountId,int contactId){
			this.accountId = accountId;
			this.contactId = contactId;
		}
		
		@Override
		public void run() {

			// Each provider is handled separately, and failures are caught inside doGeguaDelete,
			// so one failing provider does not stop the rest.
			for (Class<?> provider : mProviderList) {
				doGeguaDelete(provider, accountId,contactId);
			}
		}

		private void doGeguaDelete(Class<?> provider, int accountId,int contactId) {
			try {
				Method method;
				method = provider.getDeclaredMethod(
						"delGeguaRecordComplete",
						new Class[] { int.class, int.class});
				// 由于是static方法，且该方法同步执行。所以不用传入上下文依赖。
				method.invoke(null, new Object[] { accountId,contactId});
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}
}
