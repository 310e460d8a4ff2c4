/*
 * Opens the database through CloudDatabaseHelper under Robolectric and checks the tables, the
 * UseLog row that follows a BloodSugar row, and what survives a restart or an upgrade. A restart
 * is CoreDatabaseHelper.unInit followed by init; an upgrade is the same after the stored version
 * is set to 95. The first test saves a reading twice, then finds one UseLog row, the reading after
 * restart, and no UseLog row after deleting it. The other two check the delete after an upgrade
 * and that an upgrade keeps a Subscribe row when a column is missing.
 */
package com.sellarel.mcloud.data.bean;

import com.j256.ormlite.dao.Dao;
import com.sellarel.framework.data.CoreDatabaseHelper;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.bean.UseLog;
import com.sellarel.mcloud.data.bean.dbtable.BloodSugar;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.data.bean.dbtable.Subscribe;
import com.sellarel.mcloud.database.CloudDatabaseHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The app's database as CloudDatabaseHelper configures it: every table, the UseLog triggers, a second start, an upgrade. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

	@Test
	public void measurementKeepsItsUseLogRowAcrossRestart() throws Exception {
		CloudDatabaseHelper.init(RuntimeEnvironment.getApplication());
		// The table name is the assertion message, so a failure says which table is missing.
		for (Class<?> table : new Class<?>[]{Account.class, UseLog.class, BloodSugar.class, ContactPerson.class, Subscribe.class}) {
			assertTrue(table.getSimpleName(), CloudDatabaseHelper.getInstance().getDao(table).isTableExists());
		}
		Account account = new Account();
		account.setId(7);
		JSONObject bs = new JSONObject("{\"measureuid\":\"20240305081500123456\",\"recordid\":11,\"value1\":6.5,\"value_period\":2}");
		BloodSugar sugar = BloodSugar.createBloodSugarList(new JSONArray().put(bs), account).get(0);
		Dao<BloodSugar, Integer> sugars = CloudDatabaseHelper.getInstance().getDao(BloodSugar.class);
		// Saved twice with createOrUpdate; 485 requires that this leaves only one UseLog row.
		sugars.createOrUpdate(sugar);
		sugars.createOrUpdate(sugar);
		Dao<UseLog, Integer> logs = CloudDatabaseHelper.getInstance().getDao(UseLog.class);
		List<UseLog> rows = logs.queryForAll();
		assertEquals(1, rows.size());
		assertEquals(UseLog.TYPE_RECORD_BS, rows.get(0).getType());
		// The UseLog row points at the reading by its id as text and carries the reading's measure
		// time.
		assertEquals(String.valueOf(sugar.getId()), rows.get(0).getData());
		assertEquals(sugar.getMeasureTime().longValue(), rows.get(0).getTime());

		// unInit then init reopens the same database file, so what follows reads stored rows.
		CoreDatabaseHelper.unInit();
		CloudDatabaseHelper.init(RuntimeEnvironment.getApplication());
		sugars = CloudDatabaseHelper.getInstance().getDao(BloodSugar.class);
		BloodSugar stored = sugars.queryForAll().get(0);
		assertEquals(6.5f, stored.getSugar(), 0f);
		// The account comes back by id only, 7 as set at 477.
		assertEquals(7, stored.getBelongAccount().getId());

		sugars.deleteById(stored.getId());
		// Deleting the reading must take its UseLog row with it.
		assertEquals(0, CloudDatabaseHelper.getInstance().getDao(UseLog.class).countOf());
	}

	@Test
	public void aMeasurementDeletedAfterAnUpgradeTakesItsUseLogRowWithIt() throws Exception {
		CloudDatabaseHelper.init(RuntimeEnvironment.getApplication());
		// The stored version is set to 95 before closing, so the next init opens a database marked
		// with that version.
		CoreDatabaseHelper.getInstance().getWritableDatabase().setVersion(95);
		CoreDatabaseHelper.unInit();
		CloudDatabaseHelper.init(RuntimeEnvironment.getApplication());
		Account account = new Account();
		account.setId(7);
		JSONObject bs = new JSONObject("{\"measureuid\":\"20240305081500123456\",\"recordid\":11,\"value1\":6.5,\"value_period\":2}");
		BloodSugar sugar = BloodSugar.createBloodSugarList(new JSONArray().put(bs), account).get(0);
		Dao<BloodSugar, Integer> sugars = CloudDatabaseHelper.getInstance().getDao(BloodSugar.class);
		sugars.createOrUpdate(sugar);
		Dao<UseLog, Integer> logs = CloudDatabaseHelper.getInstance().getDao(UseLog.class);
		// After the upgrade, saving a reading still adds its UseLog row.
		assertEquals(1, logs.countOf());
		sugars.deleteById(sugar.getId());
		assertEquals(0, logs.countOf());
	}

	@Test
	public void anUpgradeThatCannotReadTheOldRowsKeepsThem() throws Exception {
		CloudDatabaseHelper.init(RuntimeEnvironment.getApplication());
		Subscribe subscribe = new Subscribe();
		subscribe.setSubscribeName("肾内科");
		Dao<Subscribe, Object> subscribes = CloudDatabaseHelper.getInstance().getDao(Subscribe.class);
		subscribes.create(subscribe);
		// the older version's table has no contentWebView yet, so reading it as today's Subscribe fails
		CoreDatabaseHelper.getInstance().getWritableDatabase().execSQL("ALTER TABLE Subscribe DROP COLUMN contentWebView");
		// Set after the column is dropped, so the upgrade sees the older table shape.
		CoreDatabaseHelper.getInstance().getWritableDatabase().setVersion(95);
		CoreDatabaseHelper.unInit();
		CloudDatabaseHelper.init(RuntimeEnvironment.getApplication());
		// The one row written at 525 must still be counted after the upgrade.
		assertEquals(1, CloudDatabaseHelper.getInstance().getDao(Subscribe.class).countOf());
	}
}
