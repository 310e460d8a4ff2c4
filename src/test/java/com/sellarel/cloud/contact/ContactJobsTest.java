/*
 * Runs the contact screens against accounts registered on the server, and shares its helpers with
 * the other test classes. The helpers move between screens by id or text and wait after each step.
 * loginAs swaps the user, befriend makes A and B friends, createFriend makes a record by hand, and
 * clickRow picks list rows by their text. The tests cover list grouping and search, the share
 * picker after a logout, adding by phone, the ID-card reader, friend settings and permissions,
 * tags, and notifications.
 */
package com.sellarel.cloud.contact;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.sellarel.cloud.home.MainActivity;
import com.sellarel.cloud.login.LoginActivity;
import com.sellarel.cloud.setting.SettingUpdateInfoTiedActivity;
import com.sellarel.cloud.share.ShareActivity;
import com.sellarel.mcloud.kidney.R;
import com.sellarel.stub.device.Devices;
import com.sellarel.stub.host.Host;
import com.sellarel.stub.server.ChatEndpoints;
import com.sellarel.stub.server.ContactEndpoints;
import com.sellarel.stub.server.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The contact jobs from the program's start, with accounts registered on the server
 * stand-in: the contacts tab, adding by phone (request and acceptance), a friend record made by
 * hand and with the ID-card reader, friend detail and settings, tags and notifications.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1000dp")
public class ContactJobsTest {

	/**
	 * The nicknames the tests expect, 用户0021 to 用户0023, end in the last four digits of these
	 * phones.
	 */
	public static final String A = "13800000021", B = "13800000022", C = "13800000023";

	@Before
	public void setUp() {
		Host.start();
	}

	/**
	 * Waits up to 10 s for the text; other test classes import this and on.
	 */
	public static void shows(String text) {
		Host.shows(text, 10000);
	}

	public static void on(Class<?> activity) {
		Host.on(activity, 10000);
	}

	/** The lines of the screen hold these lines in this order. */
	static void inOrder(String... lines) {
		Host.settle(500);
		List<String> screen = Arrays.asList(Host.screen().split("\n"));
		int at = -1;
		for (String line : lines) {
			int next = screen.subList(at + 1, screen.size()).indexOf(line);
			assertTrue(line + " not after line " + at + " in:\n" + screen, next >= 0);
			at += next + 1;
		}
	}

	/** As if another user picked up the phone: logs in with the login screen. */
	public static void loginAs(String phone) {
		// The restart drops the current session before the login screen is used, so only the phone
		// given is logged in afterwards.
		Host.restart();
		Host.launch(LoginActivity.class);
		Host.type("ce_edit_account", phone);
		Host.type("ce_edit_password", "secret1");
		tap("button_submit");
		on(MainActivity.class);
	}

	public static void openContacts() {
		// MainActivity is launched only when it is not already current, so the open screen is
		// reused.
		if (!(Host.current() instanceof MainActivity))
			Host.launch(MainActivity.class);
		tap("tab_contact");
		Host.settle(1000);
	}

	/** From the contacts tab: searches the phone and asks to add it as a contact. */
	static void addByPhone(String phone) {
		openContacts();
		tap("actionbar_right");
		on(ActivityAddFriend.class);
		Host.type("cet_search_phone", phone);
		tap("iv_search");
		on(ActivityApplyFriendDetail.class);
		tap("add_friend");
		shows("已提交添加联系人的请求");
		Host.back();
		Host.settle(500);
	}

	/** A and B register; A asks, B adds back (accepts); A is logged in at the end. */
	public static void befriend() {
		// Host.login for B comes first so that B's account exists when A searches its phone, and
		// the restart separates the two logins.
		Host.login(B, "secret1");
		Host.restart();
		Host.login(A, "secret1");
		addByPhone(B);
		loginAs(B);
		addByPhone(A);
		loginAs(A);
	}

	/** From the contacts tab: a friend record made by hand; its profile page opens. */
	public static void createFriend(String name, String phone) {
		openContacts();
		tap("actionbar_right");
		tap("手动创建联系人");
		on(ActivityCreateFriend.class);
		Host.type("ce_name", name);
		Host.type("ce_phone", phone);
		tap("btn_next");
		on(ActivityPerfectFriendProfile.class);
		// Two backs leave the profile and create screens, returning to contacts.
		back();
		back();
	}

	/** From the contacts tab: the friend's settings page. */
	static void openSettings(String name) {
		openContacts();
		tap(name);
		on(ActivityViewFriendDetail.class);
		tap("actionbar_right_more");
		on(ActivityViewFriendDetailSetting.class);
	}

	/** Clicks as Host.click does, then lets the app react (open the screen it starts). */
	public static void tap(String idOrText) {
		Host.click(idOrText);
		Host.settle(500);
	}

	public static void back() {
		Host.back();
		Host.settle(500);
	}

	/** Clicks (or long-presses) the row of the list that shows the text. */
	public static void clickRow(int listId, String text, boolean longPress) {
		// Only rows currently laid out are searched; positions come from the list itself, so
		// scrolling and headers are taken into account. A long press calls the long-click listener
		// directly instead of simulating a touch.
		AbsListView list = (AbsListView) Host.current().findViewById(listId);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (texts(row).contains(text)) {
				int position = list.getPositionForView(row);
				if (longPress)
					list.getOnItemLongClickListener().onItemLongClick(list, row, position, list.getItemIdAtPosition(position));
				else
					list.performItemClick(row, position, list.getItemIdAtPosition(position));
				Host.settle(500);
				return;
			}
		}
		throw new AssertionError("no row " + text + " in:\n" + Host.screen());
	}

	/**
	 * Every TextView text under v, depth first, each followed by a newline; views that are neither
	 * TextView nor ViewGroup add nothing.
	 */
	private static String texts(View v) {
		if (v instanceof TextView)
			return ((TextView) v).getText() + "\n";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			sb.append(texts(((ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}

	@Test
	public void contactsTabGroupsByPinyinWithCareAndUnsyncedAndFilters() {
		Host.login(A, "secret1");
		createFriend("张三", "");
		createFriend("Anna", "");
		// The network is cut for the third record, so it is saved locally and later listed under
		// the unsynced group; the saved NetworkInfo is put back afterwards.
		ConnectivityManager net = (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = net.getActiveNetworkInfo();
		shadowOf(net).setActiveNetworkInfo(null);
		tap("actionbar_right");
		tap("手动创建联系人");
		Host.type("ce_name", "王五");
		tap("btn_next");
		shows("联系人已保存在本地");
		shadowOf(net).setActiveNetworkInfo(online);
		back();
		openSettings("张三");
		// Starring 张三 makes it appear again under the care group at the top of the list.
		tap("cb_star_friend");
		Host.settle(1000);
		back();
		back();
		openContacts();
		inOrder("特别关注", "张三", "A", "Anna", "Z", "张三", "未同步", "王五");
		// Searching "an" must keep Anna and drop 张三.
		Host.type("et_search", "an");
		Host.settle(300);
		String screen = Host.screen();
		assertTrue(screen, screen.contains("Anna"));
		assertFalse(screen, screen.contains("张三"));
	}

	@Test
	public void afterALogoutTheNextAccountsSharePickerListsNoneOfTheFormerAccountsFriends() {
		// B registers first so that B can log in again after A logs out.
		Host.login(B, "secret1");
		Host.restart();
		Host.login(A, "secret1");
		createFriend("张三", "");
		tap("tab_setting");
		tap("退出登录");
		loginAs(B);
		Host.launch(ShareActivity.class);
		shows("选择分享给谁");
		assertFalse(Host.screen(), Host.screen().contains("张三"));
	}

	@Test
	public void addByPhoneSendsARequestTheOtherAcceptsAnUnknownPhoneOffersARecordAnEmptyOneIsRefused() {
		Host.login(B, "secret1");
		Host.restart();
		Host.login(A, "secret1");
		openContacts();
		tap("actionbar_right");
		Host.type("cet_search_phone", "");
		tap("iv_search");
		shows("请输入正确的手机号");
		Host.type("cet_search_phone", "13900000002");
		tap("iv_search");
		shows("没有找到该用户");
		tap("创建联系人");
		on(ActivityCreateFriend.class);
		shows("13900000002");
		back();
		back();
		addByPhone(B);
		openContacts();
		assertFalse(Host.screen().contains("用户0022"));

		loginAs(B);
		addByPhone(A);
		openContacts();
		shows("用户0021");
		loginAs(A);
		openContacts();
		shows("用户0022");
	}

	@Test
	public void anIdCardNumberCompletedByTheGoKeyIsLookedUp() {
		Host.login(A, "secret1");
		openContacts();
		tap("actionbar_right");
		// The typed number is submitted with the editor action instead of the search icon; the
		// lookup still runs and reports no user.
		Host.type("cet_search_phone", "11010119900101123");
		Host.enter("cet_search_phone");
		shows("没有找到该用户");
	}

	@Test
	public void aFriendRecordByHandAndFromTheCardReaderThenItsProfileCompleted() {
		// The reader is given a name and number and switched on; opening the add screen already
		// fills the search field from it, and so does the create screen.
		Devices.ID_CARD.name = "赵六";
		Devices.ID_CARD.id = "110101199001011237";
		Devices.ID_CARD.on(true);
		Host.login(A, "secret1");
		openContacts();
		tap("actionbar_right");
		shows("[cet_search_phone] 110101199001011237");
		tap("手动创建联系人");
		on(ActivityCreateFriend.class);
		shows("赵六");
		shows("110101199001011237");
		// the user leaves the screen and comes back, then reads the card again
		Host.launch(MainActivity.class);
		back();
		on(ActivityCreateFriend.class);
		tap("scan_id_card");
		shows("赵六");
		tap("btn_next");
		on(ActivityPerfectFriendProfile.class);
		shows("110101199001011237");
		tap("relay_id_card");
		on(SettingUpdateInfoTiedActivity.class);
		Host.type("et_input", "110101198512300028");
		tap("btn_confirm");
		on(ActivityPerfectFriendProfile.class);
		shows("110101198512300028");
		tap("actionbar_right");
		Host.settle(1000);
		// The edited number must reach the server account found by nickname after saving.
		assertEquals("110101198512300028", Store.findAccount("nickname", "赵六").get("idcode").getAsString());
		// The reader is switched off again at the end of the test.
		Devices.ID_CARD.on(false);
	}

	@Test
	public void friendSettingsRemarkCarePermissionsARequestedPermissionAndDelete() {
		befriend();
		openSettings("用户0022");
		tap("备注与分组");
		on(ActivityModifyFriendRemark.class);
		Host.type("et_remark", "老王");
		tap("actionbar_right");
		on(ActivityViewFriendDetailSetting.class);
		shows("老王");
		// Care, help measure and shield chat are toggled on A's side, each given a second to reach
		// the server.
		for (String box : new String[] {"cb_star_friend", "cb_help_measure", "cb_shield_chat"}) {
			tap(box);
			Host.settle(1000);
		}
		// the settings page hides its request rows; the request screen opens as they would open it
		ActivityApplyFriendPermission.callMe(Host.current(), "allowtest", ((ActivityViewFriendDetailSetting) Host.current()).person);
		on(ActivityApplyFriendPermission.class);
		shows("已向对方发送申请");
		// The first stored permission code is entered as if the friend had passed it on.
		String code = ContactEndpoints.PERM_CODES.values().iterator().next();
		Host.type("et_code", code);
		tap("btn_confirm");
		shows("权限申请已通过");
		on(ActivityViewFriendDetailSetting.class);
		shows("查看TA的测量数据");

		loginAs(B);
		openContacts();
		tap("用户0021");
		on(ActivityViewFriendDetail.class);
		Host.settle(1000);
		// After A's toggles, B sees the measure button enabled and the chat button not clickable.
		assertTrue(Host.current().findViewById(R.id.btn_test).isEnabled());
		assertFalse(Host.current().findViewById(R.id.btn_chat).isClickable());

		loginAs(A);
		openSettings("老王");
		tap("btn_del");
		tap("删除");
		on(MainActivity.class);
		openContacts();
		assertFalse(Host.screen().contains("老王"));
		// the other side loses its only contact too
		loginAs(B);
		openContacts();
		assertFalse(Host.screen().contains("用户0021"));
	}

	@Test
	public void thePermissionRequestScreenIsTitledWithThePermissionItAsksFor() {
		befriend();
		openSettings("用户0022");
		// Each pair is a permission and the title expected on its request screen; the permission
		// is also the assertion's message.
		for (String[] permAndTitle : new String[][] {{"allowtest", "申请测量权限"}, {"allowview", "申请查看数据权限"}, {"allowedit", "申请修改资料权限"}}) {
			// the settings page hides its request rows; the request screen opens as they would open it
			ActivityApplyFriendPermission.callMe(Host.current(), permAndTitle[0], ((ActivityViewFriendDetailSetting) Host.current()).person);
			on(ActivityApplyFriendPermission.class);
			TextView title = (TextView) Host.current().findViewById(com.sellarel.profile.R.id.actionbar_title);
			assertEquals(permAndTitle[0], permAndTitle[1], title.getText().toString());
			back();
		}
	}

	@Test
	public void aTagOfSeveralFriendsRenamedThenRemoved() {
		Host.login(A, "secret1");
		createFriend("张三", "");
		createFriend("李四", "");
		createFriend("Anna", "");
		tap("tv_entry_tags");
		on(ActivityListTags.class);
		tap("actionbar_right");
		on(ActivityChooseFriend.class);
		clickRow(R.id.expandlv_contacts, "张三", false);
		clickRow(R.id.expandlv_contacts, "李四", false);
		tap("actionbar_right");
		on(ActivityModifyTag.class);
		Host.type("et_input", "家人");
		tap("actionbar_right");
		on(ActivityChooseFriend.class);
		back();
		on(ActivityListTags.class);
		shows("家人（2人）");
		clickRow(R.id.lv_tags, "家人（2人）", false);
		on(ActivityModifyTag.class);
		Host.type("et_input", "亲人");
		tap("actionbar_right");
		on(ActivityListTags.class);
		shows("亲人（2人）");
		// A long press opens a dialog whose first item is picked, and the confirm button then
		// removes the tag.
		clickRow(R.id.lv_tags, "亲人（2人）", true);
		ListView items = ((AlertDialog) Host.dialog()).getListView();
		items.performItemClick(items.getChildAt(0), 0, 0);
		tap("删除");
		Host.settle(1000);
		assertFalse(Host.screen().contains("亲人"));
	}

	@Test
	public void notificationsFromTheServerAreMarkedReadAndOneIsDeleted() {
		// B must exist before C and A send their requests, and each login starts from a restart.
		Host.login(B, "secret1");
		Host.restart();
		Host.login(C, "secret1");
		addByPhone(B);
		Host.restart();
		Host.login(A, "secret1");
		addByPhone(B);
		loginAs(B);
		openContacts();
		tap("tv_entry_notify");
		on(NotifyActivity.class);
		shows("用户0021（" + A + "）请求添加您为联系人");
		shows("用户0023（" + C + "）请求添加您为联系人");
		Host.settle(1000);
		// Opening the notification page leaves B with no unread count on the server.
		assertEquals(0, ChatEndpoints.unread(Store.findAccount("phone", B).get("id").getAsInt()));
		// A long press on A's request and a confirm delete it; after leaving and reopening, only
		// C's request is left.
		clickRow(R.id.list_group_notify, "用户0021（", true);
		tap("确定");
		Host.settle(1000);
		assertFalse(Host.screen().contains("用户0021（"));
		back();
		tap("tv_entry_notify");
		shows("用户0023（");
		assertFalse(Host.screen().contains("用户0021（"));
	}
}
