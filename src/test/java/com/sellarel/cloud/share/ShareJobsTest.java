/*
 * Shares one blood pressure record from the current screen four ways: by mail, to a friend as a
 * chat card, by SMS and to WeChat. The test first befriends a second account and opens the
 * contacts through ContactJobsTest, then saves one reading so the local table holds the record to
 * share. Every route begins at chooser(), and each ends where the stub server or the shadowed app
 * can prove delivery: the mail outbox, the friend's unread count, the started SMS intent, or a
 * not-installed notice with no activity started.
 */
package com.sellarel.cloud.share;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.google.gson.JsonObject;
import com.j256.ormlite.dao.Dao;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.home.MainActivity;
import com.sellarel.cloud.measure.bloodpressure.controller.BloodPressureResultDetailsController;
import com.sellarel.mcloud.data.bean.dbtable.BloodPressure;
import com.sellarel.mcloud.database.CloudDatabaseHelper;
import com.sellarel.mcloud.kidney.R;
import com.sellarel.stub.host.Host;
import com.sellarel.stub.server.ChatEndpoints;
import com.sellarel.stub.server.HomeEndpoints;
import com.sellarel.stub.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import static com.sellarel.cloud.contact.ContactJobsTest.B;
import static com.sellarel.cloud.contact.ContactJobsTest.befriend;
import static com.sellarel.cloud.contact.ContactJobsTest.clickRow;
import static com.sellarel.cloud.contact.ContactJobsTest.openContacts;
import static com.sellarel.stub.host.Host.on;
import static com.sellarel.cloud.home.HomeJobsTest.savePressure;
import static com.sellarel.stub.host.Host.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The share job from the program's start: a blood pressure record through the chooser, by
 * mail, to a friend as a chat card, by SMS, to WeChat.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1000dp")
public class ShareJobsTest {

	/** The record's chooser, after the share link has come. */
	private static void chooser(BloodPressure record) {
		// Asks the record's details controller for an exact share from the current activity; the
		// chooser appears once its friend option is shown.
		new BloodPressureResultDetailsController().accurateShare(Host.current(), record);
		shows("心云好友");
		Host.settle(1000);
	}

	@Test
	public void aRecordGoesByMailToAFriendAsAChatCardBySmsAndWeChatAnswersItIsNotInstalled() throws Exception {
		Host.start();
		befriend();
		openContacts();
		savePressure(AccountProxy.getInstance().getCurrentAccount(), 132, 85, System.currentTimeMillis());
		Dao<BloodPressure, Integer> records = CloudDatabaseHelper.getInstance().getDao(BloodPressure.class);
		// The reading just saved is the first row of the local blood pressure table.
		BloodPressure record = records.queryForAll().get(0);

		chooser(record);
		Host.click("邮件");
		on(ShareSendMailActivity.class);
		Host.type("edit_receiver", "friend@mail.example");
		Host.click("actionbar_right");
		shows("分享成功");
		List<JsonObject> mails = HomeEndpoints.outbox();
		assertEquals(1, mails.size());
		assertEquals("friend@mail.example", mails.get(0).get("address").getAsString());
		// The mail body carries the share link, recognised by its /share/ path.
		assertTrue(mails.get(0).get("body").getAsString().contains("/share/"));
		Host.click("确定");
		on(MainActivity.class);

		chooser(record);
		Host.click("心云好友");
		on(ShareActivity.class);
		// The friend is listed as 用户 followed by B from index 7 on, the same name the confirmation
		// echoes.
		clickRow(R.id.expandlv_contacts, "用户" + B.substring(7), false);
		shows("分享给用户" + B.substring(7));
		// The friend's unread count is taken before sending, so exactly one new chat card must
		// raise it by one.
		int friend = Store.findAccount("phone", B).get("id").getAsInt(), unread = ChatEndpoints.unread(friend);
		Host.click("发送");
		shows("分享成功");
		assertEquals(unread + 1, ChatEndpoints.unread(friend));
		Host.click("确定");
		on(MainActivity.class);

		// A ready SIM lets the SMS choice go on to start an activity.
		shadowOf((TelephonyManager) Host.app().getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_READY);
		chooser(record);
		Host.click("短信");
		Intent sms = shadowOf(Host.app()).peekNextStartedActivity();
		// The SMS leaves as an ACTION_SENDTO intent whose sms_body holds the share link.
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertTrue(sms.getStringExtra("sms_body").contains("/share/"));
		Host.settle(200);

		chooser(record);
		Host.click("微信好友");
		shows("未安装微信客户端");
		assertNull(shadowOf(Host.app()).peekNextStartedActivity());
	}
}
