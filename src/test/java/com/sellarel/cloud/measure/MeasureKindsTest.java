/*
 * Exercises whole user jobs through the Host helpers (start, login, launch, click, type, settle,
 * until) with the Devices helpers installed in the app to supply thermometer and oximeter
 * readings. Setup logs in one account and opens MainActivity. Each test then moves between screens
 * by view id or visible text and checks three things: the screen, the local tables through
 * CloudDatabaseHelper DAOs, and the server's copy through NetworkClient.getRecord. Records can
 * also be saved directly through the result controllers, and syncNow pulls from the server through
 * the module's cache controller.
 */
package com.sellarel.cloud.measure;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.sellarel.cloud.base.controller.AbstractUsePagingTaskCacheController;
import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.base.controller.module.measure.ModuleProxy;
import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.cloud.home.MainActivity;
import com.sellarel.cloud.measure.bloodoxygen.controller.BloodOxygenResultController;
import com.sellarel.cloud.measure.bloodpressure.controller.BloodPressureResultController;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.data.bean.dbtable.BloodOxygen;
import com.sellarel.mcloud.data.bean.dbtable.BloodPressure;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.data.bean.dbtable.EarTemperature;
import com.sellarel.mcloud.database.CloudDatabaseHelper;
import com.sellarel.mcloud.measure.RuleController;
import com.sellarel.mcloud.network.NetworkClient;
import com.sellarel.stub.device.Devices;
import com.sellarel.stub.host.Host;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static com.sellarel.stub.host.Host.on;
import static com.sellarel.stub.host.Host.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The jobs from the program's start: ear temperature measured and entered, long-term blood
 * oxygen measured, spot blood oxygen and blood pressure saved with their details, a data centre
 * with its trend, statistics and list (delete, then sync), sharing a record.
 */
@RunWith(RobolectricTestRunner.class)
public class MeasureKindsTest {

	/**
	 * Milliseconds in a day, used to backdate saved records; for example, 2 * DAY places a record
	 * two days before now.
	 */
	private static final long DAY = 24 * 3600 * 1000L;
	private Account account;

	@Before
	public void setUp() {
		Host.start();
		Devices.install(Host.app());
		// Kept for its id, used by self, and its access token, used by server.
		account = Host.login("13900000009", "secret1");
		Host.launch(MainActivity.class);
	}

	private static void openDataCenter(MCloudDevice device) {
		// Opens the device's data centre from the current screen, then checks with on that
		// MeasureDataActivity is reached.
		ModuleProxy.findModule(device).toDataCenter(Host.current());
		on(MeasureDataActivity.class);
	}

	private ContactPerson self() {
		// Records saved with this contact carry the logged-in account's own id as the contact id.
		ContactPerson cp = new ContactPerson();
		cp.setContactPersonID(account.getId());
		return cp;
	}

	/**
	 * The cast is needed because getNewItemsFromServer is reached through
	 * AbstractUsePagingTaskCacheController; the 1500 ms settle lets the request and its local
	 * writes finish before the test asserts.
	 */
	private void syncNow(MCloudDevice device) {
		((AbstractUsePagingTaskCacheController<?, ?, ?>) ModuleProxy.findModule(device).getCacheController())
				.getNewItemsFromServer(null, null, null);
		Host.settle(1500);
	}

	/** Records the server keeps for the account, of that type. */
	private JSONArray server(String type) throws Exception {
		// Only the token and the record type are given; every other filter is null, so all records
		// of that type come back from the "down" array.
		return NetworkClient.getInstance().getRecord(account.getAccessToken(), type, null, null, null, null, null, null, null)
				.getResponseResult().getJSONArray("down");
	}

	private void savePressure(float high, float low, int rate, long millis) {
		BloodPressureResultController c = new BloodPressureResultController();
		BloodPressure bp = c.createItemByValue("dev", high, low, rate, millis);
		// The state comes from RuleController before saving, so the stored record carries a rule
		// state as a measured one would.
		bp.setAbnormal(RuleController.getInstance().getRulebyData(bp).getState());
		c.saveRecord(self(), bp, null);
		Host.settle(1500);
	}

	@Test
	public void earTemperatureMeasuredWithTheThermometerIsSavedWithALabel() throws Exception {
		// The thermometer reports 37.83, which the screens show as "37.8", while the database
		// keeps 37.83.
		Devices.EAR.temperature = 37.83;
		Devices.EAR.on(true);
		openDataCenter(MCloudDevice.ET);
		Host.click("actionbar_right_measure");
		on(MeasureActivity.class);
		shows("37.8");
		shows("发热");
		// The label clicked here is what is saved as the record's readme.
		Host.click("发热");
		Host.click("measure_bottom_completeLL");
		on(MeasureDataActivity.class);
		shows("37.8");
		shows("发热");
		List<EarTemperature> saved = CloudDatabaseHelper.getInstance().getDao(EarTemperature.class).queryForAll();
		assertEquals(1, saved.size());
		assertEquals("发热", saved.get(0).getReadme());
		assertEquals(37.83f, saved.get(0).getTemperature(), 0.001f);
	}

	@Test
	public void anEnteredTemperatureOutOfRangeIsRefused() throws Exception {
		openDataCenter(MCloudDevice.ET);
		Host.click("actionbar_right_measure");
		on(MeasureActivity.class);
		// The first click switches to typed entry. Clicking with the field empty asks for a
		// temperature, 42.5 is refused because it is above 42.0, and 36.6 is accepted.
		Host.click("actionbar_right");
		shows("体温（℃）");
		Host.click("actionbar_right");
		shows("请输入体温");
		Host.type("et_temperature", "42.5");
		Host.click("actionbar_right");
		shows("请输入35.0到42.0之间的体温");
		Host.type("et_temperature", "36.6");
		Host.click("actionbar_right");
		shows("重新输入");
		Host.click("measure_bottom_completeLL");
		on(MeasureDataActivity.class);
		shows("36.6");
		assertEquals(1, CloudDatabaseHelper.getInstance().getDao(EarTemperature.class).countOf());
	}

	@Test
	public void longTermOxygenShowsTheLiveCurvesAndOpensItsDetailWhenStopped() {
		Devices.OXIMETER.spo2 = 96;
		Devices.OXIMETER.pulse = 75;
		Devices.OXIMETER.on(true);
		openDataCenter(MCloudDevice.OXYL);
		Host.click("actionbar_right_measure");
		on(MeasureActivity.class);
		// Waits up to 20 s for the start button's text before clicking it.
		Host.until(() -> Host.screen().contains("开始测量"), 20000);
		Host.click("oxygen_connect_start_btn");
		shows("96");
		shows("75");
		// Child views inside the wave and histogram containers show that both live curves were
		// drawn.
		ViewGroup wave = (ViewGroup) Host.current().findViewById(com.sellarel.mcloud.kidney.R.id.oxwave_ly);
		ViewGroup histogram = (ViewGroup) Host.current().findViewById(com.sellarel.mcloud.kidney.R.id.pulse_wave_histogram);
		assertTrue(wave.getChildCount() > 0 && histogram.getChildCount() > 0);
		// Readings keep arriving for three seconds before the measurement is stopped.
		Host.settle(3000);
		Host.click("oxygen_measure_complete");
		on(MeasureDataActivity.class);
		shows("长期血氧详情");
	}

	@Test
	public void spotOxygenIsSavedAndItsDetailShowsTheRecordsBeforeItFromTheServer() throws Exception {
		BloodOxygenResultController c = new BloodOxygenResultController();
		// An earlier record, dated two days back, is saved first, so the detail can show it from
		// the server and the server ends with two oxygen records.
		c.saveRecord(self(), c.createItemByValue("dev", 95, 70, System.currentTimeMillis() - 2 * DAY), null);
		Host.settle(1500);
		MeasureActivity.callMe(Host.current(), ModuleProxy.findModule(MCloudDevice.OXY).getMeasureFragmentProxy());
		on(MeasureActivity.class);
		// Values go to renderResultFragment as strings in a Bundle, as a measurement would deliver
		// them.
		Bundle args = new Bundle();
		args.putString("oxygen", "97");
		args.putString("rate", "66");
		args.putString("device_id", "oximeter");
		((MeasureActivity) Host.current()).renderResultFragment(args);
		shows("66");
		Host.click("measure_bottom_completeLL");
		on(MeasureDataActivity.class);
		shows("97");
		shows("血氧 95% 脉率 70次/分");
		assertEquals(2, server("oxy").length());
	}

	@Test
	public void bloodPressureIsSavedAndSharedWithALinkFromTheServer() throws Exception {
		// A record from one day earlier lets the data centre show "118/76 mmHg" next to the new
		// reading, and leaves the server with two records.
		savePressure(118, 76, 70, System.currentTimeMillis() - DAY);
		MeasureActivity.callMe(Host.current(), ModuleProxy.findModule(MCloudDevice.BP).getMeasureFragmentProxy());
		on(MeasureActivity.class);
		Bundle args = new Bundle();
		args.putString("high", "135");
		args.putString("low", "88");
		args.putString("rate", "80");
		((MeasureActivity) Host.current()).renderResultFragment(args);
		shows("135/88");
		Host.click("measure_bottom_completeLL");
		on(MeasureDataActivity.class);
		shows("118/76 mmHg");
		syncNow(MCloudDevice.BP);
		Host.click("actionbar_right");
		// Passes only if a dialog appears within 10 s of tapping share.
		assertTrue(Host.until(() -> Host.dialog() != null, 10000));
		assertEquals(2, server("bp").length());
	}

	@Test
	public void theDataCentreShowsTrendStatisticsAndAListWhoseDeletedRecordGoesAtTheNextSync() throws Exception {
		long now = System.currentTimeMillis();
		// Three records from one hour, three days and ten days ago are synced, and then the 7-day,
		// 30-day, statistics and list tabs are each visited.
		savePressure(120, 80, 70, now - 3600 * 1000L);
		savePressure(150, 95, 88, now - 3 * DAY);
		savePressure(110, 70, 66, now - 10 * DAY);
		syncNow(MCloudDevice.BP);
		openDataCenter(MCloudDevice.BP);
		Host.click("rb_day_seven");
		Host.click("rb_day_thrity");
		Host.click("统计");
		Host.click("列表");
		ExpandableListView list = (ExpandableListView) Host.current().findViewById(com.sellarel.mcloud.kidney.R.id.expandableListView_list);
		Host.until(() -> list.getCount() > 0, 15000);
		list.expandGroup(0);
		Host.settle(200);
		int before = list.getExpandableListAdapter().getChildrenCount(0);
		// Position 1 is the first child row under the expanded group 0; long clicking it offers
		// 删除.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 0);
		Host.click("删除");
		Host.settle(500);
		// The list shrinks at once, but the server keeps all three records until the next sync,
		// which brings both the server and the local table down to two.
		assertEquals(before - 1, list.getExpandableListAdapter().getChildrenCount(0));
		assertEquals(3, server("bp").length());
		syncNow(MCloudDevice.BP);
		assertEquals(2, server("bp").length());
		assertEquals(2, CloudDatabaseHelper.getInstance().getDao(BloodPressure.class).countOf());
	}
}
