/*
 * Measures for a hand-made friend record and checks where the value goes. From the friend's detail
 * the detect screen opens the oximeter measurement, and the result fragment is fed values
 * directly. After completing and a settle, the server is asked for the friend's oxy records with
 * the current user's token. The friend's data page, reached through the detail settings, must show
 * the value too.
 */
package com.sellarel.cloud.comp.detect;

import android.os.Bundle;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.contact.ActivityViewFriendDetail;
import com.sellarel.cloud.contact.ActivityViewFriendDetailSetting;
import com.sellarel.cloud.contact.ActivityViewFriendGeguaData;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.mcloud.network.NetworkClient;
import com.sellarel.stub.host.Host;
import com.sellarel.stub.server.Store;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.sellarel.cloud.contact.ContactJobsTest.A;
import static com.sellarel.cloud.contact.ContactJobsTest.createFriend;
import static com.sellarel.cloud.contact.ContactJobsTest.on;
import static com.sellarel.cloud.contact.ContactJobsTest.openContacts;
import static com.sellarel.cloud.contact.ContactJobsTest.shows;
import static org.junit.Assert.assertEquals;

/**
 * The job of measuring for a friend: from the friend's detail the device is picked, the
 * measurement is saved and uploaded into the friend's data, and the friend's data pages show it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1000dp")
public class MeasureForFriendTest {

	@Test
	public void aMeasurementForAFriendGoesToTheFriendsDataAndShowsOnItsPages() throws Exception {
		Host.start();
		Host.login(A, "secret1");
		createFriend("张三", "");
		openContacts();
		Host.click("张三");
		on(ActivityViewFriendDetail.class);
		Host.settle(1000);
		Host.click("btn_test");
		on(CentreDetectionActivity.class);
		Host.click("血氧");
		on(MeasureActivity.class);
		// Values given straight to the result fragment in place of a device reading: oxygen 97,
		// rate 66 and device id oximeter.
		Bundle args = new Bundle();
		args.putString("oxygen", "97");
		args.putString("rate", "66");
		args.putString("device_id", "oximeter");
		((MeasureActivity) Host.current()).renderResultFragment(args);
		shows("97");
		Host.click("measure_bottom_completeLL");
		// Three seconds for the save and upload to finish before the server is queried.
		Host.settle(3000);
		int friend = Store.findAccount("nickname", "张三").get("id").getAsInt();
		// The friend's id, found on the server by nickname, is the last argument; one down record
		// with value1 97 shows the upload went to the friend and not to the user.
		JSONArray records = NetworkClient.getInstance().getRecord(AccountProxy.getInstance().getCurrentAccount().getAccessToken(), "oxy",
				null, null, null, null, null, null, friend).getResponseResult().getJSONArray("down");
		assertEquals(1, records.length());
		assertEquals(97, records.getJSONObject(0).getInt("value1"));

		openContacts();
		Host.click("张三");
		on(ActivityViewFriendDetail.class);
		Host.click("actionbar_right_more");
		on(ActivityViewFriendDetailSetting.class);
		Host.click("查看TA的测量数据");
		on(ActivityViewFriendGeguaData.class);
		shows("97");
	}
}
