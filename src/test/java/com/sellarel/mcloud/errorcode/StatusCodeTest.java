package com.sellarel.mcloud.errorcode;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** A status code from the server shows the text of its area; an unknown one, the "not defined" text. */
@RunWith(RobolectricTestRunner.class)
public class StatusCodeTest {

	private static String text(int area, int code) {
		Context context = RuntimeEnvironment.getApplication();
		return context.getString(CloudStatusCodeProxy.getInstance().getStatusCodeMessage(area, code), area, code);
	}

	@Test
	public void codesResolvePerArea() {
		assertEquals("参数不正确，通常是缺少提供必要参数。", text(16, 40000));
		assertEquals("消息发送太频繁!", text(16, 12304));
		assertEquals("错误类别：16，错误码：99999，尚未定义", text(16, 99999));
		assertEquals(text(11, 40001), text(13, 40001));
		assertEquals("错误类别：17，错误码：10001，尚未定义", text(17, 10001));
	}
}
