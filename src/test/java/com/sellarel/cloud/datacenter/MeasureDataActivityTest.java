/*
 * Opens MeasureDataActivity the ways the app does and checks which fragment fills
 * R.id.fl_measure_data_content and with which argument. One way is callMe with a flag and a
 * module; the other is an intent with type and uid extras. A second test loads recommended
 * articles into the activity and follows one into MoreArticlesActivity's web view. Each test logs
 * in first, and each started activity is built from the intent its caller recorded.
 */
package com.sellarel.cloud.datacenter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.support.v4.app.Fragment;

import com.sellarel.cloud.base.controller.module.CloudMeasureModule;
import com.sellarel.cloud.base.controller.module.measure.ModuleProxy;
import com.sellarel.cloud.measure.MoreArticlesActivity;
import com.sellarel.cloud.measure.urinaproduction.UrinaryProductionDataCenterFragment;
import com.sellarel.cloud.measure.urinaproduction.UrinaryProductionResultDetailFragment;
import com.sellarel.mcloud.kidney.R;
import com.sellarel.stub.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What MeasureDataActivity shows for each way the app opens it. */
@RunWith(RobolectricTestRunner.class)
public class MeasureDataActivityTest {

	/**
	 * Only create runs; pending fragment transactions are then executed, so the added fragment is
	 * attached before the lookup.
	 */
	private static Fragment shown(Intent intent) {
		MeasureDataActivity activity = Robolectric.buildActivity(MeasureDataActivity.class, intent).create().get();
		activity.getSupportFragmentManager().executePendingTransactions();
		return activity.getSupportFragmentManager().findFragmentById(R.id.fl_measure_data_content);
	}

	private static Fragment started(Activity from) {
		// Consumes the next intent started from the given activity and opens MeasureDataActivity
		// with it.
		return shown(shadowOf(from).getNextStartedActivity());
	}

	@Test
	public void flagOpensTheDataCentreOrOneRecordsDetail() {
		Host.start();
		Host.login("13800000003", "secret1");
		CloudMeasureModule<?> module = ModuleProxy.findModule("up");
		Activity home = Robolectric.buildActivity(Activity.class).setup().get();

		// Flag 0x20000001 opens the data-centre fragment; below, 0x10000001 with a uid opens the
		// detail fragment.
		MeasureDataActivity.callMe(home, 0x20000001, module);
		assertTrue(started(home) instanceof UrinaryProductionDataCenterFragment);

		MeasureDataActivity.callMe(home, 0x10000001, "uid-1", module);
		Fragment detail = started(home);
		assertTrue(detail instanceof UrinaryProductionResultDetailFragment);
		assertEquals("uid-1", detail.getArguments().getString("measureUID"));

		// The intent extra is named measureUid while the fragment argument is measureUID, so the
		// activity must carry the value across.
		detail = shown(new Intent(Host.app(), MeasureDataActivity.class).putExtra("type", "up").putExtra("measureUid", "uid-2"));
		assertEquals("uid-2", detail.getArguments().getString("measureUID"));
	}

	@Test
	public void aDetailShowsItsRecommendedArticlesAndOneOpensInMoreArticles() {
		Host.start();
		Host.login("13800000004", "secret1");
		Activity home = Robolectric.buildActivity(Activity.class).setup().get();
		MeasureDataActivity.callMe(home, 0x20000001, ModuleProxy.findModule("up"));
		MeasureDataActivity data = Robolectric.buildActivity(MeasureDataActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();

		data.loadRecommendationArticle("up", 7);
		View list = data.findViewById(R.id.fl_measure_data_recommendation);
		// Articles arrive asynchronously, so this waits up to 10 s for the first item row.
		assertTrue(Host.until(() -> list.findViewById(R.id.ll_crdra_item) != null, 10000));
		assertEquals("up 知识", ((TextView) list.findViewById(R.id.tv_crdra_title)).getText().toString());
		list.findViewById(R.id.ll_crdra_item).performClick();

		Intent more = shadowOf(data).getNextStartedActivity();
		assertEquals(MoreArticlesActivity.class.getName(), more.getComponent().getClassName());
		// The article URL travels in key_more_url, and the web view must load exactly that URL.
		assertTrue(more.getStringExtra("key_more_url").endsWith("/knowledge/up.html"));
		MoreArticlesActivity page = Robolectric.buildActivity(MoreArticlesActivity.class, more).setup().get();
		WebView web = page.findViewById(R.id.wv_mdf_medicine_detail);
		assertEquals(more.getStringExtra("key_more_url"), shadowOf(web).getLastLoadedUrl());
	}
}
