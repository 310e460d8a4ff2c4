/*
 * onPostExecute, which AsyncTask runs on the main thread, calls parse() on the reply's JSON only
 * for a NetworkClientResult with error code 0. It then hands the result to the base class, so list
 * is already filled when the base class handles it. A failed or non-network result leaves list as
 * it was, which is null if nothing was ever parsed.
 */
package com.sellarel.mcloud.sync;

import com.sellarel.framework.network.NetworkClientResult;
import com.sellarel.framework.task.BaseResult;
import com.sellarel.framework.task.BaseTask;

import org.json.JSONObject;

import java.util.List;

/**
 * 同步任务：成功（返回码 0）的应答先由 {@link #parse(JSONObject)} 解析成 {@link #list}，再交给宿主。
 */
public abstract class BaseSyncTask<T> extends BaseTask {

	protected List<T> list;

	public BaseSyncTask() {
		super(0);
	}

	protected abstract void parse(JSONObject result);

	@Override
	protected void onPostExecute(BaseResult result) {
		if (result instanceof NetworkClientResult && result.getErrorCode() == 0)
			parse(((NetworkClientResult) result).getResponseResult());
		super.onPostExecute(result);
	}
}
