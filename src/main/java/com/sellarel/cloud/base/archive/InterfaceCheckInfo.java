package com.sellarel.cloud.base.archive;

/**
 * 功能描述：适应于各种测量模块，包括硬件类，内置类。
 * 多模块功能聚合的展示
 *
 */
public interface InterfaceCheckInfo extends FactoryIntent, ObtainFactory, UploadFile {

	/**
	 * 模块名称
	 * 
	 * @return
	 */
	public String getName();

	/**
	 * 该模块的ID值
	 * 
	 * @return
	 */
	public String getId();

	/**
	 * 模块的Icon。(功能界面的图标)
	 * 
	 * @return
	 */
	public int getIcon();
}
