package com.sellarel.framework.data;

/**
 * 
 * descreption:通过一个对象获取其关键值。
 * <p>
 * 
 */
public interface ObtainKeyListener<T> {
	/**
	 * 获得其业务唯一标示。
	 * @return 业务主键信息。
	 */
	T obtainKey();
}
