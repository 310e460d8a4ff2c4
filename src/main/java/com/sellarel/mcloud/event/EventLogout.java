/*
 * Event carrying the Context and BaseResult of a logout request; each setter returns this, so a
 * poster can chain setContext(...).setResult(...) in one expression.
 */
package com.sellarel.mcloud.event;

import android.content.Context;

import com.sellarel.framework.task.BaseResult;

/**
 * 请求登出：结果码 40001（令牌失效）或 40002/40504（被踢）时强制登出（EventBus 2.4）。
 */
public class EventLogout {

	private Context context;

	private BaseResult result;

	public EventLogout setContext(Context context) {
		this.context = context;
		return this;
	}

	public EventLogout setResult(BaseResult result) {
		this.result = result;
		return this;
	}

	public Context getContext() {
		return context;
	}

	public BaseResult getResult() {
		return result;
	}
}
