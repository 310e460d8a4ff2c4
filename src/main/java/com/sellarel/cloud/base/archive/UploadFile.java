/*
 * Lets a measurement module accept a data path for image upload.
 */
package com.sellarel.cloud.base.archive;

/**
 * 某一些测量模块的适配对应，应包含对于提供文件上传的功能。
 */
public interface UploadFile {
	void uploadImage(String data_path);
}
