package com.sellarel.media.service;

import android.os.Looper;

import com.sellarel.media.bean.Media;
import com.sellarel.media.broad.Controller;
import com.sellarel.mcloud.kidney.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The player that reads a result aloud: its clips one after another, once. */
@RunWith(RobolectricTestRunner.class)
public class ServiceManagerTest {

	@Test
	public void playsTheClipsInOrderOnceThenIsReadyAgain() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(400, 0));
		List<Media> clips = new ArrayList<>();
		for (int raw : new int[] { R.raw.yours, R.raw.n_5, R.raw.percent }) {
			Media clip = new Media();
			clip.setRawId(raw);
			clips.add(clip);
		}
		ServiceManager player = new ServiceManager(RuntimeEnvironment.getApplication());
		AtomicInteger completed = new AtomicInteger();
		Controller.service = player;
		Controller.onCompletedListener = completed::incrementAndGet;
		player.setList(clips);
		player.start();

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(2, player.getPlayState());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertEquals(1, player.getCurPlayIndex());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(1, completed.get());
		assertEquals(1, player.getPlayState());
		assertEquals(0, player.getCurPlayIndex());
	}
}
