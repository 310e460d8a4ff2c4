/*
 * Drives the app end to end under Robolectric to check blood-pressure records. Each test logs in a
 * new account and sets the values the Devices blood-pressure meter will report. It then moves
 * through the screens by clicking and typing into views found by text or by id. Results are
 * checked in three places: the text on the screen, the local BloodPressure table through saved(),
 * and the server's record list through server(). server() needs the access token of the account
 * that setUp logged in.
 */
package com.sellarel.cloud.measure.bloodpressure;


import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.base.controller.module.measure.ModuleProxy;
import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.cloud.home.MainActivity;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.cloud.measure.bloodpressure.controller.BloodPressureController;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.data.bean.dbtable.BloodPressure;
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
import static com.sellarel.cloud.measure.bloodoxygen.BloodOxygenJobsTest.openTheList;
import static com.sellarel.stub.host.Host.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

/**
 * The blood-pressure jobs: measured with the meter from the home task, and typed in from the
 * data centre, each judged, saved and opened in its detail, and counted in the data centre; a record
 * deleted from the list is deleted on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class BloodPressureJobsTest {

	/**
	 * Set by setUp and read by server() for its access token.
	 */
	private Account account;

	@Before
	public void setUp() {
		// The host starts and the devices are installed before login, so both exist when the
		// account signs in and MainActivity opens.
		Host.start();
		Devices.install(Host.app());
		account = Host.login("13900000023", "secret1");
		// Every test begins on the home page, which carries the blood-pressure task.
		Host.launch(MainActivity.class);
	}

	/**
	 * Reads every BloodPressure row in the local database. One measurement saved should give
	 * exactly one row here.
	 */
	private static List<BloodPressure> saved() throws Exception {
		return CloudDatabaseHelper.getInstance().getDao(BloodPressure.class).queryForAll();
	}

	/**
	 * Asks the server for this account's records of type "bp", with every filter null, and returns
	 * the "down" array. Its length is the number of records the server holds.
	 */
	private JSONArray server() throws Exception {
		return NetworkClient.getInstance().getRecord(account.getAccessToken(), "bp", null, null, null, null, null, null, null)
				.getResponseResult().getJSONArray("down");
	}

	@Test
	public void theHomeTaskMeasuresWithTheMeterAndSavesTheReading() throws Exception {
		// Once switched on, the meter reports 142/91 with a pulse of 77. The screens, the local
		// row and the server are all checked for these numbers.
		Devices.BLOOD_PRESSURE.systolic = 142;
		Devices.BLOOD_PRESSURE.diastolic = 91;
		Devices.BLOOD_PRESSURE.pulse = 77;
		Devices.BLOOD_PRESSURE.on(true);
		shows("血压测量");
		Host.click("血压测量");
		on(MeasureActivity.class);
		// Connecting can take a while, so this check waits up to 30000 ms instead of the default.
		shows("血压计已连接", 30000);
		Host.click("pressure_connect_start_btn");
		// the cuff's pressure climbs on the measuring screen before the reading
		shows("当前压力 86 mmHg");
		shows("当前压力 172 mmHg");
		shows("142/91");
		Host.click("measure_bottom_completeLL");
		on(MeasureDataActivity.class);
		shows("心率 77次/分");
		// the recommendation below leaves the detail its whole height: the detail's own scroll has nothing hidden
		assertFalse(((android.view.ViewGroup) Host.current().findViewById(R.id.fl_measure_data_content)).getChildAt(0).canScrollVertically(1));
		List<BloodPressure> saved = saved();
		assertEquals(1, saved.size());
		assertEquals(142f, saved.get(0).getHigh(), 0f);
		// The reading 142/91 is stored with abnormal code 5. The typed 118/76 in the next test
		// gets code 2.
		assertEquals(5, saved.get(0).getAbnormal().intValue());
		// A reading taken with the meter is saved with a source set.
		assertNotNull(saved.get(0).getSource());
	}

	@Test
	public void aTypedInPressureIsRefusedUntilCompleteThenSaved() throws Exception {
		// Opens the data centre directly rather than through the home task. Entry from there must
		// reach the same measuring screen.
		ModuleProxy.findModule(MCloudDevice.BP).toDataCenter(Host.current());
		on(MeasureDataActivity.class);
		Host.click("actionbar_right_measure");
		on(MeasureActivity.class);
		shows("请打开血压计");
		Host.click("actionbar_right");
		shows("补录数据");
		// BloodPressureModule.numericalValidation decides: empty fields, then a systolic value not above the diastolic
		Host.type("tv_input_high", "120");
		Host.click("actionbar_right");
		shows("请输入舒张压");
		Host.type("tv_input_low", "120");
		Host.click("actionbar_right");
		shows("请输入心率");
		Host.type("tv_input_rate", "70");
		Host.click("actionbar_right");
		shows("收缩压须高于舒张压");
		// Typing into the fields replaces their earlier values. 118/76 then passes the check and
		// the screen offers re-entry.
		Host.type("tv_input_high", "118");
		Host.type("tv_input_low", "76");
		Host.click("actionbar_right");
		shows("重新输入");
		Host.click("measure_bottom_completeLL");
		on(MeasureDataActivity.class);
		shows("118/76");
		assertEquals(76f, saved().get(0).getLow(), 0f);
		// The row read here is the only one, because this test saves just one record.
		assertEquals(2, saved().get(0).getAbnormal().intValue());
		// the data centre, opened empty, no longer says it has no records
		Host.back();
		shows("统计");
		Host.click("统计");
		// The wait lets the statistics finish loading before the screen text is read.
		Host.settle(1000);
		assertFalse(Host.screen().contains("这段时间没有血压记录"));
	}

	@Test
	public void aRecordDeletedFromTheListIsDeletedOnTheServer() throws Exception {
		// The same meter values as in the first test, so the list row can be found by its text
		// "142/91 mmHg 心率 77次/分".
		Devices.BLOOD_PRESSURE.systolic = 142;
		Devices.BLOOD_PRESSURE.diastolic = 91;
		Devices.BLOOD_PRESSURE.pulse = 77;
		Devices.BLOOD_PRESSURE.on(true);
		ModuleProxy.findModule(MCloudDevice.BP).toDataCenter(Host.current());
		on(MeasureDataActivity.class);
		Host.click("actionbar_right_measure");
		shows("血压计已连接", 30000);
		Host.click("pressure_connect_start_btn");
		shows("142/91");
		Host.click("measure_bottom_completeLL");
		shows("结果详情");
		// The pause gives the saved record time to reach the server before the count of 1 is
		// checked.
		Host.settle(1500);
		assertEquals(1, server().length());
		openTheList();
		// Long-clicking the row opens the menu that holds delete.
		Host.longClick("142/91 mmHg 心率 77次/分");
		Host.click("删除");
		Host.settle(500);
		((BloodPressureController) ModuleProxy.findModule(MCloudDevice.BP).getCacheController()).getNewItemsFromServer(null, null, null);
		Host.settle(1500);
		assertEquals(0, server().length());
	}
}
