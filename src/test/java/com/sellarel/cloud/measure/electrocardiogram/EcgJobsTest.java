/*
 * Checks the ECG module end to end with the Holter recorder from Devices. It covers connecting and
 * the setup steps, monitoring with its rate, events and symptom marks, stopping to the report, the
 * event list and heart-rate trend, the RR analysis, the upload to the server and the sync back,
 * deleting from history, the home's day task, and the connect screen's error texts and settings.
 * setUp resets the static monitor, record cache and Holter worker, because they outlast a test. It
 * then hands the new EcgMonitor to the record controller. Local shows and on helpers wait 30 s,
 * and on checks the visible fragment instead of the activity.
 */
package com.sellarel.cloud.measure.electrocardiogram;

import android.app.Activity;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.sellarel.cloud.base.controller.module.CloudMeasureModuleCentreRoot;
import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.base.controller.module.measure.ModuleProxy;
import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.cloud.home.MainActivity;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.cloud.measure.electrocardiogram.adapter.ItemListEventAdapter;
import com.sellarel.cloud.measure.electrocardiogram.cache.RecordDataCache;
import com.sellarel.cloud.measure.electrocardiogram.controller.EcgMonitor;
import com.sellarel.cloud.measure.electrocardiogram.controller.EcgReporter;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.cloud.measure.electrocardiogram.controller.EcgRecordController;
import com.sellarel.cloud.setting.SettingManagerDeviceActivity;
import com.sellarel.framework.task.BaseResult;
import com.sellarel.framework.task.TaskHost;
import com.sellarel.mcloud.background.DeviceType;
import com.sellarel.mcloud.background.abHelper.BFactory;
import com.sellarel.mcloud.data.bean.dbtable.Assignment;
import com.sellarel.mcloud.data.bean.dbtable.EcgSegment;
import com.sellarel.mcloud.data.bean.dbtable.Record;
import com.sellarel.mcloud.database.CloudDatabaseHelper;
import com.sellarel.mcloud.kidney.R;
import com.sellarel.mcloud.network.NetworkClient;
import com.sellarel.stub.device.Devices;
import com.sellarel.stub.host.Host;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.IntSupplier;
import java.util.stream.IntStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The ECG jobs from the program's start: the module's data center and the measuring the
 * home page starts, with the Holter stand-in recording a beat of 75 a minute and the events given
 * (it has been recording 90 s when told to start, so that the 30-s rules let the user act at once).
 */
@RunWith(RobolectricTestRunner.class)
public class EcgJobsTest {

	/**
	 * Set by setUp's login and used for the access token in firstStrip and onServer.
	 */
	private Account account;

	@Before
	public void setUp() throws Exception {
		Host.start();
		// the app's statics outlive a test under Robolectric: as in a new process
		EcgMonitor.mInstance = null;
		RecordDataCache.getInstance().closeRecord();
		RecordDataCache.getInstance().mRecords.clear();
		if (BFactory.fetchWorker(DeviceType.HOLTER) != null)
			BFactory.fetchWorker(DeviceType.HOLTER).uninit();
		BFactory.closeWorker(DeviceType.HOLTER);
		BFactory.closeDiscovery(DeviceType.HOLTER);
		account = Host.login("13900000012", "secret1");
		// The record controller holds its own EcgMonitor in a private field, set earlier. Setting
		// that field through reflection to the new getInstance makes the controller and the test
		// use the same monitor.
		Field monitor = EcgRecordController.class.getDeclaredField("mEcgMonitor");
		monitor.setAccessible(true);
		monitor.set(CloudMeasureModuleCentreRoot.getInstance().obtainCurrent(MCloudDevice.ECG).getCacheController(), EcgMonitor.getInstance());
		Devices.HOLTER.on(true);
		Devices.HOLTER.events.clear();
		Devices.HOLTER.records.clear();
		// The recorder is turned on with no events or records, a beat of 75, and 90 s already
		// recorded when told to start.
		Devices.HOLTER.startedMsAgo = 90000;
		Devices.HOLTER.heartRate = 75;
		// A plain Activity gives MeasureActivity.callMe and toDataCenter a context to start from.
		// The home test launches MainActivity itself.
		Host.launch(Activity.class);
	}

	@After
	public void tearDown() {
		// Closes the monitor each test opened, so the next setUp starts from a closed monitor.
		EcgMonitor.getInstance().close();
	}

	private static void shows(String text) {
		Host.shows(text, 30000);
	}

	/**
	 * Returns the first visible fragment of the current activity, or null. The ECG screens are
	 * fragments inside one activity.
	 */
	private static Fragment shown() {
		for (Fragment f : ((FragmentActivity) Host.current()).getSupportFragmentManager().getFragments())
			if (f.isVisible())
				return f;
		return null;
	}

	/**
	 * Waits up to 30 s for the visible fragment to be of the given class. On failure the message
	 * names the fragment that is shown instead.
	 */
	private static void on(Class<?> screen) {
		assertTrue("not " + screen.getSimpleName() + " but " + shown(), Host.until(() -> screen.isInstance(shown()), 30000));
	}

	/** The home page's measure button: connect, pick the recorder, the electrodes and wearing steps, start. */
	private static void startMonitoring() {
		MeasureActivity.callMe(Host.current(), ModuleProxy.findModule(MCloudDevice.ECG).getMeasureFragmentProxy());
		monitor();
	}

	/** On the connect screen: pick the recorder, the electrodes and wearing steps, start. */
	private static void monitor() {
		// The recorder is listed by its name on the connect screen. Picking it leads to the
		// electrode step and then to the wearing step.
		shows("mCloud-E-123456");
		Host.click("mCloud-E-123456");
		shows("如图所示在身上贴好电极片");
		Host.click("btn_measure");
		shows("如图佩戴载具");
		Host.click("btn_measure");
		shows("开始监测");
		Host.click("right_btn");
		on(EcgMeasureFragment.class);
		// The measuring screen shows the recorder's rate. The method returns only once the record
		// cache holds a current record.
		shows(String.valueOf(Devices.HOLTER.heartRate));
		assertTrue(Host.until(() -> RecordDataCache.getInstance().getCurrentRecord() != null, 10000));
	}

	private static void stopMonitoring() {
		// Drags the slide bar from x = 2 to its full width with a down event and an up event 10 ms
		// apart, so the stop control is revealed and can be clicked.
		View bar = Host.current().findViewById(R.id.slide_bar);
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 2, 5, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, bar.getWidth(), 5, 0));
		Host.click("text_stop");
		on(EcgResultDetectFragment.class);
		shows("监测时间");
	}

	/** The first 30-s strip of the record on the server, or null. */
	private JSONObject firstStrip(String uid) {
		JSONArray root = NetworkClient.getInstance().ecgDataSync(account.getAccessToken(), "get-segment", uid, null, null, null)
				.getResponseResult().optJSONArray("root");
		return root == null ? null : root.optJSONObject(0);
	}

	/**
	 * Returns the server's "down" array of "ecg" records, or null when it is missing, because
	 * optJSONArray is used.
	 */
	private JSONArray onServer() {
		return NetworkClient.getInstance().getRecord(account.getAccessToken(), "ecg", null, null, null, null, null, null, null)
				.getResponseResult().optJSONArray("down");
	}

	@Test
	public void connectPicksTheRecorderThenWearingAndElectrodesThenStarts() {
		startMonitoring();
		// The elapsed time reads "00:01:" because the recorder has already been recording 90 s.
		shows("00:01:");
		assertEquals(EcgMonitor.STATE_MONITORING, EcgMonitor.getInstance().getStatus());
	}

	@Test
	public void monitoringShowsRateAndEventsAndASymptomMarksItsStripThenStops() throws Exception {
		// late in the strip of 90-120 s, so that the 15 s it needs on the recorder are there when the symptom is told
		Devices.HOLTER.startedMsAgo = 105000;
		// One event at 112000 ms, within the strip from 90000 to 120000 ms. The test expects it to
		// show as "心动过速".
		Devices.HOLTER.events.add(new int[] { 112000, 0x4000000, 0 });
		startMonitoring();
		shows("心动过速");
		GridView symptoms = (GridView) Host.current().findViewById(R.id.gridview);
		// Clicking the first symptom in the grid starts an upload of the current strip. That
		// symptom then shows as "胸闷".
		symptoms.performItemClick(symptoms.getChildAt(0), 0, 0);
		shows("正在上传");
		shows("胸闷");
		String uid = RecordDataCache.getInstance().getCurrentRecord().getMeasureUID();
		// The upload can be slow, so this polls the server for up to 90 s.
		assertTrue(Host.until(() -> firstStrip(uid) != null, 90000));
		JSONObject strip = firstStrip(uid);
		// Strips are 30 s long and counted from 0, so 105 s falls in strip 3 (105000 / 30000 =
		// 3.5).
		assertEquals(3, strip.getInt("segmentid"));
		// The decoded wave of one strip is 30 × 250 × 3 × 2 = 45000 bytes long.
		assertEquals(30 * 250 * 3 * 2, Base64.decode(strip.getString("wave"), Base64.DEFAULT).length);
		// The symptom marks the strip: byte 4 of the decoded event data is 1.
		assertEquals(1, Base64.decode(strip.getString("event"), Base64.DEFAULT)[4]);
		stopMonitoring();
		// Stopping leaves exactly one record on the recorder.
		assertEquals(1, Devices.HOLTER.records.size());
	}

	@Test
	public void eventListByTypeHeartRateTrendAndAThirtySecondStrip() {
		// Two events, at 40 s and 70.5 s, both before the 90 s already recorded. The all-events
		// screen lists them as "室性节律" and "心动过速".
		Devices.HOLTER.events.add(new int[] { 40000, 0x4000000, 0 });
		Devices.HOLTER.events.add(new int[] { 70500, 0x800000, 0 });
		startMonitoring();
		Host.click("text_allresult");
		on(EcgMeasureAllEventFragment.class);
		shows("室性节律");
		shows("心动过速");
		Host.back();
		on(EcgMeasureFragment.class);
		Host.click("relative_trend");
		on(EcgMeasureHearteRateTrendFragment.class);
		Host.click("btn_warv");
		on(EcgResultDetectWaveformsFragment.class);
		shows("正在获取");
		// The waveform screen shows "正在获取" while it fetches. This waits up to 60 s for that text
		// to go away.
		assertTrue(Host.until(() -> !Host.screen().contains("正在获取"), 60000));
		Host.back();
		on(EcgMeasureHearteRateTrendFragment.class);
	}

	@Test
	public void theReportAndTheHistoryByMonthWithDelete() throws Exception {
		Devices.HOLTER.events.add(new int[] { 40000, 0x4000000, 0 });
		startMonitoring();
		// The start is formatted as HH:mm:ss from RecordDataCache.tmMeasureStart. The report and
		// the history row both show it, the history row followed by "-".
		String start = new SimpleDateFormat("HH:mm:ss", Locale.CHINA).format(new Date(RecordDataCache.tmMeasureStart));
		String uid = RecordDataCache.getInstance().getCurrentRecord().getMeasureUID();
		stopMonitoring();
		shows(start);
		shows("心动过速");
		Host.back();
		ModuleProxy.findModule(MCloudDevice.ECG).toDataCenter(Host.current());
		assertTrue(Host.until(() -> Host.current() instanceof MeasureDataActivity, 15000));
		shows(start + "-");
		ExpandableListView list = (ExpandableListView) Host.current().findViewById(R.id.expandableListView_list);
		// Row 1 is taken as the record's row in the history list, and its long-click listener is
		// called directly to bring up delete.
		View row = list.getChildAt(1);
		list.getOnItemLongClickListener().onItemLongClick(list, row, 1, 0);
		Host.click("删除");
		assertTrue(Host.until(() -> !Host.screen().contains(start + "-"), 10000));
		// The deleted record stays in the local Record table and carries actionFlag 1201.
		assertEquals(1201, (int) ((Record) CloudDatabaseHelper.getInstance().getDao(Record.class).queryForEq("measureUID", uid).get(0)).getActionFlag());
	}

	/** The first list of events on the screen. */
	private static ListView eventList(View v) {
		// Searches depth first from v, through every ViewGroup child, and returns the first
		// ListView whose adapter is an ItemListEventAdapter. It returns null when there is none.
		if (v instanceof ListView && ((ListView) v).getAdapter() instanceof ItemListEventAdapter)
			return (ListView) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			if (eventList(((ViewGroup) v).getChildAt(i)) != null)
				return eventList(((ViewGroup) v).getChildAt(i));
		return null;
	}

	/** The report's event list handed a new list of its events counts them at once (as a click on a row reads them). */
	@Test
	public void theReportsEventListCountsTheEventsOfANewListAtOnce() {
		Devices.HOLTER.events.add(new int[] { 40000, 0x4000000, 0 });
		startMonitoring();
		stopMonitoring();
		shows("心动过速");
		ListView list = eventList(Host.current().getWindow().getDecorView());
		ItemListEventAdapter adapter = (ItemListEventAdapter) list.getAdapter();
		ArrayList<EcgReporter.TypeAndTime> events = new ArrayList<EcgReporter.TypeAndTime>();
		for (int i = 0; i < adapter.getCount(); i++)
			events.add((EcgReporter.TypeAndTime) adapter.getItem(i));
		assertTrue(events.size() > 0);
		// Handing the adapter a list built from its own items must leave the ListView's count
		// equal to that list's size.
		adapter.update(events);
		assertEquals(events.size(), list.getCount());
	}

	/** The recorder finds tachycardia above the adult limit (120) and bradycardia below 50 in its own beats. */
	@Test
	public void aRateAboveAndBelowTheLimitsGivesTachycardiaAndBradycardia() {
		// A rate of 130, above 120, gives "心动过速". Dropping the rate to 40 while monitoring, below
		// 50, gives "心动过缓". The all-events screen then holds both.
		Devices.HOLTER.heartRate = 130;
		startMonitoring();
		shows("心动过速");
		Devices.HOLTER.heartRate = 40;
		shows("心动过缓");
		Host.click("text_allresult");
		on(EcgMeasureAllEventFragment.class);
		shows("心动过速");
		shows("心动过缓");
	}

	/** A short recording's trend has the recorder's rate, and its RR analysis is of the recorder's beats. */
	@Test
	public void theTrendHasTheRateAndTheRRAnalysisIsOfTheBeats() {
		Devices.HOLTER.heartRate = 130;
		startMonitoring();
		stopMonitoring();
		// Waits until the reporter's heart-rate data has more than one entry and entry 1 is 130,
		// the recorder's rate.
		assertTrue(Host.until(() -> EcgReporter.getInstance().getHeartRateBinary().length > 1
				&& EcgReporter.getInstance().getHeartRateBinary()[1] == 130, 15000));
		Host.click("ll_analysis");
		on(EcgResultDetectRRFragment.class);
		int[] ids = { R.id.rr_param1, R.id.rr_param2, R.id.rr_param3, R.id.rr_param4, R.id.rr_param5, R.id.rr_param6,
				R.id.rr_param7, R.id.rr_param8 };
		// Waits for the first RR value to be filled in before the eight fields are parsed as
		// floats.
		assertTrue(Host.until(() -> ((TextView) Host.current().findViewById(ids[0])).length() > 0, 15000));
		float[] rr = new float[ids.length];
		for (int i = 0; i < ids.length; i++)
			rr[i] = Float.parseFloat(((TextView) Host.current().findViewById(ids[i])).getText().toString());
		// beats over the 90 s and more recorded, their mean interval, the longest over the shortest, the spread over the mean
		assertTrue(rr[0] >= 90 * 130 / 60);
		// The mean interval at 130 beats a minute is 60000 / 130 ≈ 461.5 ms, and a difference of 1
		// is allowed.
		assertEquals(60000f / 130, rr[2], 1);
		assertTrue(rr[3] > rr[2] && rr[2] > rr[4] && rr[6] > 0);
		// rr[5] is the longest interval over the shortest, and rr[7] is the spread over the mean,
		// each to 0.001.
		assertEquals(rr[3] / rr[4], rr[5], 0.001);
		assertEquals(rr[6] / rr[2], rr[7], 0.001);
	}

	@Test
	public void theRecordsUploadAndComeBackFromTheServer() throws Exception {
		startMonitoring();
		stopMonitoring();
		// Polls up to 15 s until the first server record has "value1". Its decoded last byte is
		// the recorder's rate of 75.
		assertTrue(Host.until(() -> onServer().optJSONObject(0) != null && onServer().optJSONObject(0).has("value1"), 15000));
		JSONObject up = onServer().getJSONObject(0);
		byte[] rates = Base64.decode(up.getString("value1"), Base64.DEFAULT);
		assertEquals(75, rates[rates.length - 1]);
		// Empties the local Record and EcgSegment tables, so that whatever appears next can only
		// come from the server.
		CloudDatabaseHelper.getInstance().getDao(Record.class).deleteBuilder().delete();
		CloudDatabaseHelper.getInstance().getDao(EcgSegment.class).deleteBuilder().delete();
		// The starting value of -100 is not 0, so the wait passes only once onPostExecute has
		// stored error code 0.
		AtomicInteger code = new AtomicInteger(-100);
		((EcgRecordController) CloudMeasureModuleCentreRoot.getInstance().obtainCurrent(MCloudDevice.ECG).getCacheController())
				.getNewItemsFromServer(null, null, new TaskHost() {
					@Override
					public void onPostExecute(int taskId, BaseResult result) {
						code.set(result.getErrorCode());
					}
				});
		assertTrue(Host.until(() -> code.get() == 0, 15000));
		// Opens the data centre from a newly launched Activity to see the records brought back by
		// the sync.
		ModuleProxy.findModule(MCloudDevice.ECG).toDataCenter(Host.launch(Activity.class));
		assertTrue(Host.until(() -> Host.current() instanceof MeasureDataActivity, 15000));
		// The list must show the characters at 8-9 and 10-11 of the server's measuretime, joined
		// by a colon.
		shows(up.getString("measuretime").substring(8, 10) + ":" + up.getString("measuretime").substring(10, 12));
		// The only local record after the sync has the server's measureuid.
		assertEquals(up.getString("measureuid"), ((Record) CloudDatabaseHelper.getInstance().getDao(Record.class).queryForAll().get(0)).getMeasureUID());
	}

	/** 动态心电 ticked in device management gives a task of the day on the home, which measures to the report. */
	@Test
	@Config(qualifiers = "w400dp-h1000dp")
	public void theDaysEcgTaskOnTheHomeMonitorsToTheReport() {
		Host.launch(MainActivity.class);
		Host.click("tab_archive");
		shows("管理设备");
		Host.click("管理设备");
		Host.on(SettingManagerDeviceActivity.class);
		shows("动态心电");
		// Ticking "动态心电" in device management and saving with actionbar_right adds the "动态心电监测"
		// task to the home's list.
		Host.click("动态心电");
		Host.click("actionbar_right");
		Host.on(MainActivity.class);
		Host.click("tab_home");
		shows("血压测量");
		ListView tasks = (ListView) Host.current().findViewById(R.id.lv_pregnancy_home_today_task);
		// Gives the position of the task named "动态心电监测" in the list, or -1. The row appears
		// asynchronously, so the test polls for it.
		IntSupplier row = () -> IntStream.range(0, tasks.getCount())
				.filter(i -> "动态心电监测".equals(((Assignment) tasks.getItemAtPosition(i)).getName())).findFirst().orElse(-1);
		assertTrue(Host.until(() -> row.getAsInt() >= 0, 10000));
		tasks.performItemClick(null, row.getAsInt(), 0);
		// The task opens the connect screen, so monitor() takes over from picking the recorder
		// onward.
		monitor();
		stopMonitoring();
	}

	/** Slips: the connect screen with the recorder still connected, each error's own text, the settings button and its dialogs. */
	@Test
	public void theConnectScreenAgainWithTheRecorderStillConnected() {
		MeasureActivity.callMe(Host.current(), ModuleProxy.findModule(MCloudDevice.ECG).getMeasureFragmentProxy());
		shows("mCloud-E-123456");
		Host.click("mCloud-E-123456");
		shows("如图所示在身上贴好电极片");
		Host.back();
		// Opening the measure screen again while the recorder is still connected goes straight to
		// the electrode step.
		MeasureActivity.callMe(Host.current(), ModuleProxy.findModule(MCloudDevice.ECG).getMeasureFragmentProxy());
		shows("如图所示在身上贴好电极片");
		EcgConnectFragment connect = (EcgConnectFragment) shown();
		// Message 514 with arg1 40 and then with 41 is handed straight to the connect fragment.
		// Each gives its own error text.
		connect.handleMessage(Message.obtain(null, 514, 40, 0));
		shows("需要格式化SD卡");
		connect.handleMessage(Message.obtain(null, 514, 41, 0));
		shows("文件系统错误");
		Host.back();
		Host.click("actionbar_right");
		on(EcgDetectSetFragment.class);
		shows("显示通道");
		// an electrode picked, then the channel dialog submitted untouched keeps the saved channel
		Host.click("linear_set1");
		shows("五电极");
		Host.click("五电极");
		Host.click("确定");
		assertTrue(Host.until(() -> Host.dialog() == null, 10000));
		Host.click("linear_set2");
		shows("通道二");
		Host.click("确定");
		assertTrue(Host.until(() -> Host.dialog() == null, 10000));
		// The channel label stays "通道一", the saved channel, after the channel dialog is confirmed
		// with no change made.
		assertEquals("通道一", ((TextView) Host.current().findViewById(R.id.text_aisle)).getText().toString());
	}
}
