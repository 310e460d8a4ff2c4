package com.sellarel.cloud.measure.electrocardiogram.utils;

/**
 * Implementations turn a result and status code into a message.
 */
public interface ICode {
	/**
	 * 由状态码返回消息内容
	 * 
	 * @param result
	 *            返回的结果
	 * @param code
	 *            返回的状态码
	 * @return 返回的状态消息内容
	 */
	public String getStatusCodeMessage(int result, int code);
}
