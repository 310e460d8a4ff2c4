/*
 * Covers chat between two friends and the checks a message passes before sending. B posts 22
 * messages to A directly through the network client. A's room first shows 20 of them and pages in
 * the rest after touch-driven pulls. In the room, empty, blank and too-quick sends are tried, and
 * A's greeting shows as one unread in B's session list, after which the two reply. A second test
 * shares a blood pressure report from the data center and checks the card B receives. The last
 * calls checkChatContent directly for each error code.
 */
package com.sellarel.cloud.comp.chatroom;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.base.controller.module.measure.ModuleProxy;
import com.sellarel.cloud.comp.cloudwebview.ActivityWebViewContainer;
import com.sellarel.cloud.comp.chatroom.controller.MessageController;
import com.sellarel.cloud.contact.ActivityViewFriendDetail;
import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.cloud.share.ShareActivity;
import com.sellarel.mcloud.data.bean.dbtable.Message;
import com.sellarel.mcloud.kidney.R;
import com.sellarel.mcloud.network.NetworkClient;
import com.sellarel.stub.host.Host;
import com.sellarel.stub.server.Store;
import com.sellarel.widget.pulltorefresh.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static com.sellarel.cloud.contact.ContactJobsTest.A;
import static com.sellarel.cloud.contact.ContactJobsTest.B;
import static com.sellarel.cloud.contact.ContactJobsTest.befriend;
import static com.sellarel.cloud.contact.ContactJobsTest.clickRow;
import static com.sellarel.cloud.contact.ContactJobsTest.loginAs;
import static com.sellarel.cloud.contact.ContactJobsTest.on;
import static com.sellarel.cloud.contact.ContactJobsTest.openContacts;
import static com.sellarel.cloud.contact.ContactJobsTest.shows;
import static com.sellarel.cloud.home.HomeJobsTest.savePressure;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The chat job from the program's start (two friends write both ways, older messages page in,
 * the session list counts the unread), and the rules a message is checked by before it is sent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1000dp")
public class ChatJobsTest {

	@Before
	public void setUp() {
		Host.start();
	}

	/**
	 * Goes through contacts and the friend's detail to the chat room; the settles give each screen
	 * time to load before it is clicked or read.
	 */
	private static void openChat(String friend) {
		openContacts();
		Host.click(friend);
		on(ActivityViewFriendDetail.class);
		Host.settle(1000);
		Host.click("btn_chat");
		on(ChatRoomActivity.class);
		Host.settle(1500);
	}

	private static void send(String text) {
		Host.type("edit_message", text);
		Host.click("tv_send");
	}

	@Test
	public void friendsChatBothWaysOlderMessagesPageInAndTheSessionListCountsTheUnread() throws Exception {
		befriend();
		loginAs(B);
		String tokenB = AccountProxy.getInstance().getCurrentAccount().getAccessToken();
		// A's server id is the recipient; each of the 22 posts must return error code 0.
		long a = Store.findAccount("phone", A).get("id").getAsLong();
		for (int i = 1; i <= 22; i++)
			assertEquals(0, NetworkClient.getInstance().postChatMessage(tokenB, null, a, 0, "旧消息" + i).getErrorCode());

		loginAs(A);
		openChat("用户0022");
		ChatRoomActivity room = (ChatRoomActivity) Host.current();
		lastIs("旧消息22");
		// Only the newest 20 of the 22 load at first, leaving two to page in.
		assertEquals(20, room.adapter.getCount());
		// scrolls to the top, then pulls down (once more if the first pull only scrolled)
		PullToRefreshListView list = (PullToRefreshListView) room.findViewById(R.id.freelook_listview);
		// At most three pulls, stopping once all 22 are in. Each pull first scrolls far to the
		// top, then sends down, move and up at x 100 and y 10, 600, 600, a 590-pixel drag.
		for (int swipe = 0; swipe < 3 && room.adapter.getCount() < 22; swipe++) {
			list.getRefreshableView().scrollListBy(-100000);
			Host.settle(300);
			long t = SystemClock.uptimeMillis();
			for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 600}, {MotionEvent.ACTION_UP, 600}})
				list.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
			Host.until(() -> room.adapter.getCount() == 22, 10000);
		}
		assertEquals(22, room.adapter.getCount());

		// An empty send shows no dialog, while a blank one does; the 600 ms sleep puts the next
		// send outside the window in which a message right after another is refused.
		send("");
		Host.settle(300);
		assertNull(Host.dialog());
		send("   ");
		assertNotNull(Host.dialog());
		Host.back();
		Thread.sleep(600);
		send("你好");
		// This second tap comes right after the first send, so it gets the refusal text while the
		// first message still arrives.
		Host.click("tv_send");
		shows("消息发送太频繁");
		Host.back();
		lastIs("你好");

		loginAs(B);
		openContacts();
		Host.click("tv_entry_chat");
		on(MessageSessionActivity.class);
		shows("你好");
		ListView sessions = (ListView) Host.current().findViewById(R.id.lv_sessions);
		// The first session row counts one unread message, A's greeting.
		assertEquals("1", ((TextView) sessions.getChildAt(0).findViewById(R.id.tv_new_msg_count)).getText().toString());
		clickRow(R.id.lv_sessions, "用户0021", false);
		on(ChatRoomActivity.class);
		lastIs("你好");
		Thread.sleep(600);
		send("收到");
		lastIs("收到");

		loginAs(A);
		openChat("用户0022");
		lastIs("收到");
	}

	@Test
	public void aReportSharedToAFriendShowsAsACardWithItsTitleAndDescriptionThatOpensIt() {
		befriend();
		openContacts();
		// A 132/85 reading is saved for the current account so the data center has a report to
		// share.
		savePressure(AccountProxy.getInstance().getCurrentAccount(), 132, 85, System.currentTimeMillis());
		ModuleProxy.findModule(MCloudDevice.BP).toDataCenter(Host.current());
		on(MeasureDataActivity.class);
		Host.settle(1000);
		Host.click("actionbar_right");
		shows("心云好友");
		Host.click("心云好友");
		on(ShareActivity.class);
		clickRow(R.id.expandlv_contacts, "用户0022", false);
		Host.click("发送");
		shows("分享成功");

		loginAs(B);
		openChat("用户0021");
		ChatRoomActivity room = (ChatRoomActivity) Host.current();
		assertTrue(Host.until(() -> room.adapter.getCount() == 1, 10000));
		// The only item is parsed as a link card; its title and description must both show, and
		// tapping the title loads exactly its URL into the web view.
		Message.ChatLink report = ((Message) room.adapter.getItem(0)).parseChatLink();
		shows("血压曲线");
		shows(report.linkDescription);
		Host.click("血压曲线");
		on(ActivityWebViewContainer.class);
		assertTrue(report.linkURL.contains("/share/"));
		assertEquals(report.linkURL, shadowOf((WebView) Host.current().findViewById(com.sellarel.widget.R.id.wvPage)).getLastLoadedUrl());
	}

	/** The newest message of the open chat room is text. */
	private static void lastIs(String text) {
		// Polls up to 10 s for the adapter's last item, parsed as a normal message, to equal text;
		// the count check keeps getItem off an empty adapter.
		ChatRoomActivity room = (ChatRoomActivity) Host.current();
		assertTrue(Host.until(() -> room.adapter.getCount() > 0
				&& text.equals(((Message) room.adapter.getItem(room.adapter.getCount() - 1)).parseChatNormal().message), 10000));
	}

	@Test
	public void aMessageIsRefusedWhenEmptyBlankTooLongOrTooSoonAfterTheLast() throws Exception {
		// Results depend on timing between calls: the 600 ms sleeps separate accepted messages, so
		// 再见 right after 你好 gets 12304, and the length limit lets 250 characters pass while 251
		// get 12301.
		assertEquals(12302, MessageController.checkChatContent(""));
		assertEquals(12303, MessageController.checkChatContent("  \n "));
		Thread.sleep(600);
		assertEquals(0, MessageController.checkChatContent("你好"));
		assertEquals(12304, MessageController.checkChatContent("再见"));
		Thread.sleep(600);
		char[] longText = new char[251];
		Arrays.fill(longText, '长');
		assertEquals(12301, MessageController.checkChatContent(new String(longText)));
		Thread.sleep(600);
		assertEquals(0, MessageController.checkChatContent(new String(longText, 0, 250)));
	}
}
