package com.sellarel.stub.device;

import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * Stand-in wiring (host side): Robolectric's AudioTrack shadow, plus the 16-bit samples the app
 * plays, which go out on the headset jack (Jack). Registered in robolectric.properties.
 */
@Implements(AudioTrack.class)
public class JackAudioTrack extends ShadowAudioTrack {

	@Implementation
	protected int native_write_short(short[] audioData, int offsetInShorts, int sizeInShorts, int format,
			boolean isBlocking) {
		Jack.LINE.played(audioData, offsetInShorts, sizeInShorts);
		return sizeInShorts;
	}
}
