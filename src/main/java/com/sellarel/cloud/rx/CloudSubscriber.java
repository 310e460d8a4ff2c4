/*
 * Abstract base for cloud request subscribers; both constructors pass the context, and optionally
 * a task callback, straight to ResultDispatchSubscriber and add nothing else.
 */
package com.sellarel.cloud.rx;

import android.content.Context;

import com.sellarel.framework.task.TaskCallback;
import com.sellarel.mcloud.rx.ResultDispatchSubscriber;

public abstract class CloudSubscriber<T> extends ResultDispatchSubscriber<T> {

	public CloudSubscriber(Context mContext) {
		super(mContext);
	}

	public CloudSubscriber(Context mContext, TaskCallback taskCallback) {
		super(mContext, taskCallback);
	}

}
