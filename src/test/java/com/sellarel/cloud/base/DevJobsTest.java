package com.sellarel.cloud.base;

import com.sellarel.cloud.dialog.ErrorLogActivity;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.stub.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.sellarel.cloud.contact.ContactJobsTest.on;
import static com.sellarel.cloud.contact.ContactJobsTest.shows;
import static org.junit.Assert.fail;

/**
 * The developer panel (no route leads there) and the crash log: the panel shows the account
 * and the push registration; its crash button's exception, handed to the app's uncaught-exception
 * handler as the runtime would, opens the crash log with the stack.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1000dp")
public class DevJobsTest {

	@Test
	public void thePanelShowsTheAccountAndACrashOpensTheCrashLog() {
		Host.start();
		Account me = Host.login("13900000196", "secret1");
		Host.launch(DevActivity.class);
		shows("当前账户信息：id:" + me.getId());
		Host.click("推送信息");
		shows("registerId:");
		Host.click("控件测试");
		on(DevSActivity.class);
		Host.back();
		on(DevActivity.class);
		try {
			Host.click("启动");
			fail("the crash button did not crash");
		} catch (RuntimeException crash) {
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
		}
		on(ErrorLogActivity.class);
		shows("leak parameter");
	}
}
