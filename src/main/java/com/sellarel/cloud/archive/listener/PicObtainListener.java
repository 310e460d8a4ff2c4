package com.sellarel.cloud.archive.listener;

/**
 * Receives an image fetched asynchronously, as its request URL and saved file path.
 */
public interface PicObtainListener {

	/**
	 * 获取异步返回图片
	 * 
	 * @param requestUrl
	 *            请求的url
	 * @param filePath
	 *            保存的路径
	 */
	public void recData(String requestUrl, String filePath);
}
