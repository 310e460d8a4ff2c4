package com.sellarel.cloud.measure.electrocardiogram;

import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.base.controller.module.measure.ModuleProxy;
import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.cloud.home.MainActivity;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.stub.device.Devices;
import com.sellarel.stub.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EcgJobsTest {

	private Account account;

	@Before
	public void setUp() {
		Host.start();
		Devices.install(Host.app());
		account = Host.login("13900000012", "secret1");
		//Host.launch(MainActivity.class);
	}

	private static void shows(String text) {
		StringBuilder seen = new StringBuilder();
		if (!Host.until(() -> seen.append(Host.screen()).indexOf(text) >= 0, 20000))
			throw new AssertionError(text + " not in:\n" + Host.screen());
	}

	private static void on(Class<?> activity) {
		assertTrue("not " + activity.getSimpleName() + " but " + Host.current(),
				Host.until(() -> activity.isInstance(Host.current()), 15000));
	}

	private static String frags() {
		StringBuilder sb = new StringBuilder("[");
		for (android.support.v4.app.Fragment f : ((android.support.v4.app.FragmentActivity) Host.current()).getSupportFragmentManager().getFragments())
			sb.append(f.getClass().getSimpleName()).append(f.isHidden() ? "(hidden) " : " ");
		return sb.append("]\n").toString();
	}

	@Test
	public void explore() throws Exception {
		org.robolectric.shadows.ShadowLog.stream = new java.io.PrintStream("/tmp/ecglog.txt");
		Devices.HOLTER.on(true);
		Devices.HOLTER.startedMsAgo = 90000;
		Devices.HOLTER.events.clear();
		Devices.HOLTER.events.add(new int[] { 40000, 0x4000000, 0 });
		Devices.HOLTER.events.add(new int[] { 70500, 0x800000, 0 });
		ModuleProxy.findModule(MCloudDevice.ECG).toDataCenter(Host.launch(android.app.Activity.class));
		on(MeasureDataActivity.class);
		System.out.println(frags() + "== DATA CENTER\n" + Host.screen());
		MeasureActivity.callMe(Host.current(), ModuleProxy.findModule(MCloudDevice.ECG).getMeasureFragmentProxy());
		on(MeasureActivity.class);
		Host.settle(3000);
		System.out.println(frags() + "== CONNECT\n" + Host.screen());
		shows("mCloud-E-123456");
		Host.click("mCloud-E-123456");
		shows("如图所示在身上贴好电极片");
		System.out.println(frags() + "== CONNECTED\n" + Host.screen());
		Host.click("btn_measure");
		shows("如图佩戴载具");
		Host.click("btn_measure");
		Host.settle(500);
		System.out.println(frags() + "== DIALOG\n" + Host.screen());
		Host.click("right_btn");
		shows("次/分");
		Host.settle(5000);
		System.out.println(frags() + "== MEASURE\n" + Host.screen() + "\n" + Host.current());
		android.widget.GridView grid = (android.widget.GridView) Host.current().findViewById(com.sellarel.mcloud.kidney.R.id.gridview);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Host.settle(3000);
		System.out.println(frags() + "== LABEL\n" + Host.screen() + "\nrecord " + com.sellarel.cloud.measure.electrocardiogram.cache.RecordDataCache.getInstance().getCurrentRecord());
		long t0 = System.currentTimeMillis();
		Host.until(() -> Host.dialog() == null, 90000);
		System.out.println(frags() + "== LABEL2 after " + (System.currentTimeMillis() - t0) + "\n" + Host.screen());
		Host.click("text_allresult");
		Host.settle(5000);
		System.out.println(frags() + "== ALL EVENTS\n" + Host.screen());
		Host.back();
		Host.settle(2000);
		Host.click("relative_trend");
		Host.settle(5000);
		System.out.println(frags() + "== TREND\n" + Host.screen());
		Host.back();
		Host.settle(2000);
		System.out.println(frags() + "== BACK\n" + Host.screen());
		android.view.View bar = Host.current().findViewById(com.sellarel.mcloud.kidney.R.id.slide_bar);
		bar.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 2, 5, 0));
		bar.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_UP, bar.getWidth(), 5, 0));
		Host.settle(500);
		System.out.println(frags() + "== SLID\n" + Host.screen());
		Host.click("text_stop");
		Host.settle(20000);
		System.out.println(frags() + "== STOPPED\n" + Host.screen() + Host.current());
		com.sellarel.mcloud.network.NetworkClient nc = com.sellarel.mcloud.network.NetworkClient.getInstance();
		org.json.JSONArray down = nc.getRecord(account.getAccessToken(), "ecg", null, null, null, null, null, null, null).getResponseResult().getJSONArray("down");
		System.out.println(frags() + "== SERVER " + down);
		String uid = down.getJSONObject(0).getString("measureuid");
		org.json.JSONArray segs = nc.ecgDataSync(account.getAccessToken(), "get-segment", uid, null, null, null).getResponseResult().getJSONArray("root");
		for (int i = 0; i < segs.length(); i++)
			System.out.println(frags() + "== SEGMENT " + segs.getJSONObject(i).getInt("segmentid") + " " + android.util.Base64.decode(segs.getJSONObject(i).getString("wave"), 0).length + " " + segs.getJSONObject(i).optString("event"));
		Host.click("ll_ecg_wave");
		Host.settle(35000);
		System.out.println(frags() + "== WAVE\n" + Host.screen());
		Host.back();
		Host.settle(1000);
		Host.click("ll_analysis");
		Host.settle(5000);
		System.out.println(frags() + "== RR\n" + Host.screen());
		Host.back();
		Host.settle(1000);
		Host.back();
		Host.settle(2000);
		System.out.println(frags() + "== AFTER BACK\n" + Host.screen() + Host.current());
	}
}
