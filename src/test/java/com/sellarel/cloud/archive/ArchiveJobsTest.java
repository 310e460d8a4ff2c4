/*
 * Drives the app from login into the archive tab and checks its pages, the report types shown and
 * chosen, and the full life of a check list and a pathology record. Each step clicks through the
 * host, then waits for the screen, the local database and the stub server to agree. Records are
 * added with a picture supplied through a faked gallery result and removed through the detail
 * screen's menu.
 */
package com.sellarel.cloud.archive;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sellarel.cloud.home.MainActivity;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.network.NetworkClientResult;
import com.sellarel.mcloud.data.bean.dbtable.CheckListFactor;
import com.sellarel.mcloud.database.CloudDatabaseHelper;
import com.sellarel.mcloud.kidney.R;
import com.sellarel.mcloud.network.NetworkClient;
import com.sellarel.stub.host.Host;
import com.sellarel.widget.pulltorefresh.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.sql.SQLException;
import java.util.List;

import static com.sellarel.stub.host.Host.on;
import static com.sellarel.stub.host.Host.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The archive jobs from the program's start: the archive tab's pages, the report categories
 * and shown types, and adding, viewing and deleting a check list and a pathology record.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1000dp")
public class ArchiveJobsTest {

	private Account account;

	@Before
	public void setUp() {
		// Starts the host fresh before each test, then logs in and opens the main screen.
		Host.start();
		account = Host.login("13900000018", "secret1");
		Host.launch(MainActivity.class);
		// the home tab's banners arrive first (a later arrival on another tab is the home's to handle)
		Host.until(() -> ((ViewPager) Host.current().findViewById(R.id.vp_banner)).getAdapter() != null, 10000);
		// Switching tabs waits until the home banners have loaded, as noted above.
		Host.click("tab_archive");
		shows("报告单");
	}

	/**
	 * Clicks a pager title, waits for the swipe to settle, and returns the fragment the adapter
	 * gives for the pager's current item.
	 */
	private static Fragment page(String title) {
		Host.click(title);
		Host.settle(300);
		ViewPager pager = (ViewPager) Host.current().findViewById(R.id.viewpager);
		return (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
	}

	/** Answers the gallery the app opened with a picture, as the user picking one. */
	private static void pickPicture(Activity from) {
		shows("从相册选择");
		ListView choices = ((AlertDialog) Host.dialog()).getListView();
		// The second choice in the picker dialog is the one that opens the gallery.
		choices.performItemClick(choices.getChildAt(1), 1, 1);
		ShadowActivity.IntentForResult asked;
		// Other activities may have been started for a result first; the loop skips them until a
		// content-picking intent appears, or none are left.
		do
			asked = shadowOf(from).getNextStartedActivityForResult();
		while (asked != null && !Intent.ACTION_GET_CONTENT.equals(asked.intent.getAction()));
		assertTrue("the gallery was not opened", asked != null);
		Uri picture = Uri.parse("content://media/external/images/1");
		// The content resolver must serve bytes for the URI, or the app cannot read the picked
		// picture.
		shadowOf(from.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(new byte[] {(byte) 0x89, 'P', 'N', 'G'}));
		shadowOf(from).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(picture));
	}

	/** Whether the app has taken in its sync's answer: every local check list has its record id. */
	@SuppressWarnings("unchecked")
	private static boolean synced() {
		try {
			// A row still without a record id has not yet received the server's answer; an empty
			// table counts as synced.
			for (CheckListFactor f : (List<CheckListFactor>) CloudDatabaseHelper.getInstance().getDao(CheckListFactor.class).queryForAll())
				if (f.getRecordID() == null)
					return false;
			return true;
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	private int serverChecks() {
		// A sync request from time zero returns every check record on the server; its "down" array
		// gives their count.
		NetworkClientResult r = NetworkClient.getInstance().syncRecord(account.getAccessToken(), "check", null, null, 0L, null, null, null, null);
		return r.getResponseResult().optJSONArray("down").length();
	}

	@Test
	public void theArchiveTabsPagesSwitchUnderTheirTitles() {
		assertEquals("DataCenterEntranceFragment", page("数据").getClass().getSimpleName());
		assertEquals("FragmentListActiveEvent", page("动态").getClass().getSimpleName());
		assertEquals("ArchiveMedicationFragment", page("用药").getClass().getSimpleName());
		// The report page is checked by type because its class is visible here.
		assertTrue(page("报告单") instanceof RecordReportFragment);
		shows("病理单");
	}

	@Test
	public void reportsShowTheChosenTypesAndOpenATypesHistory() {
		page("报告单");
		Host.click("检验单");
		on(CheckListActivity.class);
		shows("血常规");
		// A type not yet chosen must not be listed.
		assertTrue(Host.screen().indexOf("肾功能") < 0);
		Host.click("检验单管理");
		on(CheckListControllerActivity.class);
		// Choosing the type and confirming with the action bar's right button adds it to the shown
		// list.
		Host.click("肾功能");
		Host.click("actionbar_right");
		on(CheckListActivity.class);
		shows("肾功能");
		Host.click("肾功能");
		on(CheckListContainerActivity.class);
		shows("还没有检验单");
		assertEquals("肾功能", ((TextView) Host.current().findViewById(R.id.actionbar_title)).getText().toString());
	}

	@Test
	public void aCheckListIsAddedWithEveryValueShownWithItsPictureAndDeleted() {
		page("报告单");
		Host.click("检验单");
		on(CheckListActivity.class);
		Host.click("血常规");
		on(CheckListContainerActivity.class);
		Activity history = Host.current();
		Host.click("添加检验单");
		pickPicture(history);
		Host.until(() -> Host.current() != history, 15000);
		shows("血小板");
		RecyclerView items = (RecyclerView) Host.current().findViewById(R.id.rv_checklist_items);
		// Only the first three values are filled, so the save below must fail validation.
		for (int i = 0; i < 3; i++)
			((EditText) items.getChildAt(i).findViewById(R.id.et_item_value)).setText("5." + i);
		Host.type("tv_check_hospital", "第一医院");
		Host.click("保存");
		shows("请填写每一项的数值");
		((EditText) items.getChildAt(3).findViewById(R.id.et_item_value)).setText("320");
		Host.click("保存");
		assertTrue(Host.until(() -> Host.current() == history, 15000));
		// Both the server and the local copy must hold the record before the list can open it.
		assertTrue(Host.until(() -> serverChecks() == 1 && synced(), 10000));
		ListView list = ((PullToRefreshListView) history.findViewById(R.id.refreshListView)).getRefreshableView();
		// Position 0 is the list's header, so a record makes the count exceed 1.
		assertTrue(Host.until(() -> list.getCount() > 1, 15000));
		// Position 1 is the first record under the header.
		list.performItemClick(list.getChildAt(1), 1, 0);
		on(CheckListContainerActivity.class);
		shows("第一医院");
		shows("320");
		Host.click("iv_check_list");
		on(PictureShowActivity.class);
		// The picture is shown from the local file, not a download.
		assertTrue(Host.current().getIntent().getStringExtra("url").startsWith("file:"));
		Host.back();
		on(CheckListContainerActivity.class);
		Host.click("actionbar_right");
		Host.click("删除");
		assertTrue(Host.until(() -> Host.current() == history, 15000));
		shows("还没有检验单");
		// The deletion must also reach the server.
		assertTrue(Host.until(() -> serverChecks() == 0, 10000));
	}

	@Test
	public void aPathologyRecordIsAddedFromAPictureShownAndDeleted() {
		page("报告单");
		Host.click("病理单");
		on(CheckListActivity.class);
		shows("还没有病理单");
		Activity pathology = Host.current();
		Host.click("添加病理单");
		pickPicture(pathology);
		RecyclerView list = (RecyclerView) pathology.findViewById(R.id.rv_pathology);
		// One row appears once the picked picture has been taken in.
		assertTrue(Host.until(() -> list.getChildCount() == 1, 15000));
		// the row opens the record it shows: wait for the sync's answer to reach the shown record
		assertTrue(Host.until(() -> serverChecks() == 1
				&& CheckListProxy.getInstance().getCheckModule().getCacheControllerImpl().getCache().get("BINGLI").get(0).getRecordID() != null, 10000));
		// Lets the row finish binding before it is clicked.
		Host.settle(100);
		list.getChildAt(0).performClick();
		on(PathologyDetalActivity.class);
		shows("病理单");
		Host.click("actionbar_right");
		Host.click("删除");
		on(CheckListActivity.class);
		// The deleted record must leave the list empty again.
		assertTrue(Host.until(() -> list.getChildCount() == 0, 15000));
		shows("还没有病理单");
		assertTrue(Host.until(() -> serverChecks() == 0, 10000));
	}
}
