/*
 * Walks the settings tab of a logged-in account through the balance, introduction and about pages,
 * the bound-information editors, the measuring and privacy switches and logout. It also hides and
 * shows a device kind in the data centre and opens the device shop. Each bound field goes through
 * edit(), which tries a malformed value first when one is given, then saves a good one, and the
 * server's stored account is checked afterwards. on and shows come from ContactJobsTest rather
 * than Host.
 */
package com.sellarel.cloud.setting;

import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.sellarel.cloud.base.account.AccountPreference;
import com.sellarel.cloud.base.account.AccountUtil;
import com.sellarel.cloud.base.controller.module.device.MCloudModuleSetting;
import com.sellarel.cloud.base.controller.module.measure.ModuleProxy;
import com.sellarel.cloud.base.other.FlagHelper;
import com.sellarel.cloud.home.MainActivity;
import com.sellarel.cloud.login.LoginActivity;
import com.sellarel.cloud.measure.buy.BuyEntranceActivity;
import com.sellarel.cloud.recharge.RechargeRecordActivity;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.network.NetworkClientManagerProxy;
import com.sellarel.mcloud.kidney.R;
import com.sellarel.stub.host.Host;
import com.sellarel.stub.server.SettingsEndpoints;
import com.sellarel.stub.server.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static com.sellarel.cloud.contact.ContactJobsTest.on;
import static com.sellarel.cloud.contact.ContactJobsTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings and device jobs from the program's start: the settings tab's account balance, introduction,
 * about page, bound information (each field refused when malformed), privacy and measuring settings and logout; hiding
 * a device kind from the data centre and showing it again, and the device shop.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1000dp")
public class SettingJobsTest {

	@Before
	public void setUp() {
		Host.start();
	}

	/** From the bound information: the row's editor refuses bad with refusal, saves good, shows it. */
	private static void edit(String row, String bad, String refusal, String good) {
		Host.click(row);
		Host.settle(300);
		// A null bad value skips the refusal check, as for the address, which has no malformed
		// form here.
		if (bad != null) {
			Host.type("et_input", bad);
			Host.click("btn_confirm");
			shows(refusal);
		}
		Host.type("et_input", good);
		Host.click("btn_confirm");
		// A good value closes the editor and returns to the bound-information screen, where the
		// new value must appear.
		on(SettingInfoTiedActivity.class);
		shows(good);
	}

	@Test
	public void boundInformationPrivacyAndMeasuringSettingsThenLogOut() {
		Account me = Host.login("13800000191", "secret1");
		Host.launch(MainActivity.class);
		Host.click("tab_setting");
		shows("心云号：" + me.getId());
		Host.click("ll_setting_balance");
		on(RechargeRecordActivity.class);
		Host.back();
		on(MainActivity.class);
		Host.click("tv_setting_introduce");
		on(SettingIntroduceActivity.class);
		Host.click("actionbar_left");
		on(MainActivity.class);
		Host.click("tv_setting_about");
		on(SettingAboutDimensionActivity.class);
		Host.click("actionbar_left");
		on(MainActivity.class);
		Host.click("ll_setting_info");
		on(SettingInfoTiedActivity.class);
		edit("setting_tied_info_address", null, null, "上海市徐汇区");
		edit("setting_tied_info_mobile", "1380000", "手机号格式不正确", "13912345678");
		edit("setting_tied_info_email", "me@", "邮箱格式不正确", "me@example.cn");
		// The refused ID has the same 17 leading digits with a final 1 appended; the accepted one
		// is built from those digits by AccountUtil.
		String idCard = AccountUtil.obtainAutoFilledIDCard("11010519491231002");
		edit("setting_tied_info_ID", "110105194912310021", "身份证号格式不正确", idCard);
		JsonObject stored = Store.account(me.getId());
		// The server stores the four edits under location, phone2, email2 and idcode, checked here
		// in the order they were edited.
		assertEquals(Arrays.asList("上海市徐汇区", "13912345678", "me@example.cn", idCard), Arrays.asList(stored.get("location").getAsString(),
				stored.get("phone2").getAsString(), stored.get("email2").getAsString(), stored.get("idcode").getAsString()));

		Host.back();
		on(MainActivity.class);
		Host.click("tv_setting_manage");
		on(SettingManageActivity.class);
		Host.click("tv_measurement_setup");
		on(SettingMeasureActivity.class);
		Host.click("测量结果语音播报");
		// Switching off the spoken result clears bit 0 of the account flag.
		assertFalse(FlagHelper.getSetValueInFlag(AccountPreference.getInstance().getAccountFlag(), 0));
		assertEquals(Boolean.FALSE, ModuleProxy.findModuleSetting(MCloudModuleSetting.BP_UNIT_SWITCH));
		Host.click("血压单位");
		// The blood pressure unit switch starts false; it is polled for up to 15 seconds after the
		// click rather than read at once.
		assertTrue(Host.until(() -> Boolean.TRUE.equals(ModuleProxy.findModuleSetting(MCloudModuleSetting.BP_UNIT_SWITCH)), 15000));
		Host.back();
		on(SettingManageActivity.class);
		Host.click("tv_securit_privacy");
		on(SettingPrivacyActivity.class);
		Host.click("接收消息推送");
		// With push switched off, a push sent to this account must not reach the phone.
		assertFalse("no push reaches the phone", SettingsEndpoints.push(me.getId(), "测试", "dialog"));
		Host.back();
		on(SettingManageActivity.class);
		Host.back();
		on(MainActivity.class);
		Host.click("btn_setting_logout");
		on(LoginActivity.class);
	}

	/** From the data centre (archive tab): device management, the kind's box toggled and saved. */
	private static void toggle(String kind) {
		Host.click("list_item_records");
		on(SettingManagerDeviceActivity.class);
		Host.click(kind);
		Host.click("actionbar_right");
		on(MainActivity.class);
		// After saving, the main screen is given a second before its device list is read.
		Host.settle(1000);
	}

	@Test
	public void hideADeviceKindThenShowItAgain() {
		Host.login("13800000192", "secret1");
		Host.launch(MainActivity.class);
		Host.click("tab_archive");
		shows("血压\n");
		toggle("血压");
		// The newlines on both sides make the check match the kind as a whole line of the screen
		// text, so other text containing the word does not count.
		assertFalse(Host.screen().contains("\n血压\n"));
		toggle("血压");
		shows("\n血压\n");

		// the device shop, from device management
		Host.click("list_item_records");
		on(SettingManagerDeviceActivity.class);
		Host.click("ll_buy_entrance");
		on(BuyEntranceActivity.class);
		WebView page = (WebView) Host.current().findViewById(R.id.wvPage);
		// The shop page loads the server's base URI followed by /site/buy.
		assertEquals(NetworkClientManagerProxy.getBaseUri() + "/site/buy", shadowOf(page).getLastLoadedUrl());
	}
}
