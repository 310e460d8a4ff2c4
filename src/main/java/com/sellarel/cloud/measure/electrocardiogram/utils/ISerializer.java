package com.sellarel.cloud.measure.electrocardiogram.utils;

/**
 * deserialize is expected to reverse serialize for the same type.
 */
public interface ISerializer<T> {
	/**
	 * 将特定对象序列化为字符串.
	 * 
	 * @param object
	 *            将要进行序列化特定对象.
	 * @return 序列化后的字符串.
	 */
	public String serialize(T object);

	/**
	 * 将特定字符串反序列化为对象.
	 * 
	 * @param content
	 *            将要进行反序列化的字符串.
	 * @return 反序列化后的对象.
	 */
	public T deserialize(String content);
}
