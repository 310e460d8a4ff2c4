/*
 * Walks through the login-side screens against the stub server. Each test starts from Host.start,
 * types into fields by id and clicks by id or label. The shows and onScreen wrappers wait up to 10
 * s for text or for an activity. register and withCode share the form steps of registration and
 * password reset and take the sent code from AccountEndpoints.CODES. The last two tests check that
 * a token the server refuses ends on LoginActivity.
 */
package com.sellarel.cloud.login;

import com.sellarel.cloud.base.account.AccountCache;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.home.MainActivity;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.network.exception.ApiException;
import com.sellarel.mcloud.database.CloudDatabaseHelper;
import com.sellarel.mcloud.rx.ResultDispatchSubscriber;
import com.sellarel.stub.host.Host;
import com.sellarel.stub.server.AccountEndpoints;
import com.sellarel.stub.server.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The start's jobs: launch, register, log in, auto-login, reset the password, log out. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

	@Before
	public void setUp() {
		Host.start();
	}

	/**
	 * Replies come from asynchronous calls, so text checks wait up to 10 s.
	 */
	private static void shows(String text) {
		Host.shows(text, 10000);
	}

	private static void onScreen(Class<?> activity) {
		Host.on(activity, 10000);
	}

	/** Fills the account, the code the server sent to it, and the password. */
	private static void withCode(String account, String password) {
		Host.type("ce_edit_account", account);
		Host.click("button_send_code");
		shows("验证码已发送至" + account);
		// Back dismisses the message that the code was sent, uncovering the form.
		Host.back();
		// The code is the one the stub server recorded for this account.
		Host.type("edit_code", AccountEndpoints.CODES.get(account));
		Host.type("ce_edit_password", password);
	}

	private static void register(String account, String answer) {
		Host.click("注册新账号");
		withCode(account, "secret1");
		Host.type("ce_edit_nickname", "小王");
		Host.click("button_submit");
		shows(answer);
	}

	@Test
	public void firstLaunchGoesFromSplashToLogin() {
		Host.launch(SplashScreenActivity.class);
		onScreen(LoginActivity.class);
		shows("忘记密码");
	}

	@Test
	public void registerByPhoneAndByEmailButAPhoneOnlyOnce() {
		Host.launch(LoginActivity.class);
		register("13800000001", "注册成功");
		register("a@b.cn", "注册成功");
		// A second registration with the same phone is refused.
		register("13800000001", "该手机号已注册");
	}

	@Test
	public void loginRefusesAnEmptyFieldAndAWrongPasswordThenOpensTheTabs() {
		// Logs in once so the account exists, then restarts to face the login screen.
		Host.login("13800000002", "secret1");
		Host.restart();
		Host.launch(LoginActivity.class);
		Host.type("ce_edit_account", "");
		Host.click("button_submit");
		shows("请输入手机号或邮箱");
		// Each error message is dismissed with back before the next attempt.
		Host.back();
		Host.type("ce_edit_account", "13800000002");
		Host.type("ce_edit_password", "wrong");
		Host.click("button_submit");
		shows("账号或密码错误");
		Host.back();
		Host.type("ce_edit_password", "secret1");
		Host.click("button_submit");
		onScreen(MainActivity.class);
		shows("联系人");
	}

	@Test
	public void launchAgainLogsInByItself() {
		Host.login("13800000003", "secret1");
		Host.restart();
		Host.launch(SplashScreenActivity.class);
		onScreen(MainActivity.class);
	}

	@Test
	public void theStoredAccountKeepsThePasswordsHashButNotThePassword() throws Exception {
		Account account = Host.login("13800000007", "secret1");
		// The account's password field holds the hash; the stored row must contain it and never
		// secret1.
		String hash = account.getPassword();
		AccountProxy.getInstance().doGetAccountDetail();
		// The detail call stores the account asynchronously, so this waits until the cache has it.
		assertTrue(Host.until(() -> AccountCache.read(account.getId()) != null, 10000));
		List<String[]> rows = CloudDatabaseHelper.getInstance().getDao(Account.class).queryRaw("SELECT * FROM Account").getResults();
		assertTrue(Arrays.asList(rows.get(0)).contains(hash));
		assertFalse(Arrays.asList(rows.get(0)).contains("secret1"));
	}

	@Test
	public void resetThePasswordThenLogInWithTheNewOne() {
		Host.login("13800000004", "secret1");
		Host.restart();
		Host.launch(LoginActivity.class);
		Host.click("忘记密码");
		withCode("13800000004", "secret2");
		Host.click("button_submit");
		shows("密码重置成功");
		Host.back();
		Host.click("button_submit");
		onScreen(MainActivity.class);
	}

	@Test
	public void anInvalidTokenAndLogoutReturnToLogin() {
		String token = Host.login("13800000005", "secret1").getAccessToken();
		Host.launch(MainActivity.class);
		// Invalidates the token on the server, so the next detail call is refused and the app
		// returns to login showing 登录已失效.
		Store.logout(token);
		AccountProxy.getInstance().doGetAccountDetail();
		onScreen(LoginActivity.class);
		shows("登录已失效");
		Host.back();
		Host.type("ce_edit_password", "secret1");
		Host.click("button_submit");
		onScreen(MainActivity.class);
		AccountProxy.getInstance().doLogout(Host.current(), false);
		onScreen(LoginActivity.class);
	}

	@Test
	public void anRxCallWhoseTokenIsRefusedLogsOutToo() {
		Host.login("13800000006", "secret1");
		Host.launch(MainActivity.class);
		// Feeds error 40001 straight to the subscriber's onError, the way a refused-token reply
		// arrives.
		new ResultDispatchSubscriber<Object>(Host.app()) {
			@Override
			public void onNext(Object o) {
			}
		}.onError(new ApiException(40001, "invalid access_token"));
		onScreen(LoginActivity.class);
	}
}
