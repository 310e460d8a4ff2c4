/*
 * Maps integer error codes to string resource ids for one error category. Subclasses fill
 * errorCodeMap by overriding initCodeCollect, which runs from the constructor, and getMessage
 * reads the map.
 */
package com.sellarel.framework.data.errorcode;

import java.util.HashMap;

/**
 * 错误码到字符串资源 id 的映射，子类在 {@link #initCodeCollect()} 中填充。
 */
public class IntStatusCode implements ICode<Integer> {

	protected HashMap<Integer, Integer> errorCodeMap = new HashMap<>();

	public IntStatusCode() {
		// Runs before any subclass field initializers, so an override must not rely on subclass
		// fields.
		initCodeCollect();
	}

	protected void initCodeCollect() {
	}

	protected boolean isContainsKey(int errorCode) {
		return errorCodeMap.containsKey(errorCode);
	}

	@Override
	public Integer getMessage(int code) {
		// Unknown codes give null, which StatusCodeProxy turns into the undefined-code message.
		return errorCodeMap.get(code);
	}
}
