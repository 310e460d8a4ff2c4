/*
 * Starts the app for a fresh account and checks the home tab's task list: its progress count, the
 * screen each task opens, and the questionnaire behind the plan task. Tasks are found in the home
 * list by name, and questionnaire rows are found by title after scrolling each position into view.
 * Saving a blood pressure reading and answering the questionnaire are each expected to mark tasks
 * finished.
 */
package com.sellarel.cloud.assignment;

import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sellarel.cloud.base.ProfileActivity;
import com.sellarel.cloud.home.MainActivity;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.cloud.measure.bloodpressure.controller.BloodPressureResultController;
import com.sellarel.cloud.widget.CloudWebView;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.data.bean.dbtable.Assignment;
import com.sellarel.mcloud.data.bean.dbtable.BloodPressure;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.kidney.R;
import com.sellarel.stub.host.Host;
import com.sellarel.stub.server.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.sellarel.stub.host.Host.on;
import static com.sellarel.stub.host.Host.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The jobs from the program's start: today's tasks on the home tab and where each opens,
 * and the questionnaire of a task.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1000dp")
public class TaskJobsTest {

	private Account account;

	@Before
	public void setUp() {
		Host.start();
		account = Host.login("13900000019", "secret1");
		Host.launch(MainActivity.class);
		shows("血压测量");
	}

	/** Whether the home's list shows the task name as finished. */
	private static boolean finished(String name) {
		// Returns the flag of the first task with the name; a missing name gives false.
		ListView tasks = (ListView) Host.current().findViewById(R.id.lv_pregnancy_home_today_task);
		for (int i = 0; i < tasks.getCount(); i++)
			if (name.equals(((Assignment) tasks.getItemAtPosition(i)).getName()))
				return ((Assignment) tasks.getItemAtPosition(i)).isFinished();
		return false;
	}

	private static void open(String name) {
		ListView tasks = (ListView) Host.current().findViewById(R.id.lv_pregnancy_home_today_task);
		for (int i = 0; i < tasks.getCount(); i++)
			if (name.equals(((Assignment) tasks.getItemAtPosition(i)).getName())) {
				// Clicks the child at the adapter index, so the task's row must be among the
				// visible children.
				tasks.performItemClick(tasks.getChildAt(i), i, i);
				return;
			}
		fail("no task " + name);
	}

	/** The questionnaire row titled title. */
	private static View row(String title) {
		// Scrolls to each position in turn and scans the visible rows for a title matching
		// exactly, returning the first match; after the last position it fails with the screen
		// text.
		RecyclerView rows = (RecyclerView) Host.current().findViewById(R.id.rv_profile_content);
		for (int p = 0; p < rows.getAdapter().getItemCount(); p++) {
			rows.scrollToPosition(p);
			Host.settle(50);
			for (int i = 0; i < rows.getChildCount(); i++) {
				TextView t = (TextView) rows.getChildAt(i).findViewById(R.id.tv_title);
				if (t != null && title.contentEquals(t.getText()))
					return rows.getChildAt(i);
			}
		}
		throw new AssertionError("no question " + title + " in:\n" + Host.screen());
	}

	@Test
	public void todaysTasksShowTheirProgressAndEachOpensItsScreen() {
		// Before anything is done, none of the three tasks is finished.
		shows("0/3");
		// The reading is saved as the account's own, as a measurement would be.
		ContactPerson self = new ContactPerson();
		self.setContactPersonID(account.getId());
		BloodPressureResultController bp = new BloodPressureResultController();
		BloodPressure record = bp.createItemByValue("dev", 120, 80, 70, System.currentTimeMillis());
		record.setAbnormal(0);
		bp.saveRecord(self, record, null);
		// Leaving the home tab and returning makes it reload the task progress.
		Host.click("tab_archive");
		Host.settle(500);
		Host.click("tab_home");
		shows("1/3");
		open("血压测量");
		on(MeasureActivity.class);
		Host.back();
		on(MainActivity.class);
		open("健康教育");
		on(TaskDetailActivity.class);
		shows("健康教育");
		CloudWebView page = (CloudWebView) Host.current().findViewById(R.id.webview);
		// StubServer.start() supplies the stub's base address the page must load from.
		assertEquals(StubServer.start() + "/task/education.html", shadowOf(page).getLastLoadedUrl());
		// turned, the screen is made again and loads the page again
		Host.current().recreate();
		Host.settle(500);
		page = (CloudWebView) Host.current().findViewById(R.id.webview);
		assertEquals(StubServer.start() + "/task/education.html", shadowOf(page).getLastLoadedUrl());
		Host.back();
		on(MainActivity.class);
		open("选择管理方案");
		on(ProfileActivity.class);
		shows("请选择健康管理方案");
		// the toolbar's white title reads on the app's blue
		assertEquals(0xFF1E88E5, ((ColorDrawable) Host.current().findViewById(R.id.cloud_toolbar).getBackground()).getColor());
		Host.back();
		on(MainActivity.class);
	}

	@Test
	public void theQuestionnaireAsksEachKindShowsARuledQuestionAfterItsAnswerAndLeadsToTheNext() {
		open("选择管理方案");
		on(ProfileActivity.class);
		shows("请花一分钟填写选择管理方案");
		// Finishing with no plan chosen is refused with a message.
		Host.click("完成");
		shows("您还未选择方案");
		Host.click("血糖管理");
		Host.click("完成");
		shows("糖尿病类型");
		shows("血糖管理问卷");
		// The insulin question stays hidden until the answers that call for it are given.
		assertFalse(Host.screen().contains("每日胰岛素用量"));
		Host.click("2型");
		Host.click("是");
		shows("每日胰岛素用量（单位）");
		((EditText) row("每日胰岛素用量（单位）").findViewById(R.id.et_input)).setText("300");
		row("空腹血糖目标（mmol/L）").findViewById(R.id.tv_input).performClick();
		Host.click("确定");
		Host.settle(100);
		row("确诊日期").findViewById(R.id.tv_input).performClick();
		Host.click("确定");
		Host.settle(100);
		row("近期症状");
		Host.click("口渴");
		((EditText) row("其他说明").findViewById(R.id.et_input)).setText("无");
		Host.click("完成");
		shows("填写的数字不在范围内");
		((EditText) row("每日胰岛素用量（单位）").findViewById(R.id.et_input)).setText("20");
		Host.click("完成");
		on(MainActivity.class);
		// The screen text serves as the failure message if the tasks never show as finished.
		assertTrue(Host.screen(), Host.until(() -> finished("血糖管理问卷") && finished("选择管理方案"), 10000));
	}
}
