/*
 * Result of NetworkClientManagerProxy.call: the reply code and message plus the "result" JSON
 * object.
 */
package com.sellarel.framework.network;

import com.sellarel.framework.task.BaseResult;

import org.json.JSONObject;

/**
 * 服务器应答 {"code", "message", "result"}：返回码、提示和结果 JSON。
 */
public class NetworkClientResult extends BaseResult {

	/**
	 * Null for failures produced by call and when the reply has no "result" object.
	 */
	private JSONObject responseResult;

	/**
	 * Leaves errorCode at 0, the success code in BaseResult.
	 */
	public NetworkClientResult() {
	}

	public NetworkClientResult(int errorCode, String errorMessage, JSONObject responseResult) {
		super(errorCode, errorMessage);
		this.responseResult = responseResult;
	}

	public JSONObject getResponseResult() {
		return responseResult;
	}
}
