package com.sellarel.cloud.measure.electrocardiogram;

import android.app.Activity;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.base.controller.module.measure.ModuleProxy;
import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.cloud.measure.electrocardiogram.cache.RecordDataCache;
import com.sellarel.cloud.measure.electrocardiogram.controller.EcgMonitor;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.mcloud.background.DeviceType;
import com.sellarel.mcloud.background.abHelper.BFactory;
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

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Issue 12's ECG jobs from the program's start: the module's data center and the measuring the
 * home page starts, with the Holter stand-in recording a beat of 75 a minute and the events given
 * (it has been recording 90 s when told to start, so that the 30-s rules let the user act at once).
 */
@RunWith(RobolectricTestRunner.class)
public class EcgJobsTest {

	private Account account;

	@Before
	public void setUp() throws Exception {
		Host.start();
		// the app's statics outlive a test under Robolectric: as in a new process
		EcgMonitor.mInstance = null;
		Field cache = RecordDataCache.class.getDeclaredField("mInstance");
		cache.setAccessible(true);
		cache.set(null, null);
		if (BFactory.fetchWorker(DeviceType.HOLTER) != null)
			BFactory.fetchWorker(DeviceType.HOLTER).uninit();
		BFactory.closeWorker(DeviceType.HOLTER);
		BFactory.closeDiscovery(DeviceType.HOLTER);
		account = Host.login("13900000012", "secret1");
		Devices.HOLTER.on(true);
		Devices.HOLTER.events.clear();
		Devices.HOLTER.startedMsAgo = 90000;
		Host.launch(Activity.class);
	}

	@After
	public void tearDown() {
		EcgMonitor.getInstance().close();
	}

	private static void shows(String text) {
		StringBuilder seen = new StringBuilder();
		if (!Host.until(() -> seen.append(Host.screen()).indexOf(text) >= 0, 30000))
			throw new AssertionError(text + " not in:\n" + Host.screen());
	}

	private static Fragment shown() {
		for (Fragment f : ((FragmentActivity) Host.current()).getSupportFragmentManager().getFragments())
			if (f.isVisible())
				return f;
		return null;
	}

	private static void on(Class<?> screen) {
		assertTrue("not " + screen.getSimpleName() + " but " + shown(), Host.until(() -> screen.isInstance(shown()), 30000));
	}

	/** The home page's measure button: connect, pick the recorder, the electrodes and wearing steps, start. */
	private static void startMonitoring() {
		MeasureActivity.callMe(Host.current(), ModuleProxy.findModule(MCloudDevice.ECG).getMeasureFragmentProxy());
		shows("mCloud-E-123456");
		Host.click("mCloud-E-123456");
		shows("如图所示在身上贴好电极片");
		Host.click("btn_measure");
		shows("如图佩戴载具");
		Host.click("btn_measure");
		shows("开始监测");
		Host.click("right_btn");
		on(EcgMeasureFragment.class);
		shows("75");
		assertTrue(Host.until(() -> RecordDataCache.getInstance().getCurrentRecord() != null, 10000));
	}

	private static void stopMonitoring() {
		View bar = Host.current().findViewById(R.id.slide_bar);
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 2, 5, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, bar.getWidth(), 5, 0));
		Host.click("text_stop");
		on(EcgResultDetectFragment.class);
		shows("监测时间");
	}

	/** Logs the account in again, as the login screen does on another start. */
	private static void logIn(String phone, String password) {
		Account account = new Account();
		account.setPhone(phone);
		account.setPasswordUnEncoded(password);
		AtomicInteger code = new AtomicInteger(-1);
		EventBus.getDefault().post(AccountProxy.EventLogin.obtainLoginEvent(account, new ITaskCallback() {
			@Override
			public void onComplete(int result, Object data) {
				code.set(result);
			}
		}));
		assertTrue(Host.until(() -> code.get() == 0, 10000));
	}

	private JSONArray onServer() throws Exception {
		return NetworkClient.getInstance().getRecord(account.getAccessToken(), "ecg", null, null, null, null, null, null, null)
				.getResponseResult().getJSONArray("down");
	}

	@Test
	public void connectPicksTheRecorderThenWearingAndElectrodesThenStarts() {
		startMonitoring();
		shows("00:01:");
		assertEquals(EcgMonitor.STATE_MONITORING, EcgMonitor.getInstance().getStatus());
	}

	@Test
	public void monitoringShowsRateAndEventsAndASymptomMarksItsStripThenStops() throws Exception {
		Devices.HOLTER.events.add(new int[] { 97000, 0x4000000, 0 });
		startMonitoring();
		shows("心动过速");
		GridView symptoms = (GridView) Host.current().findViewById(R.id.gridview);
		symptoms.performItemClick(symptoms.getChildAt(0), 0, 0);
		shows("正在上传");
		shows("胸闷");
		if (!Host.until(() -> Host.dialog() == null, 90000))
			throw new AssertionError(Host.screen());
		Record record = RecordDataCache.getInstance().getCurrentRecord();
		JSONObject strip = NetworkClient.getInstance().ecgDataSync(account.getAccessToken(), "get-segment", record.getMeasureUID(), null, null, null)
				.getResponseResult().getJSONArray("root").getJSONObject(0);
		assertEquals(3, strip.getInt("segmentid"));
		assertEquals(30 * 250 * 3 * 2, Base64.decode(strip.getString("wave"), Base64.DEFAULT).length);
		assertEquals(1, Base64.decode(strip.getString("event"), Base64.DEFAULT)[4]);
		stopMonitoring();
		assertEquals(1, Devices.HOLTER.records.size());
	}

	@Test
	public void eventListByTypeHeartRateTrendAndAThirtySecondStrip() {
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
		Host.back();
		on(EcgMeasureFragment.class);
		EcgMeasureFragment monitor = (EcgMeasureFragment) shown();
		monitor.onClick(((android.view.ViewGroup) Host.current().findViewById(R.id.ll_event_anim)).getChildAt(0).findViewById(R.id.ll_anim));
		on(EcgResultDetectWaveformsFragment.class);
		shows("正在获取");
		assertTrue(Host.until(() -> !Host.screen().contains("正在获取"), 60000));
	}

	@Test
	public void theReportAndTheHistoryByMonthWithDelete() throws Exception {
		Devices.HOLTER.events.add(new int[] { 40000, 0x4000000, 0 });
		startMonitoring();
		String start = new SimpleDateFormat("HH:mm:ss", Locale.CHINA).format(new Date(RecordDataCache.tmMeasureStart));
		stopMonitoring();
		shows(start);
		shows("心动过速");
		Host.click("ll_analysis");
		on(EcgResultDetectRRFragment.class);
		shows("800.0");
		Host.back();
		on(EcgResultDetectFragment.class);
		Host.back();
		ModuleProxy.findModule(MCloudDevice.ECG).toDataCenter(Host.current());
		assertTrue(Host.until(() -> Host.current() instanceof MeasureDataActivity, 15000));
		shows(start + "-");
		ExpandableListView list = (ExpandableListView) Host.current().findViewById(R.id.expandableListView_list);
		View row = list.getChildAt(1);
		list.getOnItemLongClickListener().onItemLongClick(list, row, 1, 0);
		Host.click("删除");
		shows("暂无记录");
		assertEquals(1201, (int) ((Record) CloudDatabaseHelper.getInstance().getDao(Record.class).queryForAll().get(0)).getActionFlag());
	}

	@Test
	public void theRecordsUploadAndComeBackOnAnotherStart() throws Exception {
		startMonitoring();
		stopMonitoring();
		JSONObject up = onServer().getJSONObject(0);
		byte[] rates = Base64.decode(up.getString("value1"), Base64.DEFAULT);
		assertEquals(75, rates[rates.length - 1]);
		CloudDatabaseHelper.getInstance().getDao(Record.class).deleteBuilder().delete();
		CloudDatabaseHelper.getInstance().getDao(EcgSegment.class).deleteBuilder().delete();
		Host.restart();
		logIn("13900000012", "secret1");
		ModuleProxy.findModule(MCloudDevice.ECG).toDataCenter(Host.launch(Activity.class));
		assertTrue(Host.until(() -> Host.current() instanceof MeasureDataActivity, 15000));
		shows(up.getString("measuretime").substring(8, 10) + ":" + up.getString("measuretime").substring(10, 12));
		assertEquals(up.getString("measureuid"), ((Record) CloudDatabaseHelper.getInstance().getDao(Record.class).queryForAll().get(0)).getMeasureUID());
	}

	/** Slips: the connect screen with the recorder still connected, each error's own text, the settings button. */
	@Test
	public void theConnectScreenAgainWithTheRecorderStillConnected() {
		MeasureActivity.callMe(Host.current(), ModuleProxy.findModule(MCloudDevice.ECG).getMeasureFragmentProxy());
		shows("mCloud-E-123456");
		Host.click("mCloud-E-123456");
		shows("如图所示在身上贴好电极片");
		Host.back();
		MeasureActivity.callMe(Host.current(), ModuleProxy.findModule(MCloudDevice.ECG).getMeasureFragmentProxy());
		shows("如图所示在身上贴好电极片");
		EcgConnectFragment connect = (EcgConnectFragment) shown();
		connect.handleMessage(Message.obtain(null, 514, 40, 0));
		shows("需要格式化SD卡");
		connect.handleMessage(Message.obtain(null, 514, 41, 0));
		shows("文件系统错误");
		Host.back();
		Host.click("actionbar_right");
		on(EcgDetectSetFragment.class);
		shows("显示通道");
	}
}
