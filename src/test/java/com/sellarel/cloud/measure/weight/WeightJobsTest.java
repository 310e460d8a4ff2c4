/*
 * Drives the weight screens end to end from a logged-in main screen: measuring from the scale
 * after the profile step, mother-and-baby weighing, a weight typed by hand, and the data centre's
 * curve, list, detail gauge and delete. Each test reaches the measuring screen through measure(),
 * then reads results from the screen, the local WeightEntity table through saved() or the server's
 * records through server(). setUp installs the stub devices and logs one account in before
 * MainActivity opens, so server() and self() can use that account's token and id. The scale's stub
 * values are set before it is switched on, so each reading carries them.
 */
package com.sellarel.cloud.measure.weight;

import android.widget.ExpandableListView;
import android.widget.GridView;

import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.base.controller.module.measure.ModuleProxy;
import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.cloud.home.MainActivity;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.cloud.measure.weight.chart.GradientView;
import com.sellarel.cloud.measure.weight.controller.WeightController;
import com.sellarel.cloud.measure.weight.controller.WeightResultController;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.data.bean.dbtable.WeightEntity;
import com.sellarel.mcloud.database.CloudDatabaseHelper;
import com.sellarel.mcloud.kidney.R;
import com.sellarel.mcloud.network.NetworkClient;
import com.sellarel.stub.device.Devices;
import com.sellarel.stub.host.Host;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.List;

import static com.sellarel.stub.host.Host.on;
import static com.sellarel.stub.host.Host.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The weight jobs from the program's start: the body-fat scale after the profile step,
 * mother-and-baby weighing, a weight typed by hand, the curve, the list with delete and the
 * detail's gauge, a measured record deleted from the list is deleted on the server; the states of the eight
 * values as the program judges them.
 */
@RunWith(RobolectricTestRunner.class)
public class WeightJobsTest {

	/**
	 * One day in milliseconds: 24 * 3600 = 86,400 as an int, and the trailing L makes the last
	 * product long, giving 86,400,000, so 3 * DAY = 259,200,000 cannot overflow.
	 */
	private static final long DAY = 24 * 3600 * 1000L;
	/**
	 * The account logged in by setUp, kept so that server() can pass its access token and self()
	 * its id.
	 */
	private Account account;

	@Before
	public void setUp() {
		Host.start();
		Devices.install(Host.app());
		account = Host.login("13900000011", "secret1");
		Host.launch(MainActivity.class);
	}

	private static void measure() {
		// Opens the weight data centre from the current activity, whose action bar then leads to
		// the measuring screen.
		ModuleProxy.findModule(MCloudDevice.WEIGHT).toDataCenter(Host.current());
		on(MeasureDataActivity.class);
		Host.click("actionbar_right_measure");
		on(MeasureActivity.class);
	}

	private static List<WeightEntity> saved() throws Exception {
		// Every weight row stored locally, whichever person it belongs to, as the DAO returns
		// them.
		return CloudDatabaseHelper.getInstance().getDao(WeightEntity.class).queryForAll();
	}

	private JSONArray server() throws Exception {
		// Fetches this account's weight records with every filter null and keeps only the "down"
		// array, so its length is the server's record count.
		return NetworkClient.getInstance().getRecord(account.getAccessToken(), "weight", null, null, null, null, null, null, null)
				.getResponseResult().getJSONArray("down");
	}

	private ContactPerson self() {
		// A contact carrying only the account's id, enough for saveRecord to file a record under
		// the logged-in user.
		ContactPerson cp = new ContactPerson();
		cp.setContactPersonID(account.getId());
		return cp;
	}

	@Test
	public void theScaleGivesTheEightValuesAfterTheProfileStep() throws Exception {
		Devices.SCALE.weight = 62.5;
		Devices.SCALE.on(true);
		measure();
		// A first measurement asks for the personal profile before any device is offered; choosing
		// a sex and pressing next is enough to pass it.
		shows("请完善个人资料");
		Host.click("rb_male");
		Host.click("tv_next");
		shows("mCloud-W01");
		Host.click("mCloud-W01");
		shows("62.5");
		shows("22.9");
		GridView grid = (GridView) Host.current().findViewById(R.id.gv_result);
		// The result grid holds six cells, fewer than the seven factor items stored on the record.
		assertEquals(6, grid.getAdapter().getCount());
		Host.click("measure_bottom_completeLL");
		on(MeasureDataActivity.class);
		WeightEntity w = saved().get(0);
		assertEquals(62.5f, w.getWeight(), 0.001f);
		StringBuilder states = new StringBuilder();
		for (WeightEntity.FactorItem item : w.getShowFactorItemList())
			states.append(item.name).append('=').append(item.value).append('/').append(item.state).append(' ');
		// Each item is written as name=value/state followed by a space, the trailing one included;
		// state 2 is normal and body fat's 4 is one of the high states.
		assertEquals("BMI=22.9/2 bodyFat=22.5/4 muscleContent=45.1/2 bodyWater=55.2/2 visceralFat=6.0/2 boneContent=2.6/2 BMR=1450.0/2 ",
				states.toString());
		// The server is read only after settling, so the record stored on completion has had the
		// chance to reach it.
		Host.settle(1500);
		JSONObject up = server().getJSONObject(0);
		assertEquals(62.5, up.getDouble("value1"), 0.001);
		// "values" holds a JSON array as a string, so it is parsed again; its seven entries match
		// the seven factor items above.
		assertEquals(7, new JSONArray(up.getString("values")).length());
	}

	@Test
	public void aRecordDeletedFromTheListIsDeletedOnTheServer() throws Exception {
		Devices.SCALE.on(true);
		measure();
		Host.click("rb_male");
		Host.click("tv_next");
		shows("mCloud-W01");
		Host.click("mCloud-W01");
		shows("22.9");
		Host.click("measure_bottom_completeLL");
		on(MeasureDataActivity.class);
		Host.settle(1500);
		// Exactly one server record before the delete, so the final count of zero shows the delete
		// reached the server.
		assertEquals(1, server().length());
		Host.back();
		shows("列表");
		Host.click("列表");
		ExpandableListView list = (ExpandableListView) Host.current().findViewById(R.id.elv_weight_list);
		// Polls for up to 15 seconds until the month list has filled, then opens its first month
		// to get the nested record list.
		assertTrue(Host.until(() -> list.getCount() > 0, 15000));
		list.expandGroup(0);
		Host.settle(300);
		ExpandableListView record = (ExpandableListView) Host.current().findViewById(R.id.myexp);
		// The long-click listener is called directly on the first record row, position 0 and id 0,
		// which brings up the delete choice.
		record.getOnItemLongClickListener().onItemLongClick(record, record.getChildAt(0), 0, 0);
		Host.click("删除");
		Host.settle(500);
		((WeightController) ModuleProxy.findModule(MCloudDevice.WEIGHT).getCacheController()).getNewItemsFromServer(null, null, null);
		Host.settle(1500);
		assertEquals(0, server().length());
	}

	@Test
	public void aShortWomansNormalMuscleIsMarkedInTheGaugesNormalBand() throws Exception {
		// 45 kg at BMI 22 is 143 cm tall: her normal muscle content is 29.1-34.7 kg
		Devices.SCALE.weight = 45;
		// BMI 22 with 45 kg gives a height of sqrt(45 / 22) ≈ 1.43 m, the short stature that
		// lowers her normal muscle band.
		Devices.SCALE.bmi = 22;
		Devices.SCALE.muscle = 32;
		Devices.SCALE.on(true);
		measure();
		Host.click("rb_female");
		Host.click("tv_next");
		shows("mCloud-W01");
		Host.click("mCloud-W01");
		shows("32.0");
		Host.click("measure_bottom_completeLL");
		on(MeasureDataActivity.class);
		GridView items = (GridView) Host.current().findViewById(R.id.gv_result);
		// Waits up to 10 seconds for at least two result cells before clicking the second one.
		assertTrue(Host.until(() -> items.getChildCount() > 1, 10000));
		items.performItemClick(items.getChildAt(1), 1, 1);
		// getPosition is private, so it is reached by reflection; it takes the value and returns
		// where the gauge marks it.
		Method marked = GradientView.class.getDeclaredMethod("getPosition", float.class);
		marked.setAccessible(true);
		float at = (float) marked.invoke(Host.current().findViewById(R.id.gv_item_state), 32f);
		// 1 / 3f and 2 / 3f are float divisions; written as ints they would both be 0. A position
		// strictly inside the middle third is the normal band, and the message shows the position
		// when it falls outside.
		assertTrue(String.valueOf(at), at > 1 / 3f && at < 2 / 3f);
	}

	@Test
	public void motherAndBabyWeighingGivesTheBabysWeight() {
		Devices.SCALE.on(true);
		measure();
		Host.click("rb_female");
		Host.click("tv_next");
		shows("母婴");
		Host.click("tv_mom_baby");
		shows("mCloud-W01");
		Host.click("mCloud-W01");
		shows("20.0");
	}

	@Test
	public void typedByHandFromTwoKilosAndShownInTheCurveListAndGauge() throws Exception {
		// Stores a 70.2 kg record three days back, inside the seven-day curve, before anything is
		// measured.
		new WeightResultController().saveRecord(self(), new WeightResultController().createWeightByValue("70.2",
				System.currentTimeMillis() - 3 * DAY), null);
		measure();
		Host.click("tv_next");
		shows("母婴");
		// Confirming before a time is chosen is refused with a prompt to pick the measuring time.
		Host.click("actionbar_right");
		shows("请选择测量时间");
		Host.type("tv_weight", "1");
		Host.click("actionbar_right");
		// 1 kg is under the 2 kg floor, so the range message appears and nothing is saved; 68.4
		// then passes.
		shows("体重值应在2-149.9 kg之间");
		Host.type("tv_weight", "68.4");
		Host.click("actionbar_right");
		shows("68.4");
		Host.click("measure_bottom_completeLL");
		on(MeasureDataActivity.class);
		shows("68.4");
		// After completion the data centre opens the new record's detail, whose gauge view is
		// visible.
		assertTrue(Host.current().findViewById(R.id.gv_item_state).isShown());
		Host.back();

		ModuleProxy.findModule(MCloudDevice.WEIGHT).toDataCenter(Host.current());
		on(MeasureDataActivity.class);
		// The seven-day curve shows the typed value.
		Host.click("rb_day_seven");
		shows("68.4");
		Host.click("rb_fat_item");
		ExpandableListView record = openTheFirstRecord();
		// The first record row is expanded, so its second child, the detail row, is on screen.
		assertTrue(record.getChildAt(1) != null && record.getChildAt(1).isShown());
		shows("体脂率");
		record.getOnItemLongClickListener().onItemLongClick(record, record.getChildAt(0), 0, 0);
		Host.click("删除");
		Host.settle(500);
		((WeightController) ModuleProxy.findModule(MCloudDevice.WEIGHT).getCacheController()).getNewItemsFromServer(null, null, null);
		Host.settle(1500);
		// One of the two records is deleted through the list, leaving a single record on the
		// server.
		assertEquals(1, server().length());
	}

	@Test
	public void theListShowsAgainAfterARecordsDetail() throws Exception {
		new WeightResultController().saveRecord(self(), new WeightResultController().createWeightByValue("70.2",
				System.currentTimeMillis() - 3 * DAY), null);
		ModuleProxy.findModule(MCloudDevice.WEIGHT).toDataCenter(Host.current());
		on(MeasureDataActivity.class);
		ExpandableListView record = openTheFirstRecord();
		// Clicking the expanded detail row opens the record's detail with its gauge.
		record.performItemClick(record.getChildAt(1), 1, record.getItemIdAtPosition(1));
		Host.settle(500);
		assertTrue(Host.current().findViewById(R.id.gv_item_state).isShown());
		Host.back();
		Host.settle(500);
		Host.click("列表");
		ExpandableListView again = (ExpandableListView) Host.current().findViewById(R.id.elv_weight_list);
		// Coming back from the detail, the list tab must fill again within 15 seconds.
		assertTrue(Host.until(() -> again.getCount() > 0, 15000));
	}

	/** The data centre's 列表 tab, its first month open and its first record's row expanded; returns the month's record list. */
	private static ExpandableListView openTheFirstRecord() {
		Host.click("列表");
		ExpandableListView list = (ExpandableListView) Host.current().findViewById(R.id.elv_weight_list);
		assertTrue(Host.until(() -> list.getCount() > 0, 15000));
		list.expandGroup(0);
		Host.settle(300);
		ExpandableListView record = (ExpandableListView) Host.current().findViewById(R.id.myexp);
		// Clicking the first row expands it; the short settle lets the expanded child be laid out
		// before it is read.
		record.performItemClick(record.getChildAt(0), 0, record.getItemIdAtPosition(0));
		Host.settle(300);
		return record;
	}
}
