/*
 * Splits a chat partner ID string into group and account IDs.
 */
package com.sellarel.mcloud.data.bean;

import java.util.ArrayList;
import java.util.List;

public class IChatUtil {

	/**
	 * 把"群组ID"或"群组ID,帐号ID"形式的聊天对象ID拆为列表；与个人直接聊天时群组ID为空（",帐号ID"），列表中对应null。
	 */
	public static List<Long> convertInterlocutorId(String interlocutorId) {
		List<Long> ids = new ArrayList<Long>();
		if (interlocutorId != null) {
			// Limit -1 keeps empty parts: ",34" gives [null, 34] and "12," gives [12, null]; a
			// null ID gives an empty list.
			for (String part : interlocutorId.split(",", -1)) {
				ids.add(part.trim().length() == 0 ? null : Long.valueOf(part.trim()));
			}
		}
		return ids;
	}
}
