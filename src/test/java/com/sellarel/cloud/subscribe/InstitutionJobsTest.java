package com.sellarel.cloud.subscribe;

import android.support.v4.app.FragmentActivity;
import android.widget.GridView;

import com.sellarel.cloud.comp.chatroom.ChatRoomActivity;
import com.sellarel.cloud.home.MainActivity;
import com.sellarel.mcloud.data.bean.dbtable.Subscribe;
import com.sellarel.mcloud.kidney.R;
import com.sellarel.stub.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.sellarel.stub.host.Host.on;
import static com.sellarel.stub.host.Host.shows;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Issue 16's job 7 from the program's start: the service tab's institution grid, an institution's
 * page and unsubscribing from it.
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
		assertTrue(Host.until(() -> ((FragmentActivity) Host.current()).getSupportFragmentManager().findFragmentById(R.id.container) instanceof ServiceFragment,
				5000));
		shows("闹钟提醒");
		shows("心云健康中心");
		GridView grid = (GridView) Host.current().findViewById(R.id.gv_subscribe);
		for (int i = 0; i < grid.getCount(); i++)
			if ("心云健康中心".equals(((Subscribe) grid.getItemAtPosition(i)).getSubscribeName()))
				grid.performItemClick(grid.getChildAt(i), i, i);
		on(ChatRoomActivity.class);
		Host.click("actionbar_right");
		on(ViewSubscribeActivity.class);
		shows("您的健康管理机构");
		Host.click("取消关注");
		// the institution's chat closes with it
		on(MainActivity.class);
		Host.settle(1000);
		assertFalse(Host.screen().contains("心云健康中心"));
	}
}
