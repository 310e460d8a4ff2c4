/*
 * Collects form fields for NetworkClientManagerProxy.call through a chained Builder.
 */
package com.sellarel.framework.network;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求的表单参数。
 */
public class NetworkParams {

	public static Builder obtainBuilder() {
		return new Builder();
	}

	public static class Builder {

		/**
		 * Insertion order becomes the order of the posted form; package-private so call can read
		 * it.
		 */
		final Map<String, String> fields = new LinkedHashMap<>();

		/**
		 * 加入一个字段；值为 null 时不发送。
		 */
		public Builder put(String name, Object value) {
			// Non-null values are stored as String.valueOf text; putting the same name again
			// replaces the earlier value in its original position.
			if (value != null)
				fields.put(name, String.valueOf(value));
			return this;
		}
	}
}
