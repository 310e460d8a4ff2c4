/*
 * Drives the urine analysis and urine volume modules through their measuring screens, data
 * centres, lists and home fragments, with the stub analyser and server, and checks stored rows and
 * server counts. setUp installs the stub devices, logs in and opens the main screen, so each test
 * starts signed in. Most tests save strips straight through the result controller for the
 * account's own contact person instead of measuring. Then they open the data centre and read its
 * statistics, curve or expandable lists. Deletions are checked locally by the actionFlag filter
 * and remotely after a pull from the server.
 */
package com.sellarel.cloud.measure.urinalysis;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.sellarel.cloud.base.controller.AbstractUsePagingTaskCacheController;
import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.base.controller.module.measure.ModuleProxy;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.cloud.home.MainActivity;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.cloud.measure.urinalysis.controller.UrinalysisController;
import com.sellarel.cloud.measure.urinalysis.controller.UrinalysisResultController;
import com.sellarel.cloud.measure.urinalysis.controller.UrinalysisRule;
import com.sellarel.cloud.measure.urinalysis.widget.UrinalysisScalableTrend;
import com.sellarel.cloud.measure.urinaproduction.controller.UrinaryProductionResultController;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.data.bean.dbtable.Urinalysis;
import com.sellarel.mcloud.data.bean.dbtable.UrinaryProduction;
import com.sellarel.mcloud.database.CloudDatabaseHelper;
import com.sellarel.mcloud.kidney.R;
import com.sellarel.mcloud.model.XYSeries;
import com.sellarel.mcloud.network.NetworkClient;
import com.sellarel.stub.device.Devices;
import com.sellarel.stub.host.Host;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static com.sellarel.stub.host.Host.on;
import static com.sellarel.stub.host.Host.shows;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The jobs from the program's start: a strip read on the urine analyser and saved, with its
 * detail and an item's clinical meaning; the urine data centre, whose list deletes on the server;
 * urine volume typed in, its detail, curve and month/day/record list, which deletes on the server;
 * the urine rule's judgement of each item.
 */
@RunWith(RobolectricTestRunner.class)
public class UrineJobsTest {

	private static final long DAY = 24 * 3600 * 1000L;
	private Account account;

	@Before
	public void setUp() {
		Host.start();
		// The stub devices are installed before login and launch, so the analyser is there when a
		// measuring screen looks for it.
		Devices.install(Host.app());
		account = Host.login("13900000111", "secret1");
		Host.launch(MainActivity.class);
	}

	private static void openDataCenter(MCloudDevice device) {
		ModuleProxy.findModule(device).toDataCenter(Host.current());
		on(MeasureDataActivity.class);
	}

	private static <T extends View> T view(int id) {
		return Host.current().findViewById(id);
	}

	private ContactPerson self() {
		// A contact person carrying the account's id, under which the saved strips and volumes
		// count as the account's own records.
		ContactPerson cp = new ContactPerson();
		cp.setContactPersonID(account.getId());
		return cp;
	}

	private static void syncNow() {
		// Waits first so pending uploads or deletions finish, then pulls new urine items; server()
		// waits again before reading.
		Host.settle(1500);
		((AbstractUsePagingTaskCacheController<?, ?, ?>) ModuleProxy.findModule(MCloudDevice.URINE).getCacheController())
				.getNewItemsFromServer(null, null, null);
	}

	private JSONArray server(String type) throws Exception {
		// Waits 1.5 s before fetching, so a record saved just before is already on the server.
		Host.settle(1500);
		return NetworkClient.getInstance().getRecord(account.getAccessToken(), type, null, null, null, null, null, null, null)
				.getResponseResult().getJSONArray("down");
	}

	@Test
	public void aStripReadOnTheAnalyserIsJudgedSavedAndExplained() throws Exception {
		// Eleven item levels in the order the rule test lists (LEU, NIT, UBG, PRO, PH, BLD, SG,
		// KET, BIL, GLU, VC). Only LEU at 1 and PRO at 2 are outside the clear state, so the saved
		// strip has 2 abnormal items.
		Devices.URINE.levels = new int[] { 1, 0, 0, 2, 3, 0, 3, 0, 0, 0, 0 };
		Devices.URINE.on(true);
		openDataCenter(MCloudDevice.URINE);
		Host.click("actionbar_right_measure");
		on(MeasureActivity.class);
		ViewPager guide = view(R.id.vp_guide);
		// The guide pager turns by itself; the test waits for page 1 and then page 2 before the
		// start button.
		assertTrue(Host.until(() -> guide.getCurrentItem() == 1, 10000));
		assertTrue(Host.until(() -> guide.getCurrentItem() == 2, 10000));
		shows("开始检测");
		Host.click("pressure_connect_start_btn");
		shows("蛋白质(PRO)\n+\n-");
		ListView items = view(R.id.lv_result);
		assertEquals(12, items.getAdapter().getCount());
		Host.click("measure_bottom_completeLL");
		on(MeasureDataActivity.class);
		shows("蛋白质(PRO)");
		Urinalysis saved = (Urinalysis) CloudDatabaseHelper.getInstance().getDao(Urinalysis.class).queryForAll().get(0);
		assertEquals(2, saved.getAbnormal().intValue());
		assertTrue(saved.getSource().length() > 0);
		assertEquals(1, server("ua").length());

		Host.click("tv_uran_check_clinical_sense_detail");
		shows("潜血");
		ListView senses = view(R.id.lv_uran_clinical_sense);
		// Row 3 of the clinical meanings opens the page for specific gravity, loaded from the
		// app's asset files.
		senses.performItemClick(senses.getChildAt(3), 3, 3);
		on(UrinaItemActivity.class);
		shows("比重");
		WebView page = view(R.id.wv_uls_item_show);
		assertEquals("file:///android_asset/urina/ua_sg.html", shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void theStatisticsAndMonthReadsFindRecordsByTheirItemColumns() throws Exception {
		UrinalysisResultController c = new UrinalysisResultController();
		c.setAccountAttached(account);
		Urinalysis low = c.createItemByValue("dev", new int[] { 1, 0, 0, 0, 2, 0, 3, 0, 0, 0, 0 });
		// The second strip is higher on LEU, NIT and BLD, so the statistics take it as the maximum
		// and the first as the minimum.
		Urinalysis high = c.createItemByValue("dev", new int[] { 3, 1, 0, 0, 2, 2, 3, 0, 0, 0, 0 });
		c.saveRecord(self(), low, null);
		c.saveRecord(self(), high, null);
		openDataCenter(MCloudDevice.URINE);
		Host.click("统计");
		shows("阴性(-)\n02");
		UrinalysisStatisticDetailFragment stat = (UrinalysisStatisticDetailFragment) ((MeasureDataActivity) Host.current())
				.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments().stream()
				.filter(f -> f instanceof UrinalysisStatisticDetailFragment).findFirst().get();
		assertEquals(high.getMeasureUID(), stat.max.getMeasureUID());
		assertEquals(low.getMeasureUID(), stat.min.getMeasureUID());
		UrinalysisController months = (UrinalysisController) ModuleProxy.findModule(MCloudDevice.URINE).getCacheController();
		java.util.Calendar now = java.util.Calendar.getInstance();
		int year = now.get(java.util.Calendar.YEAR), month = now.get(java.util.Calendar.MONTH) + 1;
		// The month reads look records up by their item columns; for the current month the maximum
		// is the higher strip.
		assertEquals(1, months.getMonthlyLimitData(year, month).size());
		assertEquals(high.getMeasureUID(), months.getYearMonthMaxPressure(year, month).getMeasureUID());
	}

	@Test
	public void aTestSavedWhileTheDataCentreIsOpenShowsInItsStatisticsAndListAtOnce() throws Exception {
		openDataCenter(MCloudDevice.URINE);
		shows("亲爱的用户，这段时间没有尿常规记录");
		UrinalysisResultController c = new UrinalysisResultController();
		c.setAccountAttached(account);
		// Saved after the data centre is already open and empty, so the statistics and list must
		// refresh without reopening.
		c.saveRecord(self(), c.createItemByValue("dev", new int[] { 1, 0, 0, 2, 3, 0, 3, 0, 0, 0, 0 }), null);
		Host.click("统计");
		shows("阳性(+)\n01");
		assertFalse(Host.screen().contains("这段时间没有尿常规记录"));
		Host.click("列表");
		ExpandableListView months = view(R.id.elv_uls_list);
		assertTrue(Host.until(() -> months.getCount() > 0, 15000));
	}

	@Test
	public void theUrineDataCentreShowsCurveStatisticsAndAListWithDelete() throws Exception {
		UrinalysisResultController c = new UrinalysisResultController();
		c.setAccountAttached(account);
		c.saveRecord(self(), c.createItemByValue("dev", new int[] { 0, 0, 0, 0, 2, 0, 3, 0, 0, 0, 0 }), null);
		c.saveRecord(self(), c.createItemByValue("dev", new int[] { 0, 1, 0, 0, 2, 0, 3, 0, 0, 0, 0 }), null);
		syncNow();
		assertEquals(2, server("ua").length());
		openDataCenter(MCloudDevice.URINE);
		// The curve is in place once its container has at least one child view.
		assertTrue(Host.until(() -> view(R.id.rl_chart_container) != null
				&& ((android.view.ViewGroup) view(R.id.rl_chart_container)).getChildCount() > 0, 10000));
		Host.click("统计");
		shows("阴性(-)\n02");
		Host.click("列表");
		ExpandableListView months = view(R.id.elv_uls_list);
		assertTrue(Host.until(() -> months.getCount() > 0, 15000));
		months.expandGroup(0);
		Host.settle(200);
		// After expanding the month, the list's second child holds the nested list of records, and
		// its first row is long-pressed.
		ExpandableListView record = (ExpandableListView) months.getChildAt(1).findViewById(R.id.myexp);
		record.getOnItemLongClickListener().onItemLongClick(record, record.getChildAt(0), 0, 0);
		Host.click("删除");
		Host.settle(500);
		// The deleted strip stays in the table, so the remaining count uses the actionFlag filter.
		assertEquals(1, CloudDatabaseHelper.getInstance().getDao(Urinalysis.class).queryBuilder().where()
				.ne("actionFlag", 1201).countOf());
		syncNow();
		assertEquals(1, server("ua").length());
	}

	@Test
	public void theCurveKeepsItsPointsWhenTheShownItemIsPickedAgain() throws Exception {
		UrinalysisResultController c = new UrinalysisResultController();
		c.setAccountAttached(account);
		c.saveRecord(self(), c.createItemByValue("dev", new int[] { 1, 0, 0, 2, 3, 0, 3, 0, 0, 0, 0 }), null);
		openDataCenter(MCloudDevice.URINE);
		assertTrue(Host.until(() -> view(R.id.gv_kind) != null && ((GridView) view(R.id.gv_kind)).getChildCount() > 0, 10000));
		UlsTrendFragment curve = (UlsTrendFragment) ((MeasureDataActivity) Host.current()).getSupportFragmentManager().getFragments()
				.get(0).getChildFragmentManager().getFragments().stream().filter(f -> f instanceof UlsTrendFragment).findFirst().get();
		Field points = UrinalysisScalableTrend.class.getDeclaredField("series");
		points.setAccessible(true);
		// The curve's series is read by reflection; picking the shown item again must leave its
		// single point in place.
		assertEquals(1, ((XYSeries) points.get(curve.trend)).getItemCount());
		GridView kinds = view(R.id.gv_kind);
		kinds.performItemClick(kinds.getChildAt(0), 0, 0);
		Host.settle(300);
		assertEquals(1, ((XYSeries) points.get(curve.trend)).getItemCount());
	}

	@Test
	public void aStripDeletedFromTheListIsDeletedOnTheServer() throws Exception {
		Devices.URINE.on(true);
		openDataCenter(MCloudDevice.URINE);
		Host.click("actionbar_right_measure");
		on(MeasureActivity.class);
		ViewPager guide = view(R.id.vp_guide);
		assertTrue(Host.until(() -> guide.getCurrentItem() == 1, 10000));
		assertTrue(Host.until(() -> guide.getCurrentItem() == 2, 10000));
		shows("开始检测");
		Host.click("pressure_connect_start_btn");
		shows("蛋白质(PRO)");
		Host.click("measure_bottom_completeLL");
		on(MeasureDataActivity.class);
		assertEquals(1, server("ua").length());
		Host.back();
		shows("列表");
		Host.click("列表");
		ExpandableListView months = view(R.id.elv_uls_list);
		assertTrue(Host.until(() -> months.getCount() > 0, 15000));
		months.expandGroup(0);
		Host.settle(200);
		ExpandableListView record = (ExpandableListView) months.getChildAt(1).findViewById(R.id.myexp);
		record.getOnItemLongClickListener().onItemLongClick(record, record.getChildAt(0), 0, 0);
		Host.click("删除");
		syncNow();
		assertEquals(0, server("ua").length());
	}

	@Test
	public void anAutoTestResultLeftWithCancelIsNotSavedLater() throws Exception {
		Devices.URINE.on(true);
		openDataCenter(MCloudDevice.URINE);
		Host.click("actionbar_right_measure");
		on(MeasureActivity.class);
		ViewPager guide = view(R.id.vp_guide);
		// Waits up to 20 s for the last guide page before choosing the automatic test.
		assertTrue(Host.until(() -> guide.getCurrentItem() == 2, 20000));
		shows("开始检测");
		Host.click("auto_test");
		Host.click("pressure_connect_start_btn");
		shows("蛋白质(PRO)");
		Host.click("actionbar_left");
		on(MeasureDataActivity.class);
		// Nine seconds after leaving with the back button, so a delayed save would have happened;
		// nothing must be stored.
		Host.settle(9000);
		assertEquals(0, CloudDatabaseHelper.getInstance().getDao(Urinalysis.class).countOf());
	}

	@Test
	public void aMonthCountsOnlyTheAccountsOwnStripsAsAbnormal() throws Exception {
		UrinalysisResultController c = new UrinalysisResultController();
		c.setAccountAttached(account);
		c.saveRecord(self(), c.createItemByValue("dev", new int[] { 0, 0, 0, 0, 2, 0, 3, 0, 0, 0, 0 }), null);
		ContactPerson mother = new ContactPerson();
		// A contact with id 7 owns the abnormal strip, so the month counts one strip of the
		// account's own and none abnormal.
		mother.setId(7);
		c.saveRecord(mother, c.createItemByValue("dev", new int[] { 1, 0, 0, 2, 3, 0, 3, 0, 0, 0, 0 }), null);
		openDataCenter(MCloudDevice.URINE);
		Host.click("列表");
		ExpandableListView months = view(R.id.elv_uls_list);
		assertTrue(Host.until(() -> months.getCount() > 0, 15000));
		View month = months.getChildAt(0);
		assertEquals("01", ((TextView) month.findViewById(R.id.uls_history_list_sum_times)).getText().toString());
		assertEquals("00", ((TextView) month.findViewById(R.id.pressure_history_list_error_times)).getText().toString());
	}

	@Test
	public void urineVolumeIsTypedWithinItsRangeAndListedByMonthDayAndRecord() throws Exception {
		UrinaryProductionResultController c = new UrinaryProductionResultController();
		// an hour ago, but today: the day's total below adds both
		java.util.Calendar today = java.util.Calendar.getInstance();
		today.set(java.util.Calendar.HOUR_OF_DAY, 0);
		today.set(java.util.Calendar.MINUTE, 0);
		// The earlier record is dated an hour ago, or at midnight if that is earlier, so it stays
		// in today and the day's total becomes 300 + 850 = 1150.
		c.saveRecord(self(), c.createItemByValue("300", Math.max(today.getTimeInMillis(), System.currentTimeMillis() - 3600 * 1000L)), null);
		openDataCenter(MCloudDevice.UP);
		Host.click("actionbar_right_measure");
		on(MeasureActivity.class);
		Host.type("tv_input_uv", "100000");
		// A value above 99,999 ml is refused with a hint and the field is cleared.
		shows("尿量不能超过99999ml");
		assertEquals("", ((android.widget.EditText) view(R.id.tv_input_uv)).getText().toString());
		Host.type("tv_input_uv", "850");
		Host.click("actionbar_right");
		shows("850");
		Host.click("measure_bottom_completeLL");
		on(MeasureDataActivity.class);
		shows("850");
		assertEquals(2, server("up").length());
		Host.back();

		openDataCenter(MCloudDevice.UP);
		shows("1150");
		Host.click("列表");
		ExpandableListView months = view(R.id.elv_up_list);
		assertTrue(Host.until(() -> months.getCount() > 0, 15000));
		months.expandGroup(0);
		Host.settle(200);
		ExpandableListView days = (ExpandableListView) months.getChildAt(1).findViewById(R.id.myexp);
		days.expandGroup(0);
		Host.settle(200);
		// With the day expanded, three rows are in view, and a long press on row 1 deletes one
		// record, leaving one unflagged row.
		assertEquals(3, days.getChildCount());
		days.getOnItemLongClickListener().onItemLongClick(days, days.getChildAt(1), 1, 0);
		Host.click("删除");
		Host.settle(500);
		List<UrinaryProduction> left = CloudDatabaseHelper.getInstance().getDao(UrinaryProduction.class).queryBuilder()
				.where().ne("actionFlag", 1201).query();
		assertEquals(1, left.size());
	}

	@Test
	public void aVolumeDeletedFromTheListIsDeletedOnTheServer() throws Exception {
		openDataCenter(MCloudDevice.UP);
		Host.click("actionbar_right_measure");
		on(MeasureActivity.class);
		Host.type("tv_input_uv", "850");
		Host.click("actionbar_right");
		shows("重新录入");
		Host.click("measure_bottom_completeLL");
		on(MeasureDataActivity.class);
		assertEquals(1, server("up").length());
		Host.back();
		shows("列表");
		Host.click("列表");
		ExpandableListView months = view(R.id.elv_up_list);
		assertTrue(Host.until(() -> months.getCount() > 0, 15000));
		months.expandGroup(0);
		Host.settle(200);
		ExpandableListView days = (ExpandableListView) months.getChildAt(1).findViewById(R.id.myexp);
		days.expandGroup(0);
		Host.settle(200);
		days.getOnItemLongClickListener().onItemLongClick(days, days.getChildAt(1), 1, 0);
		Host.click("删除");
		Host.settle(500);
		((AbstractUsePagingTaskCacheController<?, ?, ?>) ModuleProxy.findModule(MCloudDevice.UP).getCacheController())
				.getNewItemsFromServer(null, null, null);
		assertEquals(0, server("up").length());
	}

	@Test
	public void eachHomeListShowsItsRecordsAndTogglesItsOwnEmptyView() throws Exception {
		android.support.v4.app.Fragment ua = home(MCloudDevice.URINE), up = home(MCloudDevice.UP);
		((MainActivity) Host.current()).getSupportFragmentManager().beginTransaction().add(android.R.id.content, ua)
				.add(android.R.id.content, up).commitNow();
		Host.settle(1500);
		List<String> fired = new ArrayList<>();
		// Records every property change name; the urine list must announce its own empty-view
		// change and not the blood pressure one.
		PropertyCenter.getInstance().addPropertyChangeListener(e -> fired.add(e.getPropertyName()));
		UrinalysisResultController c = new UrinalysisResultController();
		c.setAccountAttached(account);
		c.saveRecord(self(), c.createItemByValue("dev", new int[] { 0, 0, 0, 0, 2, 0, 3, 0, 0, 0, 0 }), null);
		new UrinaryProductionResultController().saveRecord(self(),
				new UrinaryProductionResultController().createItemByValue("321", System.currentTimeMillis()), null);
		shows("蛋白质");
		shows("321");
		// With a strip saved, the urine home list hides its empty view.
		assertEquals(View.GONE, ua.getView().findViewById(R.id.empty_view).getVisibility());
		assertTrue(fired.contains("property_refresh_home_history_empty_view_ua"));
		assertFalse(fired.contains("property_refresh_home_history_empty_view_bp"));
	}

	private static android.support.v4.app.Fragment home(MCloudDevice device) {
		return ((AbstractUsePagingTaskCacheController<?, ?, ?>) ModuleProxy.findModule(device).getCacheController())
				.getFragment(4097, true);
	}

	@Test
	public void theRuleJudgesEachItemAndTheWhole() {
		// LEU, NIT, UBG, PRO, PH, BLD, SG, KET, BIL, GLU, VC: all clear, SG within 1..5
		int[][] clear = UrinalysisRule.getState(new int[] { 0, 0, 0, 0, 9, 0, 5, 0, 0, 0, 0 });
		assertArrayEquals(new int[] { 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 }, clear[0]);
		assertEquals(1, clear[1][0]);
		for (int item = 0; item < 11; item++) {
			if (item == 4)
				continue;
			int[] values = { 0, 0, 0, 0, 0, 0, 3, 0, 0, 0, 0 };
			// Each judged item is pushed out of range alone (SG to 6, the others to 1); that item
			// and the whole result both become 2.
			values[item] = item == 6 ? 6 : 1;
			int[][] state = UrinalysisRule.getState(values);
			assertEquals("item " + item, 2, state[0][item]);
			assertEquals("item " + item, 2, state[1][0]);
		}
		// SG 0 is judged out of range (2) and SG 1 in range (1).
		assertEquals(2, UrinalysisRule.getSGState(0));
		assertEquals(1, UrinalysisRule.getSGState(1));
	}
}
