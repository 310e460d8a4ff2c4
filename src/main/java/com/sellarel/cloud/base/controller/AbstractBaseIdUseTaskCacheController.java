/*
 * Reconciles a local measurement cache with server sync batches. The download, upload and delete
 * handlers write to the cache and return a SparseArray keyed by local id, and
 * syncCallInPostExecute then applies that array to the in-memory list. Every handler does nothing
 * unless a module has been attached through setModuleAttached, and that module also receives the
 * saved download serial. Deletions travel as null values in the returned array, which the
 * post-execute step reads as removals. Downloaded and uploaded items are matched to local records
 * by measure UID.
 */
package com.sellarel.cloud.base.controller;

import android.util.SparseArray;

import com.sellarel.cloud.base.controller.module.CloudMeasureModule;
import com.sellarel.framework.Log;
import com.sellarel.framework.data.bean.BaseIdDatabaseObject;
import com.sellarel.mcloud.cache.AbstractBaseIdDBObjectListCache;
import com.sellarel.mcloud.cache.AbstractDBObjectListCache;
import com.sellarel.mcloud.cache.SynchronousProcesser;
import com.sellarel.mcloud.data.bean.dbtable.BaseMeasureData;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.data.bean.dbtable.Rule;
import com.sellarel.mcloud.measure.RuleController;

import java.util.HashMap;
import java.util.List;

/**
 * 
 * 封装对于id的所有公用方法。
 * 
 * @param <T>
 * @param <C>
 */
public abstract class AbstractBaseIdUseTaskCacheController<T extends BaseIdDatabaseObject, C extends AbstractBaseIdDBObjectListCache<T>> extends AbstractUseTaskCacheController<T, C> implements SynchronousProcesser<T> {

	/**
	 * 监听模块有上下游连接状态判断
	 */
	protected CloudMeasureModule<?> mModule;
	/**
	 * 数据的同步备份
	 */
	protected HashMap<String, T> synchronizationItemSpares = new HashMap<String, T>();
	protected HashMap<String, String> idsArray = new HashMap<String, String>();
	public static final int MEASURE_TYPE_HISTORY = 0x1001;
	public static final int MEASURE_TYPE_SINGLE_DETAIL = 0x1002;
	public static final int MEASURE_TYPE_COMPLETE_RESULT = 0x1004;
	public static final int MEASURE_TYPE_CONNECT = 0x1005;
	public static final int MEASURE_TYPE_INPUT = 0x1006;
	public static final int MEASURE_TYPE_MONTHLY = 0x1007;
	public static final int MEASURE_TYPE_RECENTLY = 0x1008;
	public static final int MEASURE_TYPE_MARCHING = 0x1009;
	public static final int MEASURE_TYPE_LIST_HISTORY = 0x100a;
	public static final int MEASURE_TYPE_LONG_COMPLETE_RESULT = 0x100b;
	public static final int MEASURE_TYPE_LONG = 0x100c;
	public static final int MEASURE_TYPE_SINGLE = 0x100d;

	public void setProxyPerson(ContactPerson person) {

		getCache().setProxyPerson(person);
	}

	/**
	 * Gates every sync entry point; until setModuleAttached is called, they return empty arrays or
	 * do nothing.
	 */
	protected final boolean isModuleInited() {
		if (mModule == null) {
			return false;
		}
		return true;
	}

	public void setModuleAttached(CloudMeasureModule<?> module) {
		this.mModule = module;
	}

	@Override
	public long getDownSerial() {
		long serial = getCache().getDownSeries();
		Log.i(getClass().getSimpleName(), "读取(downSerial):" + serial);
		return serial;
	}

	@Override
	public synchronized void syncSerial(int serial) {
		// Without an attached module, the serial is dropped, not stored.
		if (isModuleInited()) {
			mModule.saveDownSerial(serial);
			Log.i(getClass().getSimpleName(), "保存(downSerial)：" + serial);
		}
	}

	@Override
	public SparseArray<T> syncDownloadBackground(List<T> datas, int trans) {

		SparseArray<T> updateArray = new SparseArray<T>();
		// Each incoming item is invalidated first. Measure items are then merged and flushed by
		// checkNecessaryParamsDownloadBackground and re-read from the cache by measure UID, so the
		// array holds the cached instance.
		if (isModuleInited()) {

			Log.w(getClass().getSimpleName(), getClass().getSimpleName() + ":" + trans + "处理download:(计划)" + datas.size() + "条");
			for (int i = 0; i < datas.size(); i++) {
				T item = datas.get(i);
				item.invalidate();
				if (item instanceof BaseMeasureData) {
					item = checkNecessaryParamsDownloadBackground(item);
					item = getCache().queryForMeasureUID(item);
				}

				// Items that end up null or without an id share key -1. SparseArray.put replaces
				// an existing key, so two such items leave a single entry.
				updateArray.put(item == null ? -1 : item.getId() == null ? -1 : item.getId(), item);
			}
		}
		return updateArray;
	}

	/**
	 * Returns "<create:N>" when update_id is null, otherwise "<update:N>"; only log text uses it.
	 */
	private String debugGetActionDescription(Integer update_id, Integer create_id) {
		if (update_id == null) {
			return "<create:" + create_id + ">";
		} else {
			return "<update:" + update_id + ">";
		}
	}

	@Override
	public SparseArray<T> syncUploadBackground(List<T> datas, int trans) {

		Log.w(getClass().getSimpleName(), "处理Upload:(计划)" + datas.size() + "条");
		SparseArray<T> updateArray = new SparseArray<T>();
		if (isModuleInited()) {
			// 页面重读后排队写回的旧对象先落库，服务器的应答（recordID）才不会被它盖掉
			if (!datas.isEmpty())
				AbstractDBObjectListCache.awaitQueuedWrites();

			// Only BaseMeasureData items are processed and returned; items of other types are left
			// out of the result array.
			for (int i = 0; i < datas.size(); i++) {
				T item = datas.get(i);
				if (item instanceof BaseMeasureData) {
					// The merged local record replaces item. It is then invalidated and flushed,
					// so the server's recordID is written before the array is returned.
					item = checkNecessaryParamsUploadBackground(item);
					item.invalidate();
					getCache().flush(item);
					Log.i(getClass().getSimpleName(), "处理Upload:" + debugGetActionDescription(item.getId(), item.getId()));
					updateArray.put(item.getId(), item);
				}
			}
		}
		return updateArray;
	}

	@Override
	public SparseArray<T> syncDeleteBackground(List<String> idArray, int trans) {

		Log.w(getClass().getSimpleName(), "处理delete:(计划)" + idArray.size() + "条");
		SparseArray<T> updateArray = new SparseArray<T>();
		if (isModuleInited()) {
			for (int i = 0; i < idArray.size(); i++) {
				// These are server record ids. Each one is resolved to its local record, and ids
				// with no local match are skipped.
				String serverID = idArray.get(i);
				T data = getCache().queryForMeasureRID(serverID);
				if (data != null) {
					// A null value marks a deletion, and syncCallInPostExecute removes the
					// matching in-memory item when it sees null.
					updateArray.put(data.getId(), null);
					getCache().delete(data);
					Log.i(getClass().getSimpleName(), "处理delete:[id:" + data.getId() + ",recordId" + serverID + "]");
				}
			}
		}
		return updateArray;
	}

	/**
	 * 针对于上传的操作。<br>
	 * 这里面主要是检查<b>记录的唯一标识</b>。<br>
	 * 
	 * @param item
	 */
	protected T checkNecessaryParamsUploadBackground(T item) {

		if (item instanceof BaseMeasureData) {

			/*
			 * 此为网络上传成功后的数据在缓存内的对比和更替.
			 */

			BaseMeasureData measure = (BaseMeasureData) item;
			// Looked up by the uploaded item's measure UID. The cached instance is updated in
			// place with the server's recordID and measureUID, and it is returned instead of the
			// uploaded copy.
			BaseMeasureData localMeasure = (BaseMeasureData) getCache().queryForMeasureUID(item);
			if (localMeasure == null) {
				/*
				 * 缓存中没有对应记录，保持原引用
				 */
				return (T) measure;
			} else {
				/*
				 * 以上传结果的recordID和measureUID更新缓存中的记录.
				 */
				localMeasure.setRecordID(measure.getRecordID());
				localMeasure.setMeasureUID(measure.getMeasureUID());
				item = (T) localMeasure;
			}
		}
		return item;
	}

	/**
	 * 针对于下行的操作。<br/>
	 * 这里面主要是进行本地信息的填充<br>
	 * 
	 * <b>注1：该函数的改变可能会直接触及跟进数据在缓存当中的改变信息。</br> 这里面必须暴露的是存储在本地数据库的id</b>
	 * 
	 * @param item
	 */
	protected synchronized T checkNecessaryParamsDownloadBackground(T item) {

		if (item instanceof BaseMeasureData) {

			BaseMeasureData measure = (BaseMeasureData) item;
			/*
			 * 此为网络下载的数据与本地库进行对比和更替
			 */

			// 如果服务端没有提供,我们自己维护一个Rule.
			Integer abnormal = measure.getAbnormal();
			// A null or 0 abnormal value both trigger a rule lookup, so a server value of 0 is
			// recomputed locally; for example, a matching rule with state 2 sets abnormal to 2.
			if (abnormal == null || abnormal == 0) {

				Rule rule = RuleController.getInstance().getRulebyData(measure);

				// 没有匹配的规则时记为0。
				measure.setAbnormal(rule == null ? 0 : rule.getState());
			}

			// 默认是指是活的 ..
			measure.setStateFlag(2);
			// 已经上传到服务器..
			measure.setActionFlag(1000);

			// 按measureUID查找本地记录，沿用其id
			T localMeasure = getCache().queryForMeasureUID(measure.getMeasureUID());
			if (localMeasure != null) {
				// When a local record shares the measure UID, its id is copied, so the item
				// carries the local database id.
				measure.setId(localMeasure.getId());
			}

			/*
			 * 入库连带更换内存.
			 */
			if (getCache().isValid()) {
				measure.invalidate();
				getCache().flush(item);
			} else {
				Log.e(getClass().getSimpleName(), "checkNecessaryParamsDownloadBackground-->立即检查此处代码");
				/*
				 * 这里应用程序策略出现问题
				 */
			}
		}
		return item;
	}

	@Override
	public synchronized void syncCallInPostExecute(String tag, SparseArray<T> currentArray, int currentState) {
		if (isModuleInited()) {

			// computeTime runs on every call that has an attached module, even when the array is
			// empty.
			computeTime();

			if (currentArray == null || currentArray.size() <= 0) {
				return;
			}
			Log.w(getClass().getSimpleName(), "处理内存同步：" + currentArray.size() + "条");

			for (int i = 0; i < currentArray.size(); i++) {
				int memoryId = currentArray.keyAt(i);
				T dataModel = currentArray.valueAt(i);
				// 这个id是强制设置dataModel上面了.或者为空.

				T targetModel = getCache().hitMemoryId(memoryId);
				if (targetModel != null) {
					/*
					 * dataModel为空，则证明比对的dataModel是一条delete的数据。
					 */
					if (dataModel == null) {
						getCache().remove(targetModel);
						Log.i(getClass().getSimpleName(), "处理内存同步：移除id：" + targetModel.getId());
					} else {
						int localDBIndex = getCache().indexOf(targetModel);
						// The bounds check skips the replacement when indexOf returns -1 or an
						// index past the current size.
						if (localDBIndex >= 0 && localDBIndex < getCache().size()) {
							getCache().set(localDBIndex, dataModel);
							Log.i(getClass().getSimpleName(), "处理内存同步：更新id：" + targetModel.getId());
						}
					}
				} else {

					/*
					 * 内存中没有对应id的数据，忽略.
					 */
					Log.i(getClass().getSimpleName(), "处理内存同步：忽略：" + memoryId);
				}
			}

			// Called once after the whole batch, and only when the array had entries.
			cacheChanged();
		}
	}

	protected synchronized void debugPrintCacheState() {

		List<T> lists = getCache().snapshot();
		if (lists != null) {
			for (T item : lists) {
				Log.v(getClass().getSimpleName(), "处理内存同步：测试打印：" + item.getId());
			}
		}
	}

}
