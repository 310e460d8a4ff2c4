/*
 * Acts as a single entry point for account sessions, routing login, logout and profile calls to
 * one static AccountController and keeping session flags in one static Permission object. The
 * constructor registers the instance with the default EventBus, so an EventLogin event starts a
 * server login and an EventLogout event with certain error codes forces a logout.
 * getCacheController restores the controller's account from stored preferences through an offline
 * login whenever its id is -1, and the current-account and server-call methods all go through it.
 * Auto-login checks the credential, then tries an online login when the network is connected and
 * falls back to offline login. Logout unlaunches components, clears the cache, calls the
 * application exit and opens the login screen, guarded by the Permission flags.
 */
package com.sellarel.cloud.base.account;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.sellarel.CloudApplication;
import com.sellarel.CloudApplicationPreference;
import com.sellarel.cloud.login.LoginActivity;
import com.sellarel.framework.Log;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.framework.util.NetUtil;
import com.sellarel.framework.util.TaskUtil;
import com.sellarel.mcloud.event.EventLogout;

import de.greenrobot.event.EventBus;

public class AccountProxy {

	public static final String TAG = AccountProxy.class.getSimpleName();
	/**
	 * Created eagerly when the class loads, so the constructor's EventBus registration is in force
	 * from then until release is called.
	 */
	private static AccountProxy instance = new AccountProxy();

	/**
	 * controller采用Static化，有助于在内存管理异常的时候保持当前controller和账户信息
	 */
	private static Permission permission = new Permission();

	/**
	 * Its attached account is the current account; getCacheController locks on this object while
	 * checking and restoring it.
	 */
	private static AccountController controller = new AccountController();

	private AccountProxy() {
		/**
		 * 注册登陆登出EventBus监听
		 */
		EventBus.getDefault().register(this);

	}

	/**
	 * accessToken的Bundle封装，避免类间转型错误，同时更加方便统一管理;
	 */
	public Bundle getAccessTokenBundle() {

		// getCurrentAccount goes through getCacheController, so building this bundle may restore
		// the account from preferences; the bundle stays empty when the account is null.
		Bundle b = new Bundle();
		if (getCurrentAccount() != null) {
			b.putSerializable("Account:current_account", getCurrentAccount());
		}
		return b;
	}

	public static synchronized AccountProxy getInstance() {
		return instance;
	}

	public static Permission getPermission() {
		return permission;
	}

	/**
	 * 注意事件的顺序，先后。
	 * 
	 * @param eventLogin
	 */
	public void onEventMainThread(EventLogin eventLogin) {
		Log.d(TAG, "onEventMainThread>EventLogin");
		// An event from obtainAutoLoginEvent carries a null callback, which is passed on unchanged
		// to the controller.
		doNewLogin(eventLogin.credential, eventLogin.callback);
	}

	/**
	 * 收到登出事件后，注意！对于Csms发出的异常，则需要再确认。
	 * 
	 * @param eventLogout
	 */
	public void onEventMainThread(EventLogout eventLogout) {

		Log.d(TAG, "onEventMainThread>EventLogout");
		// Events without a result or context are ignored, and codes other than the three below do
		// nothing; both handled branches force the logout, skipping the server logout call.
		if (eventLogout != null && eventLogout.getResult() != null && eventLogout.getContext() != null) {
			switch (eventLogout.getResult().getErrorCode()) {
			case 40001:// 令牌不合法
				permission.setTokenInvalid(true);
				AccountProxy.getInstance().doLogout(eventLogout.getContext(), true);
				break;
			case 40002:// 账号被Kick off
			case 40504:// 账号被Kick off
				permission.setKickOffed(true);
				AccountProxy.getInstance().doLogout(eventLogout.getContext(), true);
				break;
			}
		}
	}

	/**
	 * 根据不同的情况返回当前的账号的控制器；账号id不合法时，从配置文件恢复当前登录账号
	 * 
	 * @return
	 */
	protected final AccountController getCacheController() {
		synchronized (controller) {

			// An id of -1 means no account is attached yet; any other id keeps the attached
			// account as it is, so the branch below runs only for -1.
			if (controller.getAccountAttached().getId() != -1) {

			} else {

				Log.i(TAG, "getCacheController>  +");

				// If preferences hold no login account, the controller is returned still holding
				// its id -1 account.
				Account current = CloudApplicationPreference.getInstance().getLoginAccount();
				if (current != null) {

					Log.i(TAG, "getCacheController>  当前账号id不合法，从配置文件获取当前登录账号：id" + current.getId());
					Log.i(TAG, "getCacheController> 尝试通过离线登陆恢复账号信息");

					// The offline login may change the fields of current through perfectProfile
					// before it is attached below.
					doOfflineLoginBackground(current);// 该登陆为本地的登陆方式

					if (current != null) {
						Log.i(TAG, "getCacheController>  离线登陆后的最新账号信息：id:" + current.getId() + ",email" + current.getEmail() + ",nickname:"
								+ current.getNickname() + ",image:" + current.getHeadPortRait() + ",tall:" + current.getTall() + ",weight:" + current.getWeight());
					}

					controller.setAccountAttached(current);
					// Re-read after attaching so the log shows the object the controller now
					// keeps.
					current = controller.getAccountAttached();
					Log.i(TAG, "getCacheController>  离线登陆后补充当前账号信息：id:" + current.getId() + ",email" + current.getEmail() + ",nickname:"
							+ current.getNickname() + ",image:" + current.getHeadPortRait() + ",tall:" + current.getTall() + ",weight:" + current.getWeight());

				}

				Log.i(TAG, "getCacheController>  -");
			}

		}
		return controller;
	}

	/**
	 * 释放资源的时机；
	 */
	public void release() {
		// Unregisters only while registered; after this neither onEventMainThread handler receives
		// events, and nothing here registers the singleton again.
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}

	}

	/**
	 * 做登录凭证校验，如果校验失败，那么返回false，以便上游调用流程做异常处理，避免无谓的登录失败；该校验过程中可能出现账号信息为空、账号信息不符合协议
	 * 
	 * @param credential
	 * @return
	 */
	private final boolean doCredentialCheck(Account credential) {
		// A null credential always fails; otherwise Account.checkCredential decides.
		boolean flag = credential != null && credential.checkCredential();

		if (flag) {
			Log.i(TAG, "doCredentialCheck>check credential valid.");
		} else {
			Log.d(TAG, credential == null ? "doCredentialCheck>credential empty." : String.format("doCredentialCheck --> Phone:%s,Email:%s", credential.getPhone(),
					credential.getEmail()));
		}
		return flag;

	}

	/**
	 * 离线方式的用户登录流程，注意不依赖于网络；所以优先于一切上层登录流程...
	 * 
	 * @param credential
	 * @return 当无离线信息时，通常将返回false
	 */
	final boolean doOfflineLoginBackground(Account credential) {

		if (credential != null) {
			Log.d(TAG, "doOfflineLoginBackground 当前的账号信息  id:" + credential.getId() + ",nickname:" + credential.getNickname() + ",image:" + credential.getHeadPortRait() + ",tall:" + credential.getTall() + ",weight:" + credential.getWeight());

		}

		// When already logged in, returns true without touching the controller; the lock on the
		// permission object covers only this read.
		synchronized (getPermission()) {
			if (getPermission().isLoginSuccess()) {
				Log.i(TAG, "doOfflineLoginBackground> find offline in login state , so ignore it. ");
				return true;
			}
		}

		Log.d(TAG, "doOfflineLoginBackground> +");

		// Offline login needs a credential with a phone or an email; for example an empty phone
		// with a non-empty email passes.
		boolean valid = credential != null && (!TextUtils.isEmpty(credential.getPhone()) || !TextUtils.isEmpty(credential.getEmail()));

		if (controller != null && valid) {

			controller.perfectProfile(null, credential);
			// 离线登录后，所需要的各种初始化操作...
			controller.launchComponent();
			if (credential != null) {
				Log.d(TAG, "doOfflineLoginBackground 校验成功，当前的账号信息  id:" + credential.getId() + ",nickname:" + credential.getNickname() + ",image:"
						+ credential.getHeadPortRait() + ",tall:" + credential.getTall() + ",weight:" + credential.getWeight());
			}

		} else {

			if (credential != null) {
				Log.d(TAG, "doOfflineLoginBackground 校验失败，当前的账号信息  id:" + credential.getId() + ",nickname:" + credential.getNickname() + ",image:"
						+ credential.getHeadPortRait() + ",tall:" + credential.getTall() + ",weight:" + credential.getWeight());
			}
			// Also reached when the controller is null, so every failing case returns false.
			valid = false;

		}

		Log.d(TAG, "doOfflineLoginBackground> -");
		return valid;

	}

	/**
	 * 注意：该方法并未登陆登录，只是获取实例...
	 * 
	 * @return
	 */
	public synchronized Account getCurrentAccount() {
		// Locks this proxy, then getCacheController locks the controller, always in that order.
		return getCacheController().getAccountAttached();
	}

	public void updateCurrentAccount(Account newAccount){

		// A null argument changes nothing; otherwise fields are copied onto the shared current
		// account in place, and the id only when it is not -1, so an update without an id keeps
		// the existing one.
		if (newAccount != null) {
			getCurrentAccount().setNickname(newAccount.getNickname());
			if(newAccount.getId() != -1){
				getCurrentAccount().setId(newAccount.getId());
			}
			getCurrentAccount().setAccessToken(newAccount.getAccessToken());
			getCurrentAccount().setPhone(newAccount.getPhone());
			// The value read through getPassword is stored through setPasswordEncode.
			getCurrentAccount().setPasswordEncode(newAccount.getPassword());

			Log.d("BridgeProxy", "update the current account,id:" + getCurrentAccount().getId() +",nickname:"+getCurrentAccount().getNickname()+",phone:" + getCurrentAccount().getPhone());



		}
	}

	public Account getCurrentAccountClone() throws CloneNotSupportedException {
		// Returns a clone rather than the shared object; a CloneNotSupportedException from
		// Account.clone reaches the caller.
		return (Account) getCacheController().getAccountAttached().clone();
	}

	//取得自己详细信息，异步，不回调
	public void doGetAccountDetail() {
		Log.d("injected", "doGetAccountDetail");
		// Passes a null callback, so the caller gets no result.
		getCacheController().getNewItemsFromServer(null);
	}

	//取得自己详细信息，异步，回调
	public void doGetAccountDetail(ITaskCallback callback) {
		Log.d("injected", "doGetAccountDetail");
		getCacheController().getNewItemsFromServer(callback);
	}

	//修改本人详细信息
	public void doUpdateAccountDetail(Account account, ITaskCallback callback) {
		getCacheController().updateItemFromServer(account, callback);
	}

	//修改他人详细信息
	public void doUpdateOtherAccountDetail(Context context, int accountId, Account account, ITaskCallback callback) {
		getCacheController().updateOtherItemFromServer(context, accountId, account, callback);
	}

	public void launchComponent() {
		getCacheController().launchComponent();
	}

	/**
	 * 提供接口：从服务器，或者本地将登陆凭证找出来，进行登录逻辑~
	 */
	public void doAutoLogin(final Context context, final ITaskCallback callback) {
		Log.d(TAG, "doAutoLogin> +");
		final Account currentAccount = getCurrentAccount();
		if (currentAccount != null) {
			Log.d(TAG, "doAutoLogin--当前的账号信息  id:" + currentAccount.getId() + ",nickname:" + currentAccount.getNickname() + ",image:"
					+ currentAccount.getHeadPortRait() + ",tall:" + currentAccount.getTall() + ",weight:" + currentAccount.getWeight());
		}
		// -2 marks a failed credential check and 0 a passed one; this is the only code the
		// caller's callback receives, whatever the login result.
		int errCode = !doCredentialCheck(currentAccount) ? -2 : 0;

		if (currentAccount != null) {
			Log.d(TAG, "doAutoLogin-- doCredentialCheck 当前的账号信息  id:" + currentAccount.getId() + ",nickname:" + currentAccount.getNickname()
					+ ",image:" + currentAccount.getHeadPortRait() + ",tall:" + currentAccount.getTall() + ",weight:" + currentAccount.getWeight());
		}

		if (errCode == 0) {

			/**
			 * 有网络，则补充在线登录，计划中的登录
			 */
			if (NetUtil.isConnect(context)) {

				// Online login whose callback falls back to offline login only for ids 10001 and
				// 10005; every other id is ignored.
				doNewLogin(currentAccount, new ITaskCallback() {

					@Override
					public void onComplete(int id, Object result) {
						/**
						 * 在补充在线登录时，如果登录不成功，再验证本地是否能登录
						 */
						switch (id) {
						case 10001:
						case 10005:
							doOfflineLoginBackground(currentAccount);
							break;
						}
					}
				});

			} else {
				/**
				 * 假设网络不可达而无法通过在线登录验证，那么必须强制执行离线登录
				 */
				doOfflineLoginBackground(currentAccount);

			}
		} else {
			/**
			 * 验证不通过
			 */
			Log.w(TAG, "doAutoLogin> login canceled.");
		}

		/**
		 * 用于上游验证开始登录并初始化...
		 */
		callback.onComplete(errCode, null);
		Log.d(TAG, "doAutoLogin> -");

	}

	/**
	 * login,推荐的登录接口。
	 */
	private void doNewLogin(Account credential, ITaskCallback callback) {
		Log.d(TAG, "doNewLogin> +");

		if (credential != null) {
			Log.d(TAG, "doNewLogin 校验成功，当前的账号信息  id:" + credential.getId() + ",nickname:" + credential.getNickname() + ",image:"
					+ credential.getHeadPortRait() + ",tall:" + credential.getTall() + ",weight:" + credential.getWeight());
		}

		// An invalid credential is only logged, and the callback is never called in that case.
		boolean flag = doCredentialCheck(credential);
		if (flag) {
			// This local shadows the static field but refers to the same controller.
			AccountController controller = getCacheController();
			controller.loginItemFromServer(credential, callback);
		} else {

			Log.d(TAG, "doNewLogin() find credential illegal.");
		}

		Log.d(TAG, "doNewLogin> -");
	}

	/**
	 * logout 此接口可能会被多重影响，忽略！
	 */
	public void doLogout(final Context context, boolean force) {
		// Forced logout skips the server; otherwise logout runs in the server callback whatever id
		// it reports.
		if (force) {
			logout(context);
		} else {
			getCacheController().logoutItemFromServer(context, new ITaskCallback() {

				@Override
				public void onComplete(int id, Object result) {
					logout(context);
				}

			});
		}
	}

	/**
	 * 注意，这里的参数Context涉及页面跳转的上下文！
	 * 
	 * @param context
	 */
	final void logout(final Context context) {
		// Returns early only when the user is not logged in and a previous logout already
		// finished; Permission.release clears both flags so this guard passes again.
		if (!getPermission().isLoginSuccess() && getPermission().isLogoutEventConsumed()) {
			Log.w(TAG, "logout> " + String.format("login state:%s,isTokenValid :%s , isKickoff : %s", getPermission().isLoginSuccess(), getPermission().isTokenInvalid(),
					getPermission().isKickOffed()));
			return;
		}

		Log.d(TAG, "logout> +");

		// 登出后，所需要的各种销毁操作...
		{
			Log.d(TAG, "logout> unLaunchComponent +");
			// Components are unlaunched before the foreground check, so a call while the app is in
			// the background stops them but leaves the cache, account and flags untouched.
			getCacheController().unlaunchComponent();
			Log.d(TAG, "logout> unLaunchComponent -");

			/**
			 * 判定程序是否已经退出？
			 */
			if (TaskUtil.isProcessRunning(context) && TaskUtil.isRunningForeground(context)) {
			} else {
				Log.d(TAG, "logout> call when app running in background.");
				Log.d(TAG, "logout> -");
				return;
			}

		}

		Log.d(TAG, "logout> clearCache +");
		// The cache is cleared and exit called even when context is null.
		getCacheController().clearCache();
		Log.d(TAG, "logout> clearCache -");

		// 退出！
		CloudApplication.getInstance().exit(false);

		// 转入到登录页面
		if (context != null) {
			// These flags and the cleared account are set only with a non-null context; with a
			// null context a later call is not stopped by the guard at the top.
			getPermission().setLoginSuccess(false);
			getPermission().setLogoutEventConsumed(true);
			{
				Log.d(TAG, "logout> setAccountAttached null +");
				getCacheController().setAccountAttached(null);
				Log.d(TAG, "logout> setAccountAttached null -");
			}
			LoginActivity.callMeLogout(context);

		}
		Log.d(TAG, "logout> -");
	}

	// 检查账号信息是否完善(高度、体重)
	public boolean isInfoComplete() {
		// flag covers the login state and the account's presence, and only it triggers a logout;
		// the height and weight flags only affect the result.
		boolean flag = true;
		boolean flag_tall = true;
		boolean flag_weight = true;
		if (!getPermission().isLoginSuccess()) {
			Log.d(TAG, "isInfoComplete()$ find acount not login state.");
			flag = false;
		}

		Account account = getCurrentAccount();
		if (account == null) {
			Log.d(TAG, "isInfoComplete()$ find acount empty");
			flag = false;
		}

		if (account != null && account.getTall() == null) {
			Log.d(TAG, "isInfoComplete()$ find acount.tall empty");
			flag_tall = false;
		}

		if (account != null && account.getWeight() == null) {
			Log.d(TAG, "isInfoComplete()$ find acount.weight empty");
			flag_weight = false;
		}

		/**
		 * 上游检测时，如果检测到账号信息有异常的情况，则强制进入登出流程，因为账号信息完全异常了~
		 */

		if (!flag) {
			// Non-forced logout with the application context, so the server logout runs before
			// logout.
			Context context = CloudApplication.getInstance().getApplicationContext();
			doLogout(context, false);
		}


		// Non-short-circuit AND of all three; for example a logged-in account with height set but
		// weight null returns false without a logout.
		return flag & flag_tall & flag_weight;

	}

	/**
	 * 管理登录、登出的权限
	 * 
	 */
	public static class Permission {
		/**
		 * Plain fields with no locking of their own; doOfflineLoginBackground reads isLoginSuccess
		 * while locking this object, but logout and isInfoComplete read and write without a lock.
		 */
		private boolean isLoginSuccess = false;
		private boolean isTokenInvalid = false;
		private boolean isKickOffed = false;
		private boolean isLogoutEventConsumed = false;

		public boolean isLoginSuccess() {
			return isLoginSuccess;
		}

		public void setLoginSuccess(boolean isLoginSuccess) {
			Log.d(TAG, "setLoginSuccess：" + isLoginSuccess);
			this.isLoginSuccess = isLoginSuccess;
		}

		public boolean isTokenInvalid() {
			return isTokenInvalid;
		}

		public void setTokenInvalid(boolean isTokenInvalid) {
			this.isTokenInvalid = isTokenInvalid;
			Log.d(TAG, "设置不可用状态--setTokenInvalid：" + isTokenInvalid);
			Log.d(TAG, "setTokenInvalid:" + isTokenInvalid);
		}

		public boolean isKickOffed() {
			return isKickOffed;
		}

		public void setKickOffed(boolean isKickOffed) {
			Log.d(TAG, "设置账号被踢:" + isKickOffed);
			this.isKickOffed = isKickOffed;
			Log.d(TAG, "setKickOffed:" + isKickOffed);
		}

		public boolean isLogoutEventConsumed() {
			return isLogoutEventConsumed;
		}

		public void setLogoutEventConsumed(boolean isLogoutEventConsumed) {
			this.isLogoutEventConsumed = isLogoutEventConsumed;
		}

		/**
		 * Resets all four flags to false, which also reopens the early-return guard in logout.
		 */
		public void release() {
			Log.d("espresso_account", "release");
			this.isKickOffed = false;
			this.isLoginSuccess = false;
			this.isLogoutEventConsumed = false;
			this.isTokenInvalid = false;

		}

	}

	/**
	 * 该事件描述Account应该如何被取出来。
	 * 
	 */
	public static class EventLogin {
		public Account credential = null;
		public ITaskCallback callback = null;

		/**
		 * Private so events are built only through the two factories below.
		 */
		private EventLogin() {
		}

		public static EventLogin obtainAutoLoginEvent() {
			EventLogin event = new EventLogin();
			/**
			 * 自动登录由父节点对应的Instance提供。
			 */
			event.credential = AccountProxy.getInstance().getCurrentAccount();
			event.callback = null;

			return event;
		}

		public static EventLogin obtainLoginEvent(Account credential, ITaskCallback callback) {
			EventLogin event = new EventLogin();
			// Both references are stored as given, so a null credential later fails the check in
			// doNewLogin.
			event.credential = credential;
			event.callback = callback;
			return event;
		}
	}

}// end class
