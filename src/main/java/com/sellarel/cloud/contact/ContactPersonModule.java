/*
 * Keeps one eagerly created module instance whose ContactController is built on first request.
 */
package com.sellarel.cloud.contact;

import com.sellarel.cloud.base.controller.module.CloudUseTaskCacheControllerModule;
import com.sellarel.cloud.contact.controller.ContactController;

/**
 * 联系人好友 逻辑处理模块
 */
public class ContactPersonModule extends CloudUseTaskCacheControllerModule<ContactController> {

	private ContactPersonModule() {
	}

	private static ContactPersonModule instance = new ContactPersonModule();

	public static ContactPersonModule getInstance() {
		return instance;
	}

	@Override
	protected ContactController createCacheController() {
		// The controller is created only once, and later calls return the same instance from the
		// inherited field.
		if (controller == null) {
			controller = new ContactController();
		}
		return controller;
	}
}
