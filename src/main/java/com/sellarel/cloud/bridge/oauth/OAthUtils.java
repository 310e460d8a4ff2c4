/*
 * Reflection helpers for OAuth parameter objects, plus a timestamp in seconds. Public fields
 * tagged with ApiParamTag drive both JSON conversion and the readiness check: the tag's value
 * becomes the JSON key, and its canEmpty flag marks whether the field is required.
 */
package com.sellarel.cloud.bridge.oauth;

import android.text.TextUtils;

import com.sellarel.cloud.bridge.annotion.ApiParamTag;

import java.lang.reflect.Field;

import org.json.JSONObject;

class OAthUtils {

	private static final StringBuffer LETTER_SEQUENCE = new StringBuffer(
			"0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ");

	/**
	 * 签名
	 * 
	 * @param signKey
	 * @param param
	 * @return
	 */
	public static JSONObject sign(String signKey, JSONObject param) {
		return param;
	}

	/**
	 * 获取时间戳（秒）
	 * 
	 * @return
	 */
	public static String getTimestamp() {
		// Integer division drops the milliseconds, so 1700000000999 ms becomes "1700000000".
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	/**
	 * 转为json，忽略为null的属性
	 * 
	 * @param _this
	 * @return
	 */
	public static <T extends OAuthParamBase> JSONObject toJSONObject(T _this) {
		return toJSONObject(_this, true);
	}

	/**
	 * 转为json，忽略为null的属性；没有带注解的属性时返回null
	 * 
	 * @param _this
	 * @param isIgnoredEmpty
	 * @return
	 */
	public static <T extends OAuthParamBase> JSONObject toJSONObject(T _this,
			boolean isIgnoredEmpty) {
		// ret is created only when the first tagged field is met, so a null object or one with no
		// tagged public fields yields null, not an empty object.
		JSONObject ret = null;
		if (_this != null) {

			// getFields returns public fields only, inherited ones included, so private or
			// protected fields are never serialized or checked.
			Field[] arr = _this.getClass().getFields();

			for (Field field : arr) {
				ApiParamTag annotation = field.getAnnotation(ApiParamTag.class);
				if (annotation != null) {
					if (ret == null) {
						ret = new JSONObject();
					}
					try {
						Object obj = field.get(_this);
						if (obj != null) {
							// Every value is stored through toString, so a numeric field ends up
							// as a JSON string.
							ret.put(annotation.value(), obj.toString());
						}
					} catch (Exception e) {
						// A field that fails to read is reported and skipped, and the rest are
						// still converted.
						e.printStackTrace();
					}

				}
			}
		}

		return ret;
	}

	/**
	 * 检查不可为空的参数是否都已设置
	 * 
	 * @param _this
	 * @return
	 */
	public static <T extends OAuthParamBase> boolean isReady(T _this) {
		// Unlike toJSONObject, there is no null check here, so _this must not be null.
		Field[] arr = _this.getClass().getFields();
		for (Field field : arr) {
			ApiParamTag annotation = field.getAnnotation(ApiParamTag.class);
			if (annotation != null) {
				try {
					Object obj = field.get(_this);
					boolean canEmpty = annotation.canEmpty();
					// An empty string counts as missing, so a required field set to "" makes the
					// object not ready.
					if (canEmpty == false && (obj == null || TextUtils.isEmpty(obj.toString()))) {
						return false;
					}
				} catch (Exception e) {
					// A field whose read throws is not counted as missing, so it does not make the
					// result false.
					e.printStackTrace();
				}
			}
		}
		return true;
	}
}
