/*
 * Callback interface with one method confirming an item deletion.
 */
package com.sellarel.cloud.archive.listener;

public interface DeleteCheckList {
	/**
	 * 项目item删除确认
	 */
	void deleteItem();
}
