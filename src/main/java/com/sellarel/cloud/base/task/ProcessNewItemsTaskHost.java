/*
 * Empty callback hooks that receive the incremental list of database objects; subclasses override
 * only the ones they need.
 */
package com.sellarel.cloud.base.task;

import com.sellarel.framework.data.bean.BaseDatabaseObject;

import java.util.List;

public class ProcessNewItemsTaskHost<T extends BaseDatabaseObject> {

	public void onBackgroundDBChanged(List<T> incremental) {

	}

	public void onPostExecuteCacheChanged(List<T> incremental) {

	}

}
