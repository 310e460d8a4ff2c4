/*
 * Drives the subscription screens end to end against the stub host. Each test starts the host and
 * logs in the account in setUp, opens the service list, and reaches deeper screens through helpers
 * that search, follow, ask and pick from drop-downs. Steps are chained by clicking visible text or
 * view ids and then checking which activity is on top or what text shows, so the order of calls
 * mirrors a user's taps. Some tests also query the server through NetworkClient or credit it
 * through SubscribeEndpoints to check what the screens did, such as the replies stored for a
 * message or the balance left after orders.
 */
package com.sellarel.subscribe;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.recharge.RechargeRecordActivity;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.data.bean.AccessRequestAssembler;
import com.sellarel.mcloud.data.bean.java.Order;
import com.sellarel.mcloud.network.NetworkClient;
import com.sellarel.mcloud.paymethod.PaymentActivity;
import com.sellarel.stub.host.Host;
import com.sellarel.stub.server.SubscribeEndpoints;
import com.sellarel.subscribe.widget.SendMenuBar;
import com.sellarel.widget.ImageGallery;
import com.sellarel.widget.SearchView;
import com.sellarel.widget.wheelview.WheelView;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static com.sellarel.stub.host.Host.on;
import static com.sellarel.stub.host.Host.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The jobs from the program's start: the service list (as a record's 数据解读 opens it) and its
 * search, a service's intro and messages, consultations and their payment, membership plans, message
 * replies and the balance.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1000dp")
public class ServiceJobsTest {

	/**
	 * Set in setUp and read wherever a token or account id is needed: payFromBalance, detail and
	 * the deposit calls.
	 */
	private Account account;

	@Before
	public void setUp() {
		// The host is started before every test so that login and all later screens talk to it.
		Host.start();
		account = Host.login("13900000016", "secret1");
	}

	/** The share's 数据解读 opens the service list with the account and the shared data. */
	private void openServiceList() {
		ServiceActivity.callMe(Host.app(), AccountProxy.getInstance().getAccessTokenBundle());
		on(ServiceActivity.class);
	}

	private static void search(String keyword) {
		// The search screen is reached through the action bar's right button; passing true to
		// setQuery is how the keyword gets submitted, and callers check the results with shows.
		Host.click("actionbar_right");
		on(SearchServiceActivity.class);
		((SearchView) Host.current().findViewById(R.id.search_view)).setQuery(keyword, true);
	}

	/** Searches a service by name, opens its intro and follows it: its detail opens. */
	private void follow(String name) {
		// Only the first two characters are typed, so the search has to match on part of a name;
		// shows then confirms the full name is among the results before it is clicked.
		search(name.substring(0, 2));
		shows(name);
		Host.click(name);
		on(ServiceIntroActivity.class);
		// the intro reloads the service first; a follow that answers before that reload leaves the intro open
		Host.settle(1000);
		Host.click("关注");
		on(ServiceDetailActivity.class);
	}

	/** Clicks the entry showing text in the drop-down the screen has open. */
	static void pick(String text) {
		// Waits for the drop-down to appear and searches the latest popup window's views for the
		// text, then climbs to the nearest clickable ancestor, since the click listener may sit on
		// the row rather than on its text view. If no view shows the text, find returns null and
		// the loop's first call throws a NullPointerException, failing the test.
		Host.settle(200);
		View entry = find(shadowOf(Host.app()).getLatestPopupWindow().getContentView(), text);
		while (!entry.isClickable())
			entry = (View) entry.getParent();
		entry.performClick();
		Host.settle(200);
	}

	/**
	 * Depth-first search in child order; the first TextView whose whole text equals text wins, so
	 * a view that shows the text inside a longer string is not matched. Returns null when nothing
	 * matches.
	 */
	private static View find(View v, String text) {
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText()))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), text);
			if (found != null)
				return found;
		}
		return null;
	}

	/** A picture file the album hands back. */
	static File picture(String name) throws IOException {
		File file = new File(Host.app().getCacheDir(), name);
		// A red 8 by 8 PNG is tiny, but it is a real image, so screens that decode or upload it
		// get valid data; an existing file of the same name is overwritten.
		Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** Picks a picture from the album in the chooser the screen opened (request 5, the document picker). */
	static void pickFromAlbum(File picture) {
		Host.click("从相册选择");
		Activity screen = Host.current();
		Intent request = new Intent(Intent.ACTION_OPEN_DOCUMENT).setType("image/*");
		// Robolectric's receiveResult pairs this result with the screen's earlier
		// startActivityForResult by comparing intents, so the request built above has to match
		// what the screen started: an open-document request for images.
		shadowOf(screen).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
	}

	/** Asks a consultation of the open service's kind with text and pictures, and sends it. */
	private void ask(String kind, String text, File... pictures) {
		// The service's 咨询 button opens a drop-down of consultation kinds, and the inquiry screen
		// that follows is expected to show a price containing 元/.
		Host.click("咨询");
		pick(kind);
		on(LaunchInquireActivity.class);
		shows("元/");
		for (File picture : pictures) {
			// The add entry is taken to be the last item of the attachment list, and that position
			// moves as pictures are added, so it is recomputed on each pass.
			RecyclerView attachments = (RecyclerView) Host.current().findViewById(R.id.rv_attachment);
			attachments.getLayoutManager().findViewByPosition(attachments.getAdapter().getItemCount() - 1).performClick();
			pickFromAlbum(picture);
			// The condition never holds, so the call serves only as a wait of about 1.5 seconds
			// for the picture to land before the next one or the text.
			Host.until(() -> false, 1500);
		}
		Host.type("et_input", text);
		Host.click("btn_send");
	}

	/** How many pictures the image galleries under v show. */
	static int pictures(View v) {
		// Counts the children of every ImageGallery in the tree, nested ones included; a message
		// with one picture gives 1.
		int n = v instanceof ImageGallery ? ((ImageGallery) v).getChildCount() : 0;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			n += pictures(((ViewGroup) v).getChildAt(i));
		return n;
	}

	/** The server's message of service 2 whose text starts so. */
	static JSONObject detail(Account account, String content) throws Exception {
		// Fetches service 2's messages with no paging arguments and takes the first whose content
		// starts with the given text; that message's id then fetches its detail. When nothing
		// matches, an AssertionError carrying the text is thrown.
		JSONArray root = NetworkClient.getInstance().getServiceMessage(account.getAccessToken(), 2, null, null).getResponseResult().getJSONArray("root");
		for (int i = 0; i < root.length(); i++)
			if (root.getJSONObject(i).getString("content").startsWith(content))
				return NetworkClient.getInstance().getServiceMessageDetail(account.getAccessToken(), root.getJSONObject(i).getInt("messageid")).getResponseResult();
		throw new AssertionError(content);
	}

	@Test
	public void theListShowsTheServicesByGroupAndSearchFindsOneByName() {
		openServiceList();
		shows("心云助手");
		search("没有这个");
		shows("没有搜索到相关服务号");
		((SearchView) Host.current().findViewById(R.id.search_view)).setQuery("肾病", true);
		shows("肾病专科服务");
		assertFalse(Host.screen().contains("孕期健康管理"));
		Host.click("肾病专科服务");
		on(ServiceIntroActivity.class);
		shows("王医生");
		Host.settle(1000);
		Host.click("关注");
		on(ServiceDetailActivity.class);
		Host.back();
		on(ServiceActivity.class);
		shows("肾病专科服务");
		// the system service, a divider, then the followed one; the divider is no service to open
		RecyclerView list = (RecyclerView) Host.current().findViewById(R.id.rv_list_service);
		// Two services but three adapter items, because the divider also counts as an item.
		assertEquals(3, list.getAdapter().getItemCount());
		View divider = list.getLayoutManager().findViewByPosition(1);
		// The divider has no avatar view, which tells it apart from a service row.
		assertFalse(divider.findViewById(R.id.iv_avatar) != null);
		// Clicking the divider has to leave the service list on top instead of opening a service.
		divider.performClick();
		Host.settle(300);
		assertTrue(Host.current() instanceof ServiceActivity);
	}

	@Test
	public void aFollowedServiceShowsItsMessagesFilteredByTypeAndCanBeUnfollowed() {
		openServiceList();
		follow("肾病专科服务");
		shows("欢迎关注肾病专科服务");
		// popButton opens the message type filter. 限时问答 has no messages yet, so the welcome
		// broadcast disappears, and choosing 广播 brings it back.
		Host.click("popButton");
		pick("限时问答");
		shows("暂无消息");
		assertFalse(Host.screen().contains("欢迎关注"));
		Host.click("popButton");
		pick("广播");
		shows("欢迎关注肾病专科服务");

		Host.click("actionbar_right");
		on(ServiceIntroActivity.class);
		// The intro's right action button opens a menu whose 取消关注 asks for confirmation; after 确定
		// the list shows again, and once it settles the service is gone.
		Host.click("actionbar_right");
		pick("取消关注");
		shows("确定取消关注");
		Host.click("确定");
		on(ServiceActivity.class);
		Host.settle(500);
		assertFalse(Host.screen().contains("肾病专科服务"));
	}

	@Test
	public void aFreeConsultationOpensAtOnceAPricedOneIsPaidFromTheBalanceWhenItCovers() throws IOException {
		// Storage permission is granted up front so attaching album pictures is not held up by a
		// permission request.
		shadowOf(Host.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		openServiceList();
		follow("肾病专科服务");
		// A 限时问答 goes straight back to the detail screen with its message listed, so no payment
		// step comes in between.
		ask("限时问答", "最近血压偏高，需要调整用药吗", picture("a.png"), picture("b.png"));
		on(ServiceDetailActivity.class);
		shows("最近血压偏高");

		// An 即时咨询 leads to payment at 30. Paying from the balance before any deposit gets 余额不足;
		// after depositing 100, the same attempt goes through and the message appears.
		ask("即时咨询", "水肿加重怎么办");
		on(PaymentActivity.class);
		shows("30");
		Host.click("心云余额");
		Host.click("bt_recharge");
		Host.click("确定支付");
		shows("余额不足，请先充值");
		Host.back();
		SubscribeEndpoints.deposit(account.getId(), 100);
		Host.click("bt_recharge");
		Host.click("确定支付");
		on(ServiceDetailActivity.class);
		shows("水肿加重怎么办");
		// each filter shows its own kind
		Host.click("popButton");
		pick("即时咨询");
		shows("水肿加重怎么办");
		assertFalse(Host.screen().contains("最近血压偏高"));
		Host.click("popButton");
		pick("限时问答");
		shows("最近血压偏高");
		assertFalse(Host.screen().contains("水肿加重怎么办"));
	}

	@Test
	public void aMessageShowsItsPicturesAndRepliesAndARepliesWithoutPicturesSendsNone() throws Exception {
		shadowOf(Host.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		openServiceList();
		follow("肾病专科服务");
		ask("限时问答", "请看化验单", picture("lab.png"));
		on(ServiceDetailActivity.class);
		shows("请看化验单");
		Host.click("请看化验单");
		on(MessageDetailActivity.class);
		shows("限时问答");
		// Pictures load asynchronously, so the count is polled for up to ten seconds until the
		// single attachment shows.
		assertTrue(Host.until(() -> pictures(Host.current().findViewById(R.id.fragment_message_detail)) == 1, 10000));

		// 照片 adds a picture to the reply bar, and its image count confirms the picture arrived
		// before the first reply is sent; the second reply carries text only.
		Host.click("照片");
		pickFromAlbum(picture("more.png"));
		SendMenuBar bar = (SendMenuBar) Host.current().findViewById(R.id.send_menu);
		assertTrue(Host.until(() -> bar.getImageCount() == 1, 10000));
		Host.type("et_input", "补充一张");
		Host.click("发送");
		shows("补充一张");
		Host.type("et_input", "谢谢医生");
		Host.click("发送");
		shows("谢谢医生");

		// The replies come back as a JSON array held in a string. The first carries a PNG path and
		// the second an empty images value, which shows the picture was not resent with the next
		// reply.
		JSONArray replies = new JSONArray(detail(account, "请看化验单").getString("reply"));
		assertEquals(2, replies.length());
		assertTrue(replies.getJSONObject(0).getString("images").endsWith(".png"));
		assertEquals("", replies.getJSONObject(1).getString("images"));
	}

	@Test
	public void aMessageOpensAgainAfterItsDetailIsClosed() throws Exception {
		shadowOf(Host.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		openServiceList();
		follow("肾病专科服务");
		ask("限时问答", "请看化验单", picture("lab.png"));
		on(ServiceDetailActivity.class);
		// The same message is opened twice, checking that closing its detail does not stop it from
		// opening and loading its picture again.
		for (int i = 0; i < 2; i++) {
			shows("请看化验单");
			Host.click("请看化验单");
			on(MessageDetailActivity.class);
			assertTrue(Host.until(() -> pictures(Host.current().findViewById(R.id.fragment_message_detail)) == 1, 10000));
			Host.back();
			on(ServiceDetailActivity.class);
		}
	}

	@Test
	public void aPlanOfEightWeeksCostsTwiceItsChargeAndAlipayAndWeChatLeaveItUnpaid() {
		openServiceList();
		follow("肾病专科服务");
		Host.click("服务");
		on(MembershipServiceActivity.class);
		Host.click("肾病专科服务会员");
		on(ServiceDescriptionActivity.class);
		shows("4周日常管理服务");
		// The four-week plan costs 99, shown without decimals.
		assertEquals("99", ((TextView) Host.current().findViewById(R.id.total_fee)).getText().toString());

		Activity description = Host.current();
		Host.click("cbWeek");
		on(SelectWeekActivity.class);
		Activity weeks = Host.current();
		((WheelView) weeks.findViewById(R.id.wv_week)).setSeletion(1);
		Host.settle(200);
		Host.click("确定");
		on(ServiceDescriptionActivity.class);
		assertEquals("198.0", ((TextView) description.findViewById(R.id.total_fee)).getText().toString());

		// Buying before ticking the agreement is refused with a prompt; once it is ticked, payment
		// opens showing 198.
		Host.click("bt_buy");
		shows("请先同意服务协议");
		Host.click("cb_agree");
		Host.click("bt_buy");
		on(PaymentActivity.class);
		shows("198");
		// 支付宝 ends in 支付取消 and 微信 in 未安装微信客户端, and the payment screen stays on top, so nothing is
		// paid.
		Host.click("支付宝");
		Host.click("bt_recharge");
		shows("支付取消");
		Host.back();
		Host.click("微信");
		Host.click("bt_recharge");
		shows("未安装微信客户端");
		assertTrue(Host.current() instanceof PaymentActivity);
	}

	/** An order paid from the balance, as the app opens it. */
	private int payFromBalance(Order.OrderType type, float price, String data) {
		// Opens a balance-paid order straight through NetworkClient, bypassing the screens, and
		// returns the server's error code; data is the order's JSON payload naming the service and
		// what it asks for.
		Order order = new Order().setType(type).setPrice(price).setPayType(Order.PayType.Cloud).setData(data);
		order.setAccessToken(account.getAccessToken());
		return NetworkClient.getInstance().openOrder(order).getErrorCode();
	}

	@Test
	public void theAccountShowsBalanceAndBillsAndATopUpGoesToPaymentAndStaysUnpaid() {
		// Depositing 100 and paying 30 for an instant consultation leaves the record screen
		// showing 70.00 and a -30.00 bill line.
		SubscribeEndpoints.deposit(account.getId(), 100);
		assertEquals(0, payFromBalance(Order.OrderType.Instant, 30, "{\"serviceid\":2,\"content\":\"问\"}"));
		Host.launch(RechargeRecordActivity.class);
		shows("70.00元");
		shows("-30.00");
		Host.click("充值");
		Host.type("et_money", "50");
		Host.click("确定");
		on(PaymentActivity.class);
		shows("充值金额");
		// The top-up payment screen offers no 心云余额 option, so a top-up cannot be paid from the
		// balance itself.
		assertFalse(Host.screen().contains("心云余额"));
		Host.click("支付宝");
		Host.click("bt_recharge");
		shows("支付取消");
		Host.back();
		Host.back();
		on(RechargeRecordActivity.class);
		// After leaving payment, the balance still reads 70.00 because the cancelled top-up added
		// nothing.
		shows("70.00元");
	}

	@Test
	public void aTopUpAmountTypedOverTheOldOneReplacesIt() {
		Host.launch(RechargeRecordActivity.class);
		Host.click("充值");
		Host.type("et_money", "50");
		EditText money = (EditText) Host.dialog().findViewById(R.id.et_money);
		// Overwrites the two typed characters in place. The field has to hold only 80, and payment
		// has to receive 80, not 50 or the two amounts joined.
		money.getText().replace(0, 2, "80");
		assertEquals("80", money.getText().toString());
		Host.click("确定");
		on(PaymentActivity.class);
		assertEquals("80", ((TextView) Host.current().findViewById(R.id.tv_money)).getText().toString());
	}

	@Test
	public void aFlowerAmountWithCentsIsShownAndGoesToPayment() {
		Host.launch(new Intent(Host.app(), PresentFlowerActivity.class).putExtra("Account:current_account", account));
		Host.type("amount_input", "1.5");
		// An amount typed as 1.5 is shown with two decimals as 1.50, while payment shows 1.5.
		assertTrue(((TextView) Host.current().findViewById(R.id.amount_text)).getText().toString().endsWith("1.50"));
		Host.click("present_button");
		on(PaymentActivity.class);
		assertEquals("1.5", ((TextView) Host.current().findViewById(R.id.tv_money)).getText().toString());
	}

	@Test
	public void theServerChargesOnlyTheServicesOwnPriceAndOnlyWhatTheBalanceCovers() throws Exception {
		SubscribeEndpoints.deposit(account.getId(), 100);
		String instant = "{\"serviceid\":2,\"content\":\"问\"}";
		// Instant orders priced at 10 are refused with 20106, while a time-limited order at 0 and
		// an instant one at 30 go through, so 70 of the 100 is left.
		assertEquals(20106, payFromBalance(Order.OrderType.Instant, 10, instant));
		assertEquals(0, payFromBalance(Order.OrderType.TimeLimit, 0, instant));
		assertEquals(0, payFromBalance(Order.OrderType.Instant, 30, instant));
		// A two-month plan at 99 gets 20106. At 198, twice 99, it gets 20105 because only 70 is
		// left. A balance-paid top-up of 50 also gets 20105.
		assertEquals(20106, payFromBalance(Order.OrderType.Monthly, 99, "{\"serviceid\":2,\"month\":2}"));
		assertEquals(20105, payFromBalance(Order.OrderType.Monthly, 198, "{\"serviceid\":2,\"month\":2}"));
		assertEquals(20105, payFromBalance(Order.OrderType.TopUp, 50, null));
		// The bill shows 70.00 left and a single line; neither the zero-priced order nor the
		// refused ones add a line.
		JSONObject bill = NetworkClient.getInstance().requestBill(new AccessRequestAssembler().setAccessToken(account.getAccessToken())).getResponseResult();
		assertEquals("70.00", bill.getString("balance"));
		assertEquals(1, bill.getJSONArray("root").length());
	}
}
