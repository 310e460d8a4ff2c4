/*
 * Builds questionnaire entries from a JSON root array through Profile.createProfile and checks two
 * behaviours: whether a question with rules is shown, judged against the current answer of the
 * question each rule names, and which result code ProfileController.commitProfile reports for a
 * set of answers. The helper questions wraps the array in a result object so parsing takes the
 * same path as a reply body. The helper in turns the parsed list into the lookup that isShown uses
 * to resolve a rule's key. Answers are set on the Profile objects themselves, so each test mutates
 * the shared list before its next check.
 */
package com.sellarel.profile;

import com.sellarel.framework.network.NetworkClientResult;
import com.sellarel.profile.base.CheckBoxProfile;
import com.sellarel.profile.base.DateProfile;
import com.sellarel.profile.base.EnumProfile;
import com.sellarel.profile.base.Profile;
import com.sellarel.profile.base.ProfileRule;
import com.sellarel.profile.event.EventProfile;
import com.sellarel.stub.host.Host;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The questionnaire's rules: which question shows after which answer, and the checks a
 * questionnaire passes before it is sent (answered, numbers within their validator's range).
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileRulesTest {

	private static List<Profile> questions(String root) throws Exception {
		// Keys and values in the test strings are mostly unquoted; org.json's JSONObject accepts
		// that lenient form, and single quotes keep a validator's colon and dash inside one
		// string.
		return Profile.createProfile(new NetworkClientResult(0, "", new JSONObject("{\"root\":" + root + "}")));
	}

	/**
	 * Linear search by profile key; a key that no entry has gives null, which is what the rule on
	 * the ghost question meets.
	 */
	private static ProfileRule.ObtainProfileListener in(final List<Profile> list) {
		return key -> {
			for (Profile p : list)
				if (p.getProfileKey().equals(key))
					return p;
			return null;
		};
	}

	@Test
	public void aRuledQuestionShowsOnlyWhileTheAnswerItNamesIsGiven() throws Exception {
		// Seven entries: insulin and symptoms carry choice items, dose depends on insulin being Y,
		// water depends on symptoms including thirst, and ghost names a key that no entry has.
		List<Profile> list = questions("[{key:insulin,showtype:4101,items:[{value:Y,description:是},{value:N,description:否}]},"
				+ "{key:dose,showtype:4097,validator:'dose:1-200',rules:[{key:insulin,value:Y}]},"
				+ "{key:symptoms,showtype:4103,items:[{value:thirst,description:口渴},{value:polyuria,description:多尿}]},"
				+ "{key:water,showtype:4102,rules:[{key:symptoms,value:thirst}]},{key:when,showtype:4099},{key:type,showtype:4100},"
				+ "{key:ghost,showtype:4102,rules:[{key:nobody,value:Y}]}]");
		assertTrue(list.get(0) instanceof CheckBoxProfile && list.get(2) instanceof CheckBoxProfile);
		assertTrue(list.get(4) instanceof DateProfile && list.get(5) instanceof EnumProfile);
		assertArrayEquals(new String[] {"是", "否"}, ((CheckBoxProfile) list.get(0)).getChoiceItemDescription());
		ProfileRule.ObtainProfileListener l = in(list);
		// An unruled question shows even while unanswered; dose stays hidden until insulin holds
		// exactly Y, and an N hides it just as no answer does.
		assertTrue(list.get(0).isShown(l));
		assertFalse(list.get(1).isShown(l));
		list.get(0).setProfileValue("N");
		assertFalse(list.get(1).isShown(l));
		list.get(0).setProfileValue("Y");
		assertTrue(list.get(1).isShown(l));
		// a several-choice answer: one of its values is enough
		list.get(2).setProfileValue("polyuria,thirst");
		// The multi-choice value is comma-joined, and the rule matches when thirst is any one of
		// its parts, not only the first.
		assertTrue(list.get(3).isShown(l));
		list.get(2).setProfileValue("polyuria");
		assertFalse(list.get(3).isShown(l));
		// The ghost question's rule resolves to no question, and the test expects that to hide it
		// rather than throw.
		assertFalse(list.get(6).isShown(l));
	}

	@Test
	public void aQuestionnaireIsRefusedUnansweredOrOutOfRangeAndSentOtherwise() throws Exception {
		// Committing goes through the stub host, so the host is started and a real token obtained
		// before the controller is built.
		Host.start();
		String token = Host.login("13900000020", "secret1").getAccessToken();
		List<Profile> list = questions("[{key:dose,showtype:4097,validator:'dose:1-200'},{key:goal,showtype:4098,validator:'goal:4-10'},"
				+ "{key:note,showtype:4102}]");
		ProfileController controller = new ProfileController(new EventProfile(token, "_mbs"));
		AtomicInteger code = new AtomicInteger();
		List<Integer> codes = new ArrayList<>();
		// Each row gives dose, goal and note in that order. Row one leaves note empty and expects
		// 71002. Row two has dose 0.5, below 1, and row three has goal 10.5, above 10; both expect
		// 71003. Row four puts dose at 200 and goal at 4, the edges of their ranges, and expects
		// 0.
		String[][] answers = {{"1", "10", ""}, {"0.5", "4", "无"}, {"1", "10.5", "无"}, {"200", "4", "无"}};
		for (String[] a : answers) {
			for (int i = 0; i < 3; i++)
				list.get(i).setProfileValue(a[i]);
			// The value -1 marks that no callback has arrived yet, so the wait below ends only
			// when commitProfile reports; it is reset on every row because the same holder is
			// reused.
			code.set(-1);
			controller.commitProfile(Host.app(), controller.getEventProfile(), list, (c, data) -> code.set(c));
			assertTrue(Host.until(() -> code.get() != -1, 10000));
			codes.add(code.get());
		}
		assertEquals(Arrays.asList(71002, 71003, 71003, 0), codes);
		// The code is read with no wait, so the test expects a null token to be refused inside the
		// commit call itself.
		controller.commitProfile(Host.app(), new EventProfile(null, "_mbs"), list, (c, data) -> code.set(c));
		assertEquals(11617, code.get());
	}

	@Test
	public void aNumberAnswerOfOnlyTheDecimalPointIsRefusedAsOutOfRange() throws Exception {
		List<Profile> list = questions("[{key:dose,showtype:4097,validator:'dose:1-200'}]");
		// A lone decimal point is not empty, so the test expects the range check, not the answered
		// check, to refuse it.
		list.get(0).setProfileValue(".");
		EventProfile event = new EventProfile("token", "_mbs");
		AtomicInteger code = new AtomicInteger(-1);
		new ProfileController(event).commitProfile(Host.app(), event, list, (c, data) -> code.set(c));
		assertEquals(71003, code.get());
	}
}
