/*
 * An RxJava subscriber that hands the loaded report list to the activity's adapter. Errors are
 * only logged, so the list keeps what it showed before.
 */
package com.sellarel.cloud.archive;

import android.util.Log;

import com.sellarel.mcloud.data.bean.dbtable.CheckListFactor;

import java.util.List;

import rx.Subscriber;

/**
 * 近期报告单读出后交给近期报告单页的列表。
 */
public class CheckListLoadCallback extends Subscriber<List<CheckListFactor>> {

	private NearCheckListActivity activity;

	public CheckListLoadCallback(NearCheckListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onNext(List<CheckListFactor> list) {
		// Each emission replaces the adapter's data with the whole list.
		activity.adapter.setData(list);
	}

	@Override
	public void onCompleted() {
	}

	@Override
	public void onError(Throwable e) {
		Log.e("CheckListLoadCallback", "读取近期报告单失败", e);
	}
}
