/*
 * Drives another app's link through binding and measuring while no one is logged in. The server
 * gets an account with the link's phone and nickname, the ear device is set to 37.26 and switched
 * on, and the link is launched in whatever activity the package manager resolves for it. On the
 * bind screen a code is sent, the code the server stored for that phone is typed, and registering
 * leads to the measurement. Completing it finishes the caller with RESULT_OK and a result URI
 * holding the serial and the value shown, 37.3.
 */
package com.sellarel.cloud.bridge;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.google.gson.JsonObject;

import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.stub.device.Devices;
import com.sellarel.stub.host.Host;
import com.sellarel.stub.server.AccountEndpoints;
import com.sellarel.stub.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.sellarel.stub.host.Host.on;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The bridge job: another app's "mCloud://" link, with no one logged in to this app, opens the
 * bind screen; binding the user's account by phone and code leads to the measurement, whose value
 * goes back to that app.
 */
@RunWith(RobolectricTestRunner.class)
public class BridgeJobsTest {

	@Test
	public void aLinkBindsByPhoneMeasuresAndReturnsTheValue() {
		Host.start();
		JsonObject account = new JsonObject();
		account.addProperty("phone", "13900000191");
		account.addProperty("nickname", "小王");
		Store.addAccount(account);
		Devices.EAR.temperature = 37.26;
		Devices.EAR.on(true);
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("mCloud://measure?client_id=partner&client_secret=partner-secret"
				+ "&module=TemperatureID&serial=S42&nickname=%E5%B0%8F%E7%8E%8B&phone=13900000191"));
		// Resolving through the package manager finds the activity that declares the link's
		// scheme, so the test follows the app's intent filters rather than naming a class.
		ResolveInfo target = Host.app().getPackageManager().resolveActivity(link, 0);
		Activity caller = Host.launch(link.setClassName(Host.app(), target.activityInfo.name));
		on(ThirdBindActivity.class);
		assertTrue(Host.screen().contains("小王"));
		Host.click("button_send_code");
		// Sending the code shows a dialog; back closes it before the code is typed.
		assertTrue(Host.until(() -> Host.dialog() != null, 15000));
		Host.back();
		Host.type("edit_code", AccountEndpoints.CODES.get("13900000191"));
		Host.click("button_register");
		on(MeasureActivity.class);
		Host.until(() -> Host.screen().contains("37.3"), 15000);
		Host.click("measure_bottom_completeLL");
		assertTrue(Host.until(caller::isFinishing, 15000));
		assertEquals(Activity.RESULT_OK, shadowOf(caller).getResultCode());
		assertEquals("mcpartner:success?serial=S42&value1=37.3", shadowOf(caller).getResultIntent().getDataString());
	}
}
