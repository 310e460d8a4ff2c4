package com.sellarel.subscribe;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.stub.host.Host;
import com.sellarel.widget.SearchView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 16's jobs from the program's start: the service list and its search, a service's intro and
 * messages, consultations and their payment, membership plans, message replies, the balance and the
 * institution grid.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1000dp")
public class ServiceJobsTest {

	private Account account;

	@Before
	public void setUp() {
		Host.start();
		account = Host.login("13900000016", "secret1");
	}

	static void shows(String text) {
		StringBuilder seen = new StringBuilder();
		if (!Host.until(() -> seen.append(Host.screen()).indexOf(text) >= 0, 15000))
			throw new AssertionError(text + " not in:\n" + Host.screen());
	}

	static void on(Class<?> activity) {
		assertTrue("not " + activity.getSimpleName() + " but " + Host.current(), Host.until(() -> activity.isInstance(Host.current()), 15000));
	}

	/** The share's 数据解读 opens the service list with the account and the shared data. */
	private void openServiceList() {
		ServiceActivity.callMe(Host.app(), AccountProxy.getInstance().getAccessTokenBundle());
		on(ServiceActivity.class);
	}

	private static void search(String keyword) {
		Host.click("actionbar_right");
		on(SearchServiceActivity.class);
		((SearchView) Host.current().findViewById(R.id.search_view)).setQuery(keyword, true);
	}

	/** Searches a service by name, opens its intro and follows it: its detail opens. */
	private void follow(String name) {
		search(name);
		shows(name);
		Host.click(name);
		on(ServiceIntroActivity.class);
		Host.click("关注");
		on(ServiceDetailActivity.class);
	}

	@Test
	public void theListShowsTheServicesByGroupAndSearchFindsOneByName() {
		openServiceList();
		shows("心云助手");
		search("没有这个");
		shows("没有搜索到相关服务号");
		((SearchView) Host.current().findViewById(R.id.search_view)).setQuery("肾病", true);
		shows("肾病专科服务");
		assertFalse(Host.screen().contains("孕期健康管理"));
		Host.click("肾病专科服务");
		on(ServiceIntroActivity.class);
		shows("王医生");
		Host.click("关注");
		on(ServiceDetailActivity.class);
		Host.back();
		on(ServiceActivity.class);
		shows("肾病专科服务");
		// the system service, a divider, then the followed one; the divider is no service to open
		RecyclerView list = (RecyclerView) Host.current().findViewById(R.id.rv_list_service);
		assertEquals(3, list.getAdapter().getItemCount());
		View divider = list.getLayoutManager().findViewByPosition(1);
		assertFalse(divider.findViewById(R.id.iv_avatar) != null);
		divider.performClick();
		Host.settle(300);
		assertTrue(Host.current() instanceof ServiceActivity);
	}
}
