package com.sellarel.cloud.measure;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;

import com.sellarel.cloud.base.BluetoothFragment;
import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.base.controller.module.measure.AbstractMeasureProxy;
import com.sellarel.mcloud.background.MMeasureService;
import com.sellarel.mcloud.data.bean.dbtable.BaseMeasureData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The measuring host: which screen callMe opens, and how the service's replies reach it. */
@RunWith(RobolectricTestRunner.class)
public class MeasureActivityTest {

	/** Every screen of this proxy records what the host hands it; its argument "view" names it. */
	static class Proxy extends AbstractMeasureProxy<BaseMeasureData> {
		Proxy() {
			super(MCloudDevice.BS);
		}

		private static BluetoothFragment view(String name) {
			Recorder recorder = new Recorder();
			Bundle args = new Bundle();
			args.putString("view", name);
			recorder.setArguments(args);
			return recorder;
		}

		@Override public BluetoothFragment getInitView(Bundle b) { return view("init"); }
		@Override public BluetoothFragment getConnectedView(Bundle b) { return view("connect"); }
		@Override public BluetoothFragment getInputView(Bundle b) { return view("input"); }
		@Override public BluetoothFragment getMeasureView(Bundle b) { return view("measure"); }
		@Override public BluetoothFragment getResultView(Bundle b) { return view("result"); }
		@Override public Fragment getTaskDetailFragment(Bundle b) { return null; }
		@Override protected String getGuideUrlImpl() { return "/help"; }
	}

	public static class Recorder extends BluetoothFragment {
		final List<String> got = new ArrayList<>();

		@Override
		public void handleMessage(Message msg) {
			got.add(msg.what + "/" + msg.arg1 + "/" + msg.arg2 + "/" + msg.obj);
		}
	}

	@Before
	public void bindService() {
		MMeasureService service = Robolectric.setupService(MMeasureService.class);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), MMeasureService.class), service.onBind(null));
	}

	private static MeasureActivity open(Proxy proxy, Boolean initView) {
		if (initView == null)
			MeasureActivity.callMe(RuntimeEnvironment.getApplication(), proxy);
		else
			MeasureActivity.callMe(RuntimeEnvironment.getApplication(), proxy, initView);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return Robolectric.buildActivity(MeasureActivity.class, intent).setup().get();
	}

	private static Recorder shown(MeasureActivity activity) {
		return (Recorder) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
	}

	private static Message reply(int what, int device, int code, int status, Object detail) {
		HashMap<String, Object> map = new HashMap<>();
		map.put("status", status);
		map.put("detail", detail);
		return Message.obtain(null, what, device, code, map);
	}

	@Test
	public void callMeOpensTheInitConnectOrInputView() {
		assertEquals("init", shown(open(new Proxy(), null)).getArguments().getString("view"));
		assertEquals("init", shown(open(new Proxy(), true)).getArguments().getString("view"));
		assertEquals("connect", shown(open(new Proxy(), false)).getArguments().getString("view"));
		Proxy input = new Proxy();
		input.setConfig(AbstractMeasureProxy.KEY_MEASURETYPE, "input");
		assertEquals("input", shown(open(input, false)).getArguments().getString("view"));
	}

	@Test
	public void serviceRepliesReachTheShownScreenAsItsCodes() {
		MeasureActivity activity = open(new Proxy(), false);
		activity.handleMessage(reply(100, 4, 1003, 0, "mCloud-S|00:11"));
		assertEquals(1, activity.audio_state);
		activity.handleMessage(reply(100, 4, 1012, 4, "已连接;SN01"));
		activity.handleMessage(reply(200, 4, 1, 1, "SN01"));
		activity.handleMessage(reply(200, 4, 0x12, 0x52, "5.4mmol/L"));
		activity.handleMessage(reply(100, 2, 1014, 0, "other device"));
		activity.handleMessage(reply(100, 4, 1014, 0, ""));
		assertEquals(4, activity.bluetooth_state);
		assertEquals(2, activity.audio_state);
		assertEquals("[513/0/0/mCloud-S|00:11, 256/0/0/null, 512/1003/0/mCloud-S|00:11, 258/0/0/null, 1/0/0/SN01, "
				+ "512/1012/0/已连接;SN01, 512/1015/0/SN01, 514/1/1/SN01, 514/18/82/5.4mmol/L, 512/1014/0/]", shown(activity).got.toString());
	}
}
