/*
 * Holds seven distinct int request ids, 1 through 7. Each must stay unique so that a number maps
 * to exactly one kind of request.
 */
package com.sellarel.subscribe;

/**
 * 与API通信的请求标识
 */
public class Constants {

	public static final int ID_GET_DETAIL = 1; // 订阅市场下一服务的详情
	public static final int ID_FOLLOW = 2; // 是否关注
	public static final int ID_GET_SERVICE_LIST=3;
	public static final int ID_GET_SERVICE_SEARCH=4;
	public static final int ID_MESSAGE_LIST=5;//某服务下的所有消息列表
	public static final int ID_MESSAGE_DETAIL=6;
	public static final int ID_CONSULT=7;//某一条咨询详情

}
