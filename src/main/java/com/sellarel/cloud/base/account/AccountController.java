/*
 * Manages the logged-in Account by running fetch, update, login and logout tasks from TaskPool and
 * reacting to their results. An error code of 0 triggers the local side effects: the server data
 * is merged into the attached account, written to the cache and the database, and announced to
 * listeners. After a successful login, perfectProfile merges the profile and launchComponent saves
 * login records, starts the push service, uploads and modules, and marks the permission as logged
 * in. unlaunchComponent tears these down and deletes the stored account. Every task callback
 * forwards the error code only after this local handling.
 */
package com.sellarel.cloud.base.account;

import android.content.Context;
import android.util.Log;

import com.sellarel.CloudApplication;
import com.sellarel.CloudApplicationPreference;
import com.sellarel.cloud.archive.CheckListProxy;
import com.sellarel.cloud.base.controller.AbstractUseTaskCacheController;
import com.sellarel.cloud.base.controller.module.CloudMeasureModuleCentreRoot;
import com.sellarel.cloud.base.defender.DefenderServiceManager;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.base.other.UnreadMessageCenter;
import com.sellarel.cloud.base.task.BaseGetControllerDataTask;
import com.sellarel.cloud.base.task.GetAccountTask;
import com.sellarel.cloud.base.task.TaskPool;
import com.sellarel.cloud.contact.ContactPersonModule;
import com.sellarel.cloud.measure.GeguaDataController;
import com.sellarel.cloud.upload.UploadClient;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.controller.ControllerRootImpl;
import com.sellarel.framework.network.NetworkClientResult;
import com.sellarel.framework.task.BaseResult;
import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.framework.task.TaskHost;

final class AccountController extends AbstractUseTaskCacheController<Account, AccountCache> {

	/**
	 * The tag is taken from AccountProxy, so this controller's logs appear under that name.
	 */
	public static final String TAG = AccountProxy.class.getSimpleName();

	/**
	 * 若尚未关联账号，则关联一个id为-1的空账号。
	 */
	@Override
	public final Account getAccountAttached() {
		Account attached = super.getAccountAttached();
		synchronized (this) {
			// A placeholder with id -1 is stored, so later calls get an account object instead of
			// null; perfectProfile treats id -1 as having no id of its own.
			if (attached == null) {
				Log.w(TAG, "getAccountAttached>  find account entity invalid .");
				attached = new Account();
				attached.setId(-1);
				setAccountAttached(attached);
			}
			return attached;
		}
	}

	@Override
	protected final AccountCache createCache() {
		return new AccountCache();
	}

	@Override
	protected final BaseGetControllerDataTask<Account> createGetDataTask(Object... param) {
		// The task is built from the cache's attached account, and the param values are not used.
		return new GetAccountTask(getCache().getAccountAttached(), null);
	}

	public final void getNewItemsFromServer(final ITaskCallback callback) {
		Log.d(TAG, "getNewItemsFromServer> + ");
		getNewItemsFromServer(null, null, new TaskHost() {

			@Override
			public void onPostExecute(int taskId, BaseResult result) {
				// Only code 0 changes local state; any other code goes straight to the callback.
				switch (result.getErrorCode()) {
				case 0:
					// perfectProfile edits the attached account in place, so reading
					// getAccountAttached() afterwards returns the merged object.
					perfectProfile((NetworkClientResult) result, getAccountAttached());
					Account _new = getAccountAttached();
					AccountPreference.getInstance().saveBodyState(_new);
					// The flag comes from AccountPreference rather than the server result, and
					// invalidate() runs before the account is stored.
					_new.setFlag(AccountPreference.getInstance().getAccountFlag());
					_new.invalidate();

					// The update goes to the in-memory cache first, is then flushed to the
					// database asynchronously, and finally cache and property listeners are
					// notified.
					getCache().addOrUpdate(_new);
					asyncFlushCacheItem(_new);
					cacheChanged();
					PropertyCenter.getInstance().firePropertyChange("property_refresh_account", null, null);
					break;

				default:
					break;
				}
				if (callback != null) {
					callback.onComplete(result.getErrorCode(), null);
				}
				Log.d(TAG, "getNewItemsFromServer> - ");
			}

		});
	}

	public final void updateItemFromServer(final Account account, final ITaskCallback callback) {
		Log.d(TAG, "updateItemFromServer> + ");
		TaskPool.doUpdateAccountTask(null, account, new TaskHost() {

			@Override
			public void onPostExecute(int taskId, BaseResult result) {
				super.onPostExecute(taskId, result);

				switch (result.getErrorCode()) {
				case 0:
					// The account passed in is stored, not the attached one.
					account.invalidate();

					getCache().addOrUpdate(account);
					asyncFlushCacheItem(account);
					cacheChanged();
					break;

				default:
					break;
				}
				if (callback != null) {
					callback.onComplete(result.getErrorCode(), null);
				}
				Log.d(TAG, "updateItemFromServer> - ");
			}

		});
	}

	public final void updateOtherItemFromServer(Context context, int member_id, final Account account,
			final ITaskCallback callback) {
		Log.d(TAG, "updateOtherItemFromServer> + ");
		// The member_id identifies another member; on success only a tag refresh is fired, and the
		// full result is passed to the callback.
		TaskPool.doUpdateOtherAccountTask(context, member_id, account, new TaskHost() {

			@Override
			public void onPostExecute(int taskId, BaseResult result) {
				super.onPostExecute(taskId, result);

				switch (result.getErrorCode()) {
				case 0:
					PropertyCenter.getInstance().firePropertyChange("property_refresh_tag", null, null);
					break;

				default:
					break;
				}
				if (callback != null) {
					callback.onComplete(result.getErrorCode(), result);
				}
				Log.d(TAG, "updateOtherItemFromServer> - ");
			}

		});
	}

	public final void logoutItemFromServer(Context context, final ITaskCallback callback) {
		Log.d(TAG, "logoutItemFromServer> + ");
		// The logout task only reports its result here; local teardown lives in unlaunchComponent.
		TaskPool.doLogoutTask(context, getCache().getAccountAttached(), new TaskHost() {

			@Override
			public void onPostExecute(int taskId, BaseResult result) {
				super.onPostExecute(taskId, result);

				if (callback != null) {
					callback.onComplete(result.getErrorCode(), null);
				}
				Log.d(TAG, "logoutItemFromServer> - ");
			}

		});
	}

	/**
	 * 程序Launching
	 * 
	 * <li>1、登陆信息存储。
	 * <li>2、关联Defender守护插件。
	 * <li>3、初始化IM插件。
	 * <li>4、叠加权限位。
	 * <li>5、标识已经可以安全退出登陆。
	 */
	public final void launchComponent() {
		Context applicationContext = CloudApplication.getInstance().getApplicationContext();
		Account credential = getAccountAttached();

		Log.d(TAG, "launchComponent> + prepared");

		// 进行检查所有资料的完整性
		if (credential != null && credential.checkCredential()) {
			// setp1:
			CloudApplicationPreference.getInstance().saveLastLoginRecord(credential);
			CloudApplicationPreference.getInstance().saveLoginAccount(credential);
			Log.i(TAG, "launchComponent> 存储记录到登陆文件.");

			// setp2:
			DefenderServiceManager.getInstance().connectService(true);
			Log.i(TAG, "launchComponent> startup daemon service.");
			// 上传队列：传出本账号待传的附件（也有上次运行留下的）
			UploadClient.getInstance().start();

			// setp3:
			// (IM插件初始化)
			ContactPersonModule.getInstance().init(applicationContext, credential);
			Log.i(TAG, "launchComponent> 初始化联系人模块.");
			CloudMeasureModuleCentreRoot.getInstance().createOrUpdateAllModuleInstancesFromServer(applicationContext, true);

			// setp4: 新增权限
			AccountProxy.getPermission().release();
			AccountProxy.getPermission().setLoginSuccess(true);
			Log.i(TAG, "launchComponent> 标记为登陆成功.");
			Log.d(TAG, "launchComponent> -");

		} else {
			
			// The password is logged as "***" or null and never in clear text.
			String checkInfo = credential == null ? "account entity empty." : String.format("doCredentialCheck>Phone:%s,Email:%s,PasswordUnEncode:%s",
					credential.getPhone(), credential.getEmail(), credential.getPassword() == null ? null : "***");
			Log.w(TAG, "launchComponent> " + checkInfo);
		}
	}

	/**
	 * use account entity to login.
	 * 
	 * @param account
	 * @param callback
	 */
	public final void loginItemFromServer(final Account account, final ITaskCallback callback) {
		Log.d(TAG, "loginItemFromServer> + ");
		// The push registration id is set on the account before the login request is sent.
		account.setPushID(DefenderServiceManager.getInstance().getRegisterID());
		TaskPool.doLoginTask(null, account, new TaskHost() {

			@Override
			public void onPostExecute(int taskId, BaseResult result) {
				super.onPostExecute(taskId, result);

				switch (result.getErrorCode()) {
				case 0:
					// The credentials come from the passed account, while launchComponent then
					// reads the attached account that perfectProfile filled.
					perfectProfile((NetworkClientResult) result, account);
					launchComponent();
					break;
				// Codes 40002 and 40504 are handled as being kicked off: the permission is reset
				// and marked kicked, and a forced logout runs through AccountProxy.
				case 40002:
				case 40504:
					AccountProxy.getPermission().release();
					AccountProxy.getPermission().setKickOffed(true);
					AccountProxy.getInstance().doLogout(CloudApplication.getInstance().getApplicationContext(),true);
					break;

				default:
					break;
				}
				if (callback != null) {
					callback.onComplete(result.getErrorCode(), null);
				}
				Log.d(TAG, "loginItemFromServer> - ");
			}

		});
	}

	/**
	 * 卸载组件
	 */
	protected final void unlaunchComponent() {
		Log.d(TAG, "unlaunchComponent> + ");
		// The account is captured first, so the same object is deleted from the cache and passed
		// to the measure module release.
		Account attached = getAccountAttached();
		AccountPreference.getInstance().unInit();
		CloudApplicationPreference.getInstance().clearLoginAccountOldToken();
		Log.d(TAG, "unlaunchComponent> 清空登陆账号的授权信息及密码 ");
		CloudApplicationPreference.getInstance().clearLoginAccount();
		DefenderServiceManager.getInstance().stopJPush();
		Log.d(TAG, "unlaunchComponent> 停止接收推送 ");
		getCache().delete(attached);
		Log.d(TAG, "unlaunchComponent> 清空存在在DB中的账号资料 ");
		UnreadMessageCenter.recyle();
		Log.d(TAG, "unlaunchComponent> 清空未读消息管理器 ");
		GeguaDataController.getInstance().unInit();
		Log.d(TAG, "unlaunchComponent> 代测功能模块释放 ");
		CloudMeasureModuleCentreRoot.getInstance().release(attached);
		Log.d(TAG, "unlaunchComponent> 测量模块功能释放");
		ContactPersonModule.getInstance().unInit();
		Log.d(TAG, "unlaunchComponent> 联系人模块功能释放");
		Log.w(TAG, "unlaunchComponent> TODO：NetworkClient中的保存的Token移除");

		DefenderServiceManager.getInstance().stopJPush();
		Log.d(TAG, "unlaunchComponent> 维护进程的推送功能关闭");

		ControllerRootImpl.getInstance().removeAllController();
		CheckListProxy.getInstance().unit();
		Log.d(TAG, "unlaunchComponent> 底层控制器管理中心释放");
		// The logged-in flag is cleared as the last step of the teardown.
		AccountProxy.getPermission().setLoginSuccess(false);
		Log.d(TAG, "unlaunchComponent> setLoginSuccess false");
		Log.d(TAG, "unlaunchComponent> - ");
	}

	/**
	 * 完善资料，给到resultEntity为准，否则从数据库读取
	 * 
	 * @param resultEntity
	 */
	protected final void perfectProfile(NetworkClientResult resultEntity, Account accountEntity) {
		Log.i(TAG, "perfectProfile>+");
		Log.i(TAG, "perfectProfile>暂存部分数据，避免脏写 +");

		// The credential fields are copied out before cloneFrom overwrites current, because
		// accountEntity can be current itself, as in getNewItemsFromServer.
		Account current = getAccountAttached();
		String phone = accountEntity.getPhone();
		String email = accountEntity.getEmail();
		String passwordMD5 = accountEntity.getPassword();
		String token = accountEntity.getAccessToken();
		String pushId = DefenderServiceManager.getInstance().getRegisterID();
		String deprecateUncodePw = accountEntity.getDeprecateUncodePw();
		int entityId = accountEntity.getId();

		Log.d(TAG,"perfectProfile 当前的账号信息  id:"+entityId+",password:"+(passwordMD5 == null ? null : "***") + ",nickname:"+current.getNickname());
		
		Log.i(TAG, "perfectProfile>尝试通过id获取数据库中的数据来恢复账户信息，credential Id:" + (accountEntity == null ? "-1" : accountEntity.getId())
				+ ",entityId:" + entityId);

		// For example, an entity id of 25 makes the method read row 25; an id of -1 falls back to
		// current's id, and if that is also -1 the database step is skipped.
		int primaryId = accountEntity == null || accountEntity.getId() == -1 ? current.getId() : entityId;

		if (primaryId > 0) {
			Account accountRead = AccountCache.read(primaryId);
			if (accountRead != null) {
				Log.i(TAG, "perfectProfile>perfect_info_with_db +");
				// cloneFrom copies the stored profile (nickname, portrait, height, weight and so
				// on) into the attached account.
				current.cloneFrom(accountRead);

				if (current != null) {
					Log.i(TAG, "从数据库恢复账号信息：" + "[ id:" + current.getId() + " ]" + ",[nickname:" + current.getNickname() + " ]" + ",[ image:,"
							+ current.getHeadPortRait() + " ]" + ", [ tall:" + current.getTall() + " ]" + ",[weight:" + current.getWeight() + " ]");
				}

				Log.i(TAG, "perfectProfile>perfect_info_with_db -");
			}
		} else {
			Log.i(TAG, "从数据库恢复账号信息出错：" + "[ primaryId:" + primaryId + "]");
		}

		Log.i(TAG, "perfectProfile>恢复部分数据，避免脏读 -");

		// Restoring the saved values keeps the stored row from overwriting the fresh credentials;
		// the push id is read again from DefenderServiceManager.
		current.setPhone(phone);
		current.setEmail(email);
		current.setAccessToken(token);
		current.setPushID(pushId);
		current.setPasswordEncode(passwordMD5);
		// The id always ends as accountEntity's id, even when the database read used current's id.
		current.setId(entityId);
		current.setDeprecateUncodePw(deprecateUncodePw);
		
		Log.d(TAG,"perfectProfile 当前的账号信息  id:"+current.getId()+",password:"+(current.getPassword() == null ? null : "***") + ",nickname:"+current.getNickname());
		
		if (resultEntity != null) {
			Log.i(TAG, "perfectProfile>perfect_info_with_res +");
			// The server result is applied after the database merge and the credential restore;
			// when there is no result, the merged account stays as it is.
			current = Account.updateAccount(resultEntity, current);
			Log.i(TAG, "perfectProfile>perfect_info_with_res -");
		}
		Log.d(TAG,"perfectProfile 当前的账号信息  id:"+current.getId()+",password:"+(current.getPassword() == null ? null : "***") + ",nickname:"+current.getNickname());
		
		Log.i(TAG, "perfectProfile> -");
	}
}
