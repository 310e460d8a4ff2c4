/*
 * Checks how ErrorDialogUtil turns a category and a status code into text. On an activity the text
 * appears as a toast or an alert dialog. From the application context it goes out as an extra of a
 * started GlobalDialogActivity. The second test builds GlobalDialogUtil's dialog activity from the
 * intent it started.
 */
package com.sellarel.cloud.dialog.error;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.sellarel.cloud.dialog.GlobalDialogActivity;
import com.sellarel.cloud.dialog.global.GlobalDialogUtil;
import com.sellarel.mcloud.kidney.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A status code shows its area's text in a toast or dialog; off a screen the dialog opens over any screen. */
@RunWith(RobolectricTestRunner.class)
public class ErrorDialogUtilTest {

	@Test
	public void codesShowTheirTextOnAScreenAndOverAnyScreen() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ErrorDialogUtil.showErrorToast(activity, 16, 40000);
		assertEquals("参数不正确，通常是缺少提供必要参数。", ShadowToast.getTextOfLatestToast());
		// The trailing phone number is placed into code 10203's message.
		ErrorDialogUtil.showErrorDialog(activity, 10, 10203, "13800000000");
		assertEquals("验证码已发送至13800000000，请注意查收", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		Application app = RuntimeEnvironment.getApplication();
		// Off an activity the dialog is sent as an intent. Code 99999 has no text of its own, so
		// the message names the category and the code.
		ErrorDialogUtil.showErrorDialog(app, 16, 99999, true);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(GlobalDialogActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("错误类别：16，错误码：99999，尚未定义", intent.getStringExtra("dialog_content"));
	}

	@Test
	public void globalDialogShowsItsTextAndConfirmCallsTheListener() {
		Application app = RuntimeEnvironment.getApplication();
		AtomicBoolean clicked = new AtomicBoolean();
		GlobalDialogUtil.showGlobalDialog(app, "提醒", "该测量了", () -> clicked.set(true));
		Activity dialog = Robolectric.buildActivity(GlobalDialogActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		assertEquals("提醒", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("该测量了", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
		dialog.findViewById(R.id.btn_confirm).performClick();
		// Confirm must both run the listener and finish the dialog activity.
		assertTrue(clicked.get() && dialog.isFinishing());
	}
}
