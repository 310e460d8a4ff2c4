/*
 * Covers the spot blood-oxygen jobs started from the data centre's measure button. Setup starts
 * the host, installs the devices, logs in, opens MainActivity, opens the oxygen data centre, taps
 * measure, and waits for MeasureActivity's instructions. Tests then either set the oximeter's
 * readings and finger state or type values in. They check the saved rows, the server's records and
 * the screens reached. openTheList is shared: it goes back to the data centre's list tab and
 * expands the first month.
 */
package com.sellarel.cloud.measure.bloodoxygen;

import android.widget.ExpandableListView;

import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.base.controller.module.measure.ModuleProxy;
import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.cloud.home.MainActivity;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.cloud.measure.bloodoxygen.controller.BloodOxygenController;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.data.bean.dbtable.BloodOxygen;
import com.sellarel.mcloud.database.CloudDatabaseHelper;
import com.sellarel.mcloud.kidney.R;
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
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The spot blood oxygen jobs from the data centre's measure button: measured with the oximeter, and typed in;
 * a record deleted from the list is deleted on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class BloodOxygenJobsTest {

	private Account account;

	@Before
	public void setUp() {
		Host.start();
		Devices.install(Host.app());
		account = Host.login("13900000023", "secret1");
		Host.launch(MainActivity.class);
		ModuleProxy.findModule(MCloudDevice.OXY).toDataCenter(Host.current());
		on(MeasureDataActivity.class);
		Host.click("actionbar_right_measure");
		on(MeasureActivity.class);
		shows("使用说明");
	}

	/**
	 * Queries the table again on each call, so repeated calls see the latest rows.
	 */
	private static List<BloodOxygen> saved() throws Exception {
		return CloudDatabaseHelper.getInstance().getDao(BloodOxygen.class).queryForAll();
	}

	@Test
	public void theOximetersSteadyReadingGoesToTheResultAndIsSaved() throws Exception {
		Devices.OXIMETER.spo2 = 93;
		Devices.OXIMETER.pulse = 81;
		Devices.OXIMETER.on(true);
		shows("开始测量", 20000);
		Host.click("oxygen_connect_start_btn");
		shows("重新测量", 20000);
		Host.click("measure_bottom_completeLL");
		on(MeasureDataActivity.class);
		shows("心率 81次/分");
		assertEquals(1, saved().size());
		assertNotNull(saved().get(0).getSource());
		assertEquals(93, saved().get(0).getOxygen().intValue());
		// SpO2 93 gets state 2, while the typed-in 97 in another test gets 1.
		assertEquals(2, saved().get(0).getAbnormal().intValue());
	}

	private JSONArray server() throws Exception {
		return NetworkClient.getInstance().getRecord(account.getAccessToken(), "oxy", null, null, null, null, null, null, null)
				.getResponseResult().getJSONArray("down");
	}

	@Test
	public void aRecordDeletedFromTheListIsDeletedOnTheServer() throws Exception {
		Devices.OXIMETER.spo2 = 96;
		Devices.OXIMETER.pulse = 75;
		Devices.OXIMETER.on(true);
		shows("开始测量", 20000);
		Host.click("oxygen_connect_start_btn");
		shows("重新测量", 20000);
		Host.click("measure_bottom_completeLL");
		// No explicit sync is done here, yet after 1.5 s the server holds the record; the deletion
		// below, by contrast, reaches the server only after getNewItemsFromServer.
		shows("结果详情");
		Host.settle(1500);
		assertEquals(1, server().length());
		openTheList();
		// The list row is found by its text, which combines the SpO2 and pulse values set above.
		Host.longClick("血氧 96% 脉率 75次/分");
		Host.click("删除");
		Host.settle(500);
		((BloodOxygenController) ModuleProxy.findModule(MCloudDevice.OXY).getCacheController()).getNewItemsFromServer(null, null, null);
		Host.settle(1500);
		assertEquals(0, server().length());
	}

	@Test
	public void withoutAFingerTheOximetersHintShowsAndMeasuringGoesOnWhenOneIsIn() {
		// Without a finger the start leads to the insert-finger hint; with the finger back, 继续测量
		// carries on to a result.
		Devices.OXIMETER.finger = false;
		Devices.OXIMETER.on(true);
		shows("开始测量", 20000);
		Host.click("oxygen_connect_start_btn");
		shows("请将手指插入血氧仪");
		Devices.OXIMETER.finger = true;
		Host.click("继续测量");
		shows("重新测量", 20000);
	}

	@Test
	public void aTypedInReadingIsRefusedWhileEmptyThenSavedAndOpened() throws Exception {
		// The action-bar button switches to typed entry, and a save with only the oxygen filled in
		// is refused with 请输入心率.
		Host.click("actionbar_right");
		shows("脉率（次/分）");
		Host.type("et_oxygen", "97");
		Host.click("actionbar_right");
		shows("请输入心率");
		Host.type("et_rate", "66");
		Host.type("et_readme", "晨起");
		Host.click("actionbar_right");
		on(MeasureDataActivity.class);
		shows("晨起");
		assertEquals(1, saved().size());
		assertEquals(66, saved().get(0).getRate().intValue());
		// Oxygen 97 gets state 1, and the typed rate is stored as 66.
		assertEquals(1, saved().get(0).getAbnormal().intValue());
	}

	@Test
	public void theDataCentreSharesAfterComingBackFromARecord() {
		Host.click("actionbar_right");
		shows("脉率（次/分）");
		Host.type("et_oxygen", "97");
		Host.type("et_rate", "66");
		Host.click("actionbar_right");
		shows("结果详情");
		openTheList();
		Host.click("血氧 97% 脉率 66次/分");
		shows("结果详情");
		// Returning from the record detail must land on the data centre's list; after switching to
		// the curve tab, share opens the friend-sharing screen.
		Host.back();
		shows("列表");
		Host.click("曲线");
		Host.click("actionbar_right");
		shows("心云好友");
	}

	/** Back from a record to the data centre, its 列表 tab with the first month open. */
	public static void openTheList() {
		// Expects to start on a record's detail screen opened from the data centre.
		Host.back();
		shows("列表");
		Host.click("列表");
		ExpandableListView list = (ExpandableListView) Host.current().findViewById(R.id.expandableListView_list);
		// Waits up to 15 s for the month groups to load, then expands group 0 and settles 300 ms
		// so its child rows are laid out before a click.
		assertTrue(Host.until(() -> list.getCount() > 0, 15000));
		list.expandGroup(0);
		Host.settle(300);
	}
}
