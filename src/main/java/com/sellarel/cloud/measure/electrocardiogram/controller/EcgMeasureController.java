/*
 * Serves ECG history records and stores newly measured ones. It builds a record cache bound to the
 * current account, pages records by measure time, and loads them through a synchronization task
 * that carries the account's access token and two packed source strings from the cache. saveRecord
 * picks one of three store paths from the person's ids. Each path stamps ownership fields on the
 * record, invalidates it, flushes it to the cache and reports numeric codes through the optional
 * callback.
 */
package com.sellarel.cloud.measure.electrocardiogram.controller;

import android.support.v4.app.Fragment;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.AbstractUsePagingTaskCacheController;
import com.sellarel.cloud.base.controller.SynchronizationCacheTask;
import com.sellarel.cloud.base.task.BaseGetControllerDataTask;
import com.sellarel.cloud.measure.GeguaDataController;
import com.sellarel.cloud.measure.electrocardiogram.EcgResultDetectFragment;
import com.sellarel.cloud.measure.electrocardiogram.cache.RecordCache;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.navigation.LongStepable;
import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.data.bean.dbtable.Record;

/**
 * 心电历史数据控制器。
 */
public class EcgMeasureController extends
		AbstractUsePagingTaskCacheController<Record, LongStepable, RecordCache> {

	@Override
	protected RecordCache createCache() {
		// The cache is tied to whichever account is current when it is created, not to later
		// account changes.
		RecordCache cache = new RecordCache();
		cache.setAccountAttached(AccountProxy.getInstance().getCurrentAccount());
		return cache;
	}

	@Override
	protected LongStepable getStepable(Record item) {
		// The paging key is the record's measure time as a long, so records are stepped in
		// measure-time order.
		return new LongStepable(item.getMeasureTime().longValue());
	}

	@Override
	public Fragment getFragment(int type, boolean isSelf) {
		Fragment f = null;
		switch (type) {
		case 4098:// 心电结果详情。
			f = new EcgResultDetectFragment();
			break;
		default:
			// Any other type falls back to the base class; isSelf has no effect here.
			f = super.createFragment(type);
			break;
		}
		return f;
	}

	@Override
	protected BaseGetControllerDataTask<Record> createGetDataTask(
			Object... objects) {
		// The account id passed to the task is fixed at 0, while the page id comes from the second
		// argument and stays null when that slot is null.
		Integer accountid = 0;
		Integer pageid = null;
		if (objects[1] != null) {
			pageid = (Integer) objects[1];
		}

		String accessToken = null;
		Account account = AccountProxy.getInstance().getCurrentAccount();
		// With no current account the task gets a null access token.
		if (account != null) {
			accessToken = account.getAccessToken();
		}

		String fromCloudmeasure = getCache().getSourcePacked(1001);
		String fromLocalmeasure = getCache().getSourcePacked(1201);

		return new SynchronizationCacheTask<Record>(null, accessToken, this,
				"ecg", fromCloudmeasure,
				fromLocalmeasure, null, accountid, pageid);
	}

	/**
	 * 对于本地数据的上传。<br/>
	 * 需要区分是否为本地联系人。
	 */
	public void saveRecord(ContactPerson person, Record item,
			ITaskCallback callback) {
		// Returns without invoking the callback, so the caller gets no code in this case.
		if (!isControllerValid() || person == null) {
			return;
		}
		Account account = getAccountAttached();
		int accountid = account.getId();

		// The server contact id is checked first, so a person with both ids never takes the local
		// path. For example, with account id 7, contact id 7 stores as the account's own data and
		// contact id 9 stores as a server contact; a person with neither id stores nothing.
		if (person.getContactPersonID() != null) {
			// 服务器自身，非联系人数据。
			if (accountid == person.getContactPersonID()) {
				uploadSelfRecord(account, item, callback);
			} else {
				// 服务器联系人
				uploadServerContactPersonRecord(account, person, item, callback);
			}
		} else if (person.getId() != null) {
			// 本地联系人
			uploadLocalContactPersonRecord(account, person, item, callback);
		}
	}

	private void uploadSelfRecord(Account account, Record item,
			ITaskCallback callback) {
		// This is the only path that reports a second code after storing and that calls
		// cacheChanged.
		if (callback != null) {
			callback.onComplete(11615, null);
		}
		item.setBelongAccount(account);
		item.setDataCreateID(account.getId());
		// Own data is flagged false here, whereas both contact paths flag it true.
		item.setTestCreateData(false);
		item.setBelongAccount(account);
		item.invalidate();

		getCache().flush(item);
		cacheChanged();

		if (callback != null) {
			callback.onComplete(11611, null);

		}
	}

	private void uploadServerContactPersonRecord(Account requestor,
			ContactPerson person, Record item, ITaskCallback callback) {
		if (callback != null) {
			// 立即回调页面为Wait页面。
			callback.onComplete(11616, null);
		}

		item.setBelongContactPerson(person);
		item.setDataCreateID(requestor.getId());// 数据创建者ID为请求者。
		item.setTestCreateData(true);
		item.setBelongAccount(requestor);
		item.invalidate();
		getCache().flush(item);

		// After the flush, the server contact is handed to GeguaDataController for scanning, which
		// the local path does not do.
		GeguaDataController.getInstance().scanGaguePersons(person);

	}

	private void uploadLocalContactPersonRecord(Account requestor,
			ContactPerson person, Record item, ITaskCallback callback) {
		// The local path sends the same code as the server contact path and sends no later code.
		if (callback != null) {
			// 本地上传，与服务器联系人一致。
			callback.onComplete(11616, null);

		}

		item.setBelongContactPerson(person);
		item.setDataCreateID(requestor.getId());
		// 本地数据真正存储到数据库应该标记此项。
		item.setTestCreateData(true);
		// 本地数据，记录其真实的创建者。
		item.setBelongAccount(requestor);
		item.invalidate();
		// 存储数据到数据库。
		getCache().flush(item);
	}
}
