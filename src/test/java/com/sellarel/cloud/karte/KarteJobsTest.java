package com.sellarel.cloud.karte;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.widget.ListView;
import android.widget.TextView;

import com.sellarel.cloud.karte.ui.AddKarteContainerActivity;
import com.sellarel.cloud.karte.ui.KarteActivity;
import com.sellarel.mcloud.kidney.R;
import com.sellarel.stub.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.sellarel.cloud.contact.ContactJobsTest.on;
import static com.sellarel.cloud.contact.ContactJobsTest.shows;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The karte screens (no route leads there): a record added by its type shows in the list,
 * opens again for editing, and the type filter hides it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1000dp")
public class KarteJobsTest {

	/** Types the first section's value in the record's editor and saves; the result goes back to the list. */
	private static void save(Activity karte, String value) {
		on(AddKarteContainerActivity.class);
		Host.type("et_module_value", value);
		Host.click("btn_save");
		on(KarteActivity.class);
	}

	@Test
	public void addARecordEditItAndFilterItOut() {
		Host.start();
		Host.login("13900000194", "secret1");
		Activity karte = Host.launch(KarteActivity.class);
		shows("还没有病历");
		Host.click("ll_add_record");
		Host.settle(300);
		Host.click("tv_operation_note");
		save(karte, "肾移植术");
		shows("手术记录  " + DateFormat.format("yyyy-MM-dd", System.currentTimeMillis()) + "\n肾移植术");

		ListView list = (ListView) karte.findViewById(R.id.lv_karte);
		list.performItemClick(list.getChildAt(0), 0, 0);
		shows("手术名称\n[et_module_value] 肾移植术");
		save(karte, "肾移植术（左）");
		shows("肾移植术（左）");

		Host.click("actionbar_right");
		Host.settle(300);
		RecyclerView menu = (RecyclerView) shadowOf(Host.app()).getLatestPopupWindow().getContentView();
		for (int i = 0; i < menu.getChildCount(); i++)
			if (((TextView) menu.getChildAt(i).findViewById(R.id.tv)).getText().toString().equals("出院小结"))
				menu.getChildAt(i).performClick();
		shows("还没有病历");
		assertFalse(Host.screen().contains("肾移植术"));
	}
}
