package com.sellarel.cloud.base.defender;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.sellarel.cloud.comp.chatroom.MessageSessionActivity;
import com.sellarel.cloud.contact.NotifyActivity;
import com.sellarel.cloud.dialog.PushDialogActivity;
import com.sellarel.cloud.home.MainActivity;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.kidney.R;
import com.sellarel.mcloud.network.NetworkClient;
import com.sellarel.stub.host.Host;
import com.sellarel.stub.server.ChatEndpoints;
import com.sellarel.stub.server.SettingsEndpoints;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.sellarel.cloud.contact.ContactJobsTest.on;
import static com.sellarel.cloud.contact.ContactJobsTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The push job: what another user does reaches this phone as a JPush message (its
 * stand-in) — a friend request and chat messages refresh the open lists and the tab's badge — and a
 * pushed notice opens in a dialog whose button opens its page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1000dp")
public class PushJobsTest {

	private static final String A = "13800000194", B = "13800000195";

	@Before
	public void setUp() {
		Host.start();
	}

	private static void badge(Activity main, int count) {
		TextView badge = (TextView) main.findViewById(R.id.tab_contact_badge);
		assertTrue(badge.getText() + " is no badge of " + count, Host.until(() -> badge.isShown() && badge.getText().toString().equals("" + count), 10000));
	}

	@Test
	public void aFriendRequestAndChatMessagesRefreshListsAndBadgeAndANoticeOpensItsPage() {
		Account b = Host.login(B, "secret1");
		Host.restart();
		Account a = Host.login(A, "secret1");
		Activity main = Host.launch(MainActivity.class);
		Host.click("tab_contact");
		Host.settle(500);

		// B, on another phone, asks to be A's contact
		NetworkClient.getInstance().addContact(b.getAccessToken(), null, A, null, null, null, null, null);
		badge(main, 1);
		Host.click("tv_entry_notify");
		on(NotifyActivity.class);
		shows("请求添加您为联系人");
		NetworkClient.getInstance().addContact(a.getAccessToken(), null, B, null, null, null, null, null);
		Host.back();
		on(MainActivity.class);
		shows(b.getNickname());

		// B writes while A looks at the conversations: the first message of a new one shows as the second does
		Host.click("tv_entry_chat");
		on(MessageSessionActivity.class);
		Host.settle(1000);
		NetworkClient.getInstance().postChatMessage(b.getAccessToken(), null, (long) a.getId(), 0, "你好");
		shows("你好");
		badge(main, 1);
		NetworkClient.getInstance().postChatMessage(b.getAccessToken(), null, (long) a.getId(), 0, "在吗");
		shows("在吗");
		badge(main, ChatEndpoints.unread(a.getId()));

		String page = NetworkClient.getWebSitePath("/site/buy");
		assertTrue(SettingsEndpoints.push(a.getId(), "孕期用品上新", "dialog", "url", page));
		on(PushDialogActivity.class);
		shows("孕期用品上新");
		Host.click("btn_confirm");
		Intent opened = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(page, opened.getDataString());
	}
}
