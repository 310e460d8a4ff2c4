/*
 * Checks that a request made with a token the server has logged out leads to logout on the client.
 * The request runs as an rx chain on the io scheduler; map turns a non-zero error code into
 * ApiException, so it reaches ResultDispatchSubscriber as an error. The test then polls until the
 * current account id is -1 and the current screen is LoginActivity.
 */
package com.sellarel.mcloud.rx;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.login.LoginActivity;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.network.NetworkClientResult;
import com.sellarel.framework.network.exception.ApiException;
import com.sellarel.mcloud.network.NetworkClient;
import com.sellarel.stub.host.Host;
import com.sellarel.stub.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rx.Observable;
import rx.schedulers.Schedulers;

import static org.junit.Assert.assertTrue;

/** A token the server no longer accepts, met on an rx call, logs the user out to the login screen. */
@RunWith(RobolectricTestRunner.class)
public class SessionLogoutTest {

	@Test
	public void expiredTokenLogsOut() {
		// Host.start before login, so the login goes to a running server.
		Host.start();
		final Account account = Host.login("13900000003", "secret1");
		// The server stops accepting this token, while the client still holds it as the current
		// account's token.
		Store.logout(account.getAccessToken());
		Observable.fromCallable(() -> NetworkClient.getInstance().obtainLabels(account.getAccessToken(), "bs"))
				.map(result -> {
					// A non-zero code becomes an error instead of a value, so onNext never sees
					// the failed result.
					if (result.getErrorCode() != 0)
						throw new ApiException(result.getErrorCode(), result.getErrorMessage());
					return result;
				})
				.subscribeOn(Schedulers.io())
				.subscribe(new ResultDispatchSubscriber<NetworkClientResult>(Host.app()) {
					// Empty because only the error path matters here.
					@Override
					public void onNext(NetworkClientResult result) {
					}
				});
		// The call runs on another thread, so both checks poll for up to 10 seconds.
		assertTrue(Host.until(() -> AccountProxy.getInstance().getCurrentAccount().getId() == -1, 10000));
		assertTrue(Host.until(() -> Host.current() instanceof LoginActivity, 10000));
	}
}
