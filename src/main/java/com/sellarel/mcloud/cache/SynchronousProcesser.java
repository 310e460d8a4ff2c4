/*
 * Sync contract: separate background methods handle downloaded, uploaded and deleted records, each
 * returning an id-keyed SparseArray; syncCallInPostExecute receives such an array with a tag and
 * state.
 */
package com.sellarel.mcloud.cache;

import android.util.SparseArray;

import java.util.List;

/**
 * 与服务器同步记录时，同步任务在后台线程与主线程回调的处理者（控制器）。SparseArray 以内存中元素的
 * id 为键，值为 null 表示该元素已删除。
 */
public interface SynchronousProcesser<T> {

	/**
	 * @return 本地已下载的最大序列（uptime）
	 */
	long getDownSerial();

	void syncSerial(int serial);

	SparseArray<T> syncDownloadBackground(List<T> datas, int trans);

	SparseArray<T> syncUploadBackground(List<T> datas, int trans);

	SparseArray<T> syncDeleteBackground(List<String> idArray, int trans);

	void syncCallInPostExecute(String tag, SparseArray<T> currentArray, int currentState);
}
