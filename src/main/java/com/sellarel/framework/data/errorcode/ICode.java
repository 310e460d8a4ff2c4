package com.sellarel.framework.data.errorcode;

/**
 * 一类错误码到提示信息的映射。
 */
public interface ICode<T> {

	/**
	 * @return 错误码的提示信息，未定义时为 null
	 */
	T getMessage(int code);
}
