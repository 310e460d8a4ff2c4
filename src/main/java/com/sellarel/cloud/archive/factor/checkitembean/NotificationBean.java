package com.sellarel.cloud.archive.factor.checkitembean;

/**
 * @ClassName: NotificationBean
 * @Description: 检查检验更改通知实体类
 * 
 */
public class NotificationBean {
	
	/**  UID */
	public String measureUID;
	/**  是否删除数据*/
	public boolean isDelete = false;
	/**  是否添加数据*/
	public boolean isAdd = false;

}
