/*
 * Configures the application database and hands the configuration to CoreDatabaseHelper. init
 * lists the tables to create and adds insert and delete triggers that keep UseLog in step with the
 * measurement tables. It also maps tables to the cache classes that migrate their data on upgrade.
 * init must run before getInstance or getDao, both of which go through the core helper's
 * singleton. The only state kept here is the context of the last init.
 */
package com.sellarel.mcloud.database;

import android.content.Context;
import android.util.SparseArray;

import com.j256.ormlite.dao.Dao;
import com.sellarel.framework.data.CoreDataBaseConfig;
import com.sellarel.framework.data.CoreDatabaseHelper;
import com.sellarel.framework.data.SqliteAction;
import com.sellarel.framework.data.SqliteTiming;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.bean.UseLog;
import com.sellarel.mcloud.data.bean.dbtable.Assignment;
import com.sellarel.mcloud.data.bean.dbtable.BloodOxygen;
import com.sellarel.mcloud.data.bean.dbtable.BloodOxygenLong;
import com.sellarel.mcloud.data.bean.dbtable.BloodPressure;
import com.sellarel.mcloud.data.bean.dbtable.BloodSugar;
import com.sellarel.mcloud.data.bean.dbtable.CheckListFactor;
import com.sellarel.mcloud.data.bean.dbtable.Clock;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.data.bean.dbtable.DefAlarmConfiguration;
import com.sellarel.mcloud.data.bean.dbtable.DeviceKeyInfo;
import com.sellarel.mcloud.data.bean.dbtable.EarTemperature;
import com.sellarel.mcloud.data.bean.dbtable.EcgSegment;
import com.sellarel.mcloud.data.bean.dbtable.FetalHeart;
import com.sellarel.mcloud.data.bean.dbtable.FetalMovement;
import com.sellarel.mcloud.data.bean.dbtable.Labeling;
import com.sellarel.mcloud.data.bean.dbtable.Message;
import com.sellarel.mcloud.data.bean.dbtable.MessageSession;
import com.sellarel.mcloud.data.bean.dbtable.NotifyMessage;
import com.sellarel.mcloud.data.bean.dbtable.Recommendation;
import com.sellarel.mcloud.data.bean.dbtable.Record;
import com.sellarel.mcloud.data.bean.dbtable.Subscribe;
import com.sellarel.mcloud.data.bean.dbtable.UploadEntity;
import com.sellarel.mcloud.data.bean.dbtable.Urinalysis;
import com.sellarel.mcloud.data.bean.dbtable.UrinaryProduction;
import com.sellarel.mcloud.data.bean.dbtable.WeightEntity;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

/**
 * 应用数据库：{@link CoreDatabaseHelper} 按这里的配置建表、建 UseLog 触发器、升级时迁移数据。
 */
public class CloudDatabaseHelper {

	private static final String DATABASE_NAME = "mcloud.db";

	private static final int DATABASE_VERSION = 96;

	/**
	 * Eager singleton with no fields of its own; getInstance returns it only after checking the
	 * core helper.
	 */
	private static final CloudDatabaseHelper instance = new CloudDatabaseHelper();

	/**
	 * Remembers the context of the last init so that a call with a different one can close the old
	 * database first.
	 */
	private static Context context;

	private CloudDatabaseHelper() {
	}

	/**
	 * 打开数据库；同一应用之后的调用不再生效，换了应用（测试）时重新打开。
	 */
	public static synchronized void init(Context ctx) {
		// The application context is preferred, and a context without one is used directly.
		Context app = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
		// With the same context there is no unInit, but the configuration is still rebuilt and
		// passed to the core helper on every call.
		if (context != null && context != app)
			CoreDatabaseHelper.unInit();
		context = app;
		CoreDataBaseConfig config = new CoreDataBaseConfig(DATABASE_NAME, DATABASE_VERSION, app);
		// A table class has to be listed here to be created with the database.
		Class<?>[] tables = {Account.class, UseLog.class, Assignment.class, BloodOxygen.class, BloodOxygenLong.class,
				BloodPressure.class, BloodSugar.class, CheckListFactor.class, Clock.class, ContactPerson.class,
				DefAlarmConfiguration.class, DeviceKeyInfo.class, EarTemperature.class, EcgSegment.class, FetalHeart.class,
				FetalMovement.class, Labeling.class, Message.class, MessageSession.class, NotifyMessage.class,
				Recommendation.class, Record.class, Subscribe.class, UploadEntity.class, Urinalysis.class,
				UrinaryProduction.class, WeightEntity.class};
		for (Class<?> table : tables)
			config.addConfig(table, CoreDataBaseConfig.OrmliteDBActionType.ON_CREATE);

		// 测量记录新增、删除时同步维护 UseLog
		Object[][] useLogs = {{BloodPressure.class, UseLog.TYPE_RECORD_BP}, {BloodOxygen.class, UseLog.TYPE_RECORD_OXY},
				{EarTemperature.class, UseLog.TYPE_RECORD_ET}, {BloodSugar.class, UseLog.TYPE_RECORD_BS},
				{FetalHeart.class, UseLog.TYPE_RECORD_FH}, {Record.class, UseLog.TYPE_RECORD_ECG},
				{BloodOxygenLong.class, UseLog.TYPE_RECORD_OXYL}, {FetalMovement.class, UseLog.TYPE_RECORD_FM},
				{WeightEntity.class, UseLog.TYPE_RECORD_WEIGHT}, {Urinalysis.class, UseLog.TYPE_RECORD_ULS},
				{UrinaryProduction.class, UseLog.TYPE_RECORD_UP}, {EcgSegment.class, UseLog.TYPE_RECORD_ECG_SEGMENT},
				{CheckListFactor.class, UseLog.TYPE_RECORD_CHECK_LIST}};
		// Each pair adds two AFTER triggers, one for INSERT and one for DELETE, tagged with its
		// UseLog type code; 13 classes give 26 triggers.
		for (Object[] useLog : useLogs) {
			config.addTrigger((Class<?>) useLog[0], SqliteTiming.AFTER, SqliteAction.INSERT, (Integer) useLog[1]);
			config.addTrigger((Class<?>) useLog[0], SqliteTiming.AFTER, SqliteAction.DELETE, (Integer) useLog[1]);
		}

		// 升级时由这些缓存类的 prepareUpgradeData/runUpgradeDataTransfer 迁移旧数据
		HashMap<Class<?>, String> upgrade = new HashMap<Class<?>, String>();
		upgrade.put(Account.class, "com.sellarel.cloud.base.account.AccountCache");
		upgrade.put(UseLog.class, "com.sellarel.cloud.uselog.UseLogCache");
		upgrade.put(Subscribe.class, "com.sellarel.cloud.subscribe.cache.SubscribeCache");
		upgrade.put(Clock.class, "com.sellarel.cloud.clock.cache.ClockCache");
		upgrade.put(ContactPerson.class, "com.sellarel.cloud.contact.cache.ContactCache");
		upgrade.put(NotifyMessage.class, "com.sellarel.cloud.contact.cache.NotifyMessageCache");
		upgrade.put(Record.class, "com.sellarel.cloud.measure.electrocardiogram.cache.RecordCache");
		upgrade.put(FetalMovement.class, "com.sellarel.cloud.measure.fetalmovement.cache.FetalMovementCache");
		upgrade.put(FetalHeart.class, "com.sellarel.cloud.measure.fetalheart.cache.FetalHeartCache");
		upgrade.put(BloodSugar.class, "com.sellarel.cloud.measure.bloodsugar.cache.BloodSugarCache");
		upgrade.put(Urinalysis.class, "com.sellarel.cloud.measure.urinalysis.cache.UrinalysisCache");
		upgrade.put(UrinaryProduction.class, "com.sellarel.cloud.measure.urinaproduction.cache.UrinaryProductionCache");
		// HashMap key order is unspecified, so the order of these ON_UPGRADE registrations is not
		// fixed. Each key is also a table already registered for creation above.
		for (Class<?> table : upgrade.keySet())
			config.addConfig(table, CoreDataBaseConfig.OrmliteDBActionType.ON_UPGRADE);

		CoreDatabaseHelper.init(app, config, upgrade, new SparseArray<List<Class<?>>>());
	}

	/**
	 * @throws NullPointerException 尚未 {@link #init(Context)}
	 */
	public static CloudDatabaseHelper getInstance() {
		// The result is discarded; the call is there so that use before init fails here, as
		// documented above.
		CoreDatabaseHelper.getInstance();
		return instance;
	}

	/**
	 * @return 表的 DAO（调用处按需给出类型参数）；不在配置中的类为 null
	 */
	@SuppressWarnings("rawtypes")
	public <T> Dao getDao(Class<T> clazz) throws SQLException {
		// Delegates to the core helper on each call; the raw Dao lets callers assign it to a typed
		// Dao.
		return CoreDatabaseHelper.getInstance().getDao(clazz);
	}
}
