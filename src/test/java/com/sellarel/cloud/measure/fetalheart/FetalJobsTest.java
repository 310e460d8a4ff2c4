/*
 * Drives the fetal heart and fetal movement modules through their screens under Robolectric, using
 * the stub Host, devices and server, and checks what ends up in the local database and on the
 * server. Most tests call login(), which also empties both modules' caches before the main screen
 * opens. The private helpers open a measuring screen, read a text view, read stored rows, fetch
 * the server's records for a type, or pull new items and wait. Movement tests move time with
 * elapse(), which needs the session already stored. The closing test checks the packing of rates
 * without any screen.
 */
package com.sellarel.cloud.measure.fetalheart;

import android.widget.ExpandableListView;
import android.widget.TextView;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.AbstractUsePagingTaskCacheController;
import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.base.controller.module.measure.AbstractMeasureProxy;
import com.sellarel.cloud.base.controller.module.measure.ModuleProxy;
import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.cloud.home.MainActivity;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.cloud.measure.RefuseMeausreFetalDialogActivity;
import com.sellarel.cloud.measure.fetalheart.cache.FetalHeartCache;
import com.sellarel.cloud.measure.fetalheart.controller.FetalHeartMeasureController;
import com.sellarel.cloud.measure.fetalheart.controller.FetalHeartResultController;
import com.sellarel.cloud.measure.fetalmovement.cache.FetalMovementCache;
import com.sellarel.cloud.share.ShareActivity;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.network.NetworkClientManagerProxy;
import com.sellarel.framework.util.TimeUtils;
import com.sellarel.media.broad.Controller;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.data.bean.dbtable.FetalHeart;
import com.sellarel.mcloud.data.bean.dbtable.FetalMovement;
import com.sellarel.mcloud.database.CloudDatabaseHelper;
import com.sellarel.mcloud.kidney.R;
import com.sellarel.mcloud.network.NetworkClient;
import com.sellarel.mcloud.util.BaseMeasureDataUtil;
import com.sellarel.stub.device.Devices;
import com.sellarel.stub.host.Host;
import com.sellarel.stub.server.ChatEndpoints;
import com.sellarel.stub.server.Store;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import static com.sellarel.cloud.contact.ContactJobsTest.B;
import static com.sellarel.cloud.contact.ContactJobsTest.befriend;
import static com.sellarel.cloud.contact.ContactJobsTest.clickRow;
import static com.sellarel.cloud.contact.ContactJobsTest.openContacts;
import static com.sellarel.stub.host.Host.on;
import static com.sellarel.stub.host.Host.shows;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The fetal heart and fetal movement jobs from the program's start: measuring with the
 * Doppler, the refusal of a male account, counting movements, both histories and home lists, and
 * sharing a record into a chat; then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class FetalJobsTest {

	/**
	 * One day in milliseconds (86,400,000). Records dated 35 days back are more than any month's
	 * length away, so they fall in an earlier month than records an hour old.
	 */
	private static final long DAY = 24 * 3600 * 1000L;
	/**
	 * Set by login(), or read from the current account in the share test; server() and
	 * fromAnotherPhone() need its access token, so one of those must run first.
	 */
	private Account account;

	@Before
	public void setUp() {
		// A fresh host for each test; logging in is left to each test, because the share test
		// signs in through the contact helpers instead.
		Host.start();
	}

	private void login() {
		account = Host.login("13900000013", "secret1");
		// The account is made female before the main screen opens: a male account gets the refusal
		// dialog instead of a measuring screen, as the refusal test checks.
		account.setMale(false);
		// the modules outlive a test's app here (the account id repeats): their lists start empty
		for (MCloudDevice device : new MCloudDevice[] { MCloudDevice.FH, MCloudDevice.FM })
			((AbstractUsePagingTaskCacheController<?, ?, ?>) ModuleProxy.findModule(device).getCacheController()).clearCache();
		// Launched only after the caches are cleared, so the main screen's lists load from empty
		// module state.
		Host.launch(MainActivity.class);
	}

	/**
	 * Lets minutes pass in the movement session on screen. The app reads the wall clock, which
	 * Robolectric does not move, so the session's start (on screen and stored) and its last counted
	 * movement move back instead.
	 */
	private static void elapse(int minutes) throws Exception {
		// Shift in milliseconds: elapse(5) moves every time involved back by 300,000 ms.
		// Successive calls add up, so elapse(5) and then elapse(10) leave the session 15 minutes
		// old.
		long d = minutes * 60000L;
		Object screen = ((MeasureActivity) Host.current()).getSupportFragmentManager().findFragmentById(R.id.measure_container);
		// The fragment's fields are reached by reflection under their declared names; renaming
		// either field makes this throw NoSuchFieldException.
		Field last = screen.getClass().getDeclaredField("proTime"), session = screen.getClass().getDeclaredField("mFetalMovement");
		last.setAccessible(true);
		session.setAccessible(true);
		last.setLong(screen, last.getLong(screen) - d);
		FetalMovement shown = (FetalMovement) session.get(screen);
		FetalMovementCache cache = new FetalMovementCache();
		cache.setAccountAttached(AccountProxy.getInstance().getCurrentAccount());
		// The stored copy is looked up by the shown session's UID. A session that is not yet in
		// the cache gives null here, and the loop below then throws.
		FetalMovement stored = cache.queryForMeasureUID(shown.getMeasureUID());
		for (FetalMovement fm : new FetalMovement[] { shown, stored })
			fm.setRecordBeginTime(fm.getRecordBeginTime() - d);
		// The changed start is flushed back, so the saved record and its detail show the elapsed
		// duration as well as the screen.
		stored.invalidate();
		cache.flush(stored);
	}

	private static String text(int id) {
		// Throws if the view is missing from the current activity or is not a TextView.
		return ((TextView) Host.current().findViewById(id)).getText().toString();
	}

	private static void measure(MCloudDevice device) {
		measure(ModuleProxy.findModule(device).getMeasureFragmentProxy());
	}

	private static void measure(AbstractMeasureProxy<?> proxy) {
		// Opens the measuring activity for the proxy and waits 300 ms so its fragment is in place
		// before the test clicks. Taking a proxy lets a test first choose whom the measurement is
		// for.
		MeasureActivity.callMe(Host.current(), proxy);
		Host.settle(300);
	}

	private static <T> List<T> saved(Class<T> cls) throws Exception {
		// Counts only rows whose actionFlag differs from 1201, the same filter the urine tests use
		// when they count what a list deletion leaves.
		return CloudDatabaseHelper.getInstance().getDao(cls).queryBuilder().where().ne("actionFlag", 1201).query();
	}

	private JSONArray server(String type) throws Exception {
		// Asks for every record of the type on the account, passing null for every other argument;
		// tests compare the length of the "down" array as the server's count.
		return NetworkClient.getInstance().getRecord(account.getAccessToken(), type, null, null, null, null, null, null, null)
				.getResponseResult().getJSONArray("down");
	}

	private static void sync(MCloudDevice device) {
		((AbstractUsePagingTaskCacheController<?, ?, ?>) ModuleProxy.findModule(device).getCacheController()).getNewItemsFromServer(null, null, null);
		Host.settle(1500);
	}

	/** A record measured on another phone of the account: the app's own packing, sent to the server. */
	private void fromAnotherPhone(String type, String add) throws Exception {
		// An error code of 0 means the server took the packed records, which a later sync() brings
		// down to this phone.
		assertEquals(0, NetworkClient.getInstance().syncRecord(account.getAccessToken(), type, add, null, null, null, null, null, null).getErrorCode());
	}

	private static FetalHeart fetalHeart(long millis, Integer... rates) {
		FetalHeart fh = new FetalHeart();
		fh.setMeasureUID(BaseMeasureDataUtil.createUID(millis));
		fh.setHrArray(Arrays.asList(rates));
		// Times are 2 s apart and there are only four of them, so more than four rates throws. For
		// rates 136, 152, 144 the times are 0, 2, 4 and the average is truncated to an int: 432 /
		// 3 = 144.
		fh.setHrTimeArray(Arrays.asList(0, 2, 4, 6).subList(0, rates.length));
		fh.setAvgFetal((int) BaseMeasureDataUtil.getAverage(fh.getHrArray()));
		fh.setMeasureDuration(60);
		return fh;
	}

	private static FetalMovement fetalMovement(long millis, int perHour) {
		FetalMovement fm = new FetalMovement();
		fm.setMeasureUID(BaseMeasureDataUtil.createUID(millis));
		// Two counted movements in seconds, ten minutes apart, in a 30-minute (1800 s) session
		// with five clicks; perHour becomes the shown average.
		fm.setHmArray(Arrays.asList((int) (millis / 1000), (int) (millis / 1000) + 600));
		fm.setHmClickCount(5);
		fm.setAvgFetal(perHour);
		fm.setMeasureDuration(1800);
		return fm;
	}

	@Test
	public void theDopplerMeasuresRecordsAndSavesAndTheDetailPlaysTheRecordingHereAndFromTheServer() throws Exception {
		login();
		// The stub Doppler reports 138 bpm, so the live rate is waited for within 135..141 and the
		// saved average is checked within ±3.
		Devices.FETAL.bpm = 138;
		ModuleProxy.findModule(MCloudDevice.FH).toDataCenter(Host.current());
		on(MeasureDataActivity.class);
		Host.click("actionbar_right_measure");
		on(MeasureActivity.class);
		shows("请将胎心仪插入手机耳机孔");
		Devices.FETAL.on(true);
		shows("请平躺");
		Host.click("btn_fetalheart_start");
		assertTrue(Host.until(() -> text(R.id.tv_fhr_heart_reat).matches("13[5-9]|14[01]"), 20000));
		Host.click("btn_fhr_start_record");
		shows("结束录制");
		// Records for about 14.5 s before stopping, enough that the file exceeds the 44-byte
		// header plus half a second of audio (44,100 bytes at 88,200 bytes per second).
		Host.settle(14500);
		Host.click("btn_fhr_start_record");
		shows("平卧");
		Field polling = FetalHeartResultFragment.class.getDeclaredField("mThread");
		polling.setAccessible(true);
		// The result fragment's polling thread is taken before leaving, because the fragment is
		// gone once the data screen opens.
		Thread poll = (Thread) polling.get(((MeasureActivity) Host.current()).getSupportFragmentManager().findFragmentById(R.id.measure_container));
		Host.click("平卧");
		Host.click("measure_bottom_completeLL");
		on(MeasureDataActivity.class);
		// the result screen's position polling ends with the screen
		assertTrue(Host.until(() -> !poll.isAlive(), 10000));
		shows("胎心参考图");
		shows("平卧");
		// the recommendation scrolls with the page and leaves the chart and the playback row in sight
		assertTrue(Host.current().findViewById(R.id.playback_btn).getGlobalVisibleRect(new android.graphics.Rect()));
		FetalHeart fh = saved(FetalHeart.class).get(0);
		assertEquals(138, fh.getAvgFetal(), 3);
		File wav = new File(fh.getWavAddress());
		assertTrue(wav.length() > 44 + 44100);
		Host.click("playback_btn");
		assertEquals(2, Controller.service.getPlayState());
		assertEquals(fh.getWavAddress(), Controller.service.getList().get(0).getRawPath());
		// the player knows the recording's length (44.1 kHz, 16 bit, mono), and the time runs
		shows("00:00\n" + TimeUtils.formatDuration((wav.length() - 44) * 1000 / 88200));
		// the line runs at real time: the recording lasts as long as the measurement did
		assertEquals(fh.getMeasureDuration() * 1000, Controller.service.getDuration(), 2000);
		assertTrue(Host.until(() -> !text(R.id.playback_current_time).equals("00:00"), 15000));

		// the record and then its recording went up; with the file gone here the detail plays it from the server
		Host.settle(3000);
		JSONObject up = server("fh").getJSONObject(0);
		assertEquals(fh.getMeasureUID(), up.getString("measureuid"));
		// The server's copy is addressed by base URI and record id. The downloaded bytes must
		// equal the local WAV, so the upload is the file as recorded.
		String address = NetworkClientManagerProxy.getBaseUri() + "/x/fh/" + up.getInt("recordid") + ".mp3";
		try (InputStream in = new URL(address).openStream()) {
			assertArrayEquals(Files.readAllBytes(wav.toPath()), in.readAllBytes());
		}
		// With the local file deleted, the reopened detail can only use the server address, which
		// the assertions below check.
		assertTrue(wav.delete());
		Host.back();
		ModuleProxy.findModule(MCloudDevice.FH).toSingleDetail(Host.current(), fh.getMeasureUID(), false);
		on(MeasureDataActivity.class);
		shows("胎心参考图");
		Host.click("playback_btn");
		assertEquals(address, Controller.service.getList().get(0).getRawPath());
		assertEquals(2, Controller.service.getPlayState());
	}

	@Test
	public void aRecordingEndedByADisconnectKeepsEachRateOnce() throws Exception {
		login();
		Devices.FETAL.on(true);
		measure(MCloudDevice.FH);
		shows("请平躺");
		Host.click("btn_fetalheart_start");
		assertTrue(Host.until(() -> text(R.id.tv_fhr_heart_reat).matches("\\d+"), 20000));
		Host.click("btn_fhr_start_record");
		Host.settle(4000);
		Devices.FETAL.on(false);
		shows("设备连接已断开");
		// The rate times saved at the disconnect are kept and compared after exit, so leaving the
		// screen must not append the same rates again.
		List<Integer> times = saved(FetalHeart.class).get(0).getHrTimeArray();
		android.app.Activity measuring = Host.current();
		Host.click("退出测量");
		assertTrue(Host.until(measuring::isDestroyed, 10000));
		assertEquals(times, saved(FetalHeart.class).get(0).getHrTimeArray());
	}

	@Test
	public void aFetalHeartRecordDeletedFromTheListIsDeletedOnTheServer() throws Exception {
		login();
		Devices.FETAL.on(true);
		ModuleProxy.findModule(MCloudDevice.FH).toDataCenter(Host.current());
		on(MeasureDataActivity.class);
		Host.click("actionbar_right_measure");
		shows("请平躺");
		Host.click("btn_fetalheart_start");
		assertTrue(Host.until(() -> text(R.id.tv_fhr_heart_reat).matches("\\d+"), 20000));
		Host.click("btn_fhr_start_record");
		Host.settle(14500);
		Host.click("btn_fhr_start_record");
		shows("平卧");
		Host.click("measure_bottom_completeLL");
		on(MeasureDataActivity.class);
		Host.settle(3000);
		assertEquals(1, server("fh").length());
		Host.back();
		// The history list is reached once its month-range header shows; the first group is then
		// expanded so its record row can be long-pressed.
		shows("01日-31日");
		ExpandableListView list = (ExpandableListView) Host.current().findViewById(R.id.expandableListView_list);
		assertTrue(Host.until(() -> list.getCount() > 0, 15000));
		list.expandGroup(0);
		Host.settle(300);
		Host.longClick("tv_fhr_history_list_child_date");
		Host.click("删除");
		Host.settle(500);
		sync(MCloudDevice.FH);
		assertEquals(0, server("fh").length());
	}

	@Test
	public void aMaleAccountIsRefusedFetalMeasuringWithTheHint() {
		login();
		// Switched to male after the main screen is up, so only the measuring entry points refuse,
		// first for the heart and then for movements.
		account.setMale(true);
		measure(MCloudDevice.FH);
		on(RefuseMeausreFetalDialogActivity.class);
		shows("男性用户无法使用胎心测量");
		on(MainActivity.class);
		measure(MCloudDevice.FM);
		on(RefuseMeausreFetalDialogActivity.class);
		shows("男性用户无法使用胎动记录");
		on(MainActivity.class);
	}

	@Test
	public void movementsCountOncePerFiveMinutesAndTheSavedSessionShowsInItsDetail() throws Exception {
		login();
		measure(MCloudDevice.FM);
		on(MeasureActivity.class);
		Host.click("tv_record_fetal_movement");
		// Both clicks fall within five minutes, so they count as 2 clicks but 1 effective
		// movement.
		Host.click("tv_record_fetal_movement");
		shows("5分钟内的连续胎动只算一次有效胎动");
		assertEquals("2", text(R.id.fetal_clik_text));
		assertEquals("1", text(R.id.fetal_effective_text));
		Host.click("tv_measure_complete");
		// Completing before 15 minutes only warns, and choosing to continue keeps the session.
		shows("记录时间小于15分钟");
		Host.click("继续");
		// Five minutes later the third click starts a new window: 3 clicks, 2 effective.
		elapse(5);
		Host.click("tv_record_fetal_movement");
		assertEquals("3", text(R.id.fetal_clik_text));
		assertEquals("2", text(R.id.fetal_effective_text));
		// 5 + 10 minutes make the session 15 minutes old, so completing now reaches the result.
		elapse(10);
		Host.click("tv_measure_complete");
		shows("有效胎动: \n2次");
		shows("胎动点击: \n3次");
		shows("晨起");
		Host.click("晨起");
		Host.click("measure_bottom_completeLL");
		on(MeasureDataActivity.class);
		shows("00:15:");
		shows("晨起");
		FetalMovement fm = saved(FetalMovement.class).get(0);
		// The stored movement array holds only the effective ones (2), while the click count keeps
		// all 3, which the server returns as value2.
		assertEquals(2, fm.getHmArray().size());
		assertEquals(3, fm.getHmClickCount());
		Host.settle(1500);
		assertEquals(3, server("fm").getJSONObject(0).getInt("value2"));
	}

	@Test
	public void aFetalMovementRecordDeletedFromTheListIsDeletedOnTheServer() throws Exception {
		login();
		ModuleProxy.findModule(MCloudDevice.FM).toDataCenter(Host.current());
		on(MeasureDataActivity.class);
		Host.click("actionbar_right_measure");
		on(MeasureActivity.class);
		Host.click("tv_record_fetal_movement");
		// One click and then 15 minutes, the least that lets the session complete and be saved.
		elapse(15);
		Host.click("tv_measure_complete");
		shows("晨起");
		Host.click("晨起");
		Host.click("measure_bottom_completeLL");
		on(MeasureDataActivity.class);
		Host.settle(1500);
		assertEquals(1, server("fm").length());
		Host.back();
		assertTrue(Host.until(() -> Host.current().findViewById(R.id.expandableListView_list) != null, 15000));
		((ExpandableListView) Host.current().findViewById(R.id.expandableListView_list)).expandGroup(0);
		Host.settle(300);
		Host.longClick("tv_fhr_history_list_child_date");
		Host.click("删除");
		Host.settle(500);
		sync(MCloudDevice.FM);
		assertEquals(0, server("fm").length());
	}

	@Test
	public void theDetailOfAMovementRecordThatIsGoneClosesAgain() throws Exception {
		login();
		// a card still holding a deleted record opens its detail
		ModuleProxy.findModule(MCloudDevice.FM).toSingleDetail(Host.current(), BaseMeasureDataUtil.createUID(System.currentTimeMillis()), false);
		Host.settle(1000);
		on(MainActivity.class);
	}

	@Test
	public void aSessionEndedBeforeFifteenMinutesIsDiscarded() throws Exception {
		login();
		measure(MCloudDevice.FM);
		Host.click("tv_record_fetal_movement");
		Host.click("tv_measure_complete");
		shows("记录时间小于15分钟");
		// Finishing at the warning discards the session: the table stays empty even without the
		// actionFlag filter.
		Host.click("完成");
		on(MainActivity.class);
		assertEquals(0, CloudDatabaseHelper.getInstance().getDao(FetalMovement.class).countOf());
	}

	@Test
	public void bothHistoriesGroupByMonthAndDeleteAndTheHomeListsShowTheNewest() throws Exception {
		login();
		long now = System.currentTimeMillis();
		// Each type gets one record 35 days old and one an hour old. The newest heart record
		// averages (136 + 152 + 144) / 3 = 144, which the home list shows; the movement one shows
		// 7.
		fromAnotherPhone("fh", new FetalHeartCache().packAdd(Arrays.asList(fetalHeart(now - 35 * DAY, 128, 150), fetalHeart(now - 3600000, 136, 152, 144))));
		fromAnotherPhone("fm", new FetalMovementCache().packAdd(Arrays.asList(fetalMovement(now - 35 * DAY, 4), fetalMovement(now - 3600000, 7))));
		sync(MCloudDevice.FH);
		sync(MCloudDevice.FM);

		android.support.v4.app.Fragment fhHome = home(MCloudDevice.FH), fmHome = home(MCloudDevice.FM);
		((MainActivity) Host.current()).getSupportFragmentManager().beginTransaction().add(android.R.id.content, fhHome).commitNow();
		shows("144");
		((MainActivity) Host.current()).getSupportFragmentManager().beginTransaction().remove(fhHome).add(android.R.id.content, fmHome).commitNow();
		shows("平均胎动");
		shows("7");

		for (MCloudDevice device : new MCloudDevice[] { MCloudDevice.FH, MCloudDevice.FM }) {
			ModuleProxy.findModule(device).toDataCenter(Host.current());
			on(MeasureDataActivity.class);
			ExpandableListView list = (ExpandableListView) Host.current().findViewById(R.id.expandableListView_list);
			// Two month groups are expected, one per record; the old heart record's row shows its
			// rate range, 128-150.
			assertTrue(Host.until(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == 2, 15000));
			list.expandGroup(0);
			list.expandGroup(1);
			Host.settle(300);
			if (device == MCloudDevice.FH)
				shows("128-150");
			assertEquals(1, list.getExpandableListAdapter().getChildrenCount(0));
			// Deleting from the list empties the first group, and after the sync the server keeps
			// the other record only.
			list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(2), 2, 0);
			Host.click("删除");
			Host.settle(500);
			assertEquals(0, list.getExpandableListAdapter().getChildrenCount(0));
			Host.back();
			on(MainActivity.class);
			sync(device);
			assertEquals(1, server(device.getTag()).length());
		}
	}

	@Test
	public void aRecordIsSharedIntoAChat() throws Exception {
		befriend();
		openContacts();
		account = AccountProxy.getInstance().getCurrentAccount();
		FetalHeartMeasureController measure = new FetalHeartMeasureController();
		// Two rates, 140 and 142, so the share dialog shows their average, 141.
		FetalHeart fh = measure.appendFetalHeart(measure.createFirstFetalHeart(null), Arrays.asList(140, 142), Arrays.asList(0, 1), true);
		ContactPerson self = new ContactPerson();
		self.setContactPersonID(account.getId());
		new FetalHeartResultController().saveRecord(self, fh, null);
		Host.settle(1500);
		ModuleProxy.findModule(MCloudDevice.FH).toSingleDetail(Host.current(), fh.getMeasureUID(), false);
		on(MeasureDataActivity.class);
		Host.click("actionbar_right");
		shows("心云好友");
		Host.settle(1000);
		Host.click("心云好友");
		on(ShareActivity.class);
		clickRow(R.id.expandlv_contacts, "用户" + B.substring(7), false);
		shows("分享给用户" + B.substring(7));
		shows("141");
		// The friend's unread count is read before sending, so exactly one new chat message is
		// expected.
		int friend = Store.findAccount("phone", B).get("id").getAsInt(), unread = ChatEndpoints.unread(friend);
		Host.click("发送");
		shows("分享成功");
		assertEquals(unread + 1, ChatEndpoints.unread(friend));
	}

	@Test
	public void aContactsSavedSessionSaysSoAndOpensItsDetail() throws Exception {
		login();
		ContactPerson local = new ContactPerson();
		local.setNickname("小红");
		local.setBelongAccount(account);
		CloudDatabaseHelper.getInstance().getDao(ContactPerson.class).create(local);
		AbstractMeasureProxy<?> proxy = ModuleProxy.findModule(MCloudDevice.FM).getMeasureFragmentProxy();
		// The proxy is module state that outlives the test; the person chosen here is cleared at
		// the end so later tests measure for the account again.
		proxy.setSelectMeasurePerson(local);
		measure(proxy);
		Host.click("tv_record_fetal_movement");
		elapse(16);
		Host.click("tv_measure_complete");
		shows("有效胎动: ");
		Host.click("measure_bottom_completeLL");
		shows("他人的测量已完成");
		on(MeasureDataActivity.class);
		// A session saved for a contact is marked as test-created data, and the screen says
		// another person's measurement is done.
		assertTrue(saved(FetalMovement.class).get(0).isTestCreateData());
		proxy.setSelectMeasurePerson(null);
	}

	@Test
	public void ratesGoUpAndComeDownPackedAsSecondAndRate() throws Exception {
		FetalHeart fh = fetalHeart(System.currentTimeMillis(), 140, 152);
		// Each rate after the first is packed as time << 16 | rate: 2 << 16 | 152 = 131,224, while
		// the first stays 140. Unpacking restores rates 140 and 152, times 0 and 2 and the average
		// (140 + 152) / 2 = 146.
		assertEquals(Arrays.asList(140, 2 << 16 | 152), fh.getPackFetalHeartRate());
		FetalHeart back = FetalHeart.createFetalHeartList(new JSONArray(new FetalHeartCache().packAdd(Arrays.asList(fh))), null).get(0);
		assertEquals(Arrays.asList(140, 152), back.getHrArray());
		assertEquals(Arrays.asList(0, 2), back.getHrTimeArray());
		assertEquals(Integer.valueOf(146), back.getAvgFetal());
	}

	private static android.support.v4.app.Fragment home(MCloudDevice device) {
		return ((AbstractUsePagingTaskCacheController<?, ?, ?>) ModuleProxy.findModule(device).getCacheController()).getFragment(4097, true);
	}
}
