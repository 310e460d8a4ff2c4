/*
 * Checks that each record kind keeps its values from the server's JSON through storage and back to
 * upload form. Each kind's list factory parses a JSON object built from COMMON plus the kind's own
 * fields. roundTrip stores the first parsed record with the kind's cache, reads it back by measure
 * UID and has the cache pack it. assertPacked then compares every packed key the sent JSON also
 * has, after norm evens out spacing and array form. The check list is read back by id instead,
 * without roundTrip.
 */
package com.sellarel.mcloud.data.bean;

import android.util.SparseArray;

import com.sellarel.cloud.archive.cache.CheckListCache;
import com.sellarel.cloud.measure.BaseMeasureCache;
import com.sellarel.cloud.measure.bloodsugar.cache.BloodSugarCache;
import com.sellarel.cloud.measure.electrocardiogram.cache.RecordCache;
import com.sellarel.cloud.measure.fetalheart.cache.FetalHeartCache;
import com.sellarel.cloud.measure.fetalmovement.cache.FetalMovementCache;
import com.sellarel.cloud.measure.urinalysis.cache.UrinalysisCache;
import com.sellarel.cloud.measure.urinaproduction.cache.UrinaryProductionCache;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.data.bean.dbtable.BaseMeasureData;
import com.sellarel.mcloud.data.bean.dbtable.BloodSugar;
import com.sellarel.mcloud.data.bean.dbtable.CheckListFactor;
import com.sellarel.mcloud.data.bean.dbtable.FetalHeart;
import com.sellarel.mcloud.data.bean.dbtable.FetalMovement;
import com.sellarel.mcloud.data.bean.dbtable.Record;
import com.sellarel.mcloud.data.bean.dbtable.Urinalysis;
import com.sellarel.mcloud.data.bean.dbtable.UrinaryProduction;
import com.sellarel.mcloud.data.bean.java.Event;
import com.sellarel.mcloud.database.CloudDatabaseHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * Records as the sync moves them: the server's JSON parsed by the bean, stored and read back by the kind's cache,
 * packed for upload by that cache, gives the same values.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordBeansTest {

	/**
	 * Ends with a comma so each test can append its own fields and the closing brace.
	 */
	private static final String COMMON = "\"measureuid\":\"20240305081500123456\",\"recordid\":11,\"uptime\":5,"
			+ "\"source\":\"dev-1\",\"readme\":\"after run\",\"x\":\"116.3\",\"y\":\"39.9\",\"z\":\"50\",\"state\":1,";

	/**
	 * Given id 7 in setUp and attached to every cache and parsed record.
	 */
	private final Account account = new Account();

	@Before
	public void setUp() {
		// The database is opened before each test, since the caches read and write through it.
		CloudDatabaseHelper.init(RuntimeEnvironment.getApplication());
		account.setId(7);
	}

	/** Every key the cache packs for upload carries the value the server sent. */
	private static void assertPacked(JSONObject sent, String packed) throws Exception {
		JSONObject got = new JSONArray(packed).getJSONObject(0);
		for (Iterator<String> keys = got.keys(); keys.hasNext(); ) {
			String key = keys.next();
			// Only keys in both objects are compared; a key the cache drops or adds does not fail.
			if (sent.has(key)) {
				// The key is the message, so a failure names the field.
				assertEquals(key, norm(sent.get(key)), norm(got.get(key)));
			}
		}
	}

	/** Stores the parsed record, reads it back through the kind's cache and checks what the cache packs. */
	private static <T extends BaseMeasureData> T roundTrip(BaseMeasureCache<T, ?> cache, List<T> parsed, JSONObject sent)
			throws Exception {
		// The first parsed record is stored, then 608 reads it back by its measure UID, so the
		// read value comes from storage.
		cache.flush(parsed.get(0));
		T read = cache.queryForMeasureUID(parsed.get(0).getMeasureUID());
		assertNotNull(read);
		assertPacked(sent, cache.packAdd(Collections.singletonList(read)));
		return read;
	}

	private static String norm(Object value) throws Exception {
		// All whitespace is removed, inside strings too, so "after run" becomes "afterrun" on both
		// sides and still matches.
		String s = String.valueOf(value).replaceAll("\\s", "");
		// Arrays are reparsed and written back, so the same elements with different spacing or
		// number form compare equal.
		return s.startsWith("[") ? new JSONArray(s).toString() : s;
	}

	private BloodSugarCache sugarCache() {
		// The cache gets the account before it stores or queries.
		BloodSugarCache cache = new BloodSugarCache();
		cache.setAccountAttached(account);
		return cache;
	}

	@Test
	public void bloodSugarAndUrineRoundTrip() throws Exception {
		JSONObject bs = new JSONObject("{" + COMMON + "\"value1\":6.5,\"value_period\":2}");
		BloodSugar sugar = roundTrip(sugarCache(), BloodSugar.createBloodSugarList(new JSONArray().put(bs), account), bs);
		// The measure time equals the first fourteen digits of measureuid read as yyyyMMddHHmmss
		// in the default zone, in seconds rather than milliseconds.
		assertEquals(new SimpleDateFormat("yyyyMMddHHmmss").parse("20240305081500").getTime() / 1000, sugar.getMeasureTime().longValue());

		JSONObject ua = new JSONObject("{" + COMMON + "\"values\":[{\"name\":\"LEU\",\"value\":2,\"state\":2},"
				+ "{\"name\":\"PH\",\"value\":3,\"state\":1}]}");
		UrinalysisCache uaCache = new UrinalysisCache();
		uaCache.setAccountAttached(account);
		Urinalysis urine = roundTrip(uaCache, Urinalysis.createUrinalysisList(new JSONArray().put(ua), account), ua);
		// Checks the display text of the first abnormal item and of the second item, not their raw
		// values.
		assertEquals("+", urine.getShowAbnormalList().get(0).display);
		assertEquals("6.5", urine.getShowItemList().get(1).display);

		JSONObject up = new JSONObject("{" + COMMON + "\"value1\":350}");
		UrinaryProductionCache upCache = new UrinaryProductionCache();
		upCache.setAccountAttached(account);
		// Urinary production is checked only through roundTrip's packed values.
		roundTrip(upCache, UrinaryProduction.createUrinaryProductionList(new JSONArray().put(up), account), up);
	}

	@Test
	public void fetalRoundTrip() throws Exception {
		// Heart rates 140 at 0 s and 150 at 1 s, packed (sec << 16) | rate as 4-byte big-endian ints.
		JSONObject fh = new JSONObject("{" + COMMON + "\"value1_avg\":145,\"value_duration\":2,\"value1\":\"AAAAjAABAJY=\"}");
		FetalHeartCache fhCache = new FetalHeartCache();
		fhCache.setAccountAttached(account);
		FetalHeart heart = roundTrip(fhCache, FetalHeart.createFetalHeartList(new JSONArray().put(fh), account), fh);
		// The larger of the two rates, 150, is the maximum.
		assertEquals(150, heart.getRateMax().intValue());

		JSONObject fm = new JSONObject("{" + COMMON + "\"value1_avg\":4,\"value_duration\":900,\"value2\":3,\"value1\":\"AAAACgAAAGQ=\"}");
		FetalMovementCache fmCache = new FetalMovementCache();
		fmCache.setAccountAttached(account);
		FetalMovement movement = roundTrip(fmCache, FetalMovement.createFetalMovementList(new JSONArray().put(fm), account), fm);
		// The hm array read back is checked as its list text.
		assertEquals("[10, 100]", movement.getHmArray().toString());
	}

	@Test
	public void ecgAndCheckListRoundTrip() throws Exception {
		// Keyed by each event's timeStamp, as the puts at 670 and 671 show.
		SparseArray<Event> events = new SparseArray<Event>();
		Event warning = new Event();
		warning.timeStamp = 0x20000;
		warning.type = 1;
		Event felt = new Event();
		felt.timeStamp = 0x30000;
		felt.feel = 2;
		events.put(warning.timeStamp, warning);
		events.put(felt.timeStamp, felt);
		// NO_WRAP keeps the Base64 text on one line, so it can sit inside the JSON string.
		String eventList = android.util.Base64.encodeToString(Event.writeSparseArray(events), android.util.Base64.NO_WRAP);
		JSONObject ecg = new JSONObject("{" + COMMON + "\"value1\":\"AEgAUA==\",\"value2\":\"" + eventList + "\",\"value_duration\":120}");
		RecordCache recordCache = new RecordCache();
		recordCache.setAccountAttached(account);
		Record record = roundTrip(recordCache, Record.createRecordList(new JSONArray().put(ecg), account), ecg);
		// Checked against the record's derived average.
		assertEquals(76, (int) record.avgHeartRate);
		// One event set with a type and one set with a feel give one warning and one felt event.
		assertEquals(1, record.getWarningTimes());
		assertEquals(1, record.getFeelTimes());

		JSONObject check = new JSONObject("{" + COMMON + "\"value_type\":\"RB\",\"value_date\":\"20240305081500\","
				+ "\"value_origin\":\"协和医院\",\"upload_file\":\"rb.jpg\",\"values\":[{\"cname\":\"血红蛋白\",\"unit\":\"g/L\",\"value\":\"130\"}]}");
		CheckListCache checkCache = new CheckListCache();
		checkCache.setAccountAttached(account);
		// Stored with flush like the others, but read back with CheckListCache.queryForId by the
		// stored id.
		CheckListFactor factor = CheckListFactor.createCheckListFactorList(new JSONArray().put(check), account).get(0);
		checkCache.flush(factor);
		factor = CheckListCache.queryForId(factor.getId());
		assertPacked(check, checkCache.packAdd(Collections.singletonList(factor)));
		// The item's value comes back as the text "130".
		assertEquals("130", factor.getCheckItemList().get(0).value);
	}
}
