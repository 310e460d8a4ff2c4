package com.sellarel.guide;

import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;

import com.sellarel.cloud.base.ProfileActivity;
import com.sellarel.cloud.home.MainActivity;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.kidney.R;
import com.sellarel.stub.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.sellarel.cloud.contact.ContactJobsTest.on;
import static com.sellarel.cloud.contact.ContactJobsTest.shows;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The service-add guide (no route leads there): the server's teams are listed, none chosen is
 * refused, a team chosen is joined on the server, and done goes on to the health questionnaire.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1000dp")
public class GuideJobsTest {

	private static boolean checked(RecyclerView teams, int row) {
		return ((CheckBox) teams.getChildAt(row).findViewById(R.id.cb_team)).isChecked();
	}

	@Test
	public void joinATeamThenGoOnToTheQuestionnaire() {
		Host.start();
		Account me = Host.login("13900000195", "secret1");
		ServiceAddGuideActivity.start(Host.launch(MainActivity.class), me.getAccessToken(), "kidney");
		on(ServiceAddGuideActivity.class);
		shows("营养师团队");
		Host.click("btn_ok");
		shows("至少需要关注一个团队");
		Host.click("营养师团队");
		Host.settle(500);

		// opened again, the guide shows the team joined
		ServiceAddGuideActivity.start(Host.current(), me.getAccessToken(), "kidney");
		Host.until(() -> Host.screen().contains("营养师团队"), 15000);
		RecyclerView teams = (RecyclerView) Host.current().findViewById(R.id.rlv);
		assertTrue(Host.until(() -> teams.getChildCount() == 3 && checked(teams, 1), 15000));
		assertFalse(checked(teams, 0));
		Host.click("btn_ok");
		on(ProfileActivity.class);
		shows("身高");
	}
}
