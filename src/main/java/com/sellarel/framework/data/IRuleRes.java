package com.sellarel.framework.data;

import java.util.Map;

/**
 * Implementations write their values into the given map as string key-value pairs.
 */
public interface IRuleRes {
	/**
	 * 在将外部对象转化为键值对的时候，我们应该保证键值对的规范性。
	 * 
	 * @param map
	 *            写入键值对的目标集合。
	 */
	void toMap(Map<String, String> map);
}
