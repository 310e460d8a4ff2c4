/*
 * Synchronizes one record type with the server as a background task and then updates the in-memory
 * cache. readDataInBackground sends the add and del payloads, the processer's download serial and
 * the paging values through NetworkClient.syncRecord. On error code 0 it parses the reply's "up",
 * "down" and "del" arrays and hands each to the processer's background sync step, merging the
 * returned SparseArrays into changes. A "serial" in the reply is stored through the processer. On
 * the main thread, onPostExecute hands the merged changes and the state to syncCallInPostExecute
 * before the base class's post-execute handling.
 */
package com.sellarel.cloud.base.controller;

import android.util.SparseArray;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.task.BaseGetControllerDataTask;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.bean.BaseDatabaseObject;
import com.sellarel.framework.network.NetworkClientResult;
import com.sellarel.framework.task.BaseResult;
import com.sellarel.mcloud.cache.SynchronousProcesser;
import com.sellarel.mcloud.data.bean.dbtable.BloodOxygen;
import com.sellarel.mcloud.data.bean.dbtable.BloodOxygenLong;
import com.sellarel.mcloud.data.bean.dbtable.BloodPressure;
import com.sellarel.mcloud.data.bean.dbtable.BloodSugar;
import com.sellarel.mcloud.data.bean.dbtable.CheckListFactor;
import com.sellarel.mcloud.data.bean.dbtable.EarTemperature;
import com.sellarel.mcloud.data.bean.dbtable.FetalHeart;
import com.sellarel.mcloud.data.bean.dbtable.FetalMovement;
import com.sellarel.mcloud.data.bean.dbtable.Record;
import com.sellarel.mcloud.data.bean.dbtable.Urinalysis;
import com.sellarel.mcloud.data.bean.dbtable.UrinaryProduction;
import com.sellarel.mcloud.data.bean.dbtable.WeightEntity;
import com.sellarel.mcloud.network.NetworkClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 与服务器同步一类测量记录：上传add（JSON数组），删除del（逗号分隔的recordid），下载uptime大于本地最大值的记录。
 * 应答在后台线程交给{@link SynchronousProcesser}写入数据库，各项改动合并后在主线程交给
 * {@link SynchronousProcesser#syncCallInPostExecute(String, SparseArray, int)}更新内存缓存。
 */
public class SynchronizationCacheTask<T extends BaseDatabaseObject> extends BaseGetControllerDataTask<T> {

	/**
	 * Supplies the download serial, does the database writes for up, down and del, and also
	 * receives the main-thread callback.
	 */
	private final SynchronousProcesser<T> processer;

	private final String accessToken, type, add, del;

	private final Integer syncId, limit, from, to;

	/**
	 * 后台处理后发生改动的元素，键为内存id，值为null表示已删除
	 */
	private final SparseArray<T> changes = new SparseArray<T>();

	/**
	 * @param syncId 联系人id，null为自己
	 * @param type 记录类型，如"bs"
	 * @param limit 最多下载的条数，null为不限
	 * @param to 控制器的分页方向（1较新，2较旧），交回syncCallInPostExecute
	 */
	public SynchronizationCacheTask(Integer syncId, String accessToken, SynchronousProcesser<T> processer, String type, String add,
			String del, Integer limit, Integer from, Integer to) {
		this.syncId = syncId;
		this.accessToken = accessToken;
		this.processer = processer;
		this.type = type;
		this.add = add;
		this.del = del;
		this.limit = limit;
		this.from = from;
		this.to = to;
	}

	/**
	 * A null to becomes 0, so the processer always gets an int; for example, to = 2 gives 2.
	 */
	private int state() {
		return to == null ? 0 : to;
	}

	@Override
	protected BaseResult readDataInBackground(Void... params) {
		// from and to go to the server as given, null included; only the processer calls use the
		// state() form.
		NetworkClientResult result = NetworkClient.getInstance().syncRecord(accessToken, type, add, del, processer.getDownSerial(),
				syncId, limit, from, to);
		// On a non-zero error code nothing is parsed, so changes stays empty and onPostExecute
		// skips the cache callback.
		if (result.getErrorCode() == 0) {
			try {
				JSONObject json = result.getResponseResult();
				// The steps run in the order up, down, del, and later puts replace earlier ones
				// with the same key, so a deletion (a null value) outranks a download of that id.
				putChanges(processer.syncUploadBackground(parse(json.optJSONArray("up")), state()));
				putChanges(processer.syncDownloadBackground(parse(json.optJSONArray("down")), state()));
				List<String> deleted = new ArrayList<String>();
				JSONArray array = json.optJSONArray("del");
				// The null check sits in the loop condition, so a missing "del" array still calls
				// syncDeleteBackground, with an empty list.
				for (int i = 0; array != null && i < array.length(); i++) {
					deleted.add(array.getString(i));
				}
				putChanges(processer.syncDeleteBackground(deleted, state()));
				if (json.has("serial")) {
					processer.syncSerial(json.getInt("serial"));
				}
			} catch (JSONException e) {
				// A JSON error stops the remaining steps, but the result keeps error code 0, so
				// the changes collected so far still reach syncCallInPostExecute.
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Copies each key and value, keeping null values so that deletions survive the merge.
	 */
	private void putChanges(SparseArray<T> array) {
		for (int i = 0; i < array.size(); i++) {
			changes.put(array.keyAt(i), array.valueAt(i));
		}
	}

	@Override
	protected void onPostExecute(BaseResult result) {
		if (result.getErrorCode() == 0) {
			processer.syncCallInPostExecute(type, changes, state());
		}
		// The base handling runs after the cache has been updated.
		super.onPostExecute(result);
	}

	/**
	 * 按记录类型解析服务器的记录数组
	 */
	@SuppressWarnings("unchecked")
	private List<T> parse(JSONArray array) throws JSONException {
		// A missing array parses as an empty list, so each processer step always gets a list.
		if (array == null) {
			return new ArrayList<T>();
		}
		// The current account is read when parsing and is handed to each list factory.
		Account account = AccountProxy.getInstance().getCurrentAccount();
		switch (type) {
		case "bp":
			return (List<T>) BloodPressure.createBloodPressureList(array, account);
		case "oxy":
			return (List<T>) BloodOxygen.createBloodOxygenList(array, account);
		case "oxyl":
			return (List<T>) BloodOxygenLong.createBloodOxygenLongList(array, account);
		case "et":
			return (List<T>) EarTemperature.createEarTemperatureList(array, account);
		case "bs":
			return (List<T>) BloodSugar.createBloodSugarList(array, account);
		case "fh":
			return (List<T>) FetalHeart.createFetalHeartList(array, account);
		case "fm":
			return (List<T>) FetalMovement.createFetalMovementList(array, account);
		case "ecg":
			return (List<T>) Record.createRecordList(array, account);
		case "ua":
			return (List<T>) Urinalysis.createUrinalysisList(array, account);
		case "up":
			return (List<T>) UrinaryProduction.createUrinaryProductionList(array, account);
		case "weight":
			return (List<T>) WeightEntity.createWeightEntityList(array, account);
		case "check":
			return (List<T>) CheckListFactor.createCheckListFactorList(array, account);
		default:
			// IllegalArgumentException is not a JSONException, so it is not caught in
			// readDataInBackground.
			throw new IllegalArgumentException("unknown record type " + type);
		}
	}
}
