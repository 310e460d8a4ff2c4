/*
 * Declares a share operation that takes a context, string-keyed values and a callback for the
 * result.
 */
package com.sellarel.cloud.base.controller;

import android.content.Context;

import com.sellarel.framework.task.ITaskCallback;

import java.util.HashMap;

public interface IShareOperator<T> {

    public void doShare(final Context context, HashMap<String, T> operator, ITaskCallback callback);
}
