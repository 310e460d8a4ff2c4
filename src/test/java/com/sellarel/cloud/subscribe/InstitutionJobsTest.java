package com.sellarel.cloud.subscribe;

import com.sellarel.cloud.comp.chatroom.ChatRoomActivity;
import com.sellarel.cloud.home.MainActivity;
import com.sellarel.stub.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.sellarel.stub.host.Host.on;
import static com.sellarel.stub.host.Host.shows;
import static org.junit.Assert.assertTrue;

/**
 * The institution job from the program's start: the service tab's institution grid, an institution's
 * chat and page, and unsubscribing from it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1000dp")
public class InstitutionJobsTest {

	@Test
	public void theGridOpensAnInstitutionThatCanBeUnsubscribed() {
		Host.start();
		Host.login("13900000017", "secret1");
		Host.launch(MainActivity.class);
		Host.click("tab_service");
		shows("闹钟提醒");
		shows("心云健康中心");
		Host.click("心云健康中心");
		on(ChatRoomActivity.class);
		Host.click("actionbar_right");
		on(ViewSubscribeActivity.class);
		shows("您的健康管理机构");
		Host.click("取消关注");
		// the institution's chat closes with it
		on(MainActivity.class);
		assertTrue(Host.until(() -> !Host.screen().contains("心云健康中心"), 15000));
	}
}
