package com.sellarel.mcloud.data.bean;

/**
 * 可以聊天的对象（联系人、服务号）。
 */
public interface IChat {

	/**
	 * 服务器上的聊天对象ID，由{@link IChatUtil#convertInterlocutorId(String)}拆为群组ID与帐号ID。
	 */
	String getIChatInterlocutorIdServer();
}
