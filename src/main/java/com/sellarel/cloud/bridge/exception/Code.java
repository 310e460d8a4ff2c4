/*
 * Status codes returned to callers, each mapped by getMessage to a short English message; codes
 * with no case of their own fall back to a default text chosen by the caller.
 */
package com.sellarel.cloud.bridge.exception;

/**
 * 回调给调用者状态码
 */
public class Code {

	/**
	 * 成功
	 */
	public static final int CODE_SUCCESS = 10000;
	
	/**
	 * 失败
	 */
	public static final int CODE_FAIL = 10001;
	/**
	 * 取消
	 */
	public static final int CODE_CANCEL = 10003;
	
	/**
	 * 必填参数丢失
	 */
	public static final int CODE_MISSING_PARAMS = 10004;
	
	/**
	 * 请求报错
	 */
	public static final int CODE_OTHER = 10005;
	/**
	 * 签名错误
	 */
	public static final int CODE_SINGANTURE_FAIL = 1008;
	
	
	
	
	/**
	 * 返回错误代码对应的message
	 * @param code 错误代码
	 * @param defaultRet 默认错误信息
	 * @return
	 */
	public static final String getMessage(int code,String defaultRet){
		// Starts from the caller's default, so any unlisted code, such as 42, returns defaultRet
		// unchanged.
		String ret=defaultRet;
		
		switch(code){
		case CODE_SUCCESS:
			ret="success";
			break;
		case CODE_FAIL:
			ret="fail";
			break;
		case CODE_CANCEL:
			ret="cancel";
			break;
		case CODE_MISSING_PARAMS:
			ret="missing params";
			break;
		case CODE_OTHER:
			ret="unException error";
			break;
		case CODE_SINGANTURE_FAIL:
			ret="signature fail";
			break;
		default:
			break;
		}
		
		return ret;
	}
	
	public static final String getMessage(int code){
		// The fallback matches the CODE_OTHER text, so getMessage(42) and getMessage(CODE_OTHER)
		// both return "unException error".
		return getMessage(code,"unException error");
	}
}
