package com.sellarel.cloud.base.controller.module.measure;

/**
 * @desc 根据设备类型来创建对应的知识库URL
 */
public interface KnowledgeCreator {

	/**
	 * 根据设备类型创建出对应的知识库url
	 */
	public String webUrl();
}
