/*
 * Holds two counts, contact and service messages, and fills them from a JSON object, leaving a
 * count at its prior value when its key is missing or null.
 */
package com.sellarel.cloud.home.eventbean;

import java.io.Serializable;

import org.json.JSONObject;

public class NewMsgBean implements Serializable {
	public int contactMsgCount;// 联系人信息数
	public int serviceMsgCount;// 服务信息数
	
	public NewMsgBean() {
		contactMsgCount = 0;
		serviceMsgCount = 0;
	}
	
	
    /**
     * Writes into the passed bean and returns that same bean. Any exception, such as a value
     * getInt cannot convert, is caught and printed, so a count set before it stays.
     */
    public static NewMsgBean prase(JSONObject jsonObject, NewMsgBean bean) {
    	try {
			if (jsonObject.has("contact")&&!jsonObject.isNull("contact")) {
				bean.contactMsgCount = jsonObject.getInt("contact");
			}
			if (jsonObject.has("service")&&!jsonObject.isNull("service")) {
				bean.serviceMsgCount = jsonObject.getInt("service");				
			}
		} catch (Exception e) {
			e.printStackTrace();			
		}
    	return bean;
    }
}
