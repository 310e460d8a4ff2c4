package com.sellarel.mcloud.data.bean;

/**
 * 带附件的数据，上传附件时用其名称。
 */
public interface IUpoadAttachment {

	/** 附件上传时使用的文件名，数据尚未同步到服务器时为null */
	String getUploadName();
}
