/*
 * Writes one fetal heart record during a measurement. createFirstFetalHeart stores a new record
 * with action flag 1002 and returns the copy read back from the cache. Each appendFetalHeart call
 * merges new heart-rate samples and times into the stored copy; the final call also sets the
 * average and action flag 1001. Callers must create the record first and then pass the returned
 * object to appendFetalHeart. The account is captured at construction and attached to both the
 * controller and its cache.
 */
package com.sellarel.cloud.measure.fetalheart.controller;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.measure.fetalheart.cache.FetalHeartCache;
import com.sellarel.framework.Log;
import com.sellarel.framework.data.controller.AbstractController;
import com.sellarel.mcloud.data.bean.dbtable.FetalHeart;
import com.sellarel.mcloud.lbs.CloudLocationClient;
import com.sellarel.mcloud.util.BaseMeasureDataUtil;

import java.util.List;

public class FetalHeartMeasureController extends AbstractController<FetalHeartCache> {

	public FetalHeartMeasureController() {
		setAccountAttached(AccountProxy.getInstance().getCurrentAccount());
	}

	public void deleteItem(FetalHeart item) {
		int count = getCache().delete(item);
		// A delete count of 0 only logs an error; nothing is thrown.
		if (count == 0)
			Log.e(getClass().getSimpleName(), ">>>#\u5220\u9664\u80ce\u5fc3\u6570\u636e\u5931\u8d25\uff0c\u5f00\u53d1\u8ddf\u8fdb");
	}

	/**
	 * Creates and stores the record at the start of a measurement.
	 * 
	 * @param wavAddress
	 *            address of the recorded wav file
	 */
	public FetalHeart createFirstFetalHeart(String wavAddress) {
		FetalHeart fetalHeart = new FetalHeart();
		// A fresh UID is created on each call, and later lookups find the record by it.
		fetalHeart.setMeasureUID(BaseMeasureDataUtil.createUID());
		fetalHeart.setDivider(false);
		fetalHeart.setBelongAccount(getAccountAttached());
		// Without an account, the creator id is 0.
		fetalHeart.setDataCreateID(getAccountAttached() == null ? 0 : getAccountAttached().getId());
		fetalHeart.setStateFlag(1);
		fetalHeart.setActionFlag(1002);

		fetalHeart.setLocation(CloudLocationClient.getInstance().getLocationParams());

		// The begin time is in milliseconds; appendFetalHeart sets the end time the same way on
		// each call.
		fetalHeart.setRecordBeginTime(System.currentTimeMillis());

		fetalHeart.setWavAddress(wavAddress);

		fetalHeart.setTestCreateData(false);
		// convertByte, then invalidate, then flush: appendFetalHeart keeps the same order.
		fetalHeart.convertByte();
		fetalHeart.invalidate();

		getCache().flush(fetalHeart);
		// The record is read back by UID, so callers hold the copy returned by the cache, not the
		// object built above.
		fetalHeart = getCache().queryForMeasureUID(fetalHeart);
		return fetalHeart;
	}

	/**
	 * Appends heart rate values to the stored record.
	 * 
	 * @param lastFetalHeart
	 *            the record being measured
	 * @param hrArray
	 *            new heart rate values
	 * @param hrTimeArray
	 *            times of the new heart rate values
	 * @param isCompositedFinished
	 *            whether the measurement is finished
	 */
	public FetalHeart appendFetalHeart(FetalHeart lastFetalHeart, List<Integer> hrArray, List<Integer> hrTimeArray, boolean isCompositedFinished) {
		if (lastFetalHeart == null) {
			Log.e(getClass().getSimpleName(), ">>>#appendFetalHeart lastFetalHeart\u80ce\u5fc3\u5bf9\u8c61\u8fd8\u672a\u521b\u5efa\u6210\u529f\uff0c\u5f00\u53d1\u8ddf\u8fdb");
		} else {
			lastFetalHeart.setForceParse(true);

			// The stored copy, not the caller's object, is the merge base for earlier samples.
			FetalHeart storedFetalHeart = getCache().queryForMeasureUID(lastFetalHeart.getMeasureUID());

			if (storedFetalHeart == null) {
				Log.e(getClass().getSimpleName(), ">>>#appendFetalHeart \u672a\u627e\u5230\u80ce\u5fc3\u5bf9\u8c61\uff0c\u5df2\u7ecf\u5220\u9664\u6216\u8005\u672a\u521b\u5efa");
			} else {
				storedFetalHeart.setForceParse(true);

				storedFetalHeart.setWavAddress(lastFetalHeart.getWavAddress());

				storedFetalHeart.setRecordEndTime(System.currentTimeMillis());

				List<Integer> oldHrArray = storedFetalHeart.getHrArray();
				List<Integer> oldhrTimeArray = storedFetalHeart.getHrTimeArray();

				// Samples are merged only if both new lists are non-null and of equal length;
				// otherwise nothing is flushed and the caller's object is returned.
				if (hrTimeArray != null && hrArray != null && hrTimeArray.size() == hrArray.size()) {
					// The old lists are extended in place; for example, [140,142] plus [145] gives
					// [140,142,145]. If a stored list is null, the new list is used as it is.
					if (oldHrArray != null) {
						if (hrArray != null)
							oldHrArray.addAll(hrArray);
						hrArray = oldHrArray;
					}
					if (oldhrTimeArray != null) {
						if (hrTimeArray != null)
							oldhrTimeArray.addAll(hrTimeArray);
						hrTimeArray = oldhrTimeArray;
					}
					if (isCompositedFinished) {
						// The average is over all merged values and is cast to int, so 142.33 is
						// stored as 142.
						storedFetalHeart.setAvgFetal((int) BaseMeasureDataUtil.getAverage(hrArray));
						storedFetalHeart.setActionFlag(1001);
					}
					storedFetalHeart.setHrArray(hrArray);
					storedFetalHeart.setHrTimeArray(hrTimeArray);
					Log.d(getClass().getSimpleName(), "\u7ec4\u88c5\u5b8c\u6bd5\u540e\uff1a" + hrArray.size());
					storedFetalHeart.convertByte();
					Log.d(getClass().getSimpleName(), "\u7ec4\u88c5\u5b8c\u6bd5\u540e(json)\uff1a" + new String(storedFetalHeart.getBytes()));

					storedFetalHeart.invalidate();

					getCache().flush(storedFetalHeart);
					Log.d(getClass().getSimpleName(), ">>>#appendFetalHeart hrArray\uff1a" + storedFetalHeart.getHrArray() + ",hrTimeArray\uff1a" + storedFetalHeart.getHrTimeArray()
					 + "--duration:" + (storedFetalHeart.getMeasureDuration() / 60.0) + "minute\uff0cthe average is \uff1a" + storedFetalHeart.getAvgFetal());
					Log.d(getClass().getSimpleName(), ">>>#new hascode:"+storedFetalHeart.hashCode());
					
					return storedFetalHeart;
				}
			}
		}
		// Reached when the record is null, is not found, or its samples are rejected.
		return lastFetalHeart;
	}

	@Override
	protected FetalHeartCache createCache() {
		FetalHeartCache instance = new FetalHeartCache();
		instance.setAccountAttached(AccountProxy.getInstance().getCurrentAccount());
		return instance;
	}

}
