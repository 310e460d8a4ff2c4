/*
 * Carries an error or cancel result as two string entries, code and message, in the EventArgs map.
 * It renders them either as a JSON object with a numeric code or as URL parameters with the
 * message encoded.
 */
package com.sellarel.cloud.bridge.event;

import android.net.Uri;

import com.sellarel.cloud.bridge.exception.Code;

import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 事件传递参数———错误或取消：错误码与说明
 */
public class ExceptionDataArgs extends EventArgs {

	/** 错误码 */
	public final static String CODE = "code";
	/** 说明 */
	public final static String MESSAGE = "message";
	private static final long serialVersionUID = 3541127608217795362L;

	/**
	 * 说明取{@link Code#getMessage(int)}
	 */
	public ExceptionDataArgs(int code) {
		this(code, Code.getMessage(code));
	}

	public ExceptionDataArgs(int code, String message) {
		this.put(CODE, String.valueOf(code));
		this.put(MESSAGE, message);
	}

	public int getCode() {
		// Both constructors store the code as decimal text, so parsing it here gives back the
		// original int.
		return Integer.parseInt(get(CODE));
	}

	public String getMessage() {
		return get(MESSAGE);
	}

	public boolean isSuccess() {
		return getCode() == Code.CODE_SUCCESS;
	}

	@Override
	public JSONObject toJson() {
		JSONObject object = new JSONObject();
		try {
			object.put(CODE, getCode());
			object.put(MESSAGE, getMessage());
		} catch (JSONException e) {
			// A JSON error is only logged; the object is still returned, possibly without some
			// entries.
			e.printStackTrace();
		}
		return object;
	}

	@Override
	public LinkedHashMap<String, String> getParams() {
		// 说明可含空格等字符，编码后放入地址
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put(CODE, get(CODE));
		if (getMessage() != null) {
			params.put(MESSAGE, Uri.encode(getMessage()));
		}
		return params;
	}
}
