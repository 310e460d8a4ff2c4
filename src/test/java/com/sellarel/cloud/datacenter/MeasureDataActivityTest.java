package com.sellarel.cloud.datacenter;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.sellarel.cloud.base.controller.module.CloudMeasureModule;
import com.sellarel.cloud.base.controller.module.measure.ModuleProxy;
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

	private static Fragment shown(Intent intent) {
		MeasureDataActivity activity = Robolectric.buildActivity(MeasureDataActivity.class, intent).create().get();
		activity.getSupportFragmentManager().executePendingTransactions();
		return activity.getSupportFragmentManager().findFragmentById(R.id.fl_measure_data_content);
	}

	private static Fragment started() {
		return shown(shadowOf(Host.app()).getNextStartedActivity());
	}

	@Test
	public void flagOpensTheDataCentreOrOneRecordsDetail() {
		Host.start();
		Host.login("13800000003", "secret1");
		CloudMeasureModule<?> module = ModuleProxy.findModule("up");

		MeasureDataActivity.callMe(Host.app(), 0x20000001, module);
		assertTrue(started() instanceof UrinaryProductionDataCenterFragment);

		MeasureDataActivity.callMe(Host.app(), 0x10000001, "uid-1", module);
		Fragment detail = started();
		assertTrue(detail instanceof UrinaryProductionResultDetailFragment);
		assertEquals("uid-1", detail.getArguments().getString("measureUID"));

		detail = shown(new Intent(Host.app(), MeasureDataActivity.class).putExtra("type", "up").putExtra("measureUid", "uid-2"));
		assertEquals("uid-2", detail.getArguments().getString("measureUID"));
	}
}
