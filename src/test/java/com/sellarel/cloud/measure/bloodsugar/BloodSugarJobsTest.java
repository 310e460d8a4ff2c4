/*
 * Checks the blood-sugar module end to end: measuring with the glucose meter, typing a value by
 * hand in mmol/L or mg/dL, the data centre's table, curve, statistics and list with delete, and
 * sharing a record into a chat or by SMS. setUp logs in a new account and resets the unit setting,
 * because the module object lasts across tests. Some tests measure through the screens; others
 * insert records straight through save(). Results are read from the screen, from the local
 * BloodSugar table through saved(), and from the server through server(), which uses the logged-in
 * account's token.
 */
package com.sellarel.cloud.measure.bloodsugar;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.comp.cloudwebview.ActivityWebViewContainer;
import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.base.controller.module.measure.ModuleProxy;
import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.cloud.home.MainActivity;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.cloud.measure.bloodsugar.controller.BloodSugarController;
import com.sellarel.cloud.measure.bloodsugar.controller.BloodSugarResultController;
import com.sellarel.cloud.share.ShareActivity;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.data.bean.dbtable.BloodSugar;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.database.CloudDatabaseHelper;
import com.sellarel.mcloud.kidney.R;
import com.sellarel.mcloud.network.NetworkClient;
import com.sellarel.stub.device.Devices;
import com.sellarel.stub.host.Host;
import com.sellarel.stub.server.ChatEndpoints;
import com.sellarel.stub.server.Store;
import com.sellarel.widget.pulltorefresh.PullToRefreshListView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import static com.sellarel.stub.host.Host.on;
import static com.sellarel.stub.host.Host.shows;
import static com.sellarel.cloud.contact.ContactJobsTest.B;
import static com.sellarel.cloud.contact.ContactJobsTest.befriend;
import static com.sellarel.cloud.contact.ContactJobsTest.clickRow;
import static com.sellarel.cloud.contact.ContactJobsTest.openContacts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The blood sugar jobs from the program's start: measured with the glucose meter, typed by
 * hand in either unit, the data centre's table, curve, statistics and list, and sharing a record.
 */
@RunWith(RobolectricTestRunner.class)
public class BloodSugarJobsTest {

	/**
	 * One day in milliseconds: 24 × 3600 × 1000 = 86,400,000. The long suffix keeps the
	 * multiplication in long arithmetic.
	 */
	private static final long DAY = 24 * 3600 * 1000L;
	private Account account;

	@Before
	public void setUp() {
		Host.start();
		Devices.install(Host.app());
		account = Host.login("13900000010", "secret1");
		Host.launch(MainActivity.class);
		// The module outlives a test under Robolectric: each test starts with the unit in mmol/L.
		ModuleProxy.findModule(MCloudDevice.BS).getModuleSpecification().setSetting("0");
	}

	/**
	 * Opens the blood-sugar data centre from the current activity and waits until
	 * MeasureDataActivity is shown.
	 */
	private static void openDataCenter() {
		ModuleProxy.findModule(MCloudDevice.BS).toDataCenter(Host.current());
		on(MeasureDataActivity.class);
	}

	/** Picks the meal state in the dialog that lists them. */
	private static void chooseMealState(String state) {
		// Waits up to 10 s for the meal-state dialog to appear before reading its list.
		assertTrue(Host.until(() -> Host.dialog() != null, 10000));
		Dialog dialog = Host.dialog();
		ListView list = (ListView) dialog.findViewById(R.id.lv_content);
		// Goes through every row of the dialog's list and clicks each row whose displayed meal
		// state equals the given text.
		for (int i = 0; i < list.getCount(); i++)
			if (state.equals(((BloodSugarConfigurationDialog.BloodGlucoseConfiguration) list.getItemAtPosition(i)).getMeasureStateDisplay()))
				list.performItemClick(list.getChildAt(i), i, i);
		// The short pause lets the click close the dialog and move the measuring screen on.
		Host.settle(300);
	}

	private static List<BloodSugar> saved() throws Exception {
		return CloudDatabaseHelper.getInstance().getDao(BloodSugar.class).queryForAll();
	}

	/**
	 * Returns the server's "down" array of this account's "bs" records, with all filters null.
	 */
	private JSONArray server() throws Exception {
		return NetworkClient.getInstance().getRecord(account.getAccessToken(), "bs", null, null, null, null, null, null, null)
				.getResponseResult().getJSONArray("down");
	}

	/**
	 * Saves a value given in mmol/L as the logged-in account's own record. It does this by
	 * building a BloodSugarResultController and a ContactPerson whose ID is the account's ID. This
	 * skips the measuring screens, so data-centre tests can start with records at chosen times.
	 */
	private void save(String mmol, int mealState, long millis) {
		ContactPerson self = new ContactPerson();
		self.setContactPersonID(account.getId());
		BloodSugarResultController c = new BloodSugarResultController();
		c.saveRecord(self, c.createBloodSugarByValue("dev", mmol, millis, true, mealState), null);
		// The pause lets the save, and any upload it starts, finish before the test goes on.
		Host.settle(1500);
	}

	@Test
	public void measuredWithTheMeterAfterChoosingTheMealStateIsSavedAndItsDetailGivesAdvice() throws Exception {
		// The meter will report 9.6. It is switched on only after the meal state has been chosen,
		// when the screen asks for the meter.
		Devices.GLUCOSE.glucose = 9.6;
		openDataCenter();
		Host.click("actionbar_right_measure");
		on(MeasureActivity.class);
		chooseMealState("早餐后");
		shows("请将血糖仪插入手机耳机孔");
		Devices.GLUCOSE.on(true);
		shows("9.6");
		shows("早餐后");
		shows("服药后");
		// The meal state chosen in the dialog is shown, and the tag picked here is saved as the
		// record's readme.
		Host.click("服药后");
		Host.click("measure_bottom_completeLL");
		on(MeasureDataActivity.class);
		shows("9.6");
		shows("服药后");
		BloodSugar bs = saved().get(0);
		assertEquals(9.6f, bs.getSugar(), 0.001f);
		// The record keeps meal state 2 from the dialog choice, while its readme holds the tag
		// picked on the result screen.
		assertEquals(Integer.valueOf(2), bs.getMeasureState());
		assertEquals("服药后", bs.getReadme());
		Host.settle(1500);
		// One record on the server after the pause means the measurement was uploaded.
		assertEquals(1, server().length());
		// The account has answered the sugar questionnaire, so the advice page comes at once.
		JsonObject answers = Store.findAccount("phone", account.getPhone());
		// These answers are added to the account's entry in the Store.
		answers.addProperty("weight", "58");
		answers.addProperty("diabetes", "N");
		answers.addProperty("prebornday", "2027-03-01");
		Host.click("btn_health_advice");
		on(ActivityWebViewContainer.class);
		shows("健康建议");
		// 9.6 after breakfast without diabetes: state 5 of the sugar rules
		String url = shadowOf((WebView) Host.current().findViewById(com.sellarel.widget.R.id.wvPage)).getLastLoadedUrl();
		assertTrue(url, url.contains("/advice/BloodSugar.html?state=5"));
		// Reads the loaded advice page through its URL and checks that the page carries the
		// high-sugar heading.
		assertTrue(new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8).contains("<h1>高血糖</h1>"));
	}

	@Test
	public void typedByHandInMmolAndInMgWithTheRangeTheCodeChecks() throws Exception {
		// Starts measuring straight from the module's measure fragment proxy, without opening the
		// data centre first.
		MeasureActivity.callMe(Host.current(), ModuleProxy.findModule(MCloudDevice.BS).getMeasureFragmentProxy());
		on(MeasureActivity.class);
		chooseMealState("午餐前");
		Host.click("actionbar_right");
		shows("请选择测量时间");
		Host.type("bloodsugar_input_etTV", "40");
		Host.click("actionbar_right");
		// In mmol/L, 40 is above the top of 0.6 to 33.8 and is refused. 6.2 then passes.
		shows("血糖值应在0.6-33.8 mmol/L之间");
		Host.type("bloodsugar_input_etTV", "6.2");
		Host.click("actionbar_right");
		shows("6.2");
		Host.click("measure_bottom_completeLL");
		on(MeasureDataActivity.class);
		Host.back();

		// each measurement asks its meal state
		ModuleProxy.findModule(MCloudDevice.BS).getModuleSpecification().setSetting("1");
		MeasureActivity.callMe(Host.current(), ModuleProxy.findModule(MCloudDevice.BS).getMeasureFragmentProxy());
		on(MeasureActivity.class);
		chooseMealState("晚餐后");
		Host.click("actionbar_right");
		shows("请选择测量时间");
		Host.type("bloodsugar_input_etTV", "10");
		Host.click("actionbar_right");
		// The range in mg/dL is the mmol/L range times 18: 0.6 × 18 = 10.8 and 33.8 × 18 = 608.4.
		// So 10 is refused as too low.
		shows("血糖值应在10.8-608.4 mg/dL之间");
		Host.type("bloodsugar_input_etTV", "180");
		Host.click("actionbar_right");
		// 180 mg/dL is shown as 10.0 (180 / 18 = 10.0), and 10.0 is also the value later found in
		// the table.
		shows("10.0");
		Host.settle(500);
		Host.click("measure_bottom_completeLL");
		on(MeasureDataActivity.class);
		List<BloodSugar> all = saved();
		assertEquals(2, all.size());
		// The order of the rows is not relied on: the two values are sorted before being compared
		// with 6.2 and 10.0.
		float[] values = { all.get(0).getSugar(), all.get(1).getSugar() };
		java.util.Arrays.sort(values);
		assertEquals(6.2f, values[0], 0.001f);
		assertEquals(10.0f, values[1], 0.001f);
	}

	@Test
	public void theDataCentreShowsTheTableCurveStatisticsAndAListThatDeletes() throws Exception {
		// Records at 1 hour, 2 days and 9 days ago. The 1-, 7- and 30-day curve ranges therefore
		// hold one, two and three of them.
		long now = System.currentTimeMillis();
		save("5.1", 1, now - 3600 * 1000L);
		save("11.2", 2, now - 2 * DAY);
		save("7.4", 7, now - 9 * DAY);
		openDataCenter();
		ListView table = ((PullToRefreshListView) Host.current().findViewById(R.id.listView1)).getRefreshableView();
		// Scrolls the table to its last row so that the 11.2 entry is laid out and its text can be
		// found.
		table.setSelection(table.getCount() - 1);
		shows("11.2");
		Host.click("曲线");
		Host.click("rb_day_one");
		Host.click("rb_day_seven");
		Host.click("rb_day_thrity");
		Host.click("统计");
		shows("餐前");
		Host.click("列表");
		ExpandableListView list = (ExpandableListView) Host.current().findViewById(R.id.expandableListView_list);
		// The list fills in asynchronously, so this waits up to 15 s for at least one group.
		assertTrue(Host.until(() -> list.getCount() > 0, 15000));
		list.expandGroup(0);
		Host.settle(300);
		int before = list.getExpandableListAdapter().getChildrenCount(0);
		// Reads the UID of the first child of the first group before the delete. It is used later
		// to open a detail page for a record that is gone.
		String gone = ((BloodSugarController) ModuleProxy.findModule(MCloudDevice.BS).getCacheController()).getChildData().get(0).get(0).getMeasureUID();
		int first = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0));
		// Finds the child's view by subtracting the first visible position from its flat position,
		// then calls the long-click listener directly to bring up the delete menu.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(first - list.getFirstVisiblePosition()), first, 0);
		Host.click("删除");
		Host.settle(1500);
		// The first group has one child fewer after the delete.
		assertEquals(before - 1, list.getExpandableListAdapter().getChildrenCount(0));
		// a card still holding the deleted record opens its detail: the page closes again
		ModuleProxy.findModule(MCloudDevice.BS).toSingleDetail(Host.current(), gone, false);
		Host.settle(1000);
		on(MeasureDataActivity.class);
		((BloodSugarController) ModuleProxy.findModule(MCloudDevice.BS).getCacheController()).getNewItemsFromServer(null, null, null);
		Host.settle(1500);
		// Three records were saved and one was deleted. After the sync the server holds 2.
		assertEquals(2, server().length());
	}

	@Test
	public void aRecordIsSharedIntoAChatWithAFriendAndByLink() throws Exception {
		// befriend and openContacts set up a friend through the contacts flow. The current account
		// is read again afterwards, since that flow may change who is logged in.
		befriend();
		openContacts();
		account = AccountProxy.getInstance().getCurrentAccount();
		// Takes the friend's account ID from the Store and the friend's unread count before
		// sharing. Sending should raise that count by exactly one.
		int friend = Store.findAccount("phone", B).get("id").getAsInt(), unread = ChatEndpoints.unread(friend);
		save("6.0", 3, System.currentTimeMillis());
		ModuleProxy.findModule(MCloudDevice.BS).toSingleDetail(Host.current(), saved().get(0).getMeasureUID(), false);
		on(MeasureDataActivity.class);
		shows("6.0");
		Host.click("actionbar_right");
		shows("心云好友");
		Host.click("心云好友");
		on(ShareActivity.class);
		// The friend's row is labelled "用户" followed by B from index 7 on.
		clickRow(R.id.expandlv_contacts, "用户" + B.substring(7), false);
		Host.click("发送");
		shows("分享成功");
		assertEquals(unread + 1, ChatEndpoints.unread(friend));
		Host.click("确定");
		on(MeasureDataActivity.class);

		// Marks the SIM as ready before the share menu is opened again. The SMS choice then starts
		// an activity whose "sms_body" extra must hold a "/share/" link.
		shadowOf((TelephonyManager) Host.app().getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_READY);
		Host.click("actionbar_right");
		shows("短信");
		Host.settle(1000);
		Host.click("短信");
		// Looks at the next activity the application was asked to start, without starting it.
		Intent sms = shadowOf(Host.app()).peekNextStartedActivity();
		assertTrue(sms.getStringExtra("sms_body").contains("/share/"));
	}

	@Test
	public void theDataCentreSharesItsStatisticsAfterARecordsDetailIsLeft() throws Exception {
		// One record, so the list's first group has exactly one child to open.
		save("6.3", 3, System.currentTimeMillis());
		openDataCenter();
		Host.click("列表");
		ExpandableListView list = (ExpandableListView) Host.current().findViewById(R.id.expandableListView_list);
		assertTrue(Host.until(() -> list.getCount() > 0, 15000));
		list.expandGroup(0);
		Host.settle(300);
		int first = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0));
		// A normal click on the first child opens that record's detail. The detail is recognised
		// by its health-advice button.
		list.performItemClick(list.getChildAt(first - list.getFirstVisiblePosition()), first, 0);
		assertTrue(Host.until(() -> Host.current().findViewById(R.id.btn_health_advice) != null, 15000));
		Host.back();
		shows("统计");
		Host.click("统计");
		// The share menu on the statistics tab must still open after the data centre comes back
		// from a record's detail.
		Host.click("actionbar_right");
		shows("心云好友");
	}
}
