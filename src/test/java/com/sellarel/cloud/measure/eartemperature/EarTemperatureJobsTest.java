/*
 * Checks ear-temperature records end to end. It covers deleting a record from the list and on the
 * server, measuring for a contact and finding the reading on that contact's page, opening data
 * interpretation from a record's share menu, and sharing a record into a friend's chat. measure()
 * is the common path: it sets the thermometer, measures from the data centre and saves, leaving
 * the record's detail open. The share test logs in as the friend afterwards, so the shared card is
 * checked from the receiving side.
 */
package com.sellarel.cloud.measure.eartemperature;

import android.webkit.WebView;

import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.comp.chatroom.ChatRoomActivity;
import com.sellarel.cloud.comp.chatroom.MessageSessionActivity;
import com.sellarel.cloud.comp.cloudwebview.ActivityWebViewContainer;
import com.sellarel.cloud.comp.detect.CentreDetectionActivity;
import com.sellarel.cloud.contact.ActivityViewFriendDetail;
import com.sellarel.cloud.contact.ActivityViewFriendDetailSetting;
import com.sellarel.cloud.contact.ActivityViewFriendGeguaData;
import com.sellarel.cloud.base.controller.module.measure.ModuleProxy;
import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.cloud.home.MainActivity;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.cloud.measure.eartemperature.controller.EarTemperatureController;
import com.sellarel.cloud.share.ShareActivity;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.data.bean.dbtable.EarTemperature;
import com.sellarel.mcloud.database.CloudDatabaseHelper;
import com.sellarel.mcloud.kidney.R;
import com.sellarel.mcloud.network.NetworkClient;
import com.sellarel.stub.device.Devices;
import com.sellarel.stub.host.Host;
import com.sellarel.subscribe.ServiceActivity;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.nio.charset.StandardCharsets;

import static com.sellarel.cloud.contact.ContactJobsTest.A;
import static com.sellarel.cloud.contact.ContactJobsTest.B;
import static com.sellarel.cloud.contact.ContactJobsTest.befriend;
import static com.sellarel.cloud.contact.ContactJobsTest.clickRow;
import static com.sellarel.cloud.contact.ContactJobsTest.createFriend;
import static com.sellarel.cloud.contact.ContactJobsTest.loginAs;
import static com.sellarel.cloud.contact.ContactJobsTest.openContacts;
import static com.sellarel.cloud.measure.bloodoxygen.BloodOxygenJobsTest.openTheList;
import static com.sellarel.stub.host.Host.on;
import static com.sellarel.stub.host.Host.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The ear-temperature faults from the program's start: a record deleted from the
 * list, measured for a contact, read (数据解读) and shared to a friend (picked again after 取消; the
 * card opens the record's page).
 */
@RunWith(RobolectricTestRunner.class)
public class EarTemperatureJobsTest {

	/**
	 * Set in setUp and used by server() for its access token.
	 */
	private Account account;

	@Before
	public void setUp() {
		Host.start();
		Devices.install(Host.app());
		account = Host.login("13900000024", "secret1");
		Host.launch(MainActivity.class);
	}

	/**
	 * Returns the server's "down" array of this account's "et" records, with all filters null.
	 */
	private JSONArray server() throws Exception {
		return NetworkClient.getInstance().getRecord(account.getAccessToken(), "et", null, null, null, null, null, null, null)
				.getResponseResult().getJSONArray("down");
	}

	/** Measures with the thermometer from the data centre and saves; the record's detail opens. */
	private static void measure() {
		// The thermometer is set to 37.8 and switched on before the measuring screen opens. That
		// value is what the later checks look for.
		Devices.EAR.temperature = 37.8;
		Devices.EAR.on(true);
		ModuleProxy.findModule(MCloudDevice.ET).toDataCenter(Host.current());
		on(MeasureDataActivity.class);
		Host.click("actionbar_right_measure");
		on(MeasureActivity.class);
		shows("37.8");
		Host.click("measure_bottom_completeLL");
		on(MeasureDataActivity.class);
		// Saving ends on the record's detail page, shown by "结果详情". The share menu on
		// actionbar_right is used from here.
		shows("结果详情");
	}

	@Test
	public void aRecordDeletedFromTheListIsDeletedOnTheServer() throws Exception {
		measure();
		Host.settle(1500);
		assertEquals(1, server().length());
		openTheList();
		// The list row is found by its temperature text and long-clicked to bring up the delete
		// menu.
		Host.longClick("37.8℃");
		Host.click("删除");
		Host.settle(500);
		// The toast confirms the delete on the phone before the server is checked.
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		((EarTemperatureController) ModuleProxy.findModule(MCloudDevice.ET).getCacheController()).getNewItemsFromServer(null, null, null);
		Host.settle(1500);
		assertEquals(0, server().length());
		assertEquals(0, CloudDatabaseHelper.getInstance().getDao(EarTemperature.class).countOf());
	}

	@Test
	public void aMeasurementForAFriendShowsOnTheFriendsEarTemperaturePage() {
		// Creates a new contact and measures for that contact from the contact's detail page.
		createFriend("张三", "");
		openContacts();
		Host.click("张三");
		on(ActivityViewFriendDetail.class);
		Host.click("btn_test");
		on(CentreDetectionActivity.class);
		Devices.EAR.temperature = 37.6;
		// The thermometer must be on before its tile is clicked, so the measuring screen finds it.
		Devices.EAR.on(true);
		Host.click("耳温");
		on(MeasureActivity.class);
		shows("37.6");
		Host.click("measure_bottom_completeLL");
		// Saving a measurement for someone else gives this message instead of opening a detail
		// page.
		shows("他人的测量已完成");
		Host.settle(2000);
		openContacts();
		Host.click("张三");
		on(ActivityViewFriendDetail.class);
		Host.click("actionbar_right_more");
		on(ActivityViewFriendDetailSetting.class);
		Host.click("查看TA的测量数据");
		on(ActivityViewFriendGeguaData.class);
		// The friend's data page, reached through the contact's settings, shows the reading under
		// the ear-temperature tab.
		Host.click("耳温");
		shows("37.6");
	}

	@Test
	public void dataReadingFromARecordsShareMenuOpensTheServicesWithTheRecord() {
		measure();
		Host.settle(1500);
		Host.click("actionbar_right");
		shows("数据解读");
		Host.click("数据解读");
		on(ServiceActivity.class);
		// The services screen opens with a URL that holds "/share/", so the record is passed as a
		// share link.
		assertTrue(Host.current().getIntent().getExtras().getString("url").contains("/share/"));
	}

	@Test
	public void aRecordSharedToAFriendIsSeenAndOpenedInTheFriendsChat() throws Exception {
		// Makes A and B friends before measuring. A measures and shares, and then B logs in to
		// read the chat.
		befriend();
		openContacts();
		measure();
		Host.settle(1500);
		Host.click("actionbar_right");
		shows("心云好友");
		Host.click("心云好友");
		on(ShareActivity.class);
		clickRow(R.id.expandlv_contacts, "用户" + B.substring(7), false);
		shows("37.8");
		// The preview shows the reading. After cancelling, the same friend can be picked again and
		// the preview shows once more.
		Host.click("取消");
		Host.settle(500);
		clickRow(R.id.expandlv_contacts, "用户" + B.substring(7), false);
		shows("37.8");
		Host.click("发送");
		shows("分享成功");

		// Logs in as the friend to check the shared card from the receiving side.
		loginAs(B);
		openContacts();
		Host.click("tv_entry_chat");
		on(MessageSessionActivity.class);
		// The chat session is labelled with the sender: "用户" followed by A from index 7 on.
		clickRow(R.id.lv_sessions, "用户" + A.substring(7), false);
		on(ChatRoomActivity.class);
		shows("37.8");
		// Clicking the card opens a web page. The page loaded at its URL must state the shared
		// temperature.
		Host.click("耳温");
		on(ActivityWebViewContainer.class);
		String url = shadowOf((WebView) Host.current().findViewById(com.sellarel.widget.R.id.wvPage)).getLastLoadedUrl();
		String page = new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(page, page.contains("<p>耳温 37.8℃</p>"));
	}
}
