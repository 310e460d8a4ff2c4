/*
 * Checks which state NewRuleController's rules give each value, and BloodPressureCache's month,
 * year, range and sync-packing queries. Setup attaches account 7 to the cache and flushes six
 * records: four plain ones for account 7, one for account 7 marked for a contact person, one with
 * action 1201 and record id 9, and one for account 8. The query tests then show which of these
 * records each query counts and in what order. A cache with no account attached gives null or -1.
 */
package com.sellarel.cloud.measure;

import com.sellarel.cloud.measure.bloodoxygen.cache.BloodOxygenCache;
import com.sellarel.cloud.measure.bloodpressure.cache.BloodPressureCache;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.data.bean.dbtable.BloodPressure;
import com.sellarel.mcloud.data.bean.dbtable.BloodOxygen;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.data.bean.dbtable.EarTemperature;
import com.sellarel.mcloud.measure.NewRuleController;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The states the local rules give, and the caches' month and statistics queries over the account's own records only. */
@RunWith(RobolectricTestRunner.class)
public class MeasureRulesTest {

	/**
	 * Ids 7 and 8 let the tests show that records of the other account are never counted.
	 */
	private final Account account = new Account(), other = new Account();
	private final BloodPressureCache cache = new BloodPressureCache();

	@Before
	public void setUp() {
		account.setId(7);
		other.setId(8);
		cache.setAccountAttached(account);
		save(account, "20240305100000000001", 120, 2, 1000, false);
		save(account, "20240320100000000002", 160, 5, 1000, false);
		save(account, "20240501100000000003", 175, 6, 1000, false);
		save(account, "20240310100000000004", 200, 7, 1000, true);
		save(account, "20240311100000000005", 90, 1, 1201, false);
		save(other, "20240312100000000006", 95, 1, 1000, false);
	}

	/**
	 * Each record gets low = high - 40, rate 70 and state flag 1; only action 1201 gets a record
	 * id, which is 9, and only contact records get contact person 3.
	 */
	private void save(Account owner, String uid, float high, int state, int action, boolean forContact) {
		BloodPressure bp = new BloodPressure();
		bp.setBelongAccount(owner);
		bp.setMeasureUID(uid);
		bp.setHigh(high);
		bp.setLow(high - 40);
		bp.setRate(70);
		bp.setAbnormal(state);
		bp.setActionFlag(action);
		bp.setStateFlag(1);
		bp.setTestCreateData(forContact);
		bp.setRecordID(action == 1201 ? 9 : null);
		if (forContact) {
			ContactPerson cp = new ContactPerson();
			cp.setId(3);
			bp.setBelongContactPerson(cp);
		}
		bp.invalidate();
		cache.flush(bp);
	}

	/**
	 * Returns the entry whose "month" matches, and fails with that month as the message if none
	 * does.
	 */
	private static HashMap<String, String> month(List<HashMap<String, String>> year, String month) {
		for (HashMap<String, String> m : year)
			if (month.equals(m.get("month")))
				return m;
		throw new AssertionError(month);
	}

	private static int state(com.sellarel.mcloud.data.bean.dbtable.BaseMeasureData data) {
		return NewRuleController.getInstance().getCache().readRuleByData(data, null, null).getState();
	}

	@Test
	public void theRulesGiveEachValueItsState() {
		BloodPressure bp = new BloodPressure();
		// The seven pressure pairs give states 1 to 7 in order, oxygen 95, 94 and 89 give 1 to 3,
		// the four temperatures give 1 to 4, and an empty pressure record gives 0.
		float[][] pressures = {{85, 70}, {118, 76}, {125, 82}, {135, 80}, {120, 92}, {165, 90}, {185, 100}};
		for (int i = 0; i < pressures.length; i++) {
			bp.setHigh(pressures[i][0]);
			bp.setLow(pressures[i][1]);
			assertEquals(i + 1, state(bp));
		}
		BloodOxygen oxygen = new BloodOxygen();
		int[] oxygens = {95, 94, 89};
		for (int i = 0; i < oxygens.length; i++) {
			oxygen.setOxygen(oxygens[i]);
			assertEquals(i + 1, state(oxygen));
		}
		EarTemperature et = new EarTemperature();
		float[] temperatures = {37.83F, 37.24F, 38.1F, 39.1F};
		for (int i = 0; i < temperatures.length; i++) {
			et.setTemperature(temperatures[i]);
			assertEquals(i + 1, state(et));
		}
		assertEquals(0, state(new BloodPressure()));
	}

	@Test
	public void aYearCountsEachMonthsRecordsAndExceptionsNewestMonthFirst() {
		// Always 12 entries, newest month first, with months as two-digit text such as "03".
		List<HashMap<String, String>> year = cache.readStatListByYear(2024);
		assertEquals(12, year.size());
		assertEquals("12", year.get(0).get("month"));
		// Month 3 counts only the 120 and 160 records. The contact record (200), the action-1201
		// record (90) and account 8's record are left out, and only the state-5 record counts as
		// an exception, not the state-2 one.
		assertEquals("2", month(year, "03").get("all_count"));
		assertEquals("1", month(year, "03").get("exception_count"));
		assertEquals("1", month(year, "05").get("exception_count"));
		assertEquals("0", month(year, "01").get("all_count"));
		List<BloodPressure> march = cache.readMonthlyAllData(2024, 3);
		assertEquals(2, march.size());
		// Index 0 is 160, the later record, so the list is newest first; index 1, the 120 record,
		// has the account's earliest measure time.
		assertEquals(160f, march.get(0).getHigh(), 0f);
		assertEquals(Long.valueOf(march.get(1).getMeasureTime()), cache.readFirstMeasureTime());
	}

	@Test
	public void aRangeCountsPerStateAndFindsItsExtremes() {
		BloodPressure first = cache.readMonthlyAllData(2024, 3).get(1);
		// 30 * 24 * 3600 = 2,592,000 is thirty days in seconds, and this range holds the 160
		// record, so measure times here are in seconds.
		long end = first.getMeasureTime() + 30 * 24 * 3600L;
		// The range holds the state-2 and state-5 records and not the May one, giving one entry
		// per state.
		List<HashMap<String, String>> states = cache.readStatistical(end, 30 * 24 * 3600L, 0);
		assertEquals(2, states.size());
		assertEquals(2, cache.readStatListByMonth(2024, 3).size());
		assertEquals(160f, cache.queryMax(end, 30 * 24 * 3600L).getHigh(), 0f);
		assertEquals(120f, cache.queryMin(end, 30 * 24 * 3600L).getHigh(), 0f);
		assertEquals(120f, cache.readYearMonthMin(2024, 3).getHigh(), 0f);
		// The range ends one second before the first record and is only 100 seconds long, so
		// nothing matches and null is returned.
		assertNull(cache.queryMax(first.getMeasureTime() - 1, 100));
	}

	@Test
	public void withoutAnAccountTheQueriesGiveNothing() {
		BloodOxygenCache oxygen = new BloodOxygenCache();
		assertNull(oxygen.readStatListByYear(2024));
		assertNull(oxygen.readFirstMeasureTime());
		assertEquals(-1, oxygen.readMonthMeasureCounts(2024, 3));
		assertNull(oxygen.readMonthlyAllData(2024, 3));
	}

	@Test
	public void pendingRecordsArePackedForTheSync() throws Exception {
		// The May record is re-flushed with action 1001, so packing for 1001 gives one JSON object
		// with value1 175 and state 6; packing for 1201 gives the record id 9 as text.
		BloodPressure added = cache.readMonthlyAllData(2024, 5).get(0);
		added.setActionFlag(1001);
		cache.flush(added);
		JSONArray packed = new JSONArray(cache.getSourcePacked(1001));
		assertEquals(1, packed.length());
		assertEquals(175, packed.getJSONObject(0).getInt("value1"));
		assertEquals(6, packed.getJSONObject(0).getInt("state"));
		assertEquals("9", cache.getSourcePacked(1201));
	}
}
