/*
 * Runs MeasureActivity under Robolectric with a stub measure proxy whose screens are Recorder
 * fragments that log every Message they receive, plus a Speaker result screen that plays voice
 * clips. Before each test the real MMeasureService is bound to the shadow application and
 * MeasureHelper's static instance is cleared by reflection. open starts MeasureActivity through
 * callMe from a plain Activity, then builds the activity from the intent that callMe started. The
 * tests check which first screen callMe chooses, that the result clips play in order and report
 * completion once, and how replies from the service turn into messages for the shown screen and
 * into the activity's state fields.
 */
package com.sellarel.cloud.measure;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;

import com.sellarel.cloud.base.BaseResultFragment;
import com.sellarel.cloud.base.BluetoothFragment;
import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.base.controller.module.measure.AbstractMeasureProxy;
import com.sellarel.cloud.base.util.VoiceMaterialUtil;
import com.sellarel.mcloud.background.MMeasureService;
import com.sellarel.mcloud.data.bean.dbtable.BaseMeasureData;
import com.sellarel.media.bean.Media;
import com.sellarel.media.broad.Controller;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The measuring host: which screen callMe opens, how the service's replies reach it, the result read aloud. */
@RunWith(RobolectricTestRunner.class)
public class MeasureActivityTest {

	/** Its result screen reads a value aloud; the others record what the host hands them, named by "view". */
	static class Proxy extends AbstractMeasureProxy<BaseMeasureData> {
		Proxy() {
			super(MCloudDevice.BS);
		}

		/**
		 * Each call makes a new Recorder with the given name stored under "view", so a test
		 * identifies the shown screen by reading that argument rather than by its class.
		 */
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
		@Override public BluetoothFragment getResultView(Bundle b) { return new Speaker(); }
		@Override public Fragment getTaskDetailFragment(Bundle b) { return null; }
		@Override protected String getGuideUrlImpl() { return "/help"; }
	}

	/**
	 * Public and static with an implicit no-argument constructor, which Android requires so that
	 * the fragment manager can recreate the fragment.
	 */
	public static class Recorder extends BluetoothFragment {
		final List<String> got = new ArrayList<>();

		@Override
		public void handleMessage(Message msg) {
			// Each message becomes "what/arg1/arg2/obj" in arrival order, and the last test
			// compares the whole list's toString, so both this format and the order matter.
			got.add(msg.what + "/" + msg.arg1 + "/" + msg.arg2 + "/" + msg.obj);
		}
	}

	/** A result screen that reads a glucose value of 5.4 aloud. */
	public static class Speaker extends BaseResultFragment {
		/**
		 * Counts onComplete calls; after every clip has played the test expects exactly one.
		 */
		int completed;

		@Override
		protected List<Media> initVoiceMaterial() {
			List<Media> clips = new ArrayList<>();
			// One Media per raw id, in the order the utility returns them; the playback test
			// reaches index 1, so it relies on at least two clips.
			for (int raw : VoiceMaterialUtil.prepareBloodGlucoseVoiceFiles(5.4f)) {
				Media clip = new Media();
				clip.setRawId(raw);
				clips.add(clip);
			}
			return clips;
		}

		@Override
		public void onComplete() {
			completed++;
		}
	}

	/** This app's measuring service, bound afresh (MeasureHelper outlives the app of a test). */
	@Before
	public void bindService() throws ReflectiveOperationException {
		// The binder from onBind is registered for this component name, so a bindService call for
		// MMeasureService receives this service instance.
		MMeasureService service = Robolectric.setupService(MMeasureService.class);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), MMeasureService.class), service.onBind(null));
		// Setting the static field to null forces MeasureHelper to be created again, bound to this
		// test's service.
		Field helper = MeasureHelper.class.getDeclaredField("instance");
		helper.setAccessible(true);
		helper.set(null, null);
	}

	/**
	 * A null initView calls the two-argument callMe, and otherwise the boolean overload; the
	 * captured intent carries whatever extras callMe put into it to the activity being built.
	 */
	private static MeasureActivity open(Proxy proxy, Boolean initView) {
		Activity data = Robolectric.buildActivity(Activity.class).setup().get();
		if (initView == null)
			MeasureActivity.callMe(data, proxy);
		else
			MeasureActivity.callMe(data, proxy, initView);
		Intent intent = shadowOf(data).getNextStartedActivity();
		return Robolectric.buildActivity(MeasureActivity.class, intent).setup().get();
	}

	private static Recorder shown(MeasureActivity activity) {
		// The cast throws ClassCastException if the container holds a non-Recorder screen such as
		// the Speaker result screen.
		return (Recorder) activity.getSupportFragmentManager().findFragmentById(com.sellarel.mcloud.kidney.R.id.measure_container);
	}

	/**
	 * Device and code go into arg1 and arg2, and status and detail go into a HashMap as obj; for
	 * example, reply(100, 4, 1003, 0, text) gives what 100, arg1 4, arg2 1003.
	 */
	private static Message reply(int what, int device, int code, int status, Object detail) {
		HashMap<String, Object> map = new HashMap<>();
		map.put("status", status);
		map.put("detail", detail);
		return Message.obtain(null, what, device, code, map);
	}

	@Test
	public void callMeOpensTheInitConnectOrInputView() {
		// Both null and true give the init view, and false gives the connect view, unless the
		// proxy's measure type is configured as "input", in which case false gives the input view.
		assertEquals("init", shown(open(new Proxy(), null)).getArguments().getString("view"));
		assertEquals("init", shown(open(new Proxy(), true)).getArguments().getString("view"));
		assertEquals("connect", shown(open(new Proxy(), false)).getArguments().getString("view"));
		Proxy input = new Proxy();
		input.setConfig(AbstractMeasureProxy.KEY_MEASURETYPE, "input");
		assertEquals("input", shown(open(input, false)).getArguments().getString("view"));
	}

	@Test
	public void aResultScreenReadsItsValueAloudClipByClip() {
		// Every clip reports a length of 300 ms, so after 100 ms clip 0 is playing with play state
		// 2, after another 300 ms clip 1 is playing, and after 5 s all clips are done and the
		// state is 1.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
		MeasureActivity activity = open(new Proxy(), false);
		activity.renderResultFragment(null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Speaker speaker = (Speaker) activity.getSupportFragmentManager().findFragmentById(com.sellarel.mcloud.kidney.R.id.measure_container);
		assertEquals(2, speaker.getPlayState());
		assertEquals(0, Controller.service.getCurPlayIndex());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(1, Controller.service.getCurPlayIndex());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(1, speaker.completed);
		assertEquals(1, speaker.getPlayState());
	}

	@Test
	public void serviceRepliesReachTheShownScreenAsItsCodes() {
		MeasureActivity activity = open(new Proxy(), false);
		// In the expected list, a what-100 reply appears as 512 with the code as arg1, and a
		// what-200 reply appears as 514 with code and status as arg1 and arg2; for example, 0x12
		// and 0x52 become 514/18/82.
		activity.handleMessage(reply(100, 4, 1003, 0, "mCloud-S|00:11"));
		assertEquals(1, activity.audio_state);
		activity.handleMessage(reply(100, 4, 1012, 4, "已连接;SN01"));
		activity.handleMessage(reply(200, 4, 1, 1, "SN01"));
		activity.handleMessage(reply(200, 4, 0x12, 0x52, "5.4mmol/L"));
		// This reply names device 2 instead of 4, and no entry for it appears in the expected
		// list.
		activity.handleMessage(reply(100, 2, 1014, 0, "other device"));
		activity.handleMessage(reply(100, 4, 1014, 0, ""));
		assertEquals(4, activity.bluetooth_state);
		assertEquals(2, activity.audio_state);
		assertEquals("[513/0/0/mCloud-S|00:11, 256/0/0/null, 512/1003/0/mCloud-S|00:11, 258/0/0/null, 1/0/0/SN01, "
				+ "512/1012/0/已连接;SN01, 512/1015/0/SN01, 514/1/1/SN01, 514/18/82/5.4mmol/L, 512/1014/0/]", shown(activity).got.toString());
	}
}
