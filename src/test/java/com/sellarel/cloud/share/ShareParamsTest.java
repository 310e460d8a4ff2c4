/*
 * Checks that ShareParams.parseUrl copies an answer's url into the params, and that a later answer
 * whose url is null or missing keeps the link already stored.
 */
package com.sellarel.cloud.share;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** How the link of a share is read from the server's answer. */
@RunWith(RobolectricTestRunner.class)
public class ShareParamsTest {

	@Test
	public void theLinkIsReadFromTheAnswerAndAnAnswerWithoutOneKeepsTheLinkThere() throws Exception {
		ShareParams params = new ShareParams();
		ShareParams.parseUrl(params, new JSONObject("{\"url\":\"http://host/share/7\"}"));
		assertEquals("http://host/share/7", params.getUrl());
		// A null url and then an absent key are parsed in turn, so the final assertion shows
		// neither one overwrote the stored link.
		ShareParams.parseUrl(params, new JSONObject("{\"url\":null}"));
		ShareParams.parseUrl(params, new JSONObject("{}"));
		assertEquals("http://host/share/7", params.getUrl());
	}
}
