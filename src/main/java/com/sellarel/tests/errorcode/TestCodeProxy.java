/*
 * Checks that the status-code lookup turns an area and code pair into a string resource of the app
 * under test, and that an unknown pair gives a format string taking the area and code as its two
 * arguments.
 */
package com.sellarel.tests.errorcode;

import android.content.Context;
import android.test.InstrumentationTestCase;

import com.sellarel.mcloud.errorcode.CloudStatusCodeProxy;

public class TestCodeProxy extends InstrumentationTestCase {

    private Context context;

    @Override
    protected void setUp() throws Exception {
        super.setUp();
        // The target context is used, not the test package's own, because the ids returned are
        // resources of the app under test.
        context = getInstrumentation().getTargetContext();
    }

    private int getResId(int area, int code) {
        return CloudStatusCodeProxy.getInstance().getStatusCodeMessage(area, code);
    }

    public void test_read_code() {
        // 判断已定义的错误码读取正确
        assertEquals(context.getString(getResId(16, 40000)), "参数不正确，通常是缺少提供必要参数。");
        assertEquals(context.getString(getResId(16, 12304)), "消息发送太频繁!");
        // 判断未定义的错误码，输出正确
        assertEquals(String.format(context.getString(getResId(16, 99999)), 16, 99999), "错误类别：16，错误码：99999，尚未定义");
    }

}
