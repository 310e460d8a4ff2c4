/*
 * Contract for open-platform request parameters: subclasses report whether they are complete
 * through isReady and serialize themselves through toJson.
 */
package com.sellarel.cloud.bridge.oauth;

import org.json.JSONObject;

/**
 * 开放平台请求参数的基类：带{@link com.sellarel.cloud.bridge.annotion.ApiParamTag}注解的公有属性为参数
 */
public abstract class OAuthParamBase {

	/**
	 * 不可为空的参数是否都已设置
	 */
	public abstract boolean isReady();

	public abstract JSONObject toJson();
}
