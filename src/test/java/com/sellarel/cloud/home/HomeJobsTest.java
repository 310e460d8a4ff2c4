/*
 * Drives the main screen as a user would through the Host helpers. Each test starts logged in on
 * MainActivity and saves blood pressure readings where it needs data. It then clicks tabs and rows
 * by id or text and checks what the screen shows. savePressure is public and static so other tests
 * can save a reading the way the result screen does; highs and day read the feed's cache for the
 * paging test. Loading, saving and banner turns are asynchronous, so checks wait through
 * Host.until and Host.settle.
 */
package com.sellarel.cloud.home;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sellarel.cloud.archive.RecordReportActivity;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.module.device.MCloudModuleSetting;
import com.sellarel.cloud.base.controller.module.measure.ModuleProxy;
import com.sellarel.cloud.comp.cloudwebview.ActivityWebViewContainer;
import com.sellarel.cloud.comp.cloudwebview.QAHealthActivity;
import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.cloud.measure.bloodpressure.controller.BloodPressureResultController;
import com.sellarel.cloud.setting.SettingFragment;
import com.sellarel.cloud.setting.SettingManageActivity;
import com.sellarel.cloud.setting.SettingMeasureActivity;
import com.sellarel.cloud.uselog.UseLogController;
import com.sellarel.cloud.widget.CloudWebView;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.bean.UseLog;
import com.sellarel.mcloud.data.bean.dbtable.BloodPressure;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.data.bean.dbtable.Rule;
import com.sellarel.mcloud.kidney.R;
import com.sellarel.mcloud.measure.RuleController;
import com.sellarel.medication.ActivityMedicationContainer;
import com.sellarel.stub.host.Host;
import com.sellarel.stub.server.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static com.sellarel.stub.host.Host.on;
import static com.sellarel.stub.host.Host.shows;
import static com.sellarel.cloud.contact.ContactJobsTest.clickRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The jobs from the program's start: the home tab's banners and shortcuts, the measurement
 * feed, the data centre and its statistics, the health questionnaire and the web container.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1000dp")
public class HomeJobsTest {

	/**
	 * One hour in milliseconds; readings are placed at multiples of it before now.
	 */
	private static final long HOUR = 3600 * 1000L;
	private Account account;

	@Before
	public void setUp() {
		Host.start();
		account = Host.login("13900000014", "secret1");
		Host.launch(MainActivity.class);
	}

	/** As the blood pressure result screen saves a reading: its state by the rules, then the record. */
	public static void savePressure(Account account, float high, float low, long millis) {
		// The contact id equals the account id, so the reading is saved as the account holder's
		// own record.
		ContactPerson self = new ContactPerson();
		self.setContactPersonID(account.getId());
		BloodPressureResultController c = new BloodPressureResultController();
		BloodPressure bp = c.createItemByValue("dev", high, low, 70, millis);
		Rule rule = RuleController.getInstance().getRulebyData(bp);
		// The abnormal state is the state of the rule RuleController returns for the reading; when
		// it returns none, the state is 0.
		bp.setAbnormal(rule == null ? 0 : rule.getState());
		c.saveRecord(self, bp, null);
		// Saving is asynchronous; the pause lets it finish before callers read the feed or the
		// statistics.
		Host.settle(500);
	}

	private void savePressure(float high, float low, long millis) {
		savePressure(account, high, low, millis);
	}

	private static Fragment tab() {
		// The current tab is the fragment in R.id.container of the activity Host shows now.
		return ((FragmentActivity) Host.current()).getSupportFragmentManager().findFragmentById(R.id.container);
	}

	@Test
	public void bannersTurnByThemselvesAndOpenTheirTargetAndTheShortcutsOpenReportAndMedication() {
		FragmentHome home = (FragmentHome) tab();
		// The adapter appears only after the banners have loaded, and three banners are expected.
		assertTrue(Host.until(() -> home.viewPager.getAdapter() != null, 10000));
		assertEquals(3, home.viewPager.getAdapter().getCount());
		// pages 1, 2, then 0 (the last banner), 1 again: all three turn, not four
		for (int page : new int[] {2, 0, 1})
			assertTrue("page " + page, Host.until(() -> home.viewPager.getCurrentItem() == page, 10000));
		// Waits for page 2, then clicks every banner whose open type is open.
		Host.until(() -> home.viewPager.getCurrentItem() == 2, 10000);
		for (Fragment f : home.getChildFragmentManager().getFragments())
			if (f instanceof BannerFragment && "open".equals(((BannerFragment) f).homeBanner.getOpenType()))
				((ViewGroup) f.getView()).getChildAt(0).performClick();
		// peek leaves the intent in place; the expected browse intent targets /app/applyService.
		Intent browse = shadowOf(Host.app()).peekNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		assertTrue(browse.getDataString().endsWith("/app/applyService"));
		Host.settle(200);

		// The two home shortcuts open the report screen and the medication screen.
		Host.click("tv_checklist");
		on(RecordReportActivity.class);
		Host.back();
		on(MainActivity.class);
		Host.click("tv_medication");
		on(ActivityMedicationContainer.class);
	}

	@Test
	public void theFeedShowsSavedRecordsByDayAndATapOpensTheRecord() {
		savePressure(121, 81, System.currentTimeMillis());
		// One reading now and one 24 hours back, so each sits under its own day header.
		savePressure(152, 96, System.currentTimeMillis() - 24 * HOUR);
		Host.click("tab_archive");
		Host.settle(1000);
		Host.click("动态");
		shows("121/81");
		String screen = Host.screen();
		// The screen must read: today's header, its reading, yesterday's header, then the older
		// reading.
		assertTrue(screen, screen.indexOf("今天") < screen.indexOf("121/81") && screen.indexOf("121/81") < screen.indexOf("昨天")
				&& screen.indexOf("昨天") < screen.indexOf("152/96"));
		Host.click("121/81");
		on(MeasureDataActivity.class);
		shows("121/81");
	}

	@Test
	public void withTheUnitSetToKpaTheFeedShowsPressureInKpa() {
		savePressure(121, 81, System.currentTimeMillis());
		Host.launch(SettingMeasureActivity.class);
		Host.click("血压单位");
		// The unit switch is saved asynchronously; this waits up to 15 s for the module setting to
		// read true.
		assertTrue(Host.until(() -> Boolean.TRUE.equals(ModuleProxy.findModuleSetting(MCloudModuleSetting.BP_UNIT_SWITCH)), 15000));
		Host.back();
		on(MainActivity.class);
		Host.click("tab_archive");
		Host.settle(1000);
		Host.click("动态");
		// At about 0.1333 kPa per mmHg, 121 and 81 give 16.13 and 10.80, shown to one decimal as
		// 16.1/10.8.
		shows("16.1/10.8");
	}

	@Test
	public void theFeedReadsEightNewestFirstThenOlderPagesThenNewRecordsOnTopWithADayHeaderEach() {
		long now = System.currentTimeMillis();
		// Ten readings 5 hours apart with highs 100 to 109; 100 is the newest, 5 hours old.
		for (int i = 0; i < 10; i++)
			savePressure(100 + i, 70, now - (i + 1) * 5 * HOUR);
		UseLogController feed = new UseLogController();
		feed.setAccountAttached(account);
		// The first page holds the eight newest readings, 100 to 107.
		assertTrue(feed.readUpPageFromLocal());
		assertEquals(Arrays.asList(100, 101, 102, 103, 104, 105, 106, 107), highs(feed));
		// Paging down adds the two older readings; a further page down finds nothing and returns
		// false.
		assertTrue(feed.readDownPageFromLocal());
		assertEquals(10, highs(feed).size());
		assertFalse(feed.readDownPageFromLocal());
		savePressure(140, 90, now);
		// Paging up picks up the reading saved since, which goes to the top.
		assertTrue(feed.readUpPageFromLocal());
		assertEquals(Integer.valueOf(140), highs(feed).get(0));
		// After resetPage the cache holds one page of eight readings, headers aside.
		feed.resetPage();
		assertEquals(8, highs(feed).size());
		// a header opens each day: the one of the record after it
		List<UseLog> rows = feed.getCache().snapshot();
		for (int i = 0; i < rows.size(); i++) {
			boolean newDay = i == 0 || !day(rows.get(i)).equals(day(rows.get(i - 1)));
			assertEquals("row " + i, newDay, rows.get(i).getType() == UseLog.TYPE_HEADER);
			if (newDay)
				assertEquals(day(rows.get(i)), day(rows.get(i + 1)));
		}
	}

	private static String day(UseLog log) {
		// getTime is in seconds, hence the factor 1000 before the local day is formatted as
		// yyyyMMdd.
		return new SimpleDateFormat("yyyyMMdd").format(new Date(log.getTime() * 1000));
	}

	/**
	 * Skips header rows and collects each reading's high value in cache order.
	 */
	private static List<Integer> highs(UseLogController feed) {
		List<Integer> highs = new ArrayList<>();
		for (UseLog log : feed.getCache().snapshot())
			if (log.getType() != UseLog.TYPE_HEADER)
				highs.add(((BloodPressure) log.getEntity()).getHigh().intValue());
		return highs;
	}

	@Test
	public void theDataCentreListsTheModulesAndItsStatisticsCountNormalAndAbnormalOverTheChosenDays() {
		// The readings are 1 hour, 3 days and 20 days old; 165/102 is the one expected to count as
		// abnormal.
		savePressure(118, 76, System.currentTimeMillis() - HOUR);
		savePressure(165, 102, System.currentTimeMillis() - 3 * 24 * HOUR);
		savePressure(119, 77, System.currentTimeMillis() - 20 * 24 * HOUR);
		Host.click("tab_archive");
		Host.settle(1000);
		Host.click("数据");
		shows("血压");
		clickRow(R.id.lv_records, "血压", false);
		on(MeasureDataActivity.class);
		Host.click("统计");
		TextView total = (TextView) Host.current().findViewById(R.id.tv_statistical_total);
		TextView abnormal = (TextView) Host.current().findViewById(R.id.tv_statistical_abnormal);
		// Counts are shown as two digits. The default range takes in the two recent readings but
		// not the 20-day-old one.
		assertTrue(Host.until(() -> "02".contentEquals(total.getText()), 10000));
		assertEquals("01", abnormal.getText().toString());
		((SeekBar) Host.current().findViewById(R.id.seekBar1)).setProgress(30);
		assertEquals("03", total.getText().toString());
		assertEquals("01", abnormal.getText().toString());
	}

	@Test
	public void theQuestionnaireTakesEachKindOfAnswerRefusesAnEmptyOneAndUpdatesTheAccount() {
		// -1 means the callback has not run; a run stores its code, 0 on success.
		AtomicInteger done = new AtomicInteger(-1);
		QAHealthActivity.loadQAHealthList(Host.current(), null, null, true, (code, data) -> done.set(code));
		on(QAHealthActivity.class);
		shows("腰围");
		Host.click("男");
		Host.click("A、是");
		Host.click("actionbar_right");
		// With answers missing, submitting shows a prompt and the callback is not called.
		shows("还有问题没有回答");
		assertEquals(-1, done.get());
		ViewGroup list = (ViewGroup) Host.current().findViewById(R.id.lv_qa);
		// tall and weight: the number pickers; birthday: the date picker; waistline: typed
		for (int row : new int[] {0, 1, 3}) {
			list.getChildAt(row).findViewById(R.id.et_number).performClick();
			Host.click("确定");
			Host.settle(200);
		}
		((TextView) list.getChildAt(2).findViewById(R.id.et_number)).setText("82");
		Host.click("actionbar_right");
		assertTrue(Host.until(() -> done.get() == 0, 10000));
		// Reads the account as the stub server stored it; the clicked 男 and A、是 arrive as gender 男
		// and smoke Y.
		JsonObject saved = Store.account(account.getId());
		assertEquals("82", saved.get("waistline").getAsString());
		assertEquals("男", saved.get("gender").getAsString());
		assertEquals("Y", saved.get("smoke").getAsString());
		assertTrue(saved.has("tall") && saved.has("weight") && saved.has("birthday"));
		// The local current account must match the server copy after the questionnaire completes.
		assertEquals(Boolean.TRUE, AccountProxy.getInstance().getCurrentAccount().isMale());
		assertEquals(Float.valueOf(saved.get("tall").getAsFloat()), AccountProxy.getInstance().getCurrentAccount().getTall());
	}

	@Test
	public void aWebPageOpensInTheContainerTakesItsTitleFromThePageAndSharesThroughTheBridge() throws Exception {
		ActivityWebViewContainer.toKnowledge(Host.current());
		on(ActivityWebViewContainer.class);
		CloudWebView centre = (CloudWebView) Host.current().findViewById(com.sellarel.widget.R.id.wvPage);
		// The knowledge page's URL is kept and reused for the article screen below.
		assertTrue(shadowOf(centre).getLastLoadedUrl().endsWith("/app/knowledge"));
		Host.back();

		String url = shadowOf(centre).getLastLoadedUrl();
		WebViewActivity.callMe(Host.current(), url);
		on(WebViewActivity.class);
		WebViewActivity article = (WebViewActivity) Host.current();
		CloudWebView web = (CloudWebView) article.findViewById(R.id.cwv_page);
		// Fetches the loaded page from the stub server to get its real title.
		String html = new String(new URL(shadowOf(web).getLastLoadedUrl()).openStream().readAllBytes(), StandardCharsets.UTF_8);
		// what the page's script does: the bridge's setTitle with its title, then it answers getShareInfo
		web.send("setTitle", html.replaceAll("(?s).*<title>(.*)</title>.*", "$1"));
		shows("健康知识");
		// After the title is set, the activity asks the page for share info by evaluating
		// JavaScript that calls getShareInfo.
		assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("getShareInfo"));
		// The script's answer fills the share entity: title into title, desc into content, url
		// into shareUrl.
		shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue("{\"title\":\"健康知识\",\"desc\":\"用户0014的健康知识\",\"url\":\"" + url + "\",\"image\":\"\"}");
		assertEquals("健康知识", article.aEntity.title);
		assertEquals("用户0014的健康知识", article.aEntity.content);
		assertEquals(url, article.aEntity.shareUrl);
	}

	@Test
	public void eachTabCanBeLeftAndShownAgainAndSetsTheTitleBarAsItIsShown() {
		// Switching tabs three times checks that each tab can be hidden and shown again with its
		// content.
		for (int i = 0; i < 3; i++) {
			Host.click("tab_archive");
			shows("报告单");
			Host.click("tab_setting");
			shows("退出登录");
		}
		Host.click("tv_setting_manage");
		on(SettingManageActivity.class);
		Host.click("tv_measurement_setup");
		on(SettingMeasureActivity.class);
		Host.back();
		on(SettingManageActivity.class);
		Host.back();
		on(MainActivity.class);
		Host.click("tab_archive");
		shows("报告单");
		// the grid's title refreshes the blood-oxygen records; on the settings tab it is only a title again
		Host.click("tab_service");
		shows("闹钟提醒");
		Host.click("tab_setting");
		shows("退出登录");
		Host.click("actionbar_title");
		Host.settle(300);
		// Clicking the title on the settings tab keeps the title 设置 and leaves the settings
		// fragment in place.
		assertEquals("设置", ((TextView) Host.current().findViewById(R.id.actionbar_title)).getText().toString());
		assertTrue(tab() instanceof SettingFragment);
	}
}
