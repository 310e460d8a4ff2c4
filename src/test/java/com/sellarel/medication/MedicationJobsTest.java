/*
 * Plays the medication screens as a user would, through Host against a logged-in account, and
 * checks what the server then stores. Helpers seed plans through NetworkClient directly, read the
 * current list from the server, open the screens, turn dialog wheels, pick dates, open today's
 * tasks and reach dose fields. The form tests cover adding with the drug search, a cancelled unit
 * dialog, stop-date rules, a failed save, and choices made before the drug. Later tests cover
 * editing, deleting, leaving early, history, archive and task entry points. planRules checks
 * MedicationAddPlanItem alone: time forms, the JSON round trip and the same/different dose
 * summaries.
 */
package com.sellarel.medication;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;

import com.sellarel.cloud.home.MainActivity;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.network.NetworkClientManagerProxy;
import com.sellarel.mcloud.data.bean.dbtable.Assignment;
import com.sellarel.mcloud.data.bean.dbtable.MedicationAddPlanItem;
import com.sellarel.mcloud.network.NetworkClient;
import com.sellarel.stub.host.Host;
import com.sellarel.widget.WheelView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static com.sellarel.stub.host.Host.on;
import static com.sellarel.stub.host.Host.shows;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The medication jobs from the program's start: the current list, adding with the drug
 * search, editing and deleting a plan, the history, the archive's pages and today's medicine and
 * visit tasks; then the plan rules.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1000dp")
public class MedicationJobsTest {

	/**
	 * A one-dose plan; time uses the HHmm integer form that planRules shows, so 800 is 08:00.
	 */
	private static final String DAILY = "[{\"time\":800,\"week\":-1,\"everywhat\":11,\"showwhat\":30,\"num\":1}]";
	private Account account;

	@Before
	public void setUp() {
		Host.start();
		// Each test logs in afresh after Host.start.
		account = Host.login("13900000017", "secret1");
	}

	private void seed(String name, int drugId, String start) {
		// Adds straight through the server API and requires error code 0, so a test starts with a
		// plan already listed.
		assertEquals(0, NetworkClient.getInstance().addMedicine(account.getAccessToken(), name, 1, DAILY, "片", true, drugId, start, "0000-00-00")
				.getErrorCode());
	}

	private JSONArray current() {
		// Reads the account's current plans from the server's root array, independent of what the
		// screen shows.
		return NetworkClient.getInstance().getMedicineList(account.getAccessToken(), null, null).getResponseResult().optJSONArray("root");
	}

	/** The medication screens from the home tab's shortcut. */
	private static void openMedication() {
		Host.launch(MainActivity.class);
		Host.click("tv_medication");
		// on waits for that screen to be the current one.
		on(ActivityMedicationContainer.class);
	}

	/** Turns the wheel of the dialog to index and confirms. */
	private static void pick(int index) {
		((WheelView) Host.dialog().findViewById(R.id.wv_musd_medicine_unit)).setSeletion(index);
		// The wheel's new position is only kept after 确定 is clicked.
		Host.click("确定");
	}

	/** Waits for the screen's request (its progress dialog) to end. */
	private static void loaded() {
		// Up to 10 seconds; Host.dialog() returns null once the progress dialog is gone.
		assertTrue(Host.until(() -> Host.dialog() == null, 10000));
	}

	/** Opens today's task of that name on the home tab. */
	private static void task(String name) {
		ListView tasks = (ListView) Host.current().findViewById(R.id.lv_pregnancy_home_today_task);
		// Tasks arrive later, so the helper waits for at least one before searching.
		assertTrue(Host.until(() -> tasks.getCount() > 0, 10000));
		// The loop does not stop at a match, so every task with that name is clicked.
		for (int i = 0; i < tasks.getCount(); i++)
			if (name.equals(((Assignment) tasks.getItemAtPosition(i)).getName()))
				tasks.performItemClick(tasks.getChildAt(i), i, i);
	}

	private static EditText dose(int row) {
		RecyclerView rows = (RecyclerView) Host.current().findViewById(R.id.rv_medicine_plan);
		// getChildAt counts the rows that are laid out, so the row must be on screen.
		return (EditText) rows.getChildAt(row).findViewById(R.id.et_rimap_dose);
	}

	@Test
	public void homeShortcutOpensTheEmptyCurrentList() {
		openMedication();
		shows("还没有正在服用的药品");
		shows("用药历史");
	}

	@Test
	public void addingSearchesTheDrugSetsThePlanAndListsIt() {
		openMedication();
		Host.click("cv_fmm_add_medicine");
		shows("药品名称");
		Host.click("ll_medication_name");
		shows("选择药品");
		Host.type("ce_search_medication", "青霉素");
		Host.click("tv_fsm_search");
		// A drug the search does not know gives the not-found text instead of a list.
		shows("没有找到相关药品");
		Host.type("ce_search_medication", "叶酸");
		Host.click("tv_fsm_search");
		shows("规格：0.4mg×31片");
		Host.click("叶酸片");
		shows("药品说明");
		// The detail page loads a URL for medicine 5 with the access token added.
		assertTrue(shadowOf((WebView) Host.current().findViewById(R.id.wv_mdf_medicine_detail)).getLastLoadedUrl().contains("/medicine/5.html?access_token="));
		Host.click("actionbar_left");
		shows("规格：0.4mg×31片");
		Host.click("厂家：华和药业");
		shows("叶酸片");
		Host.click("rl_medication_unit");
		// Index 1 of the unit wheel shows 粒 after confirming.
		pick(1);
		shows("粒");
		Host.click("rl_medication_plan");
		// Index 1 of the plan wheel gives two doses, so a second row appears.
		pick(1);
		shows("第2次");
		Host.click("完成");
		// Saving with empty doses is refused with the incomplete-information text.
		shows("请填写完整的用药信息");
		dose(0).setText("1");
		dose(1).setText("2");
		((RecyclerView) Host.current().findViewById(R.id.rv_medicine_plan)).getChildAt(0).findViewById(R.id.tv_rimap_time).performClick();
		((TimePickerDialog) Host.dialog()).updateTime(9, 30);
		((TimePickerDialog) Host.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The first dose was set to 09:30 and the second shows 17:30; they are saved as 930 and
		// 1730 at 926 and 927.
		shows("17:30");
		Host.click("rl_fam_medicine_start_date");
		((DatePicker) Host.dialog().findViewById(R.id.dp_date_picker)).updateDate(2025, 2, 1);
		Host.click("确定");
		shows("2025-03-01");
		// After this click the saved isclock is N.
		Host.click("cb_lmu_medicine_alarm");
		Host.click("完成");
		shows("每天2次，第1次1.0粒，第2次2.0粒");
		// The first entry of the server's list is the plan just added.
		JSONObject saved = current().optJSONObject(0);
		assertEquals("叶酸片", saved.optString("name"));
		assertEquals("粒", saved.optString("unit"));
		assertEquals("2025-03-01", saved.optString("starttime"));
		assertEquals("N", saved.optString("isclock"));
		List<MedicationAddPlanItem> plan = MedicationAddPlanItem.parse(saved.optJSONArray("setting").toString());
		assertEquals(930, plan.get(0).getTime());
		assertEquals(1730, plan.get(1).getTime());
	}

	/** Picks 叶酸片 of 华和药业 from the form's medicine search. */
	private static void chooseFolicAcid() {
		Host.click("ll_medication_name");
		shows("选择药品");
		Host.type("ce_search_medication", "叶酸");
		Host.click("tv_fsm_search");
		shows("厂家：华和药业");
		Host.click("厂家：华和药业");
		shows("叶酸片");
	}

	/** The add form with 叶酸片 chosen, taken once a day, one at a time. */
	private static void addForm() {
		openMedication();
		Host.click("cv_fmm_add_medicine");
		shows("药品名称");
		chooseFolicAcid();
		Host.click("rl_medication_plan");
		pick(0);
		shows("08:00");
		dose(0).setText("1");
	}

	private static void date(String row, int year, int month, int day) {
		Host.click(row);
		((DatePicker) Host.dialog().findViewById(R.id.dp_date_picker)).updateDate(year, month, day);
		Host.click("确定");
		// Locale.CHINA with %02d formats a day of 1 as 01 and month 0 as 01.
		shows(String.format(Locale.CHINA, "%d-%02d-%02d", year, month + 1, day));
	}

	@Test
	public void cancellingTheUnitDialogKeepsTheChosenUnit() {
		addForm();
		Host.click("rl_medication_unit");
		// 粒 is chosen first, so the cancel at 966 must keep it instead of going back to 片.
		pick(1);
		Host.click("rl_medication_unit");
		((AlertDialog) Host.dialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shows("粒");
		Host.click("完成");
		shows("每天1次，每次1.0粒");
		assertEquals("粒", current().optJSONObject(0).optString("unit"));
	}

	@Test
	public void aStopDateBeforeTheStartIsRefusedAndTheStartDayItselfIsSaved() {
		addForm();
		date("rl_fam_medicine_start_date", 2099, 0, 1);
		Host.click("cb_fam_medicine_terminal");
		// The stop day lies before the start day, so 980 expects a refusal and 981 no saved plan.
		date("rl_fam_medicine_terminal_date", 2098, 5, 1);
		Host.click("完成");
		shows("请填写完整的用药信息");
		assertEquals(0, current().length());
		// A stop day equal to the start day is accepted and saved as stoptime.
		date("rl_fam_medicine_terminal_date", 2099, 0, 1);
		Host.click("完成");
		// The save finishes later, so the list is polled for up to 15 seconds.
		assertTrue(Host.until(() -> current().length() == 1, 15000));
		assertEquals("2099-01-01", current().optJSONObject(0).optString("stoptime"));
	}

	@Test
	public void aSaveThatFailsSaysSoAndKeepsTheForm() {
		addForm();
		// Kept so the real server address can be put back at 997.
		String base = NetworkClientManagerProxy.getBaseUri();
		// the phone is offline when the user saves
		NetworkClientManagerProxy.setBaseUri("http://127.0.0.1:1");
		Host.click("完成");
		// The connection error's class name is shown to the user, and 996 shows the form keeps its
		// 08:00 dose.
		shows("java.net.ConnectException");
		shows("08:00");
		// Put back before the next request and the second save.
		NetworkClientManagerProxy.setBaseUri(base);
		assertEquals(0, current().length());
		Host.click("完成");
		shows("每天1次，每次1.0片");
		assertEquals(1, current().length());
	}

	@Test
	public void thePlanAndStopDateChosenBeforeTheMedicineAreKept() {
		openMedication();
		Host.click("cv_fmm_add_medicine");
		shows("药品名称");
		// The plan and stop date are set before any drug is chosen; 1017 and 1018 check that
		// choosing one keeps them.
		Host.click("rl_medication_plan");
		pick(1);
		shows("第2次");
		dose(0).setText("1");
		dose(1).setText("2");
		Host.click("cb_fam_medicine_terminal");
		date("rl_fam_medicine_terminal_date", 2099, 0, 1);
		chooseFolicAcid();
		shows("每天2次");
		shows("2099-01-01");
		Host.click("完成");
		shows("每天2次，第1次1.0片，第2次2.0片");
		JSONObject saved = current().optJSONObject(0);
		// Two doses a day are saved as frequency 2.
		assertEquals(2, saved.optInt("frequency"));
		assertEquals("2099-01-01", saved.optString("stoptime"));
	}

	@Test
	public void aPlanIsEditedAndAnotherDeleted() {
		seed("硝苯地平缓释片", 1, "2025-01-01");
		seed("叶酸片", 5, "2025-01-01");
		openMedication();
		shows("叶酸片");
		Host.click("硝苯地平缓释片");
		shows("用于高血压、心绞痛。");
		shows("开始日期：2025-01-01");
		// Dose rows are edited only after the plan's request has ended, so loaded values do not
		// overwrite the typed dose.
		loaded();
		dose(0).setText("2");
		Host.click("完成");
		shows("每天1次，每次2.0片");
		// Reads the first entry of the server's list and expects the dose 2.
		assertEquals(2f, MedicationAddPlanItem.parse(current().optJSONObject(0).optJSONArray("setting").toString()).get(0).getNum(), 0);
		Host.click("叶酸片");
		shows("删除用药");
		Host.click("删除用药");
		shows("硝苯地平缓释片");
		// The deleted plan leaves the screen later, so the screen text is polled for up to 15
		// seconds.
		assertTrue(Host.until(() -> !Host.screen().contains("叶酸片"), 15000));
		assertEquals(1, current().length());
	}

	@Test
	public void leavingTheCurrentAndHistoryListBeforeItArrivesDoesNotCrash() {
		seed("叶酸片", 5, "2025-01-01");
		openMedication();
		shows("叶酸片");
		loaded();
		ActivityMedicationContainer screen = (ActivityMedicationContainer) Host.current();
		MedicationFragment lists = new MedicationFragment();
		Bundle args = new Bundle();
		// The account is passed under the key the fragment reads it from.
		args.putSerializable("Account:current_account", account);
		lists.setArguments(args);
		screen.renderFragment(lists);
		// Runs the commit now, so the lists' requests start before the replacement at 1062.
		screen.getSupportFragmentManager().executePendingTransactions();
		// the user goes on before the two lists arrive
		screen.renderFragment(FragmentMedication.newInstance(account));
		screen.getSupportFragmentManager().executePendingTransactions();
		// The replaced fragment's requests finish after it has gone, and the test passes if the
		// new screen loads and shows the plan.
		loaded();
		shows("每天1次，每次1.0片");
	}

	@Test
	public void aStoppedMedicineShowsInTheHistoryWithItsDosesAndDates() {
		seed("叶酸片", 5, "2025-01-01");
		openMedication();
		shows("叶酸片");
		Host.click("叶酸片");
		shows("长期服用");
		loaded();
		// Ticking the stop box with no date set stops the plan; 1078 shows the current list empty.
		Host.click("cb_fam_medicine_terminal");
		Host.click("完成");
		shows("还没有正在服用的药品");
		Host.click("用药历史");
		shows("叶酸片");
		Host.click("叶酸片");
		shows("每天1次,每次1.0片");
		// The history range runs from the seeded start to today's date, formatted the same way.
		shows("2025-01-01~" + new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date()));
	}

	@Test
	public void theArchivePageOpensTheCurrentListAndTheHistory() {
		seed("叶酸片", 5, "2025-01-01");
		Host.launch(MainActivity.class);
		// the home tab's banners arrive first (a later arrival on another tab is the home's to handle)
		Host.until(() -> ((ViewPager) Host.current().findViewById(R.id.vp_banner)).getAdapter() != null, 10000);
		// Home banners are waited for first, as the comment at 1090 says.
		Host.click("tab_archive");
		shows("报告单");
		Host.click("用药");
		Host.settle(300);
		Host.click("rl_amhf_cur");
		on(ActivityMedicationContainer.class);
		shows("当前用药");
		shows("每天1次，每次1.0片");
		Host.click("actionbar_left");
		on(MainActivity.class);
		// After going back, the history entry of the same page opens the container again.
		Host.click("rl_amhf_his");
		on(ActivityMedicationContainer.class);
		shows("用药历史");
		Host.click("actionbar_left");
		on(MainActivity.class);
	}

	@Test
	public void todaysDispensingTaskAndVisitReminderShowTheirMedicinesAndDate() {
		seed("叶酸片", 5, "2025-01-01");
		Host.launch(MainActivity.class);
		// Each task is opened from the home list by its name.
		task("复诊提醒");
		on(DoctorRemindActivity.class);
		// The visit date shown is seven days from now: 7 × 86400000 ms.
		shows(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(System.currentTimeMillis() + 7 * 86400000L)));
		shows("带上近期的检查单");
		Host.click("actionbar_left");
		on(MainActivity.class);
		// After going back, the dispensing task opens the medication container with the seeded
		// plan.
		task("配药提醒");
		on(ActivityMedicationContainer.class);
		shows("配药提醒");
		shows("每天1次，每次1.0片");
	}

	@Test
	public void planRules() throws Exception {
		MedicationAddPlanItem a = new MedicationAddPlanItem();
		// setTime(8, 5) and setTime(2030) both end in the HHmm form, shown as 08:05 and 20:30.
		a.setTime(8, 5);
		a.setWeek(1);
		a.setEveryWhat(12);
		a.setNum(1.5f);
		MedicationAddPlanItem b = new MedicationAddPlanItem();
		b.setTime(2030);
		b.setWeek(4);
		b.setEveryWhat(12);
		b.setNum(1.5f);
		// Items are turned into JSON and parsed back, so the checks below read parsed items.
		List<MedicationAddPlanItem> plan = MedicationAddPlanItem.parse(MedicationAddPlanItem.parse(Arrays.asList(a, b)).toString());
		assertEquals("08:05", plan.get(0).getStrTime());
		assertEquals("20:30", plan.get(1).getStrTime());
		// Equal doses give the shared everyWhat, 12, with DOSES_SAME.
		assertArrayEquals(new int[]{12, MedicationAddPlanItem.DOSES_SAME}, MedicationAddPlanItem.isSettingAllDosesSame(plan));
		// The week of each item in order, 1 then 4.
		assertArrayEquals(new int[]{1, 4}, MedicationAddPlanItem.obtainAllWeek(plan));
		plan.get(1).setNum(2f);
		// Changing the second dose to 2 gives DOSES_DIFFER; everyWhat stays 12.
		assertArrayEquals(new int[]{12, MedicationAddPlanItem.DOSES_DIFFER}, MedicationAddPlanItem.isSettingAllDosesSame(plan));
		assertArrayEquals(new float[]{1.5f, 2f}, MedicationAddPlanItem.obtainAllDose(plan), 0);
		// An empty string parses to an empty list instead of throwing.
		assertFalse(MedicationAddPlanItem.parse("").iterator().hasNext());
	}
}
